/*
 * Runnable that reports status 206 for request 103 and hands the stored count to its listener
 * boxed as an Integer, so 10 arrives as 10.
 */
package com.valvalio.ayplus.billing;

final class BuyOnceCountNotifier implements Runnable {
	final AYPLUSBilling billing;
	final BillingResultListener listener;
	final int count;

	BuyOnceCountNotifier(AYPLUSBilling owner,
			BillingResultListener billingResultListener, int iCount) {
		billing = owner;
		listener = billingResultListener;
		count = iCount;
	}

	public final void run() {
		listener.onBillingStatus(103, 206, count);
	}

}
