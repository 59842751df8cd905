// Stand-in for com.google.android.gcm.GCMBaseIntentService (Google's GCM client library, served by
// no registry): only the members the SDK calls. Hands a RECEIVE intent to onMessage (or
// onDeletedMessages) and a REGISTRATION intent to onRegistered, onUnregistered or onError; a
// recoverable error has the registration retried.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    protected String[] getSenderIds(Context context) {
        if (senderIds == null) {
            throw new IllegalStateException("sender id not set on constructor");
        }
        return senderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    /** Returns true to have the registration retried later; false makes the error final. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            handleRegistration(context, intent);
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        if (intent.getStringExtra("unregistered") != null) {
            onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
        } else if (error != null) {
            if (!"SERVICE_NOT_AVAILABLE".equals(error) || !onRecoverableError(context, error)) {
                onError(context, error);
            } else {
                // The retry broadcast is sent at once; the GCM library instead schedules it with
                // AlarmManager after an exponential backoff.
                context.sendBroadcast(new Intent(GCMRegistrar.ACTION_RETRY).setPackage(context.getPackageName()));
            }
        } else if (registrationId != null) {
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        }
    }
}
