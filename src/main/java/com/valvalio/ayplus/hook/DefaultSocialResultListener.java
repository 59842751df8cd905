/*
 * Turns every social operation result into hook callbacks. Each call is logged, then the action
 * and status choose an AYHookResult with a success, error or unsupported code, and it is sent to
 * the hook's listener under the matching social event. Login and logout also change the shared
 * AYHook state. Both refresh the login buttons, and a successful login stores the user. When no
 * listener is registered, these two show an auto-dismissing notice instead. Post, profile and
 * invite results only reach a registered listener.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.social.AYPLUSPerson;
import com.valvalio.ayplus.social.AYPLUSSocialResultListener;

/**
 * Maps social actions to hook events: 0→1, 1→6, 2→5, 3→2, 4→3, 6→4. Other actions, such as 5, are
 * only logged. resultCode is 1 for success, 2 for failure and 3 for an unsupported invite.
 */
final class DefaultSocialResultListener implements AYPLUSSocialResultListener {
    /**
     * Shared owner state: this listener reads hook.listener, writes hook.currentUser on login and
     * calls the hook's dialog and button helpers.
     */
    final AYHook hook;

    DefaultSocialResultListener(AYHook owner)
    {
        hook = owner;
    }

    @Override
    public final void socialResult(int action, int status, Object resultData)
    {
        // Every call is logged first, including actions that are otherwise ignored.
        Log.v(AYHook.TAG, (new StringBuilder("session result ")).append(action).append(", ").append(status).append(", ").append(resultData).toString());
        // The actions are tested one by one; action 5 and any unknown value fall through every
        // branch and are only logged.
        if(action == 0)
        {
            if(status == 0)
            {
                Log.v(AYHook.TAG, "Login Success");
                // A successful login must carry an AYPLUSPerson. It is stored before the listener
                // runs, so the listener can read currentUser.
                hook.currentUser = (AYPLUSPerson)resultData;
                // Either listener is told or a notice is shown, never both. The notice needs
                // currentUser to be non-null.
                if(hook.listener != null)
                {
                    // A new result object is built on each call, so listeners never share one
                    // between events.
                    AYHookResult result = new AYHookResult();
                    result.resultCode = AYHookResult.AYHOOK_SUCCESS;
                    result.resultData = resultData;
                    hook.listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_LOGIN, result);
                } else
                if(hook.currentUser != null)
                {
                    // String.valueOf turns a null name into the text "null", so the notice reads
                    // "null, login successfully." instead of throwing.
                    String name = hook.currentUser.getName();
                    hook.showAutoDismissDialog("Login", (new StringBuilder(String.valueOf(name))).append(", login successfully.").toString());
                }
                // Runs in both branches, so the menu buttons match the new session state.
                hook.refreshLoginButtons();
            } else
            if(status == 1)
            {
                Log.v(AYHook.TAG, "Login Fail");
                // Without a listener, a login failure is only logged. A cancel (status 2) never
                // notifies anyone.
                if(hook.listener != null)
                {
                    AYHookResult result = new AYHookResult();
                    result.resultCode = AYHookResult.AYHOOK_ERROR;
                    hook.listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_LOGIN, result);
                }
            } else
            if(status == 2)
                Log.v(AYHook.TAG, "Login Cancel");
        } else
        if(action == 1)
        {
            // Only a successful logout notifies. Failed and canceled logouts are just logged.
            if(status == 0)
            {
                Log.v(AYHook.TAG, "Has Logout");
                // currentUser is not cleared on logout, so the notice still names the user who was
                // logged in and resultData is passed on unchanged.
                if(hook.listener != null)
                {
                    AYHookResult result = new AYHookResult();
                    result.resultCode = AYHookResult.AYHOOK_SUCCESS;
                    result.resultData = resultData;
                    hook.listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_LOGOUT, result);
                } else
                if(hook.currentUser != null)
                {
                    String name = hook.currentUser.getName();
                    hook.showAutoDismissDialog("Logout", (new StringBuilder(String.valueOf(name))).append(", logout successfully.").toString());
                }
                hook.refreshLoginButtons();
            } else
            if(status == 1)
                Log.v(AYHook.TAG, "Logout failed");
            else
            if(status == 2)
                Log.v(AYHook.TAG, "Logout canceled");
        } else
        if(action == 3)
        {
            // For statuses other than 0 and 1, the result is still sent, with resultCode and
            // resultData left as constructed.
            AYHookResult result = new AYHookResult();
            if(status == 0)
            {
                Log.v(AYHook.TAG, "Post Success");
                result.resultCode = AYHookResult.AYHOOK_SUCCESS;
                result.resultData = resultData;
            } else
            if(status == 1)
            {
                Log.v(AYHook.TAG, "Post Fail");
                result.resultCode = AYHookResult.AYHOOK_ERROR;
                result.resultData = null;
            }
            // With no listener the text post result is dropped; post, profile and invite results
            // never show a notice.
            if(hook.listener != null)
                hook.listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_TPOST, result);
        } else
        if(action == 4)
        {
            // Same status handling as the text post branch; only the event sent to the listener
            // differs.
            AYHookResult result = new AYHookResult();
            if(status == 0)
            {
                Log.v(AYHook.TAG, "Post Success");
                result.resultCode = AYHookResult.AYHOOK_SUCCESS;
                result.resultData = resultData;
            } else
            if(status == 1)
            {
                Log.v(AYHook.TAG, "Post Fail");
                result.resultCode = AYHookResult.AYHOOK_ERROR;
                result.resultData = null;
            }
            if(hook.listener != null)
                hook.listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_IPOST, result);
        } else
        if(action == 2)
        {
            // Profile results use the same success and error handling as posts.
            AYHookResult result = new AYHookResult();
            if(status == 0)
            {
                Log.v(AYHook.TAG, "Request user profile Success");
                result.resultCode = AYHookResult.AYHOOK_SUCCESS;
                result.resultData = resultData;
            } else
            if(status == 1)
            {
                Log.v(AYHook.TAG, "Request user profile Fail");
                result.resultCode = AYHookResult.AYHOOK_ERROR;
                result.resultData = null;
            }
            if(hook.listener != null)
                hook.listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_PROFILE, result);
        } else
        if(action == 6)
        {
            // Invite is the only action with status 3. It maps to resultCode 3 with null data.
            AYHookResult result = new AYHookResult();
            // Besides success and failure, invite also maps status 3.
            if(status == 0)
            {
                Log.v(AYHook.TAG, "Invite Success");
                result.resultCode = AYHookResult.AYHOOK_SUCCESS;
                result.resultData = resultData;
            } else
            if(status == 1)
            {
                Log.v(AYHook.TAG, "Invite Fail");
                result.resultCode = AYHookResult.AYHOOK_ERROR;
                result.resultData = null;
            } else
            if(status == 3)
            {
                Log.v(AYHook.TAG, "Invite Unsupport");
                result.resultCode = AYHookResult.AYHOOK_UNSUPPORT;
                result.resultData = null;
            }
            // Sent for every invite status, including cancel, where the result keeps its
            // constructed values.
            if(hook.listener != null)
                hook.listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_INVITE, result);
        }
    }
}
