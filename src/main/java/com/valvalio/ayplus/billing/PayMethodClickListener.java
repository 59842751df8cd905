/*
 * Handles a tap on a pay-method row: it dismisses the dialog, reports the chosen method to the
 * adapter's listener and finishes the activity.
 */
package com.valvalio.ayplus.billing;

import android.view.View;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;

final class PayMethodClickListener implements View.OnClickListener {
	final PayMethodAdapter methodAdapter;
	final int position;

	PayMethodClickListener(PayMethodAdapter adapter,int position) {
		this.methodAdapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		methodAdapter.dialog.dismiss();
		// The method is told apart by comparing getItem's localized label with the credit card and
		// SMS string resources.
		String payMeth = (String) methodAdapter.getItem(position);
		AYPLUSLog.logVerbose(PayMethodAdapter.TAG,"BillPayAgents which pos="+position+","+methodAdapter.directResult+","+payMeth);
		if(payMeth.equalsIgnoreCase(methodAdapter.activity.getString(R.string.pay_method_creditcard))) {
			String payload = (methodAdapter.payloadPrefix)+"|IAB";
			if (methodAdapter.directResult) { //if pay dialog was called 'directly' from an application, report the position index
				methodAdapter.listener.onBillingStatus(102, 0, position);
			}else {
				// Other callers get action 103 with a payload of the option index and the agent
				// name.
				methodAdapter.listener.onBillingStatus(103, 0, payload);
			}
			methodAdapter.activity.finish();
		} else if(payMeth.equalsIgnoreCase(methodAdapter.activity.getString(R.string.pay_method_sms))) {
			String payload = (methodAdapter.payloadPrefix)+"|CENTILI";
			if (methodAdapter.directResult) { //if pay dialog was called 'directly' from an application, report the position index
				methodAdapter.listener.onBillingStatus(102, 0, position);
			}else {
				methodAdapter.listener.onBillingStatus(103, 0, payload);
			}
			// The activity is finished only after the listener has been told, and only for the
			// credit card and SMS branches.
			methodAdapter.activity.finish();
		}
	}
}
