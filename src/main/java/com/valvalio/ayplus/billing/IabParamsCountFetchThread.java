/*
 * Thread that runs a remote select for request 103 into the shared AYPLUSBilling.m_iabparams, then
 * dispatches its reply and count; the select must come first, since the dispatch reads what it
 * filled.
 */
package com.valvalio.ayplus.billing;

final class IabParamsCountFetchThread extends Thread {

	final AYPLUSBilling billing;
	final BillingResultListener listener;

	IabParamsCountFetchThread(AYPLUSBilling owner,
			BillingResultListener billingResultListener) {
		billing = owner;
		listener = billingResultListener;
	}

	@Override
	public final void run() {
		RemoteBillingDb remoteDb = new RemoteBillingDb();
		remoteDb.selectFromRemoteDb("iabparams", IAB.class,
				AYPLUSBilling.m_iabparams, 103, listener);
		billing.dispatchNotification(listener, 103,
				AYPLUSBilling.m_iabparams.getReply(),
				Integer.valueOf(AYPLUSBilling.m_iabparams.getCount()));
	}
}
