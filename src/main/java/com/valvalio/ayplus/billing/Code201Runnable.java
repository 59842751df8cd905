/*
 * When run, reports code 201 with no data to the stored listener under the request type given at
 * construction, on whichever thread runs it.
 */
package com.valvalio.ayplus.billing;

final class Code201Runnable implements Runnable 
{
    Code201Runnable(BillingRemoteDb owner, BillingResultListener listener, int action)
    {
        this.owner = owner;
        this.listener = listener;
        this.action = action;
    }

    @Override
    public final void run()
    {
        listener.onBillingStatus(action, 201, null);
    }

    private final BillingRemoteDb owner;
    private final BillingResultListener listener;
    private final int action;
}
