package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.billing.model.PaymentHistory;

final class PaymentHistoryLoadThread extends Thread {

	final AYPLUSBilling billing;
	final BillingResultListener listener;

	PaymentHistoryLoadThread(AYPLUSBilling owner,
			BillingResultListener billingResultListener) {
		billing = owner;
		listener = billingResultListener;
	}

	@Override
	public final void run() {
		RemoteBillingDb remoteDb = new RemoteBillingDb();
		remoteDb.selectFromRemoteDb("paymenthistory", PaymentHistory.class,
				AYPLUSBilling.m_paymenthistory, 106, listener);
		// The select fills the shared m_paymenthistory under request 106, and the reply read back
		// is the dispatched result.
		String strResult = AYPLUSBilling.m_paymenthistory.getReply();
		// An empty JSON object counts as no result
		if ((strResult != null) && (strResult.equalsIgnoreCase("{}")))
			strResult = null;

		billing.dispatchNotification(listener, 106, strResult, null);
	}

}
