/*
 * Posts text asynchronously for the client's current person and picks the target from params.
 * Without a "feedid" it POSTs to "feed", and with one it POSTs to "comments". Both routes send
 * options as the parameters and params as the last argument, and both report through a
 * FeedCallback.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUSLog;

final class PostTextTask implements Runnable {
    final SocialBase client;
    final Activity activity;
    final AYPLUSSocialResultListener listener;
    final Bundle params;
    final Bundle options;
    
    PostTextTask(SocialBase client, Activity activity,
            AYPLUSSocialResultListener listener, Bundle params,
            Bundle options) {
        this.client = client;
        this.activity = activity;
        this.listener = listener;
        this.params = params;
        this.options = options;
    }
    
    @Override
    public final void run() {
        if (client.asyncRunner != null) {
            SocialBase.FeedCallback callback = client.new FeedCallback(activity, listener);
            // params must be non-null. A "feedid" that StringUtils.isEmpty accepts selects feed,
            // and any other value selects comments.
            if (StringUtils.isEmpty(params.getString("feedid"))) {
                client.asyncRunner.requestAsync(client.currentPerson.getIdGroup(), "feed", options, "POST", callback, params);
            } else {
                client.asyncRunner.requestAsync(client.currentPerson.getIdGroup(), "comments", options, "POST", callback, params);
            }
        } else {
            // Without asyncRunner, the listener gets result 1 under request type 3.
            AYPLUSLog.logWarning(SocialBase.TAG, "adp post txt not run, no runner!");
            client.notifyListener(listener, 3, 1, null);
        }
    }
    
}
