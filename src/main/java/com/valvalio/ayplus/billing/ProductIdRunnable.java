/*
 * When run, reports request 102 with code 0 and the array's second element as data; the array
 * needs at least two elements, or indexing throws.
 */
package com.valvalio.ayplus.billing;

final class ProductIdRunnable implements Runnable
{
    ProductIdRunnable(BillingAdaptor adaptor, BillingResultListener listener, String values[])
    {
        this.adaptor = adaptor;
        this.listener = listener;
        this.values = values;
    }

    @Override
    public final void run()
    {
        listener.onBillingStatus(102, 0, values[1]);
    }

    private final BillingAdaptor adaptor;
    private final BillingResultListener listener;
    private final String values[];
}
