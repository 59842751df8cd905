/*
 * Starts an asynchronous POST to "photos" for the client's current person. params are sent as the
 * request parameters and imageData as the last argument, and a PhotoCallback bound to the activity
 * and listener receives the response.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUSLog;

final class PhotoUploadTask implements Runnable {
    final SocialBase client;
    final Activity activity;
    final AYPLUSSocialResultListener listener;
    final Bundle params;
    final Bundle imageData;
    
    PhotoUploadTask(SocialBase client, Activity activity,
            AYPLUSSocialResultListener listener, Bundle params,
            Bundle imageData) {
        
        this.client = client;
        this.activity = activity;
        this.listener = listener;
        this.params = params;
        this.imageData = imageData;
    }
    
    @Override
    public final void run() {
        // POSTs imageData to "photos" for the current person. Without asyncRunner, the listener
        // gets result 1 under request type 4.
        if (client.asyncRunner != null) {
            // PhotoCallback is a SocialBase inner class, so it is built through this client.
            // currentPerson must be non-null for getIdGroup.
            SocialBase.PhotoCallback callback = client.new PhotoCallback(activity, listener);
            client.asyncRunner.requestAsync(client.currentPerson.getIdGroup(), "photos", params, "POST", callback, imageData);
        } else {
            AYPLUSLog.logWarning(SocialBase.TAG, "adp post img not run, no runner!");
            client.notifyListener(listener, 4, 1, null);
        }
    }
    
}
