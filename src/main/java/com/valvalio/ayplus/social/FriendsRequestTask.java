/*
 * Starts an asynchronous "friends" request for the client's current person through asyncRunner. A
 * FriendsCallback bound to the given activity and listener receives the response.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUSLog;

final class FriendsRequestTask implements Runnable {
    final SocialBase client;
    final Activity activity;
    final AYPLUSSocialResultListener listener;
    final Bundle params;
    
    FriendsRequestTask(SocialBase client, Activity activity,
            AYPLUSSocialResultListener listener, Bundle params) {
        this.client = client;
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }
    
    @Override
    public final void run() {
        // Requests "friends" for the current person. Without asyncRunner, the listener gets
        // result 1 under request type 5.
        if (client.asyncRunner != null) {
            // FriendsCallback is an inner class of SocialBase, so it is created through this
            // client instance. currentPerson must be non-null for getIdGroup, and params are
            // passed as given.
            SocialBase.FriendsCallback callback = client.new FriendsCallback(activity, listener);
            client.asyncRunner.getAsync(client.currentPerson.getIdGroup(), "friends", params, callback);
        } else {
            AYPLUSLog.logWarning(SocialBase.TAG, "adp request friends not run, no runner!");
            client.notifyListener(listener, 5, 1, null);
        }
    }
    
}
