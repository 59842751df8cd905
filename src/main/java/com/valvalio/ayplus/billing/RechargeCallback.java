package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Bridges the recharge dialog's result to the wrapped listener.
 */
final class RechargeCallback implements BillingResultListener
{
    RechargeCallback(BillingAdaptor adaptor, BillingResultListener listener)
    {
        this.adaptor = adaptor;
        this.listener = listener;
    }

    @Override
    public final void onBillingStatus(int requestType, int resultCode, Object data)
    {
        AYPLUSLog.logWarning(BillingAdaptor.LOG_TAG, "Inside showReChargeAYDollarsDialog, callback function");
        // Code 0 is posted to the main handler and code 1 goes through notifyListener. Code 204 and
        // any other code (a failed payment's 6, say) are passed on at once on the calling thread.
        if(resultCode==0)
        {
            AYPLUSLog.logWarning(BillingAdaptor.LOG_TAG, "0926, user continue to recharge");
            BillingAdaptor.mainHandler.post(new RechargeContinueRunnable(this));
        } else
        if(resultCode==1)
        {
            AYPLUSLog.logWarning(BillingAdaptor.LOG_TAG, "0926, user cancel it");
            BillingAdaptor.notifyListener(listener, 102, 1, null);
        } else
        if(resultCode == 204)
        {
            AYPLUSLog.logWarning(BillingAdaptor.LOG_TAG, "Loading AY-Dollars parameters OK.");
            listener.onBillingStatus(102, 204, null);
        } else
        {
            listener.onBillingStatus(102, resultCode, data);
        }
    }

    final BillingAdaptor adaptor;
    final BillingResultListener listener;
}
