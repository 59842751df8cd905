/*
 * Cancelling the pay-method dialog finishes the adapter's activity, so backing out of the dialog
 * ends the payment screen.
 */
package com.valvalio.ayplus.billing;

import android.content.DialogInterface;

final class PayMethodCancelListener implements DialogInterface.OnCancelListener {
	final PayMethodAdapter methodAdapter;

	PayMethodCancelListener(PayMethodAdapter methodAdapter) {
		this.methodAdapter = methodAdapter;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		methodAdapter.activity.finish();
	}
}
