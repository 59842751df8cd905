/*
 * Runnable that delivers the payment options reply to one listener under request 103. The payload
 * is the message captured at construction.
 */
package com.valvalio.ayplus.billing;

final class PaymentOptionsNotifier implements Runnable {
	final AYPLUSBilling billing;
	final BillingResultListener listener;
	final String message;

	PaymentOptionsNotifier(AYPLUSBilling owner,
			BillingResultListener billingResultListener, String msg) {
		billing = owner;
		listener = billingResultListener;
		message = msg;
	}

	/**
	 * Always reports success for request 103; a null message is passed through unchanged.
	 */
	public final void run() {
		listener.onBillingStatus(103, 0, message);
	}
}
