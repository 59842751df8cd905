// Stand-in for com.google.android.gcm.GCMRegistrar (Google's GCM client library, served by no
// registry): only the members the SDK calls. There is no Google service on this machine: register
// stores the senders and sends the REGISTER request, which nothing answers; a test delivers the
// REGISTRATION intent to the app's GCM service itself. Until onDestroy, register keeps a receiver
// on the caller's context that sends the request again when a registration is to be retried.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {

    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";
    static final String PROPERTY_ON_SERVER = "onServer";
    static final String PROPERTY_SENDERS = "senders";
    static final String ACTION_RETRY = "com.google.android.gcm.intent.RETRY";

    private static BroadcastReceiver retryReceiver;

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException when the platform is too old for GCM. */
    public static void checkDevice(Context context) {
        // Only the API level is checked; the GCM library also throws when the
        // com.google.android.gsf package is missing.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** Throws IllegalStateException when the app does not define its C2D_MESSAGE permission. */
    public static void checkManifest(Context context) {
        // Only the permission is checked; the library also checks the app's GCM receivers.
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    /** Returns "" when the device has no registration id. */
    public static String getRegistrationId(Context context) {
        // The stored id is returned as is; the library also returns "" when the app version
        // changed since registration.
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId);
        }
        prefs(context).edit().putString(PROPERTY_SENDERS, senders.toString()).commit();
        synchronized (GCMRegistrar.class) {
            if (retryReceiver == null) {
                retryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        register(context, prefs(context).getString(PROPERTY_SENDERS, "").split(","));
                    }
                };
                context.registerReceiver(retryReceiver, new IntentFilter(ACTION_RETRY));
            }
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", senders.toString());
        context.startService(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        // No expiry is kept, unlike the library, where the on-server flag lapses after a set
        // lifespan.
        return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** Releases the retry receiver that register left on the context. */
    public static synchronized void onDestroy(Context context) {
        if (retryReceiver != null) {
            context.unregisterReceiver(retryReceiver);
            retryReceiver = null;
        }
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    /** Removes the registration id and returns the one removed ("" when none). */
    static String clearRegistrationId(Context context) {
        String old = getRegistrationId(context);
        prefs(context).edit().remove(PROPERTY_REG_ID).commit();
        return old;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
