/*
 * When run, reports code 6, the ordinal of RESULT_ERROR in ResponseCode, with null data to the
 * listener under the stored action number.
 */
package com.valvalio.ayplus.billing;

final class CodeErrorAltRunnable implements Runnable
{
    CodeErrorAltRunnable(BillingRemoteDb owner, BillingResultListener listener, int action)
    {
        this.owner = owner;
        this.listener = listener;
        this.action = action;
    }

    @Override
    public final void run()
    {
        listener.onBillingStatus(action, 6, null);
    }

    private final BillingRemoteDb owner;
    private final BillingResultListener listener;
    private final int action;
}
