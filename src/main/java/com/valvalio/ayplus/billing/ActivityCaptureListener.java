package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.AYPLUSActivity;

/**
 * This class implements the billing result listener.
 *
 */
final class ActivityCaptureListener implements BillingResultListener {

	/**
	 * Records the splash activity for the thread that owns it.
	 */
	final ServerDataCheckThread owner;
	
	ActivityCaptureListener(ServerDataCheckThread owner) {
		super();
		this.owner = owner;
	}

	@Override
	/**
	 * {@inheritDoc}
	 *
	 * Stores the activity on success and closes it again if a recharge is in progress.
	 *
	 */
	public final void onBillingStatus(int eventType, int status, Object details) {
		// Only status 0 stores the activity, and details must then be an AYPLUSActivity.
		if (status == 0) {
			owner.billing.appActivity = (AYPLUSActivity)details;
			// If the recharge started before the activity arrived, the thread's own close calls
			// missed it, so the activity is closed here.
			if(owner.billing.rechargeInProgress){
				AYPLUSBilling.closeActivity(owner.billing.appActivity);
			}
		}
	}

}
