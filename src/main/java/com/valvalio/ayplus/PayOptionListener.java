/*
 * Handles billing results with status 103 for the payment activity and ignores every other status.
 * On success, more than five colon-separated fields open a dialog listing pay agents. Fewer fields
 * forward selectIndex straight to the app's billing listener when the agent is IAB or CENTILI. Any
 * failure code is forwarded and the activity finishes.
 */
package com.valvalio.ayplus;

import android.app.Dialog;
import android.view.Window;
import android.widget.ListView;

import com.valvalio.ayplus.billing.BillingResultListener;
import com.valvalio.ayplus.billing.PayAgentAdapter;

final class PayOptionListener implements BillingResultListener {

	final AYPLUSActivity activity;

	PayOptionListener(AYPLUSActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBillingStatus(int status, int statusCode, Object data) {
		if (status == 103) {
			if (statusCode == 0) {
				activity.loadingDialog.dismiss();
				String billings = (String) data;
				// Limit -1 keeps trailing empty fields, so "a:b:c:d:e:" yields six tokens and
				// opens the dialog.
				String[] tokens = billings.split(":", -1);

				if (tokens.length > 5) {
					final Dialog dialog = new Dialog(activity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.bill_payopt_ui_layout);
					activity.pendingFinish = true;
					ListView listview = (ListView) dialog.findViewById(R.id.payopt_listview_layout);
					listview.setAdapter(new PayAgentAdapter(activity, dialog,
							activity.ayplusInstance, AYPLUSActivity.billingListener,
							billings, activity.allAgents, activity.aydollarsMode));
					dialog.show();
				} else {
					AYPLUSLog.logDebug(AYPLUSActivity.logTag, "direct billing ::"
							+ activity.allAgents);
					// An agent name other than these two forwards nothing and leaves the activity
					// open.
					if (activity.allAgents.equalsIgnoreCase("IAB")) {
						AYPLUSActivity.billingListener.onBillingStatus(
								103,
								0, activity.selectIndex);
						activity.finish();
					} else if (activity.allAgents.equalsIgnoreCase("CENTILI")) {
						AYPLUSActivity.billingListener.onBillingStatus(
								103,
								0, activity.selectIndex);
						activity.finish();
					}
				}

			} else if (statusCode == 206) {
				// For 206 the data is an Integer count, which is forwarded unchanged; other
				// failure codes forward null.
				int availableCount = (Integer) data;
				AYPLUSActivity.billingListener.onBillingStatus(
						103, statusCode,
						availableCount);
				activity.loadingDialog.dismiss();
				activity.finish();
			} else {
				AYPLUSActivity.billingListener.onBillingStatus(
						103, statusCode,
						null);
				activity.loadingDialog.dismiss();
				activity.finish();
			}

		}

	}

}
