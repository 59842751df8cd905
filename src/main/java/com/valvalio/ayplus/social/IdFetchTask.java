/*
 * Writes a person to the database on whatever thread runs this task and hands the returned oid to
 * the callback.
 */
package com.valvalio.ayplus.social;

import android.content.Context;

import com.valvalio.ayplus.social.SocialHttpClient.ResultCallback;

final class IdFetchTask implements Runnable {
    final Context context;
    final AYPLUSPerson person;
    final ResultCallback callback;
    
    IdFetchTask(Context context, AYPLUSPerson person, ResultCallback callback) {
        this.context = context;
        this.person = person;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        String oid = null;
        
        try {
            oid = SocialBase.writePersonToDb(context, person);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The finally block reports even when the write throws; in that case oid is still
            // null.
            if (callback != null) {
                callback.onResult(oid);
            }
        }
    }
    
}
