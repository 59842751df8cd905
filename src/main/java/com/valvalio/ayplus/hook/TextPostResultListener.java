/*
 * Forwards text post results to the listener given at construction, not to the hook's own
 * listener; every other action is only logged.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.social.AYPLUSSocialResultListener;

/**
 * Reports posts to listener as AYHOOK_SOCIAL_TPOST. Only action 3 is passed on.
 */
final class TextPostResultListener implements AYPLUSSocialResultListener
{

	final AYHook hook;
	/**
	 * Captured once; must be non-null when an action 3 result arrives, since it is called without
	 * a check.
	 */
	final AYHookListener listener;

	TextPostResultListener(AYHook hook, AYHookListener listener) {
		this.hook = hook;
		this.listener = listener;
	}
	
	@Override
	public final void socialResult(int action, int code, Object refParam) {
		Log.v(AYHook.TAG, "[local] Social result "+action+", "+code+", "+refParam);
		
		if(action==3)
		{
			AYHookResult ayHookResult = new AYHookResult();
			// Codes other than 0 and 1 still reach the listener, with resultCode left at -1.
			if(code == 0) {
				Log.v(AYHook.TAG, "[local] Has post");
				ayHookResult.resultCode = AYHookResult.AYHOOK_SUCCESS;
				ayHookResult.resultData = refParam;
			} else if(code == 1) {
				Log.v(AYHook.TAG, "[local] post failed");
				ayHookResult.resultCode = AYHookResult.AYHOOK_ERROR;
				ayHookResult.resultData = null;
			}
			
			// Reached for every code of action 3, including cancel, so the listener sees a result
			// that may be neither success nor error.
			listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_TPOST, ayHookResult);
		}
	}
	
}
