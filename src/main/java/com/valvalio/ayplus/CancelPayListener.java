/*
 * Dialog button handler that reports status 102 with code 1 and no data to the shared billing
 * listener, then closes the activity.
 */
package com.valvalio.ayplus;

import android.content.DialogInterface;

final class CancelPayListener implements DialogInterface.OnClickListener {

	final AYPLUSActivity activity;

	CancelPayListener(AYPLUSActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AYPLUSActivity.billingListener
				.onBillingStatus(
						102,
						1, null);
		activity.finish();
	}

}
