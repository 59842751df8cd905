package com.valvalio.ayplus.billing;

final class ErrorMinusTwoRetryRunnable implements Runnable
{
    ErrorMinusTwoRetryRunnable(BillingAdaptor b, BillingResultListener l)
    {
        billing = b;
        listener = l;
    }

    @Override
    public final void run()
    {
        // Sends request 102, result 6, with -2 boxed as data.
        listener.onBillingStatus(102, 6, -2);
    }

    private final BillingAdaptor billing;
    private final BillingResultListener listener;
}
