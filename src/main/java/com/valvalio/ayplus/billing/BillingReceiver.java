/*
 * Relays the three billing broadcasts listed below to BillingService by building a new explicit
 * intent for each and starting the service with it. Only the extras each case needs are copied
 * across, and any other action is logged and ignored.
 */
package com.valvalio.ayplus.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * The BillingReceiver is a BroadcastReceiver that receives three types of
 * broadcasts from Google Play relating to its v2 APIs for in-app billing.
 * 
 * For each type of broadcast, the BillingReceiver forwards the broadcast to the
 * BillingService.
 * 
 * The three types of broadcasts this receiver handles are:
 * 
 * com.android.vending.billing.IN_APP_NOTIFY
 * 
 * com.android.vending.billing.PURCHASE_STATE_CHANGED
 * 
 * com.android.vending.billing.RESPONSE_CODE
 * 
 */
public class BillingReceiver extends BroadcastReceiver {
    private static final String TAG = BillingReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AYPLUSLog.logDebug(TAG, "BillingReceiver.onReceive, action = " + action);

        // Purchase state change: forwards the signed data and its signature.
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            // If either extra is missing, getStringExtra returns null, and that null is forwarded
            // unchanged.
            String signedData = intent
                    .getStringExtra("inapp_signed_data");
            String signature = intent
                    .getStringExtra("inapp_signature");
            AYPLUSLog.logDebug(TAG,
                    "Inside BillingReceiver.purchaseStateChanged, signature = "
                            + signature);

            Intent i = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
            // setClass makes the intent explicit, addressing BillingService within the receiving
            // context's package.
            i.setClass(context, BillingService.class);
            i.putExtra("inapp_signed_data", signedData);
            i.putExtra("inapp_signature", signature);

            context.startService(i);
        }
        // In-app notification: asks the service to fetch purchase information.
        else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            String notifyId = intent
                    .getStringExtra("notification_id");
            AYPLUSLog.logInfo(TAG, "I got ACTION_NOTIFY, notifyId: " + notifyId);

            AYPLUSLog.logInfo(TAG, "Inside BillingReceiver.notify");

            // The service receives this under its own request action rather than the broadcast's
            // action, carrying only the notification id.
            Intent i = new Intent("com.example.subscriptions.GET_PURCHASE_INFORMATION");
            i.setClass(context, BillingService.class);
            i.putExtra("notification_id", notifyId);

            context.startService(i);
        }
        // Response code: forwards the request id and its response code.
        else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // Missing extras become request id -1 and the ordinal of RESULT_ERROR, so the service
            // always receives both values.
            long requestId = intent.getLongExtra("request_id", -1);
            int responseCodeIndex = intent.getIntExtra(
                    "response_code",
                    BillingConstants.ResponseCode.RESULT_ERROR.ordinal());

            AYPLUSLog.logInfo(TAG, "Inside BillingReceiver.checkResponseCode");

            Intent i = new Intent("com.android.vending.billing.RESPONSE_CODE");
            i.setClass(context, BillingService.class);
            i.putExtra("request_id", requestId);
            i.putExtra("response_code", responseCodeIndex);

            context.startService(i);
        }

        else {
            AYPLUSLog.logWarning(TAG, "Unexpected Action: " + action);
            return;
        }

    }
}
