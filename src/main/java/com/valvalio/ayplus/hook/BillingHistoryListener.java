/*
 * Waits for the billing-init callback before asking hook.ayPlus for one page of billing history.
 * The history itself then arrives at the hook's purchaseResultListener, not here. A failed init
 * instead produces an error AYHookResult on the AYHOOK_BILLING_HISTORY channel.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.billing.BillingResultListener;

/**
 * Holds the module and paging arguments until billing init finishes. Only then is getBillingHistory
 * sent with the same moduleId, pageStart and pageSize.
 */
final class BillingHistoryListener implements BillingResultListener {
    final AYHook hook;
    final String moduleId;

    final int pageStart;

    final int pageSize;

    BillingHistoryListener(AYHook owner, String module, int start, int size)
    {
        hook = owner;
        moduleId = module;
        pageStart = start;
        pageSize = size;
    }

    @Override
    public final void onBillingStatus(int action, int responseCode, Object resultData)
    {
        AYHookResult result = new AYHookResult();
        result.resultData = resultData;
        Log.d(AYHook.TAG, (new StringBuilder("billingHistory ...action=")).append(action).append(";responseCode=").append(responseCode).toString());
        // Callbacks for any other action fall through untouched, and the result built above is
        // delivered only on failure.
        if(action == ACTION_INIT_BILLING)
            if(responseCode == RESULT_OK)
            {
                Log.d(AYHook.TAG, "billingHistory init okay");
                result.resultCode = AYHookResult.AYHOOK_SUCCESS;
                hook.ayPlus.getBillingHistory(moduleId, pageStart, pageSize, hook.purchaseResultListener);
            } else
            {
                Log.d(AYHook.TAG, "billingHistory init fail");
                result.resultCode = AYHookResult.AYHOOK_ERROR;
                // Cleared so that a failed init never forwards whatever resultData the billing
                // layer passed in.
                result.resultData = null;
                // hookListener takes precedence over listener; with both null the failure is
                // dropped.
                if(hook.hookListener != null)
                    hook.hookListener.onAYHookResult(AYHookListener.AYHOOK_BILLING_HISTORY, result);
                else
                if(hook.listener != null)
                    hook.listener.onAYHookResult(AYHookListener.AYHOOK_BILLING_HISTORY, result);
            }
    }
}
