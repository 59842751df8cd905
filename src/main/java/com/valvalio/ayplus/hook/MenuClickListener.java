/*
 * Dispatches taps on the floating menu by view id to the shared AYHook. The control button toggles
 * the control panel, and each submenu button triggers one hook or ayPlus feature such as login,
 * invite, leaderboard, recharge or logout. Artwork changes for the same buttons are handled
 * separately by the touch listener.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;
import android.view.View;

import com.valvalio.ayplus.R;

final class MenuClickListener implements android.view.View.OnClickListener {
    final AYHook hook;

    MenuClickListener(AYHook owner)
    {
        hook = owner;
    }

    @Override
    public final void onClick(View view)
    {
        int id = view.getId();
        Log.v(AYHook.TAG, (new StringBuilder("OnClick id: ")).append(id).toString());
        // Toggling reads the panel's current visibility, so each tap flips it.
        if(id == R.id.control_button)
        {
            Log.v(AYHook.TAG, "control_button clicked");
            if(hook.isControlPanelVisible())
                hook.hideControlPanel();
            else
                hook.showControlPanel();
        } else
        if(id == R.id.btn_hook_login)
        {
            Log.v(AYHook.TAG, "login btn clicked");
            hook.showLoginDialog();
        } else
        if(id == R.id.btn_hook_invite)
        {
            Log.v(AYHook.TAG, "invite btn clicked");
            // The invite path is skipped entirely when ayPlus is null, and an
            // IllegalArgumentException from the session check or the invite is printed rather than
            // thrown.
            if(hook.ayPlus != null)
                try
                {
                    if(hook.ayPlus.isSessionValid(hook.activity))
                    {
                        Log.v(AYHook.TAG, "social login already");
                        // Sends the app label and a fixed message, with the outcome reported to
                        // the hook's socialResultListener.
                        hook.ayPlus.getSocialInstance().sendInvite(hook.activity, null, hook.appLabel, "My friend, come with me!!", hook.socialResultListener);
                    } else
                    {
                        // Without a valid session nothing is sent.
                        Log.v(AYHook.TAG, "social login already");
                    }
                }
                catch(IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
        } else
        if(id == R.id.btn_hook_leaderboard)
        {
            Log.v(AYHook.TAG, "leaderboard btn clicked");
            hook.ayPlus.getGameInstance().launchLeaderboards(false);
        } else
        if(id == R.id.btn_hook_achievement)
        {
            Log.v(AYHook.TAG, "achievement btn clicked");
            hook.ayPlus.getGameInstance().launchAchievements();
        } else
        if(id == R.id.btn_hook_recharge)
        {
            Log.v(AYHook.TAG, "recharge btn clicked");
            // Recharge results go to hook.listener, not hookListener.
            hook.launchRechargeUI(hook.listener);
        } else
        if(id == R.id.btn_hook_allocate)
        {
            Log.v(AYHook.TAG, "allocate btn clicked");
            hook.allocateAyDollar();
        } else
        if(id == R.id.btn_hook_morepage)
        {
            Log.v(AYHook.TAG, "more btn clicked");
            hook.ayPlus.showMorePages(hook.activity);
        } else
        if(id == R.id.btn_hook_annouce)
        {
            Log.v(AYHook.TAG, "annouce btn clicked");
            hook.launchInterstitialAd();
        } else
        if(id == R.id.btn_hook_logout) {
            // AYHook.logout answers a guest at once; a logout's completion comes back through
            // socialResultListener as action 1.
            hook.logout(null);
        } else
        {
            // Unknown ids are only logged.
            Log.v(AYHook.TAG, (new StringBuilder("forgot to handle id=")).append(id).toString());
        }
    }
}
