/*
 * Reports success, code 0 for request 102 with no data, to the result listener held by the Centili
 * purchase listener that created it.
 */
package com.valvalio.ayplus.billing;

final class PurchaseSuccessRunnable implements Runnable 
{
    PurchaseSuccessRunnable(CentiliPurchaseListener purchaseListener)
    {
        this.purchaseListener = purchaseListener;
    }

    @Override
    public final void run()
    {
        purchaseListener.listener.onBillingStatus(102, 0, null);
    }

    private final CentiliPurchaseListener purchaseListener;
}
