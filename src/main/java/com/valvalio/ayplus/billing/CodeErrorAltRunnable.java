package com.valvalio.ayplus.billing;

final class CodeErrorAltRunnable implements Runnable
{
    CodeErrorAltRunnable(BillingRemoteDb b, BillingResultListener l, int i)
    {
        owner = b;
        listener = l;
        code = i;
    }

    @Override
    public final void run()
    {
        // Same as CodeErrorRunnable: result 6 under the stored request code, with no data.
        listener.onBillingStatus(code, 6, null);
    }

    private final BillingRemoteDb owner;
    private final BillingResultListener listener;
    private final int code;
}
