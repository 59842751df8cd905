/*
 * When run, sends the listener a request 102 result with code 6 and data -1, which arrives boxed
 * as an Integer.
 */
package com.valvalio.ayplus.billing;

final class ErrorMinusOneRetryRunnable implements Runnable 
{
    ErrorMinusOneRetryRunnable(BillingAdaptor adaptor, BillingResultListener listener)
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
