package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.billing.model.PaymentHistory;

/**
 * This class enables to update the payment history section to the remote database.
 *
 */
final class PaymentHistoryRefreshThread extends Thread {
	
	final AYPLUSBilling billing;
	final PaymentHistory paymentHistory;
	final BillingResultListener listener;

	PaymentHistoryRefreshThread(AYPLUSBilling billing,PaymentHistory
			paymentHistory, BillingResultListener listener) {
		super();
		this.billing = billing;
		this.paymentHistory = paymentHistory;
		this.listener = listener;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>
	 * This initiates the process to update the PaymentHistory to the remote database.
	 * </p>
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
        // The remote update completes before the dispatch below, so paymentHistory.getCount() is
        // read after it. Both use event type 105.
        new RemoteBillingDb().updateRemoteDb("paymenthistory", PaymentHistory.class, paymentHistory, 105, listener);
        billing.dispatchNotification(listener, 105, paymentHistory.getCount(), null);
	}
	
}
