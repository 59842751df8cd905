/*
 * Turns the pay agent dialog's result into a status for the shared AYPLUSActivity.billingListener,
 * then closes the activity. Only status 102 is acted on. On success the payload is the chosen list
 * index, and its letter in payCodes decides whether anything is forwarded. Failure codes are
 * forwarded with a zero payload.
 */
package com.valvalio.ayplus;

import com.valvalio.ayplus.billing.BillingResultListener;

/**
 * Maps the agent picked under status 102 to the shared billingListener. payCodes holds one letter
 * per list position.
 */
final class PayAgentChooserListener implements BillingResultListener {

	/**
	 * The activity that hosts the dialog. It is finished after every forwarded result and is
	 * marked rechargeShown on a C pick.
	 */
	final AYPLUSActivity activity;
	final String payCodes;

	PayAgentChooserListener(AYPLUSActivity activity, String payCodes) {
		this.activity = activity;
		this.payCodes = payCodes;
	}

	@Override
	public final void onBillingStatus(int status, int statusCode, Object data) {
		AYPLUSLog.logWarning(AYPLUSActivity.logTag,
				"Show centili Billing Pay Agent Dialog listener::" + status
						+ "," + statusCode);
		if (status == 102) {
			if (statusCode == 0) {
				// The index must lie within payCodes or charAt throws. Letters other than C or I,
				// in any case, leave the activity open.
				int indexOfSelectedItem = (Integer) data;
				// Example: payCodes "IC" with index 1 reads 'C', so rechargeShown is set before
				// 102/0/1 is forwarded. Index 0 reads 'I' and forwards 102/0/0 without the flag.
				if (String.valueOf(payCodes.charAt(indexOfSelectedItem))
						.equalsIgnoreCase("C")) {
					activity.rechargeShown = true;

					// The index, not the letter, is forwarded as the payload.
					AYPLUSActivity.billingListener
							.onBillingStatus(
									102,
									0, indexOfSelectedItem);
					activity.finish();
				} else if (String
						.valueOf(payCodes.charAt(indexOfSelectedItem))
						.equalsIgnoreCase("I")) {
					AYPLUSActivity.billingListener
							.onBillingStatus(
									102,
									0, indexOfSelectedItem);
					activity.finish();
				}

			} else if (statusCode == 1) {
				// Code 1 is passed through; every other failure code is reported as 6.
				AYPLUSActivity.billingListener
						.onBillingStatus(
								102,
								1,
								0);
				activity.finish();
			} else {
				AYPLUSActivity.billingListener
						.onBillingStatus(
								102,
								6, 0);
				activity.finish();
			}

		}

	}

}
