/*
 * Reports result code 202 with null data for the stored action to the listener, on the thread that
 * executes run.
 */
package com.valvalio.ayplus.billing;

final class Code202Runnable implements Runnable 
{
    Code202Runnable(BillingRemoteDb owner, BillingResultListener listener, int action)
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
