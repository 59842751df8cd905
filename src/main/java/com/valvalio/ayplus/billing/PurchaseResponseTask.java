package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.billing.BillingConstants.PurchaseState;

/**
 * Holds one purchase result so the handler callback can run later as a Runnable. run passes the
 * state, product id, count and payload on to the handler.
 */
final class PurchaseResponseTask implements Runnable {

    final BillingResponseHandler handler;
    final PurchaseState purchaseState;
    final String productId;
    final int purchaseCount;
    final long purchaseTime;
    final String developerPayload;

    
    PurchaseResponseTask(BillingResponseHandler handler, PurchaseState purchaseState, String productId, int purchaseCount,
			 long purchaseTime, String developerPayload) {
    	this.handler = handler;
        this.purchaseState = purchaseState;
        this.productId = productId;
        this.purchaseCount = purchaseCount; 
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    public final void run() {
        handler.onPurchaseStateChanged(purchaseState, this.productId, this.purchaseCount, developerPayload);
    }
}
