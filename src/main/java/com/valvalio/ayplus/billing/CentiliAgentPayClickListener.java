/*
 * Button handler that ties one SmsPaymentDialog to the Centili payment flow. The IabParams
 * captured at construction decide what is paid. The static AYPLUSBilling.mainApp is read on click,
 * so it must be set by then.
 */
package com.valvalio.ayplus.billing;

import android.view.View;

import com.valvalio.ayplus.billing.model.IabParams;

final class CentiliAgentPayClickListener implements View.OnClickListener {

	final IabParams paymentInfo;
	final SmsPaymentDialog owner;

	CentiliAgentPayClickListener(SmsPaymentDialog owner, IabParams paymentInfo) {
		this.owner = owner;
		this.paymentInfo = paymentInfo;
	}

	/**
	 * Dismisses first, then hands the payment info and this dialog's payment listener to a new
	 * Centili.
	 */
	public final void onClick(View v) {
		owner.dialog.dismiss();

		new Centili(AYPLUSBilling.mainApp, paymentInfo,
				owner.paymentListener);
	}
}
