package com.valvalio.ayplus.billing;

final class ProductIdRunnable implements Runnable
{
    ProductIdRunnable(BillingAdaptor bAdaptor, BillingResultListener l, String p[])
    {
        billing = bAdaptor;
        listener = l;
        values = p;
    }

    @Override
    public final void run()
    {
        // Only values[1] is sent, so the array needs at least two entries.
        listener.onBillingStatus(102, 0, values[1]);
    }

    private final BillingAdaptor billing;
    private final BillingResultListener listener;
    private final String values[];
}
