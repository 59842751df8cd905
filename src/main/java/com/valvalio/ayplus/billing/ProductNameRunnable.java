package com.valvalio.ayplus.billing;

final class ProductNameRunnable implements Runnable
{
    ProductNameRunnable(BillingAdaptor b, BillingResultListener l, String p[])
    {
        billing = b;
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
