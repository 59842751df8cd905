/*
 * Turns the outcome of a send-request dialog into a request type 6 notification. Cancels and
 * completions with no receiver slots give code 2, and errors give code 1. A success gives code 0
 * with a Bundle holding the request id and the receiver ids, which are read from indexed keys in
 * the completion values.
 */
package com.valvalio.ayplus.social;

import android.os.Bundle;

import com.valvalio.ayplus.AYPLUSLog;

import java.util.ArrayList;

final class SendRequestCallback implements SnsAuthorizer.AuthListener {
    final SocialBase client;
    final AYPLUSSocialResultListener listener;
    final Bundle params;
    
    SendRequestCallback(SocialBase client, AYPLUSSocialResultListener listener,
            Bundle params) {
        this.client = client;
        this.listener = listener;
        this.params = params;
    }
    
    @Override
    public final void onCancel() {
        AYPLUSLog.logWarning(SocialBase.TAG, "adp send request cancel");
        if (params != null) {
            params.clear();
        }
        
        client.notifyListener(listener, 6, 2, null);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public final void onComplete(Bundle values) {
        AYPLUSLog.logVerbose(SocialBase.TAG, "adp send request complete " + values);
        try {
            values.keySet();
            
            // The number of receiver slots is the key count minus one. With keys "request",
            // "to[0]" and "to[1]", size is 2 and both receivers are read, while a bundle with a
            // single key counts as a cancel. A null values throws here and ends in the catch with
            // code 1.
            int size = values.keySet().size();
            size--;
            if (size <= 0) {
                client.notifyListener(listener, 6, 2, null);
            } else {
                ArrayList list = new ArrayList();
                for (int i=0; i<size; i++) {
                    // Keys are formed as "to[0]", "to[1]" and so on. A missing key is skipped, so
                    // ids can hold fewer entries than size.
                    String key = "to[" + String.format("%1$d", i) + "]";
                    String value = values.getString(key);
                    if (value != null) {
                        list.add(value);
                    }
                    
                    AYPLUSLog.logDebug(SocialBase.TAG, "receiver id=" + value);
                }
                
                String[] ids = new String[list.size()];
                ids = (String[]) list.toArray(ids);
                // A missing "request" key leaves requestId null, and it is still put into the
                // result.
                String requestId = values.getString("request");
                
                AYPLUSLog.logVerbose(SocialBase.TAG, "adp send request complete " + requestId + ", " + ids.length);
                
                Bundle result = new Bundle();
                result.putString("REQUEST_RESULT_ID", requestId);
                result.putStringArray("REQUEST_RECEIVER_IDS", ids);
                
                if (params != null) {
                    params.clear();
                }
                
                client.notifyListener(listener, 6, 0, result);
            }
        } catch (Throwable e) {
            AYPLUSLog.logWarning(SocialBase.TAG, "adp send request complete error " + e);
            e.printStackTrace();
            
            if (params != null) {
                params.clear();
            }
            
            client.notifyListener(listener, 6, 1, null);
        }
    }
    
    @Override
    public final void onError(SocialError error) {
        AYPLUSLog.logWarning(SocialBase.TAG, "adp send request error " + error);
        if (params != null) {
            params.clear();
        }
        
        client.notifyListener(listener, 6, 1, null);
    }
    
    @Override
    public final void onServerError(ServiceException error) {
        AYPLUSLog.logWarning(SocialBase.TAG, "adp send request sns error " + error + ", " + params);
        if (params != null) {
            params.clear();
        }
        
        // Only a server error carries SERVER_ERROR as data; the other errors and the cancels send
        // null.
        client.notifyListener(listener, 6, 1, AYPLUSSocialError.SERVER_ERROR);
    }
    
}
