/*
 * Waits for billing init. On RESULT_OK it starts the coin recharge flow on hook.activity. On
 * failure it at once reports an AYHOOK_RECHARGE_AYDOLLAR error to hook.hookListener, or else to
 * hook.listener.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.billing.BillingResultListener;

final class RechargeAyDollarListener implements BillingResultListener
{
	final AYHook hook;

	RechargeAyDollarListener(AYHook hook) {
		this.hook = hook;
	}
	
	@Override
	public final void onBillingStatus(int actionId, int status, Object refParam)
	{
		AYHookResult res = new AYHookResult();
		res.resultData = refParam;
		Log.d(AYHook.TAG, "rechargeAyDollar ...action="+actionId+";responseCode="+status);
		// Actions other than ACTION_INIT_BILLING are ignored.
		if(actionId == ACTION_INIT_BILLING) {
			if(status == RESULT_OK) {
				Log.d(AYHook.TAG, "launchRechargeUI init okay");
				res.resultCode = AYHookResult.AYHOOK_SUCCESS;
				
				// The recharge outcome is reported later through hook.rechargeResultListener
				// rather than from this method.
				hook.ayPlus.startaiCoinReCharge(hook.activity, hook.rechargeResultListener);
			} else {
				Log.d(AYHook.TAG, "launchRechargeUI init fail");
				res.resultCode = AYHookResult.AYHOOK_ERROR;
				res.resultData = null;

				if(hook.hookListener != null) {
					hook.hookListener.onAYHookResult(AYHookListener.AYHOOK_RECHARGE_AYDOLLAR, res);
				} else if(hook.listener != null) {
					hook.listener.onAYHookResult(AYHookListener.AYHOOK_RECHARGE_AYDOLLAR, res);
				}
			}
		}
	}
	
}
