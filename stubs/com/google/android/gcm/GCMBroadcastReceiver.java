// Stand-in for com.google.android.gcm.GCMBroadcastReceiver (Google's GCM client library, served by
// no registry): only the members the SDK calls. Hands every GCM intent it receives to the app's
// GCM intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Starts the service without the wake lock the GCM library takes first.
        intent.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(intent);
    }

    /** Full class name of the service that handles the intents; subclasses name their own. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
