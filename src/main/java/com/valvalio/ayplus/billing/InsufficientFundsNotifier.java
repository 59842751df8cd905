/*
 * When run, reports status 102 with code 203 and data -2 to the listener; the stored adaptor is
 * not used.
 */
package com.valvalio.ayplus.billing;

final class InsufficientFundsNotifier implements Runnable {

	final BillingAdaptor adaptor;
	final BillingResultListener listener;

	InsufficientFundsNotifier(BillingAdaptor adaptor, BillingResultListener listener)
	{
		this.adaptor = adaptor;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onBillingStatus(102, 203, -2);			
	}
}
