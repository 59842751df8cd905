package com.valvalio.ayplus.billing;

final class ErrorMinusTwoRunnable implements Runnable
{
    ErrorMinusTwoRunnable(BillingAdaptor b, BillingResultListener l)
    {
        billing = b;
        listener = l;
    }

    @Override
    public final void run()
    {
        // Result 6 goes out with -2 boxed as data, not -1.
        listener.onBillingStatus(102, 6, -2);
    }

    private final BillingAdaptor billing;
    private final BillingResultListener listener;
}
