package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.social.AYPLUSSocialResultListener;

final class ImagePostListener implements AYPLUSSocialResultListener
{
	final AYHook hook;
	final String text;
	final byte[] imageData;

	ImagePostListener(AYHook hook, String text, byte[] imageData) {
		this.hook = hook;
		this.text = text;
		this.imageData = imageData;
	}

	@Override
	public final void socialResult(int action, int code, Object refParam)	{	
		Log.v(AYHook.TAG, "post & login "+action+", "+code+", "+refParam);
		
		// The action is not checked. Code 0 posts text and imageData through
		// hook.socialResultListener, and any other code is dropped.
		if(code == 0) {
			Log.v(AYHook.TAG, "social post image, but no support local listener");
			hook.ayPlus.getSocialInstance().post(hook.activity, text, imageData, hook.socialResultListener);
		}
	}
}
