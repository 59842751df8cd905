/*
 * Cancel handler that dismisses the owner's dialog before telling SmsPaymentDialog.currentListener
 * about status 1 for request 102, with -1 as the result.
 */
package com.valvalio.ayplus.billing;

import android.content.DialogInterface;

final class CancelDefaultListener implements DialogInterface.OnCancelListener {

	final SmsPaymentDialog owner;

	CancelDefaultListener(SmsPaymentDialog owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialogInterface) {

		owner.dialog.dismiss();
		// Report the cancellation to the current listener
		SmsPaymentDialog.currentListener.onBillingStatus(102, 1, -1);
	}
}
