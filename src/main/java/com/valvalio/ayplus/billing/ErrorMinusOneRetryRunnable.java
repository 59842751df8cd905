package com.valvalio.ayplus.billing;

final class ErrorMinusOneRetryRunnable implements Runnable 
{
    ErrorMinusOneRetryRunnable(BillingAdaptor b, BillingResultListener l)
    {
        billing = b;
        listener = l;
    }

    @Override
    public final void run()
    {
        // Sends request 102, result 6, with -1 boxed as data, the same as ErrorMinusOneRunnable.
        listener.onBillingStatus(102, 6, -1);
    }

    private final BillingAdaptor billing;
    private final BillingResultListener listener;
}
