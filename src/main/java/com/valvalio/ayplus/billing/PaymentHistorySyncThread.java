package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.billing.model.PaymentHistory;

/**
 * This class enables to sync up the history information, with the remote database.
 *
 */
final class PaymentHistorySyncThread extends Thread {
	
	final AYPLUSBilling billing;
	final PaymentHistory paymentHistory;
	final BillingResultListener listener;

	PaymentHistorySyncThread(AYPLUSBilling billing, PaymentHistory paymentHistory, BillingResultListener listener) {
		super();
		this.billing = billing;
		this.paymentHistory = paymentHistory;
		this.listener = listener;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This enables to initiate the process to sync up the PaymentHistory information.
	 * </p>
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
        // The remote select completes before the dispatch below, so the count read afterwards
        // reflects it. Both use event type 107.
        new RemoteBillingDb().selectFromRemoteDb("paymenthistory", PaymentHistory.class, paymentHistory, 107, listener);
        billing.dispatchNotification(listener, 107, paymentHistory.getCount(), null);
	}
	
}
