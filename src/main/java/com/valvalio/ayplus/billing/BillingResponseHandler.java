/*
 * Abstract bridge between the billing service and the app. The four abstract callbacks receive
 * service responses. The two final helpers let service code open the store's buy page over the
 * activity and hand purchase changes to the Handler's thread. The Activity and Handler are fixed
 * at construction, so one instance serves one activity.
 */
package com.valvalio.ayplus.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.billing.BillingConstants.PurchaseState;
import com.valvalio.ayplus.billing.BillingConstants.ResponseCode;

/**
 * Base of the handler that BillingResponseRouter holds. It opens the buy page over the activity and
 * brings purchase state changes to the handler's thread; the subclass acts on the responses.
 */
abstract class BillingResponseHandler {

    private static final String TAG = BillingResponseHandler.class.getName();
    private final Activity activity;
    /**
     * Purchase changes are posted here, so onPurchaseStateChanged runs on this Handler's Looper
     * thread, not on the thread that reported the change.
     */
    private final Handler handler;

    BillingResponseHandler(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void onPurchaseStateChanged(PurchaseState purchaseState, String productId, int quantity, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.PurchaseRequestTask request, ResponseCode responseCode);

    public abstract void onCheckBillingSupportedResponse(boolean billingSupported, String itemType);

    public abstract void onRestoreTransactionsResponse(ResponseCode responseCode);

    /**
     * Starts the buy page that the store's PendingIntent stands for; intent adds no fields.
     */
    final void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            // Zero flag mask, values and extra flags leave the intent's flags as they are. A
            // failed send is only logged and triggers no callback.
            activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            AYPLUSLog.logError(TAG, "Error starting buy page activity: " + e);
        }
    }

    /**
     * Called on a worker thread once the purchase database is updated; onPurchaseStateChanged then
     * runs on the handler's thread.
     */
    final void postPurchaseStateChange(PurchaseState purchaseState, String productId, int quantity,
            long purchaseTime, String developerPayload) {
        // Posting returns at once and the task runs later. The caller cannot assume the subclass
        // callback has run when this method returns.
        handler.post(new PurchaseResponseTask(this, purchaseState, productId, quantity, purchaseTime, developerPayload));
    }
}
