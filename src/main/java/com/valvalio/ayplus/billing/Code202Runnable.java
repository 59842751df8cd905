package com.valvalio.ayplus.billing;

final class Code202Runnable implements Runnable 
{
    Code202Runnable(BillingRemoteDb b, BillingResultListener l, int i)
    {
        owner = b;
        listener = l;
        code = i;
    }

    @Override
    public final void run()
    {
        // Reports result 202 under the request code set at construction, with no data.
        listener.onBillingStatus(code, 202, null);
    }

    private final BillingRemoteDb owner;
    private final BillingResultListener listener;
    private final int code;
}
