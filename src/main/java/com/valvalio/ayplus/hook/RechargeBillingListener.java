/*
 * Reports the outcome of a recharge transaction as AYHOOK_RECHARGE_AYDOLLAR. Only action 102 is
 * handled. The result goes to hook.hookListener if set, otherwise to hook.listener.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.billing.BillingResultListener;

final class RechargeBillingListener implements BillingResultListener
{
	final AYHook hook;

	RechargeBillingListener(AYHook hook) {
		this.hook = hook;
	}
	
	@Override
	public final void onBillingStatus(int actionId, int responseCode, Object data) {
		Log.d(AYHook.TAG, "mRecharge Action = "+actionId+", responseCode = "+responseCode);
		Log.d(AYHook.TAG, "mRecharge llistener = "+hook.hookListener+", mListeners = "+hook.listener);
		AYHookResult res = new AYHookResult();
		
		if(actionId==102) {
			// 204 is logged as the SKU init step and ends without a report.
			if(responseCode == 204) {
				Log.d(AYHook.TAG, "BILLING INIT_BILLING_SKU OK");
			} else {
				// Code 0 passes data through as success; every other code except 204 is an error
				// with null data.
				if(responseCode == 0) {
					Log.d(AYHook.TAG, "RECHARGE ACTION_TRANSACTION OK");
					res.resultCode = AYHookResult.AYHOOK_SUCCESS;
					res.resultData = data;
				} else {
					Log.d(AYHook.TAG, "RECHARGE ACTION_TRANSACTION FAIL");
					res.resultCode = AYHookResult.AYHOOK_ERROR;
					res.resultData = null;
				}
				
				// If neither listener is set, the result is dropped.
				if(hook.hookListener != null) {
					hook.hookListener.onAYHookResult(AYHookListener.AYHOOK_RECHARGE_AYDOLLAR, res);
				} else if(hook.listener != null) {
					hook.listener.onAYHookResult(AYHookListener.AYHOOK_RECHARGE_AYDOLLAR, res);
				}
			}
		}
	}
	
}
