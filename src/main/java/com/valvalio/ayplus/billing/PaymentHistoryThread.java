package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.billing.model.PaymentHistory;

/**
 * This class enables to retrieve the payment history, from the remote backend.
 *
 */
final class PaymentHistoryThread extends Thread {
	
	final AYPLUSBilling billing;
	final PaymentHistory paymentHistory;
	final BillingResultListener listener;

	/**
	 * Carries the history object and the listener to a background thread.
	 */
	PaymentHistoryThread(AYPLUSBilling billing, PaymentHistory paymentHistory,
			BillingResultListener listener) {
		super();
		this.billing = billing;
		this.paymentHistory = paymentHistory;
		this.listener = listener;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>
	 * This enables to initiate the process to retrieve the payment history details
	 * </p>
	 *
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
        // The remote select completes before the dispatch below, so paymentHistory.getCount() is
        // read after the call. Both use event type 104.
        new RemoteBillingDb().selectFromRemoteDb("paymenthistory", PaymentHistory.class, paymentHistory, 104, listener);
        billing.dispatchNotification(listener, 104, paymentHistory.getCount(), null);
	}
	
}
