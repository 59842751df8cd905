/*
 * Waits for billing init (action 100). On status 0 it sets the billing parameters from the stored
 * item and the hook's state, then starts the transaction, whose outcome goes to
 * hook.purchaseResultListener. On failure it reports an AYHOOK_START_BILLING error to
 * hook.hookListener, or else to hook.listener.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.billing.BillingResultListener;

final class StartBillingListener implements BillingResultListener
{
	final AYHook hook;
	final String itemId;
	final String itemType;

	StartBillingListener(AYHook hook, String itemId, String itemType) {
		this.hook = hook;
		this.itemId = itemId;
		this.itemType = itemType;
	}
	
	@Override
	public final void onBillingStatus(int actionId, int status, Object refParam)
	{
		AYHookResult res = new AYHookResult();
		res.resultData = refParam;
		Log.d(AYHook.TAG, "startBilling ...action="+actionId+";responseCode="+status);
		if(actionId == 100) {
			if(status == 0) {
				Log.d(AYHook.TAG, "startBilling init okay");
				res.resultCode = AYHookResult.AYHOOK_SUCCESS;
				
				// A null or empty itemId sets this flag true; any non-empty id, such as "x", gives
				// false.
				boolean direct_mdc2 = (itemId==null || itemId.equals("")); 
				// The fifth argument joins the package name and hook.versionName with an
				// underscore; package "p" with version "1.0" gives "p_1.0".
				hook.ayPlus.setBillingParams(itemId, itemType, direct_mdc2, hook.billingMode, hook.activity.getPackageName()+"_"+hook.versionName, "2014.03.31");
				// Called after setBillingParams so the transaction starts with the parameters just
				// set.
				hook.ayPlus.startBillingTransaction(hook.activity, hook.purchaseResultListener);
			} else {
				Log.d(AYHook.TAG, "startBilling init fail");
				res.resultCode = AYHookResult.AYHOOK_ERROR;
				res.resultData = null;

				if(hook.hookListener != null) {
					hook.hookListener.onAYHookResult(AYHookListener.AYHOOK_START_BILLING, res);
				} else if(hook.listener != null) {
					hook.listener.onAYHookResult(AYHookListener.AYHOOK_START_BILLING, res);
				}
			}
		}
	}
	
}
