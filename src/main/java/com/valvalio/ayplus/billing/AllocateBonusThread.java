/*
 * Background thread for request 108. It writes the given payment history to the remote
 * paymenthistory table, then has AYPLUSBilling dispatch the reply held in that history to the
 * listener.
 */
package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.billing.model.PaymentHistory;

final class AllocateBonusThread extends Thread {

	final AYPLUSBilling billing;
	final PaymentHistory history;
	final BillingResultListener listener;

	AllocateBonusThread(AYPLUSBilling owner, PaymentHistory history,
			BillingResultListener billingResultListener) {
		billing = owner;
		this.history = history;
		listener = billingResultListener;
	}

	@Override
	public final void run() {
		RemoteBillingDb remoteDb = new RemoteBillingDb();
		// Updates rather than selects: writes the given history under request 108, then dispatches
		// its reply.
		remoteDb.updateRemoteDb("paymenthistory", PaymentHistory.class,
				history, 108, listener);
		// Runs only after updateRemoteDb returns, so getReply reads whatever that call left in
		// history.
		billing.dispatchNotification(listener, 108,
				history.getReply(), null);

	}
}
