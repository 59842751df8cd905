package com.valvalio.ayplus.billing;

final class Code202AltRunnable implements Runnable
{
    Code202AltRunnable(BillingRemoteDb b, BillingResultListener l, int i)
    {
        owner = b;
        listener = l;
        code = i;
    }

    @Override
    public final void run()
    {
        // Same as Code202Runnable: result 202 under the stored request code, with no data.
        listener.onBillingStatus(code, 202, null);
    }

    private final BillingRemoteDb owner;
    private final BillingResultListener listener;
    private final int code;
}
