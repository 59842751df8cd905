/*
 * Runnable that, when run, tells its listener that request 103 ended with status 6, passing a null
 * result.
 */
package com.valvalio.ayplus.billing;

final class BillingUnavailableNotifier implements Runnable {

	final AYPLUSBilling billing;
	final BillingResultListener listener;

	BillingUnavailableNotifier(AYPLUSBilling owner,
			BillingResultListener billingResultListener) {
		billing = owner;
		listener = billingResultListener;
	}

	public final void run() {
		listener.onBillingStatus(103, 6, null);
	}
}
