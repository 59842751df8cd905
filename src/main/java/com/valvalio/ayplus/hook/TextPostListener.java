package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.social.AYPLUSSocialResultListener;

final class TextPostListener implements AYPLUSSocialResultListener 
{

	final AYHook hook;
	final String message;
	final String caption;
	final String link;
	
	TextPostListener(AYHook hook, String message, String caption, String link) {
		this.hook = hook;
		this.message = message;
		this.caption = caption;
		this.link = link;
	}
	
	@Override
	public final void socialResult(int action, int code, Object refParam) 
	{	
		Log.v(AYHook.TAG, "post & login "+action+", "+code+", "+refParam);
		
		// The action is not checked. Any code 0 triggers the post, routed to
		// hook.socialResultListener. Other codes are dropped with no hook result.
		if(code == 0) {
			Log.v(AYHook.TAG, "social post text, but on support local listener");
			hook.ayPlus.getSocialInstance().post(hook.activity, message, caption, link, hook.socialResultListener);
		}
	}
}
