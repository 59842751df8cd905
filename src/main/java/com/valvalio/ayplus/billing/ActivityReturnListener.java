/*
 * On result code 0, records the returned activity as BillingAdaptor's loading activity and starts
 * a thread that reopens the payment dialog; other codes are ignored.
 */
package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.AYPLUSActivity;

final class ActivityReturnListener implements BillingResultListener {

	final PayOptionResultListener relay;
	
	ActivityReturnListener(PayOptionResultListener relay)
	{
		super();
		this.relay = relay;
	}

	@Override
	public final void onBillingStatus(int action, int resultCode, Object activity) {
		if(resultCode == 0){
    		BillingAdaptor.loadingActivity = (AYPLUSActivity) activity;
            (new ActivityStarterThread(this)).start();
        }
	}
}
