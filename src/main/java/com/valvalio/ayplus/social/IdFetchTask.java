package com.valvalio.ayplus.social;

import android.content.Context;

import com.valvalio.ayplus.social.SocialHttpClient.ResultCallback;

final class IdFetchTask implements Runnable {
    final Context context;
    final AYPLUSPerson person;
    final ResultCallback callback;
    
    IdFetchTask(Context mContext, AYPLUSPerson value, ResultCallback set) {
        context = mContext;
        person = value;
        callback = set;
    }
    
    @Override
    public final void run() {
        String loginId = null;
        
        // The callback always runs. It gets null when writing the person fails.
        try {
            loginId = SocialBase.writePersonToDb(context, person);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.onResult(loginId);
            }
        }
    }
    
}
