/*
 * Runnable that reports the free promotion AY dollar balance to one listener under request 107.
 * AydPromoListener reads that Integer payload as the amount available to allocate.
 */
package com.valvalio.ayplus.billing;

final class FreePromotionNotifier implements Runnable {
	final AYPLUSBilling billing;
	final int count;
	final BillingResultListener listener;

	FreePromotionNotifier(AYPLUSBilling owner, int code,
			BillingResultListener billingResultListener) {
		billing = owner;
		count = code;
		listener = billingResultListener;
	}

	public final void run() {
		// Only -1 fails, with a null payload; every other value, negatives included, succeeds.
		if (count == -1) {
			listener.onBillingStatus(107, 6, null);
		} else {
			listener.onBillingStatus(107, 0, count);
		}
	}
}
