/*
 * Receives the result of the re-login started by RedirectLoginTask. It either resumes the original
 * request through handleRedirect or reports the failure.
 */
package com.valvalio.ayplus.social;

import com.valvalio.ayplus.AYPLUSLog;

final class RedirectLoginListener implements AYPLUSSocialResultListener {
    final RedirectLoginTask task;
    
    RedirectLoginListener(RedirectLoginTask task) {
        this.task = task;
    }
    
    @Override
    public final void socialResult(int requestType, int resultCode, Object data) {
        AYPLUSLog.logInfo(SocialBase.TAG, "redirect login result " + requestType + ", " + resultCode + ", " + data + ", " + task.params);
        
        if (resultCode == 0) {
            task.client.handleRedirect(task.activity, task.requestType, task.params, task.listener);
        } else {
            AYPLUSLog.logWarning(SocialBase.TAG, "redirect login fail. " + resultCode + ", " + data);
            // The re-login's result code and data are forwarded unchanged, but under the original
            // request type and to the original listener.
            task.client.notifyListener(task.listener, task.requestType, resultCode, data);
        }
    }
    
}
