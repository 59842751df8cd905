/*
 * Thread that runs BillingAdaptor.queryPaymentHistory with the stored list and listener, so the
 * query happens off the thread that calls start.
 */
package com.valvalio.ayplus.billing;

import java.util.ArrayList;

final class ListDispatchThread extends Thread {

	final AYPLUSBilling billing;
	final ArrayList list;
	final BillingResultListener listener;

	ListDispatchThread(AYPLUSBilling owner, ArrayList llist,
			BillingResultListener billingResultListener) {
		billing = owner;
		list = llist;
		listener = billingResultListener;
	}

	@Override
	public final void run() {
		BillingAdaptor.queryPaymentHistory(list, listener);
	}
}
