/*
 * Cancel handler that dismisses the owner's dialog, then reports status 1 for request 102 with a
 * null result, where CancelDefaultListener passes -1.
 */
package com.valvalio.ayplus.billing;

import android.content.DialogInterface;

final class PaymentDialogCancelListener implements
		DialogInterface.OnCancelListener {

	final SmsPaymentDialog owner;

	PaymentDialogCancelListener(SmsPaymentDialog owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialogInterface) {
		owner.dialog.dismiss();
		// Report the cancellation to the current listener
		SmsPaymentDialog.currentListener.onBillingStatus(102, 1, null);
	}
}
