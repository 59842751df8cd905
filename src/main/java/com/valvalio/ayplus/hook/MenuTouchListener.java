/*
 * Swaps button artwork while the floating menu's buttons are touched, leaving the actions to the
 * click listener. For the control button the image follows the panel's visibility. While the panel
 * is visible, any running animation is stopped and the close icon is shown; otherwise the
 * background is cleared and the animated drawable is loaded, kept in hook.controlAnimation and
 * started. Each submenu button shows its pressed image on ACTION_DOWN and its normal image for
 * every other action. Every branch returns false, so the touch is never consumed and the view's
 * own click handling still runs.
 */
package com.valvalio.ayplus.hook;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.valvalio.ayplus.R;

final class MenuTouchListener implements android.view.View.OnTouchListener {
    final AYHook hook;

    MenuTouchListener(AYHook owner)
    {
        hook = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        int id = view.getId();
        // Returned only for unrecognised ids and never set, so this listener consumes no touch.
        boolean handled = false;
        Log.v(AYHook.TAG, (new StringBuilder("OnTouch id: ")).append(id).toString());
        // The raw action may carry a pointer index in its upper bits, so the control button masks
        // it with ACTION_MASK. For example, ACTION_POINTER_DOWN for pointer 1 is 0x105, which
        // masks to 5 and is not treated as ACTION_DOWN (0). The submenu branches compare the raw
        // value, which equals ACTION_DOWN only for a first-pointer press.
        int action = motionEvent.getAction();
        Log.v(AYHook.TAG, (new StringBuilder("onTouch action: ")).append(action).toString());
        if(id == R.id.control_button)
        {
            if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
            {
                Log.v(AYHook.TAG, "control button pressed");
                if(hook.isControlPanelVisible())
                {
                    Log.v(AYHook.TAG, "control button visible");
                    // May be null if no animation has been stored in the hook yet, so the stop
                    // call is guarded.
                    if(hook.controlAnimation != null)
                        hook.controlAnimation.stop();
                    hook.controlButton.setBackgroundResource(R.drawable.menu_close_bg);
                    hook.controlButton.setImageResource(R.drawable.menu_close);
                } else
                {
                    Log.v(AYHook.TAG, "control button gone");
                    hook.controlButton.setBackgroundResource(0);
                    hook.controlButton.setImageResource(R.drawable.ayhook_animation);
                    // The cast requires ayhook_animation to be an animation-list drawable; any
                    // other drawable type throws ClassCastException here.
                    hook.controlAnimation = (AnimationDrawable)hook.controlButton.getDrawable();
                    if(hook.controlAnimation != null)
                        hook.controlAnimation.start();
                }
            } else
            {
                // Every non-DOWN event repeats the same update, so the artwork is refreshed on
                // each move and on release. Because onTouch runs before the view's click handling,
                // on ACTION_UP the visibility read here is still the state before
                // MenuClickListener toggles the panel.
                Log.v(AYHook.TAG, "control button ??????");
                if(hook.isControlPanelVisible())
                {
                    Log.v(AYHook.TAG, "control button visible");
                    if(hook.controlAnimation != null)
                        hook.controlAnimation.stop();
                    hook.controlButton.setBackgroundResource(R.drawable.menu_close_bg);
                    hook.controlButton.setImageResource(R.drawable.menu_close);
                } else
                {
                    Log.v(AYHook.TAG, "control button gone");
                    hook.controlButton.setBackgroundResource(0);
                    hook.controlButton.setImageResource(R.drawable.ayhook_animation);
                    hook.controlAnimation = (AnimationDrawable)hook.controlButton.getDrawable();
                    if(hook.controlAnimation != null)
                        hook.controlAnimation.start();
                }
            }
            // Returning false lets the event continue to the view's own handling, where the tap
            // becomes the click sent to MenuClickListener.
            return false;
        }
        if(id == R.id.btn_hook_login)
        {
            Log.v(AYHook.TAG, "login button pressed");
            // Shows the pressed image on DOWN only. Anything else, MOVE included, restores the
            // normal image, so a drag within the button drops the pressed look.
            if(action == MotionEvent.ACTION_DOWN)
                hook.loginButton.setImageResource(R.drawable.submenu_login_on);
            else
                hook.loginButton.setImageResource(R.drawable.submenu_login);
            return false;
        }
        if(id == R.id.btn_hook_invite)
        {
            Log.v(AYHook.TAG, "invite button pressed");
            if(action == MotionEvent.ACTION_DOWN)
                hook.inviteButton.setImageResource(R.drawable.submenu_invite_on);
            else
                hook.inviteButton.setImageResource(R.drawable.submenu_invite);
            return false;
        }
        if(id == R.id.btn_hook_leaderboard)
        {
            Log.v(AYHook.TAG, "leaderboard button pressed");
            if(action == MotionEvent.ACTION_DOWN)
                hook.leaderboardButton.setImageResource(R.drawable.submenu_rank_on);
            else
                hook.leaderboardButton.setImageResource(R.drawable.submenu_rank);
            return false;
        }
        if(id == R.id.btn_hook_achievement)
        {
            Log.v(AYHook.TAG, "achievement button pressed");
            if(action == MotionEvent.ACTION_DOWN)
                hook.achievementButton.setImageResource(R.drawable.submenu_achievement_on);
            else
                hook.achievementButton.setImageResource(R.drawable.submenu_achievement);
            return false;
        }
        if(id == R.id.btn_hook_recharge)
        {
            Log.v(AYHook.TAG, "recharge button pressed");
            if(action == MotionEvent.ACTION_DOWN)
                hook.rechargeButton.setImageResource(R.drawable.submenu_prepaid_on);
            else
                hook.rechargeButton.setImageResource(R.drawable.submenu_prepaid);
            return false;
        }
        if(id == R.id.btn_hook_allocate)
        {
            Log.v(AYHook.TAG, "allocate button pressed");
            if(action == MotionEvent.ACTION_DOWN)
                hook.allocateButton.setImageResource(R.drawable.submenu_open_chat_on);
            else
                hook.allocateButton.setImageResource(R.drawable.submenu_open_chat);
            return false;
        }
        if(id == R.id.btn_hook_morepage)
        {
            Log.v(AYHook.TAG, "morepage button pressed");
            if(action == MotionEvent.ACTION_DOWN)
                hook.morePageButton.setImageResource(R.drawable.submenu_open_recommend_on);
            else
                hook.morePageButton.setImageResource(R.drawable.submenu_open_recommend);
            return false;
        }
        if(id == R.id.btn_hook_annouce)
        {
            Log.v(AYHook.TAG, "annouce button pressed");
            if(action == MotionEvent.ACTION_DOWN)
                hook.annouceButton.setImageResource(R.drawable.submenu_more_on);
            else
                hook.annouceButton.setImageResource(R.drawable.submenu_more);
            return false;
        }
        if(id == R.id.btn_hook_logout)
        {
            Log.v(AYHook.TAG, "logout button pressed");
        	// The logout button uses the setting artwork for both states.
        	if(action == MotionEvent.ACTION_DOWN)
				hook.logoutButton.setImageResource(R.drawable.submenu_open_setting_on);
        	else
        		hook.logoutButton.setImageResource(R.drawable.submenu_open_setting);
        	return false;
        } else
        {
            Log.v(AYHook.TAG, (new StringBuilder("forgot to handle id=")).append(id).toString());
            // Unhandled ids are logged and left unconsumed.
            return handled;
        }
    }
}
