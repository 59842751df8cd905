/*
 * Delivers one result to a listener as a Runnable. It carries the request type, result code and
 * data captured when it was built.
 */
package com.valvalio.ayplus.social;

import com.valvalio.ayplus.AYPLUSLog;

final class ResultNotifier implements Runnable {
    final SocialBase client;
    final int requestType;
    final int resultCode;
    final Object data;
    final AYPLUSSocialResultListener listener;
    
    ResultNotifier(SocialBase client, int requestType, int resultCode,
            Object data, AYPLUSSocialResultListener listener) {
        this.client = client;
        this.requestType = requestType;
        this.resultCode = resultCode;
        this.data = data;
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        AYPLUSLog.logVerbose(SocialBase.TAG, "social listener run " + requestType + ", " + resultCode + ", " + data + ", " + listener);
        if (listener != null) {
            // Any Throwable from the listener is logged and swallowed, so a failing listener never
            // propagates into whatever runs this task. A null listener is only logged.
            try {
                listener.socialResult(requestType, resultCode, data);
            } catch (Throwable e) {
                AYPLUSLog.logWarning(SocialBase.TAG, "social listener outside exception! " + e);
                e.printStackTrace();
            }
        } else {
            AYPLUSLog.logWarning(SocialBase.TAG, "social listener null");
        }
    }
    
}
