package com.valvalio.ayplus.billing;

import android.content.Context;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.billing.BillingConstants.PurchaseState;

/**
 * Updates the purchase database on a background thread and then
 * notifies the registered handler; started from {@link BillingResponseRouter}.
 *
 */
final class PurchaseUpdateTask implements Runnable {

    final Context context;
    final String orderId;
    final String productId;
    final PurchaseState purchaseState;
    final long purchaseTime;
    final String developerPayload;
    
    /**
     * This gives us the context and parameters we need to update
     * the database and then refresh the UI if it is showing.
     */
    
    PurchaseUpdateTask(Context context, String orderId, String productId, PurchaseState purchaseState,
		       long purchaseTime, String developerPayload) {
    	this.context = context;
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    /**
     * Order matters: the database is updated and closed before the handler is told, so the handler
     * gets the count that updatePurchase returned.
     */
    public final void run() {
    	PurchaseDatabase purchaseDatabase =
                new PurchaseDatabase(context);
        // purchasedNumber is only logged and forwarded here; its value is never checked.
        int purchasedNumber = purchaseDatabase.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
        purchaseDatabase.close();

        AYPLUSLog.logInfo(BillingResponseRouter.logTag, "UpdatePurchase, purchased number = " + purchasedNumber);
        AYPLUSLog.logInfo(BillingResponseRouter.logTag, "UpdatePurchase, orderId = " + orderId);
        AYPLUSLog.logInfo(BillingResponseRouter.logTag, "UpdatePurchase, productId = " + productId);
        AYPLUSLog.logInfo(BillingResponseRouter.logTag, "UpdatePurchase, purchaseState = " + purchaseState);
        AYPLUSLog.logInfo(BillingResponseRouter.logTag, "UpdatePurchase, purchaseTime = " + purchaseTime);
        AYPLUSLog.logInfo(BillingResponseRouter.logTag, "UpdatePurchase, developerPayload = " + developerPayload);
        
        // Notify the UI it was added to the database, if a handler is still registered.
        synchronized (BillingResponseRouter.class) {
        	if (BillingResponseRouter.responseHandler != null) {	
        		BillingResponseRouter.responseHandler.postPurchaseStateChange(purchaseState, productId, purchasedNumber, purchaseTime, developerPayload);
        	}
        }
    }
}
