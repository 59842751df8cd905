/*
 * Hides the retry panel and reloads the stored page URL into the shared web view when retry is
 * tapped.
 */
package com.valvalio.ayplus.ad;

import android.view.View;

final class RetryClickListener implements View.OnClickListener
{
	final MorePage owner;
	
	RetryClickListener(MorePage morePage){
		owner = morePage;
	}
	
	@Override
	public void onClick(View v) {
		owner.infoLayout.setVisibility(View.GONE);
		MorePage.webView.setVisibility(View.VISIBLE);
		MorePage.loadPage(MorePage.webView, MorePage.progressBar, MorePage.messageView, MorePage.closeButton, MorePage.pageUrl);
	}
}
