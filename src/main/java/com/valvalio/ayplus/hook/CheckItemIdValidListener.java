/*
 * Defers a validity-period check for a list of item ids until billing init reports back. On
 * success it forwards itemIds to hook.ayPlus.checkItemIdValidPeriod, which answers through
 * purchaseResultListener; on failure it reports an error AYHookResult on AYHOOK_CHECK_VALIDITEM.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.billing.BillingResultListener;

import java.util.ArrayList;

final class CheckItemIdValidListener implements BillingResultListener {
    final AYHook hook;
    /**
     * Raw list passed as-is to checkItemIdValidPeriod once init succeeds; its element type is not
     * checked here.
     */
    final ArrayList itemIds;

    CheckItemIdValidListener(AYHook owner, ArrayList ids)
    {
        hook = owner;
        itemIds = ids;
    }

    @Override
    public final void onBillingStatus(int action, int responseCode, Object resultData)
    {
        AYHookResult result = new AYHookResult();
        result.resultData = resultData;
        Log.d(AYHook.TAG, (new StringBuilder("checkItemIdValid ...action=")).append(action).append(";responseCode=").append(responseCode).toString());
        // Only the init callback matters; other actions are logged and ignored.
        if(action == ACTION_INIT_BILLING)
            if(responseCode == RESULT_OK)
            {
                Log.d(AYHook.TAG, "checkItemIdValid init okay");
                result.resultCode = AYHookResult.AYHOOK_SUCCESS;
                hook.ayPlus.checkItemIdValidPeriod(itemIds, hook.purchaseResultListener);
            } else
            {
                Log.d(AYHook.TAG, "checkItemIdValid init fail");
                result.resultCode = AYHookResult.AYHOOK_ERROR;
                result.resultData = null;
                // The failure goes to hookListener if set, otherwise to listener, otherwise
                // nowhere.
                if(hook.hookListener != null)
                    hook.hookListener.onAYHookResult(AYHookListener.AYHOOK_CHECK_VALIDITEM, result);
                else
                if(hook.listener != null)
                    hook.listener.onAYHookResult(AYHookListener.AYHOOK_CHECK_VALIDITEM, result);
            }
    }
}
