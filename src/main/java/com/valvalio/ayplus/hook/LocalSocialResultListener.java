/*
 * Reports social login outcomes to the AYHookListener given at construction, under
 * AYHOOK_SOCIAL_LOGIN. Only action 0 is reported: status 0 passes resultData through as success,
 * and status 1 reports an error with no data.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.social.AYPLUSSocialResultListener;

final class LocalSocialResultListener implements AYPLUSSocialResultListener {
    final AYHook hook;
    final AYHookListener listener;

    LocalSocialResultListener(AYHook owner, AYHookListener hookListener)
    {
        hook = owner;
        listener = hookListener;
    }

    @Override
    public final void socialResult(int action, int status, Object resultData)
    {
        Log.v(AYHook.TAG, (new StringBuilder("[local] Social result ")).append(action).append(", ").append(status).append(", ").append(resultData).toString());
        // Every other action is logged and otherwise ignored.
        if(action == 0)
        {
            AYHookResult result = new AYHookResult();
            if(status == 0)
            {
                Log.v(AYHook.TAG, "[local] Has Login");
                result.resultCode = AYHookResult.AYHOOK_SUCCESS;
                result.resultData = resultData;
            } else
            if(status == 1)
            {
                Log.v(AYHook.TAG, "[local] Login failed");
                result.resultCode = AYHookResult.AYHOOK_ERROR;
                result.resultData = null;
            }
            // Reached for any status, so a status other than 0 or 1 delivers the result with
            // whatever fields AYHookResult starts with.
            listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_LOGIN, result);
        }
    }
}
