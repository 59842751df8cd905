/*
 * Handles a tap on a login row. If no valid session exists, it starts a login for the social type
 * at position + 3. It then dismisses the dialog.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;
import android.view.View;

import com.valvalio.ayplus.social.AYPLUSSocialType;

final class LoginItemClickListener implements View.OnClickListener
{

	final AYHookCustomAdapter adapter;
	final int position;

	LoginItemClickListener(AYHookCustomAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public final void onClick(View v) {
		Log.v(AYHookCustomAdapter.TAG, "which="+position);
		
		if(adapter.ayPlus != null)
		{
			try {
				if(!adapter.ayPlus.isSessionValid(adapter.activity)) {
					Log.v(AYHookCustomAdapter.TAG, "social login run");
					// Position 0 maps to AYPLUSSocialType.valueOf(3), position 1 to 4, and so on.
					// An IllegalArgumentException from this block is printed and swallowed.
					adapter.ayPlus.login(adapter.activity, AYPLUSSocialType.valueOf(position+3), adapter.socialListener);
				} else {
					Log.v(AYHookCustomAdapter.TAG, "social login already");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		// Runs whether ayPlus was null, the session was already valid or login threw
		// IllegalArgumentException.
		adapter.dialog.dismiss();
	}
	
}
