package com.valvalio.ayplus.billing;

final class IabParamsFetchThread extends Thread {
	final AYPLUSBilling billing;
	final BillingResultListener listener;

	IabParamsFetchThread(AYPLUSBilling owner,
			BillingResultListener billingResultListener) {
		billing = owner;
		listener = billingResultListener;
	}

	@Override
	public final void run() {
		// The select fills the shared m_iabparams under request 103, so its reply is read
		// only afterwards.
		RemoteBillingDb remoteDb = new RemoteBillingDb();
		remoteDb.selectFromRemoteDb("iabparams", IAB.class,
				AYPLUSBilling.m_iabparams, 103, listener);
		billing.dispatchNotification(listener, 103,
				AYPLUSBilling.m_iabparams.getReply(), null);
	}
}
