package com.valvalio.ayplus.billing;

final class CodeErrorRunnable implements Runnable
{
    CodeErrorRunnable(BillingRemoteDb b, BillingResultListener l, int i)
    {
        owner = b;
        listener = l;
        code = i;
    }

    @Override
    public final void run()
    {
        // Reports result 6 under the request code set at construction, with no data.
        listener.onBillingStatus(code, 6, null);
    }

    private final BillingRemoteDb owner;
    private final BillingResultListener listener;
    private final int code;
}
