/*
 * Runnable that delivers a bonus allocation reply to one listener as request 108. The payload is
 * the message captured at construction.
 */
package com.valvalio.ayplus.billing;

final class AllocateBonusNotifier implements Runnable {

	final AYPLUSBilling billing;
	final BillingResultListener listener;
	final String message;

	AllocateBonusNotifier(AYPLUSBilling owner,
			BillingResultListener billingResultListener, String msg) {
		billing = owner;
		listener = billingResultListener;
		message = msg;
	}

	/**
	 * Always reports success for request 108, even when the message is null.
	 */
	public final void run() {
		listener.onBillingStatus(108, 0, message);
	}
}
