package com.valvalio.ayplus.billing;

/**
 * This class notifies the listener when the server returned incomplete data.
 *
 */
final class FailureNotifier implements Runnable {
	
	final ServerDataCheckThread owner;

	FailureNotifier(ServerDataCheckThread owner) {
		super();
		this.owner = owner;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>
	 * This enables to update the listener for any network communication failures.
	 * </p>
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
        // Event 102, status 6, details -1, the same values NetworkErrorNotifier sends for missing
        // data.
        owner.listener.onBillingStatus(102, 6, -1);
	}
	
}
