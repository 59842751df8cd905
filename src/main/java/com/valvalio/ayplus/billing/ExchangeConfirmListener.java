/*
 * Confirms an exchange of free promotion AY dollars. It reads the amount from the text that
 * ExchangeSeekBarListener keeps in step with the seek bar, shows a progress dialog and asks the
 * billing instance to allocate that amount.
 */
package com.valvalio.ayplus.billing;

import android.app.ProgressDialog;
import android.view.View;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;

final class ExchangeConfirmListener implements View.OnClickListener {
	final AyplusBillGrid.CouponFragment couponFragment;

	ExchangeConfirmListener(AyplusBillGrid.CouponFragment fragment) {
		this.couponFragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		int progressCount = Integer.parseInt(couponFragment.progressView.getText().toString());
		AYPLUSLog.logDebug(AyplusBillGrid.logTag,"Exchange Confirm::"+progressCount);
		// The dialog is kept in a static field so the result listener can dismiss it;
		// BillGridListener does so for each action it handles.
		AyplusBillGrid.progressDialog = ProgressDialog.show(AyplusBillGrid.activity,"",null,true,true);
		AYPLUS.getInstance().getBillingInstance().allocateFreePromotionAYDollars(progressCount,AyplusBillGrid.appBillingListener);
	}
}
