package com.valvalio.ayplus.billing;

final class ErrorMinusOneRunnable implements Runnable
{
    ErrorMinusOneRunnable(BillingAdaptor b, BillingResultListener l)
    {
        billing = b;
        listener = l;
    }

    @Override
    public final void run()
    {
        // Result 6 goes out with -1 boxed to an Integer as data.
        listener.onBillingStatus(102, 6, -1);
    }

    private final BillingAdaptor billing;
    private final BillingResultListener listener;
}
