/*
 * Handles the close button: clears the shared page URL, stops, clears and destroys the shared web
 * view, drops the owner's clients, then finishes the owner's activity.
 */
package com.valvalio.ayplus.ad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener	{
	
	 final MorePage owner;
	 
	 CloseClickListener(MorePage morePage){
		 owner = morePage;
	 }

	@Override
	public final void onClick(View v) 
	{
		MorePage.pageUrl = null;
		
		// The view is static and shared, so it is also set to null; loadPage then returns early
		// instead of touching a destroyed view.
		if ( MorePage.webView != null ) {
			MorePage.webView.stopLoading();
			MorePage.webView.clearCache(true);
			MorePage.webView.clearView();
			MorePage.webView.destroy();
			MorePage.webView = null;
		}
		
		if ( owner.chromeClient != null )
			owner.chromeClient = null;
		
		if ( owner.webClient != null )
			owner.webClient = null;
		
		owner.activity.finish();
	}
}
