/*
 * Passes the given status as the code of a request 102 result to the shared
 * AYPLUSBilling.appListener; status 1, for example, arrives as onBillingStatus(102, 1, null).
 */
package com.valvalio.ayplus.billing;

final class StatusNotifyRunnable implements Runnable
{
    StatusNotifyRunnable(IAB.BillingCallbackHandler callbackHandler, int status)
    {
        this.callbackHandler = callbackHandler;
        this.status = status;
    }

    @Override
    public final void run()
    {
        AYPLUSBilling.appListener.onBillingStatus(102, status, null);
    }

    private final IAB.BillingCallbackHandler callbackHandler;
    private final int status;
}
