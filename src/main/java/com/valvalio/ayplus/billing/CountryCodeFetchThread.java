/*
 * Background thread for request 109. It fills the given IabParams from the remote iabparams table,
 * then has AYPLUSBilling dispatch the reply now held in those params to the listener.
 */
package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.billing.model.IabParams;

final class CountryCodeFetchThread extends Thread {
	final AYPLUSBilling billing;
	final IabParams params;
	final BillingResultListener listener;

	CountryCodeFetchThread(AYPLUSBilling owner, IabParams params,
			BillingResultListener billingResultListener) {
		billing = owner;
		this.params = params;
		listener = billingResultListener;
	}

	@Override
	public final void run() {
		RemoteBillingDb remoteDb = new RemoteBillingDb();
		// Selects into the caller's params, not the shared m_iabparams, under request 109, then
		// dispatches their reply.
		remoteDb.selectFromRemoteDb("iabparams", IAB.class, params,
				109, listener);
		// Runs only after the select returns, so the reply read here is what that select stored.
		billing.dispatchNotification(listener, 109, params.getReply(),
				null);
	}

}
