/*
 * Runnable that reports status 6 for request 103 with a null result, exactly as
 * BillingUnavailableNotifier does when run.
 */
package com.valvalio.ayplus.billing;

final class BillingUnavailableRetryNotifier implements Runnable {
	final AYPLUSBilling billing;
	final BillingResultListener listener;

	BillingUnavailableRetryNotifier(AYPLUSBilling owner,
			BillingResultListener billingResultListener) {
		billing = owner;
		listener = billingResultListener;
	}

	public final void run() {
		listener.onBillingStatus(103, 6, null);
	}

}
