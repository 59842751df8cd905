/*
 * Passes code 0 for request 102 on to the RechargeCallback's own result listener, on whichever
 * thread runs it.
 */
package com.valvalio.ayplus.billing;

final class RechargeContinueRunnable implements Runnable
{
    RechargeContinueRunnable(RechargeCallback callback)
    {
        parent = callback;
    }

    @Override
    public final void run()
    {
        parent.listener.onBillingStatus(102, 0, null);
    }

    private final RechargeCallback parent;
}
