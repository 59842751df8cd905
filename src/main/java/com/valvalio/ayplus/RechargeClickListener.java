/*
 * Dialog button handler that fetches the AYPLUS singleton, keeps it on the activity and starts the
 * coin recharge flow with the shared billing listener.
 */
package com.valvalio.ayplus;

import android.content.DialogInterface;

final class RechargeClickListener implements DialogInterface.OnClickListener {

	final AYPLUSActivity activity;

	RechargeClickListener(AYPLUSActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.ayplusInstance = AYPLUS.getInstance();
		activity.ayplusInstance.startaiCoinReCharge(activity, AYPLUSActivity.billingListener);

	}

}
