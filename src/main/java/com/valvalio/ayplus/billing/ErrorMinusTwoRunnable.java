/*
 * Reports request 102 with code 6 to the stored listener, with -2 autoboxed to an Integer as the
 * data.
 */
package com.valvalio.ayplus.billing;

final class ErrorMinusTwoRunnable implements Runnable
{
    ErrorMinusTwoRunnable(BillingAdaptor adaptor, BillingResultListener listener)
    {
        this.adaptor = adaptor;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        listener.onBillingStatus(102, 6, -2);
    }

    private final BillingAdaptor adaptor;
    private final BillingResultListener listener;
}
