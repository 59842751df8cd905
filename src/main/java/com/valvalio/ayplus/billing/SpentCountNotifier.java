/*
 * Runnable that reports the spent count to one listener under request 105. Unlike the other count
 * notifiers, its failures still carry an Integer payload, -2 or -1.
 */
package com.valvalio.ayplus.billing;

final class SpentCountNotifier implements Runnable {
	final AYPLUSBilling billing;
	final int count;
	final BillingResultListener listener;

	SpentCountNotifier(AYPLUSBilling owner, int code,
			BillingResultListener billingResultListener) {
		billing = owner;
		count = code;
		listener = billingResultListener;
	}

	public final void run() {
		// Zero and up succeed with the count; -2 maps to 203, and any other negative maps to 6.
		if (count >= 0)
			listener.onBillingStatus(105, 0, count);
		else if (count == -2)
			listener.onBillingStatus(105, 203, -2);
		else
			listener.onBillingStatus(105, 6, -1);
	}
}
