/*
 * Reports a failed purchase as request 102 with code 6 and no data to the Centili listener's
 * result listener.
 */
package com.valvalio.ayplus.billing;

final class PurchaseFailedRunnable implements Runnable
{
    PurchaseFailedRunnable(CentiliPurchaseListener purchaseListener)
    {
        this.purchaseListener = purchaseListener;
    }

    @Override
    public final void run()
    {
        purchaseListener.listener.onBillingStatus(102 , 6, null);
    }

    private final CentiliPurchaseListener purchaseListener;
}
