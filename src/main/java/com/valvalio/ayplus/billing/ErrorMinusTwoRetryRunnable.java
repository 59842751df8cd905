/*
 * When run, sends the listener a request 102 result with code 6 and data -2, boxed as an Integer
 * for the Object parameter.
 */
package com.valvalio.ayplus.billing;

final class ErrorMinusTwoRetryRunnable implements Runnable
{
    ErrorMinusTwoRetryRunnable(BillingAdaptor adaptor, BillingResultListener listener)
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
