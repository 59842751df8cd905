/*
 * Runnable that reports a consumable item count to one listener under request 104. The count
 * arrives through the constructor's code parameter and is boxed as the success payload.
 */
package com.valvalio.ayplus.billing;

final class ConsumableCountNotifier implements Runnable {

	final AYPLUSBilling billing;
	final int count;
	final BillingResultListener listener;

	ConsumableCountNotifier(AYPLUSBilling owner, int code,
			BillingResultListener billingResultListener) {
		billing = owner;
		count = code;
		listener = billingResultListener;
	}

	public final void run() {

		// Only -1 means failure; any other code, negatives included, is reported as success.
		if (count == -1) {
			listener.onBillingStatus(104, 6, null);
		} else {
			listener.onBillingStatus(104, 0, count);
		}
	}
}
