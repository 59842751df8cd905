package com.valvalio.ayplus.social;

import android.app.Activity;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUSLog;

//request profile task
final class ProfileRequestTask implements Runnable {
    final SocialBase client;
    final Activity activity;
    final AYPLUSSocialResultListener listener;
    final Bundle params;
    
    ProfileRequestTask(SocialBase client, Activity activity,
            AYPLUSSocialResultListener listener, Bundle params) {
        this.client = client;
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }
    
    @Override
    public final void run() {
        // Requests "profile" for the current person, so currentPerson must be non-null. Without
        // asyncRunner, the listener gets result 1 under request type 2.
        if (client.asyncRunner != null) {
            SocialBase.ProfileCallback callback = client.new ProfileCallback(activity, listener);
            
            client.asyncRunner.getAsync(client.currentPerson.getIdGroup(), "profile", params, callback);
        } else {
            AYPLUSLog.logWarning(SocialBase.TAG, "adp request profile not run, no runner!");
            client.notifyListener(listener, 2, 1, null);
        }
    }
}
