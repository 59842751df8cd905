/*
 * Reports code 5 for request 102 to the shared AYPLUSBilling.appListener, which must be non-null
 * when this runs or the call throws.
 */
package com.valvalio.ayplus.billing;

final class StatusFiveRunnable implements Runnable
{
    StatusFiveRunnable(IAB.BillingCallbackHandler callbackHandler)
    {
        this.callbackHandler = callbackHandler;
    }

    @Override
    public final void run()
    {
        AYPLUSBilling.appListener.onBillingStatus(102, 5, null);
    }

    private final IAB.BillingCallbackHandler callbackHandler;
}
