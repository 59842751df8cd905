/*
 * Gives the touched view focus on press and release when it lacks it, and returns false so the web
 * view still handles the touch.
 */
package com.valvalio.ayplus.ad;

import android.view.MotionEvent;
import android.view.View;

final class TouchFocusListener implements View.OnTouchListener {
	
	final MorePage owner;
	
	TouchFocusListener(MorePage morePage){
		owner = morePage;		
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) 
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if ( !v.hasFocus() ) {
				v.requestFocus();
			}
			break;
		default:
			break;
		}

		return false;
	}
}
