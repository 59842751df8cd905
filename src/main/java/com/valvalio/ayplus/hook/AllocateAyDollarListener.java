/*
 * Waits for billing initialisation. On RESULT_OK it opens the AY dollar promotion on hook.activity
 * through the billing instance. No hook result is sent on either path.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.billing.BillingResultListener;

final class AllocateAyDollarListener implements BillingResultListener
{
	final AYHook hook;

	AllocateAyDollarListener(AYHook hook) {
		this.hook = hook;
	}
	
	@Override
	public final void onBillingStatus(int actionId, int status, Object refParam)
	{
		Log.d(AYHook.TAG, "allocateAyDollar ...action="+actionId+";responseCode="+status);
		// Action ids other than ACTION_INIT_BILLING are only logged.
		if(actionId == ACTION_INIT_BILLING) {
			if(status == RESULT_OK) {
				Log.d(AYHook.TAG, "launchAllocateUI init okay");
				
				// The billing instance must be ready here, which is why this call waits for init
				// to succeed.
				hook.ayPlus.getBillingInstance().show_ayd_promo(hook.activity);
			} else {
				Log.d(AYHook.TAG, "launchAllocateUI init fail");
			}
		}
	}
	
}
