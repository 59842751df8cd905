/*
 * Acts as the login callback before an invite. Once the social layer reports code 0, it sends the
 * stored title and message as an invite from hook.activity, with the outcome going to
 * hook.socialResultListener.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.social.AYPLUSSocialResultListener;

final class InviteSendListener implements AYPLUSSocialResultListener 
{
	final AYHook hook;
	final String title;
	final String message;

	InviteSendListener(AYHook hook, String title, String message) {
		this.hook = hook;
		this.title = title;
		this.message = message;
	}
	
	@Override
	public final void socialResult(int action, int code, Object refParam)
	{	
		Log.v(AYHook.TAG, "invite & login "+action+", "+code+", "+refParam);
		
		// The action is not checked. Code 0 sends the invite through hook.socialResultListener, and
		// other codes are dropped.
		if(code == 0) {
			Log.v(AYHook.TAG, "social send invite, but no support local listener");
			// The second argument is passed as null; only title and message come from this
			// listener.
			hook.ayPlus.getSocialInstance().sendInvite(hook.activity, null, title, message, hook.socialResultListener);
		}
	}
}
