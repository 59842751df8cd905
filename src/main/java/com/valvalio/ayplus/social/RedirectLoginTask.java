/*
 * Re-runs a login from stored login data before a request is retried. It reloads the client's
 * login data and counts down the retry budget kept in params. It then starts loginWithData on the
 * social instance, with a RedirectLoginListener that resumes or fails the original request.
 * Without stored data or a social instance, the listener gets code 1 with AUTHENTICATION_FAIL.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;

final class RedirectLoginTask implements Runnable {
    final SocialBase client;
    final int requestType;
    final Bundle params;
    final Activity activity;
    final AYPLUSSocialResultListener listener;
    
    RedirectLoginTask(SocialBase client, int requestType, Bundle params,
            Activity activity, AYPLUSSocialResultListener listener) {
        this.client = client;
        this.requestType = requestType;
        this.params = params;
        this.activity = activity;
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        
        AYPLUSLog.logInfo(SocialBase.TAG, "redirect login run " + requestType + ", " + params);
        
        // The loaded value replaces client.loginData even when it is null.
        client.loginData = client.loadLoginData(activity, client.snsType.getIntValue());
        if ((client.loginData != null) && (AYPLUS.getInstance() != null)
                && (AYPLUS.getInstance().getSocialInstance() != null)) {
            int retryCount = 0;
            if (params != null) {
                // A missing key reads as -1, and null params leave 0. After the step below, 3
                // becomes 2, while 0 and -1 both become 0.
                retryCount = params.getInt("retry_count", -1);
            }

            // remaining retries never drop below zero
            if (retryCount > 0) {
                retryCount--;
            } else {
                retryCount = 0;
            }
       
            if (params != null) {
                params.putInt("retry_count", retryCount);
            }

            AYPLUSSocialResultListener relogin = new RedirectLoginListener(this);

            AYPLUS.getInstance().getSocialInstance().loginWithData(activity,
                    client.loginData, relogin);
        } else {
            AYPLUSLog.logWarning(SocialBase.TAG, "redirect login fail. no instance");
            client.notifyListener(listener, requestType, 1, AYPLUSSocialError.AUTHENTICATION_FAIL);
        }
    }
    
}
