package com.valvalio.ayplus.billing;

final class Code201Runnable implements Runnable 
{
    Code201Runnable(BillingRemoteDb b, BillingResultListener l, int i)
    {
        owner = b;
        listener = l;
        code = i;
    }

    @Override
    public final void run()
    {
        // Reports result 201 under the request code set at construction, with no data.
        listener.onBillingStatus(code, 201, null);
    }

    private final BillingRemoteDb owner;
    private final BillingResultListener listener;
    private final int code;
}
