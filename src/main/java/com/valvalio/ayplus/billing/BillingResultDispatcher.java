/*
 * Relays billing results for request 102 to the shared SmsPaymentDialog.currentListener, turning
 * raw status codes into a smaller set and logging each call. Other request codes are logged and
 * then dropped.
 */
package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.AYPLUSLog;

final class BillingResultDispatcher implements BillingResultListener {

	final SmsPaymentDialog owner;
	/**
	 * Passed on as the result only when a 102 request ends with status 0; every other forwarded
	 * status carries 0.
	 */
	final int resultValue;

	BillingResultDispatcher(SmsPaymentDialog owner, int resultValue) {
		this.owner = owner;
		this.resultValue = resultValue;
	}

	public void onBillingStatus(int req, int res, Object result) {
		AYPLUSLog.logDebug(SmsPaymentDialog.TAG,"showCentili_AgentBillPay listner:action:" + req + ",res:" + res);

		if (req == 102)
		{
			switch (res) {
			// Both 201 and 202 reach the listener as 201.
			case 201:
			case 202:
				SmsPaymentDialog.currentListener.onBillingStatus(102, 201, 0);
				break;
			case 200:
				SmsPaymentDialog.currentListener.onBillingStatus(102, 200, 0);
				break;
			case 5:
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, 
						"May you are in debug mode. Or something wrong from server.");
				SmsPaymentDialog.currentListener.onBillingStatus(102, 5, 0);
				break;
			case 0:
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, 
						"showCentili_AgentBillPay1111 " + "Purchase OK."+resultValue);
				SmsPaymentDialog.currentListener.onBillingStatus(102, 0,
						resultValue);
				break;
			case 1:
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, "User cancel it.");
				SmsPaymentDialog.currentListener.onBillingStatus(102, 1, 0);
				break;
			// Statuses 2, 204 and 203 are only logged, so the listener hears nothing for them; the
			// same holds for any code without a case.
			case 2:
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, "Service error");
				break;
			case 204:
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, 
						"Loading Billing information OK");
				break;
			case 203:
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, 
						"Inventory Insufficient");
				break;
			case 6:
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, 
						"Something wrong, ex: No records are found.");
				SmsPaymentDialog.currentListener.onBillingStatus(102, 6, 0);
				break;
			case 206:
				// The result must be an Integer here, since the cast unboxes it.
				int count = (Integer) result;
				// count = 10 , if the item is in buy once case,
				// and has 10 items available to buy.
				AYPLUSLog.logDebug(SmsPaymentDialog.TAG, 
						"Buy Once case, the item has available count = "
								+ count);
				break;
			default:
				break;
			}
		}
	}
}
