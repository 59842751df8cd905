/*
 * Holds an account id until billing init completes, then requests its country code from
 * hook.ayPlus with purchaseResultListener as the receiver. When init fails it sends an error
 * AYHookResult with null data on AYHOOK_COUNTRY_CODE to hookListener or, failing that, to
 * listener.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.billing.BillingResultListener;

final class CountryCodeListener implements BillingResultListener {
    final AYHook hook;
    final String accountId;

    CountryCodeListener(AYHook owner, String account)
    {
        hook = owner;
        accountId = account;
    }

    @Override
    public final void onBillingStatus(int action, int responseCode, Object resultData)
    {
        AYHookResult result = new AYHookResult();
        result.resultData = resultData;
        Log.d(AYHook.TAG, (new StringBuilder("getCountryCode ...action=")).append(action).append(";responseCode=").append(responseCode).toString());
        // Any action other than init is only logged.
        if(action == ACTION_INIT_BILLING)
            if(responseCode == RESULT_OK)
            {
                Log.d(AYHook.TAG, "getCountryCode init okay");
                // Set but never delivered on this path; the country code reaches the caller
                // through purchaseResultListener.
                result.resultCode = AYHookResult.AYHOOK_SUCCESS;
                hook.ayPlus.getCountryCode(accountId, hook.purchaseResultListener);
            } else
            {
                Log.d(AYHook.TAG, "getCountryCode init fail");
                result.resultCode = AYHookResult.AYHOOK_ERROR;
                result.resultData = null;
                if(hook.hookListener != null)
                    hook.hookListener.onAYHookResult(AYHookListener.AYHOOK_COUNTRY_CODE, result);
                else
                if(hook.listener != null)
                    hook.listener.onAYHookResult(AYHookListener.AYHOOK_COUNTRY_CODE, result);
            }
    }
}
