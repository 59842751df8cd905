package com.valvalio.ayplus.billing;

/**
 * This class enables to dispatch the billing results notification.
 *
 */
final class ListenerDispatchThread extends Thread {
	
	final BillingResultListener listener;
	
	final AYPLUSBilling billing;

	ListenerDispatchThread(AYPLUSBilling billing, BillingResultListener listener) {
		super();
		this.billing = billing;
		this.listener = listener;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Initiates the process to dispatch the purchase results.
	 *
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Runs startBillingAdaptor on this thread, not on the thread that created the dispatcher.
		billing.agentBillpay.startBillingAdaptor(listener);
	}
	
}
