package com.valvalio.ayplus.billing;

final class RejectedRunnable implements Runnable
{
    RejectedRunnable(BillingAdaptor b, BillingResultListener l)
    {
        billing = b;
        listener = l;
    }

    @Override
    public final void run()
    {
        // Result 203 for request 102 goes out with -2 boxed as data.
        listener.onBillingStatus(102, 203, -2);
    }

    private final BillingAdaptor billing;
    private final BillingResultListener listener;
}
