/*
 * Runnable that carries one country code reply from the background fetch to one listener under
 * request 109. Construction captures the message, and run decides success or failure from it
 * alone.
 */
package com.valvalio.ayplus.billing;

final class CountryCodeNotifier implements Runnable {

	final AYPLUSBilling billing;
	final String message;
	final BillingResultListener listener;

	CountryCodeNotifier(AYPLUSBilling owner, String msg,
			BillingResultListener billingResultListener) {

		billing = owner;
		message = msg;
		listener = billingResultListener;
	}

	public final void run() {
		// A null or empty message fails with a null payload; anything else is success.
		if ((message == null) || (message.equalsIgnoreCase("")))
			listener.onBillingStatus(109, 6, null);
		else
			listener.onBillingStatus(109, 0, message);
	}
}
