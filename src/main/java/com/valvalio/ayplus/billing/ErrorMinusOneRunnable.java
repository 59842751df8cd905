/*
 * Reports request 102 with error code 6 to the stored listener, passing -1 autoboxed to an Integer
 * as the data.
 */
package com.valvalio.ayplus.billing;

final class ErrorMinusOneRunnable implements Runnable
{
    ErrorMinusOneRunnable(BillingAdaptor adaptor, BillingResultListener listener)
    {
        this.adaptor = adaptor;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        listener.onBillingStatus(102, 6, -1);
    }

    private final BillingAdaptor adaptor;
    private final BillingResultListener listener;
}
