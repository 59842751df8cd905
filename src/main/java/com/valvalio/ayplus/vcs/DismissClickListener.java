package com.valvalio.ayplus.vcs;

import android.content.DialogInterface;

/**
 * Closes the dialog whose button was pressed.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
