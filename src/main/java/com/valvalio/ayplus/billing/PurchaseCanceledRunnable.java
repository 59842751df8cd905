/*
 * Reports a user cancellation, code 1 for request 102 with no data, to the result listener held by
 * the given Centili purchase listener.
 */
package com.valvalio.ayplus.billing;

final class PurchaseCanceledRunnable implements Runnable
{
    PurchaseCanceledRunnable(CentiliPurchaseListener purchaseListener)
    {
        this.purchaseListener = purchaseListener;
    }

    @Override
    public final void run()
    {
    	//RESULT_USER_CANCELED = 1;
        purchaseListener.listener.onBillingStatus(102, 1, null);
    }

    private final CentiliPurchaseListener purchaseListener;
}
