/*
 * Hands billing results to at most one BillingResponseHandler, kept in a static field that every
 * dispatch method and PurchaseUpdateTask read. register and unregister lock on the class, as
 * PurchaseUpdateTask does when it reads the handler; the dispatch methods read it without locking.
 * Apart from purchases, a result is dropped when no handler is registered.
 */
package com.valvalio.ayplus.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.billing.BillingConstants.PurchaseState;
import com.valvalio.ayplus.billing.BillingConstants.ResponseCode;

public class BillingResponseRouter {
	static BillingResponseHandler responseHandler;
    final static String logTag = BillingResponseRouter.class.getName();
    
    /**
     * A later register replaces the earlier handler, because only one is held.
     */
    public static synchronized void register(BillingResponseHandler responseHandler) {
    	AYPLUSLog.logDebug(logTag, "Inside ResponseHandler.register"); 
    	BillingResponseRouter.responseHandler = responseHandler;
    }

    public static synchronized void unregister() {
    	AYPLUSLog.logDebug(logTag, "Inside ResponseHandler.unregister");     
    	responseHandler = null;
    }

    public static void dispatchBuyPageIntent(PendingIntent intent, Intent purchaseStatusIntent) {
    	AYPLUSLog.logInfo(logTag, "Inside buyPageIntentResponse");
        // With no handler, the buy page intent is only logged and never started.
        if (responseHandler == null) {
        	AYPLUSLog.logDebug(logTag, "UI is not running");
        } else {
        	responseHandler.startBuyPageActivity(intent, purchaseStatusIntent);
        }
    }

	/**
	 * Returns at once. A new thread writes the purchase to PurchaseDatabase and only afterwards
	 * passes the stored count to the handler, if one is registered by then.
	 */
	public static void dispatchPurchase(Context context, PurchaseState purchaseState, String productId, String orderId,
			long purchaseTime, String developerPayload) {
		AYPLUSLog.logInfo(logTag, "Inside purchaseResponse");
		// Update local database then notify the UI.
		new Thread(new PurchaseUpdateTask(context, orderId, productId, purchaseState, purchaseTime, developerPayload)) 
		.start();
	}
	

	public static void dispatchBillingSupported(boolean supported, String errorCode) {
		AYPLUSLog.logInfo(logTag, "Inside checkBillingSupportedResponse");
		if (responseHandler != null) {
			responseHandler.onCheckBillingSupportedResponse(supported, errorCode);
		}
	}
	
	public static void dispatchResponseCode(BillingService.PurchaseRequestTask request, ResponseCode responseCode) {
    	AYPLUSLog.logInfo(logTag, "Inside responseCodeReceived for ResponseCode");
        if (responseHandler != null) {
        	responseHandler.onRequestPurchaseResponse(request, responseCode);
        }
    }

    public static void dispatchRestoreTransactions(ResponseCode responseCode) {
    	AYPLUSLog.logInfo(logTag, "Inside responseCodeReceived for RestoreTransactions");
        if (responseHandler != null) {
        	responseHandler.onRestoreTransactionsResponse(responseCode);
        }
    }

}
