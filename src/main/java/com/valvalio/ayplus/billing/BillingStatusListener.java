/*
 * Forwards payment results with action code 102 to SmsPaymentDialog.currentListener, always as
 * action 102, and ignores other action codes. Results 201 and 202 are both passed on as 201.
 * Results 200, 5, 1 and 6 pass on unchanged with no result object, and 0 passes on with the item
 * value given to the constructor. Codes 2, 203, 204 and 206 are only logged, and any other code is
 * dropped.
 */
package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.AYPLUSLog;

final class BillingStatusListener implements BillingResultListener {

    final SmsPaymentDialog dialog;
    /**
     * Sent as the result object only when the result code is 0.
     */
    final int value;
    
    BillingStatusListener(SmsPaymentDialog smsPaymentDialog, int virtualItem) {
    	dialog = smsPaymentDialog;
    	value = virtualItem;
    }
    
	public final void onBillingStatus(int actionCode, int resultCode, Object result) {
		AYPLUSLog.logDebug(SmsPaymentDialog.TAG, "centili Direct pay: listner:action:" + actionCode + ",res:" + resultCode);
		if( actionCode == 102) {	
			if( resultCode  == 201 ||  resultCode  == 202 ) {
				
				SmsPaymentDialog.currentListener.onBillingStatus(
						102,
						201,
						null);						
			}
			else if( resultCode  == 200) {
				SmsPaymentDialog.currentListener.onBillingStatus(
						102,
						200, null);						
			}
			else if( resultCode == 5 ) {
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, "May you are in debug mode. Or something wrong from server.");
				SmsPaymentDialog.currentListener.onBillingStatus(102, 5, null);
			}
			else if( resultCode == 0 ) {
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, "ayplusBillGrid Purchase OK." + value);
				SmsPaymentDialog.currentListener.onBillingStatus(
						102,
						0,
						value);						
			}
			else if( resultCode == 1 ) {
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, "User cancel it.");
				SmsPaymentDialog.currentListener.onBillingStatus(102, 1, null);
						
			}
			else if( resultCode == 2) {
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, "Service error");
			}
			else if (resultCode == 204) {
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, "Loading Billing information OK");
			}
			else if (resultCode ==  203) {
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, "Inventory Insufficient");
			}
			else if (resultCode ==  6 ) {
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, "Something wrong, ex: No records are found.");
				SmsPaymentDialog.currentListener.onBillingStatus(102, 6, null);
			}
			else if( resultCode ==  206) {
				// A null or non-Integer result object throws at this cast.
				int purchaseNumber = (Integer)result;
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, "Buy Once case, the item has available count = " + purchaseNumber);
			}
		}
	}
}
