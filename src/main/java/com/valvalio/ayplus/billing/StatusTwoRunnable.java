/*
 * Reports code 2 for request 102, with no data, to the shared AYPLUSBilling.appListener, which
 * must be set before this runs.
 */
package com.valvalio.ayplus.billing;

final class StatusTwoRunnable implements Runnable
{
    StatusTwoRunnable(IAB.BillingCallbackHandler callbackHandler)
    {
        this.callbackHandler = callbackHandler;
    }

    @Override
    public final void run()
    {
        AYPLUSBilling.appListener.onBillingStatus(102, 2, null);
    }

    private final IAB.BillingCallbackHandler callbackHandler;
}
