package com.valvalio.ayplus.billing;

final class PurchaseCodeNotifier implements Runnable {

	final AYPLUSBilling billing;
	final int purchaseCode;
	final BillingResultListener listener;

	PurchaseCodeNotifier(AYPLUSBilling owner, int code,
			BillingResultListener billingResultListener) {
		billing = owner;
		purchaseCode = code;
		listener = billingResultListener;
	}

	public final void run() {

		// Only -1 means failure; any other code, negatives included, is reported as success.
		if (purchaseCode == -1) {
			listener.onBillingStatus(104, 6, null);
		} else {
			listener.onBillingStatus(104, 0, purchaseCode);
		}
	}
}
