/*
 * Runnable that reports a billing history reply to one listener under request 106. The code is 6
 * for a missing message and 0 otherwise, and the message is always the payload.
 */
package com.valvalio.ayplus.billing;

final class BillingHistoryNotifier implements Runnable {

	final AYPLUSBilling billing;
	final String message;
	final BillingResultListener listener;

	BillingHistoryNotifier(AYPLUSBilling billing, String message,
			BillingResultListener billingResultListener) {
		this.billing = billing;
		this.message = message;
		this.listener = billingResultListener;
	}

	public final void run() {
		// Only null fails; an empty message still counts as success here, unlike in
		// CountryCodeNotifier.
		if (message == null)
			listener.onBillingStatus(106, 6, message);
		else
			listener.onBillingStatus(106, 0, message);
	}
}
