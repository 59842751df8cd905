/*
 * Reports a request 103 result with code 0 and no data to the stored listener when run.
 */
package com.valvalio.ayplus.billing;

final class SuccessNotifyRunnable implements Runnable
{
    SuccessNotifyRunnable(BillingResultListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        listener.onBillingStatus(103, 0, null);
    }

    private final BillingResultListener listener;
}
