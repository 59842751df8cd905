/*
 * Finishes a completed login on the thread that runs it. The client first handles the returned
 * values. On success new access data is created, stored as the client's accessToken and saved, and
 * the listener gets currentPerson with code 0. On failure the authorized data of currentPerson is
 * cleared and the listener gets code 1 with SERVER_ERROR. A null listener only produces a log
 * line.
 */
package com.valvalio.ayplus.social;

import android.os.Bundle;

import com.valvalio.ayplus.AYPLUSLog;

final class AuthCompleteTask implements Runnable {
    final AuthCallback callback;
    final Bundle data;
    
    AuthCompleteTask(AuthCallback callback, Bundle data) {
        this.callback = callback;
        this.data = data;
    }
    
    @Override
    public final void run() {
        data.getString("oid");
        data.getString("sns_id");
        
        boolean success = false;
        // client.loginData must be non-null here. A requestCode other than UNSET selects the SSO
        // result handler, and UNSET selects the dialog handler.
        if (callback.client.loginData.requestCode != SocialBase.UNSET) {
            success = callback.client.handleSsoAuthResult(callback.activity, data);
        } else {
            success = callback.client.handleDialogAuthResult(callback.activity, data);
        }
        
        AYPLUSLog.logDebug(SocialBase.TAG, "authorize complete run " + success + ", " + callback.listener);
        
        if (success) {
            // accessToken is assigned before the save and the log line because both read it back
            // from the client.
            callback.client.accessToken = callback.client.sdkClient.createAccessData();
            
            callback.client.saveAccessData(callback.activity, callback.client.accessToken);

            AYPLUSLog.logVerbose(SocialBase.TAG, "authorize complete run. access data " + callback.client.accessToken.describe());
            if (callback.listener != null) {
                callback.client.notifyListener(callback.listener, 0, 0, callback.client.currentPerson);
            } else {
                AYPLUSLog.logWarning(SocialBase.TAG, "authorize complete run. no listener");
            }
        } else {
            callback.client.cleanAuthorizedData(callback.activity, callback.client.currentPerson);
            
            AYPLUSLog.logWarning(SocialBase.TAG, "authorize complete run. handle failed");
            if (callback.listener != null) {
                callback.client.notifyListener(callback.listener, 0, 1, AYPLUSSocialError.SERVER_ERROR);
            } else {
                AYPLUSLog.logWarning(SocialBase.TAG, "authorize complete run. no listener");
            }
        }
    }
    
}
