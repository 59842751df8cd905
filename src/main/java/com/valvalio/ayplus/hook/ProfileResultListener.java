/*
 * Adapts social-layer results for a profile request into AYHOOK_SOCIAL_PROFILE reports for the
 * listener given at construction.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.social.AYPLUSSocialResultListener;

final class ProfileResultListener implements AYPLUSSocialResultListener
{

	final AYHook hook;
	final AYHookListener listener;

	ProfileResultListener(AYHook hook, AYHookListener listener) {
		this.hook = hook;
		this.listener = listener;
	}
	
	@Override
	public final void socialResult(int action, int code, Object refParam) {
		Log.v(AYHook.TAG, "[local] Social result "+action+", "+code+", "+refParam);
		
		// 2: profile request
		if(action==2)
		{
			AYHookResult ayHookResult = new AYHookResult();
			// Code 0 passes the profile in refParam, and code 1 is an error with null data. Any
			// other code is reported with resultCode -1.
			if(code == 0) {
				Log.v(AYHook.TAG, "[local] Has request profile");
				ayHookResult.resultCode = AYHookResult.AYHOOK_SUCCESS;
				ayHookResult.resultData = refParam;
			} else if(code == 1) {
				Log.v(AYHook.TAG, "[local] request profile failed");
				ayHookResult.resultCode = AYHookResult.AYHOOK_ERROR;
				ayHookResult.resultData = null;
			}
			
			// listener is not null-checked, so it must be non-null when action 2 arrives.
			listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_PROFILE, ayHookResult);
		}
	}
	
}
