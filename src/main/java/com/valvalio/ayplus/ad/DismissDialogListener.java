/*
 * Closes the dialog whose button was pressed; it serves the Ok button of the SD card warning shown
 * before an apk download.
 */
package com.valvalio.ayplus.ad;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
	final MorePage.MorePageWebViewClient webClient;
	DismissDialogListener(MorePage.MorePageWebViewClient webViewClient){
		webClient = webViewClient;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
