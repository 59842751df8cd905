/*
 * When run, passes code 202 and null data to the stored listener, using the action number given at
 * construction as the request type.
 */
package com.valvalio.ayplus.billing;

final class Code202AltRunnable implements Runnable
{
    Code202AltRunnable(BillingRemoteDb owner, BillingResultListener listener, int action)
    {
        this.owner = owner;
        this.listener = listener;
        this.action = action;
    }

    @Override
    public final void run()
    {
        listener.onBillingStatus(action, 202, null);
    }

    private final BillingRemoteDb owner;
    private final BillingResultListener listener;
    private final int action;
}
