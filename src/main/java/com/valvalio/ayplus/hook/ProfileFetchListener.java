/*
 * Runs after login. On code 0 it requests the user profile for its own activity, with
 * hook.socialResultListener as the callback. Other codes are ignored, and the action value is not
 * checked.
 */
package com.valvalio.ayplus.hook;

import android.app.Activity;
import android.util.Log;

import com.valvalio.ayplus.social.AYPLUSSocialResultListener;

final class ProfileFetchListener implements AYPLUSSocialResultListener 
{
	
	final AYHook hook;
	final Activity activity;

	ProfileFetchListener(AYHook hook, Activity activity) {
		this.hook = hook;
		this.activity = activity;
	}
	
	@Override
	public final void socialResult(int action, int code, Object refParam) {	
		Log.v(AYHook.TAG, "profile & login "+action+", "+code+", "+refParam);
		
		if(code == 0) {
			Log.v(AYHook.TAG, "social get profile, but no support local listener");
			// Uses the activity passed to this listener rather than hook.activity.
			hook.ayPlus.requestUserProfile(activity, hook.socialResultListener);
		}
	}
}
