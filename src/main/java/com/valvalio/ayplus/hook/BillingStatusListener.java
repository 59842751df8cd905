/*
 * Turns billing callbacks into hook results, choosing the hookId by actionId: 102 gives
 * AYHOOK_START_BILLING, 101 gives AYHOOK_CHECK_VALIDITEM, 106 gives AYHOOK_BILLING_HISTORY and 109
 * gives AYHOOK_COUNTRY_CODE. Within each branch, responseCode 0 is success and passes data
 * through; any other code is an error with null data. The result goes to hook.hookListener when
 * set, otherwise to hook.listener. Other action ids produce nothing.
 */
package com.valvalio.ayplus.hook;

import android.util.Log;

import com.valvalio.ayplus.billing.BillingResultListener;

import java.util.ArrayList;

final class BillingStatusListener implements BillingResultListener
{
	final AYHook hook;

	 BillingStatusListener(AYHook hook) {
		this.hook = hook;
	}
	
	@Override
	public final void  onBillingStatus(int actionId, int responseCode, Object data) {
		Log.d(AYHook.TAG, "mBilling Action = "+actionId+", responseCode = "+responseCode);
		Log.d(AYHook.TAG, "mBilling llistener = "+hook.hookListener+", mListeners = "+hook.listener);
		AYHookResult res = new AYHookResult();
		
		// For action 102, responseCode 204 is only logged and sends no result; any other code
		// reports the transaction outcome.
		if(actionId==102) {
			if(responseCode == 204) {
				Log.d(AYHook.TAG, "BILLING INIT_BILLING_SKU OK");
			} else {
				if(responseCode == 0) {
					Log.d(AYHook.TAG, "BILLING ACTION_TRANSACTION OK");
					res.resultCode = AYHookResult.AYHOOK_SUCCESS;
					res.resultData = data;
				} else {
					Log.d(AYHook.TAG, "BILLING ACTION_TRANSACTION FAIL");
					res.resultCode = AYHookResult.AYHOOK_ERROR;
					res.resultData = null;
				}
				
				if(hook.hookListener != null) {
					hook.hookListener.onAYHookResult(AYHookListener.AYHOOK_START_BILLING, res);
				} else if(hook.listener != null) {
					hook.listener.onAYHookResult(AYHookListener.AYHOOK_START_BILLING, res);
				}
			}
		} else if(actionId==101) {
			if(responseCode == 0) {
				Log.d(AYHook.TAG, "checkItemIdValidPeriod okay");
				res.resultCode = AYHookResult.AYHOOK_SUCCESS;
				res.resultData = data;
				String item = null;
				String valid = null;
				if(data != null) {
					// Data for action 101 must be a list of strings. The cast throws
					// ClassCastException for any other type, and a non-empty list needs at least
					// two entries because index 1 is read.
					ArrayList<String> result = (ArrayList<String>) data;
					if(!result.isEmpty()) {
						item = result.get(0);
						valid = result.get(1);
						Log.d(AYHook.TAG, "checkItemIdValidPeriod item="+item+";valid="+valid);
						
						// On success with a non-empty list, only the second entry is reported; for
						// example, ["a", "b"] gives resultData "b". For null or empty data, the
						// raw data stays.
						res.resultData = valid;
					}
				}
			} else {
				Log.d(AYHook.TAG, "checkItemIdValidPeriod fail");
				res.resultCode = AYHookResult.AYHOOK_ERROR;
				res.resultData = null;
			}
			
			// Action 101 reports both success and failure through the same routing.
			if(hook.hookListener != null) {
				hook.hookListener.onAYHookResult(AYHookListener.AYHOOK_CHECK_VALIDITEM, res);
			} else if(hook.listener != null) {
				hook.listener.onAYHookResult(AYHookListener.AYHOOK_CHECK_VALIDITEM, res);
			}
		} else if(actionId==106) {
			if(responseCode == 0) {
				Log.d(AYHook.TAG, "getBillingHistory okay");
				res.resultCode = AYHookResult.AYHOOK_SUCCESS;
				res.resultData = data;
			} else {
				Log.d(AYHook.TAG, "getBillingHistory fail");
				res.resultCode = AYHookResult.AYHOOK_ERROR;
				res.resultData = null;
			}
			
			if(hook.hookListener != null) {
				hook.hookListener.onAYHookResult(AYHookListener.AYHOOK_BILLING_HISTORY, res);
			} else if(hook.listener != null) {
				hook.listener.onAYHookResult(AYHookListener.AYHOOK_BILLING_HISTORY, res);
			}
		} else if(actionId==109) {
			if(responseCode == 0) {
				Log.d(AYHook.TAG, "getCountryCode okay");
				res.resultCode = AYHookResult.AYHOOK_SUCCESS;
				res.resultData = data;
			} else {
				Log.d(AYHook.TAG, "getCountryCode fail");
				res.resultCode = AYHookResult.AYHOOK_ERROR;
				res.resultData = null;
			}
			
			// The country code reaches the app only as resultData on success.
			if(hook.hookListener != null) {
				hook.hookListener.onAYHookResult(AYHookListener.AYHOOK_COUNTRY_CODE, res);
			} else if(hook.listener != null) {
				hook.listener.onAYHookResult(AYHookListener.AYHOOK_COUNTRY_CODE, res);
			}
		}
	}
	
}
