/*
 * When run, reports request 102 with code 203 to the stored listener, passing -2 boxed as an
 * Integer as the data.
 */
package com.valvalio.ayplus.billing;

final class RejectedRunnable implements Runnable
{
    RejectedRunnable(BillingAdaptor adaptor, BillingResultListener listener)
    {
        this.adaptor = adaptor;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        listener.onBillingStatus(102, 203, -2);
    }

    private final BillingAdaptor adaptor;
    private final BillingResultListener listener;
}
