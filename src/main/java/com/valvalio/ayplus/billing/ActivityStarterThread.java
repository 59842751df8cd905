/*
 * Calls showPaymentAgentDialog off the calling thread, passing the relay's listener and its
 * adaptor's own payAgent.
 */
package com.valvalio.ayplus.billing;

final class ActivityStarterThread extends Thread {

	final ActivityReturnListener returnListener;

	ActivityStarterThread(ActivityReturnListener returnListener)
	{
		super();
		this.returnListener = returnListener;
	}

	@Override
	public final void run() {		
		returnListener.relay.adaptor.showPaymentAgentDialog(returnListener.relay.listener, returnListener.relay.adaptor.payAgent);    	                
	}
}
