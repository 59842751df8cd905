package com.valvalio.ayplus.billing;

import android.app.Activity;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * This class fetches the recharge parameters from the backend server and
 * starts the payment with the value returned.
 *
 */
final class ServerDataCheckThread extends Thread {
	
	final BillingResultListener listener;	

	final AYPLUSBilling billing;
	
	final Activity activity;
	
	ServerDataCheckThread(AYPLUSBilling billing, Activity activity,
			BillingResultListener listener) {
		super();
		this.billing = billing;
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>
	 * This enables to initiate the process to retrieve the price values, displayed on the screen.
	 * </p>
	 *
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		ActivityCaptureListener captureListener = new ActivityCaptureListener(this);
		// The splash listener stores the shown activity in billing.appActivity so that the
		// closeActivity calls below can close it.
		AYPLUSBilling.showSplashIcon(activity, captureListener, "AYDOLLARS02");
		
       	// Event type 102. The reply checked below is read from rechargeParams after this
       	// call.
       	new RemoteBillingDb().selectFromRemoteDb("AYDOLLARS02", IAB.class, AYPLUSBilling.rechargeParams, 102, listener);
       	// Set after the remote call. If the splash reports later, ActivityCaptureListener closes
       	// it at once.
       	billing.rechargeInProgress = true;
       	String str = AYPLUSBilling.rechargeParams.getReply();
       	if(str == null){
       		AYPLUSBilling.closeActivity(billing.appActivity);
            AYPLUSBilling.handler.post(new NetworkErrorNotifier(this));
       	}
       	else{
			// Needs at least three colon-separated fields, or fields[2] throws. "a:b:" gives an
			// empty third field and counts as a failure.
			String[] fields = str.split(":",-1);
			if(str.equalsIgnoreCase("") || fields[2].equalsIgnoreCase("")){
				AYPLUSBilling.closeActivity(billing.appActivity);
	            AYPLUSBilling.handler.post(new FailureNotifier(this));
			}
	        else{	
	   			AYPLUSLog.logDebug(AYPLUSBilling.TAG, "Here I got data from server = " + AYPLUSBilling.rechargeParams.getReply());
	   			AYPLUSBilling.closeActivity(billing.appActivity);
	   			String[] replyFields = str.split(":",-1);
	   			// A field-1 value of "NOTFOUND" starts the payment with "0".
	   			if(replyFields[1].equalsIgnoreCase("NOTFOUND"))
	   				billing.agentBillpay.showRechargeDialog(listener, "0", true);
	   			else
	   				billing.agentBillpay.showRechargeDialog(listener, replyFields[1], true);
	        }
       	}
	}
	
}
