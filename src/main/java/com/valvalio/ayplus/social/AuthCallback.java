/*
 * Receives the four outcomes of an authorization and turns each into a listener notification or,
 * for a completed login, a background AuthCompleteTask. Each handler clears the caller's params
 * bundle, when there is one, before it notifies anyone. Request type 0 goes to listener under type
 * 0, and any other type goes to fallbackListener under its own type. The codes sent from here are
 * 2 on cancel and 1 on error; for login, code 0 is reported by AuthCompleteTask.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Callback class for authorize request.
 */
final class AuthCallback implements SnsAuthorizer.AuthListener {
    /**
     * All six fields are set once by the constructor, and client performs every notification made
     * on their behalf.
     */
    final SocialBase client;
    final int requestType;
    final Bundle params;
    final Activity activity;
    final AYPLUSSocialResultListener listener;
    final AYPLUSSocialResultListener fallbackListener;
    
    /**
     * @param client SocialBase instance.
     * @param requestType Request type; 0 is login.
     * @param params Parameters which passed from client, used for async call.
     * @param activity Activity context.
     * @param listener Client listener.
     * @param fallbackListener Listener notified for request types other than login.
     */
    AuthCallback(SocialBase client, int requestType, Bundle params, Activity activity,
            AYPLUSSocialResultListener listener, AYPLUSSocialResultListener fallbackListener) {
        this.client = client;
        this.requestType = requestType;
        this.params = params;
        this.activity = activity;
        this.listener = listener;
        this.fallbackListener = fallbackListener;
    }

    @Override
    public final void onCancel() {
        AYPLUSLog.logVerbose(SocialBase.TAG, "authorize cancel " + requestType + ", " + params);
        if (params != null) {
            params.clear();
        }
        
        if (requestType == 0) {
            client.notifyListener(listener, 0, 2, null);
        } else {
            client.notifyListener(fallbackListener, requestType, 2, null);
        }
    }

    @Override
    public final void onComplete(Bundle values) {
        AYPLUSLog.logDebug(SocialBase.TAG, "authorize complete " + requestType + ", " + params + ", " + values);
        // A login completion hands this callback and the returned values to a new thread. Other
        // request types are only logged and cleared, so fallbackListener gets no call for a
        // completion.
        if (requestType == 0) {
            if (params != null) {
                params.clear();
            }
        
            Thread th = new Thread(new AuthCompleteTask(this, values));
            th.start();
        } else {
            AYPLUSLog.logWarning(SocialBase.TAG, "authorize complete unknow " + requestType + ", " + params + ", " + values);
            if (params != null) {
                params.clear();
            }
        }
    }

    @Override
    public final void onError(SocialError error) {
        AYPLUSLog.logVerbose(SocialBase.TAG, "authorize error " + requestType + ", " + params + ", " + error);
        if (params != null) {
            params.clear();
        }
        
        if (requestType == 0) {
            // A generic authorizer error maps to SERVER_ERROR for login but to AUTHENTICATION_FAIL
            // for every other request type.
            client.notifyListener(listener, 0, 1, AYPLUSSocialError.SERVER_ERROR);
        } else {
            client.notifyListener(fallbackListener, requestType, 1, AYPLUSSocialError.AUTHENTICATION_FAIL);
        }
    }
    
    @Override
    public final void onServerError(ServiceException error) {
        AYPLUSLog.logVerbose(SocialBase.TAG, "authorize adp Error " + requestType + ", " + params + ", " + error);
        if (params != null) {
            params.clear();
        }
        
        if (requestType == 0) {
            // For login the exception's code is mapped: 404 gives NO_DATA, 401 gives INVALID_DATA,
            // and any other code, e.g. 500, gives SERVER_ERROR. error must be non-null on this
            // path because getErrorCode is called on it.
            if (error.getErrorCode() == 404) {
                AYPLUSLog.logWarning(SocialBase.TAG, "login fail. no login data");
                client.notifyListener(listener, 0, 1, AYPLUSSocialError.NO_DATA);
            } else if (error.getErrorCode() == 401) {
                AYPLUSLog.logWarning(SocialBase.TAG, "login fail. invalid login data");
                client.notifyListener(listener, 0, 1, AYPLUSSocialError.INVALID_DATA);
            } else {
                client.notifyListener(listener, 0, 1, AYPLUSSocialError.SERVER_ERROR);
            }
        } else {
            client.notifyListener(fallbackListener, requestType, 1, AYPLUSSocialError.AUTHENTICATION_FAIL);
        }
    }
    
}
