package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * This class notifies the listener when no data came from the server.
 *
 */
final class NetworkErrorNotifier implements Runnable {
	
	final ServerDataCheckThread owner;

	NetworkErrorNotifier(ServerDataCheckThread owner) {
		super();
		this.owner = owner;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>
	 * This enables to notify the network errors, encountered to the listener.
	 * </p>
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		AYPLUSLog.logError(AYPLUSBilling.TAG, "Maybe network error.");
        // Event 102, status 6, details -1. FailureNotifier sends the same values, so only the log
        // tells the two cases apart.
        owner.listener.onBillingStatus(102, 6, -1);
	}
	
}
