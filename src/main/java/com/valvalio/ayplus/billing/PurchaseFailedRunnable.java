package com.valvalio.ayplus.billing;

final class PurchaseFailedRunnable implements Runnable
{
    PurchaseFailedRunnable(CentiliPurchaseListener l)
    {
        listener = l;
    }

    @Override
    public final void run()
    {
        // Reports request 102, result 6, with no failure details passed on.
        listener.listener.onBillingStatus(102 , 6, null);
    }

    private final CentiliPurchaseListener listener;
}
