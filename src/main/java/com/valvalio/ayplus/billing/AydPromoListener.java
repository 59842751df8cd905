/*
 * Drives the AY dollar promotion dialogs, with one object acting as billing listener, UI-thread
 * runnable and submit button handler. onBillingStatus stores each result and reposts itself with
 * runOnUiThread. run then shows the amount prompt after a 107 reply or the congratulations dialog
 * after a 108 reply. The submit handler checks the typed amount against the count kept from the
 * 107 reply and starts the allocation, whose result returns to this same object.
 */
package com.valvalio.ayplus.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;

/**
 * The promotion screen of show_ayd_promo: shows the free promotion AY dollars (107), takes the
 * amount to allocate and allocates it (108). Results are shown on the activity's UI thread.
 */
final class AydPromoListener implements BillingResultListener, DialogInterface.OnClickListener, Runnable {
	final AYPLUSBilling billing;
	final Activity activity;
	/**
	 * Set only when an allocation starts. run dismisses it on the next result of any kind, error
	 * included.
	 */
	ProgressDialog progressDialog;
	EditText amountText;
	/**
	 * Count from the last 107 reply, used by onClick as the upper bound of a valid amount.
	 */
	int available;
	/**
	 * Written by onBillingStatus and read later by run, so run always acts on the most recent
	 * result.
	 */
	int action;
	int resultCode;
	Object result;

	AydPromoListener(AYPLUSBilling billing, Activity activity) {
		this.billing = billing;
		this.activity = activity;
	}

	@Override
	public final void onBillingStatus(int action, int resultcode, Object data) {
		AYPLUSLog.logDebug(AYPLUSBilling.TAG, "ayd promo, action = " + action + ", resultcode = " + resultcode);
		this.action = action;
		this.resultCode = resultcode;
		this.result = data;
		activity.runOnUiThread(this);
	}

	public final void run() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Errors only close the progress dialog.
		if (resultCode != 0) {
			return;
		}
		if (action == 107) {
			// The 107 payload must be an Integer or this cast throws.
			available = (Integer) result;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.ayd_promo_mainTitle);
			// Zero or fewer dollars shows only an OK message, with no input field.
			if (available <= 0) {
				builder.setMessage(R.string.ayd_promo_0ayd).setPositiveButton(android.R.string.ok, null);
			} else {
				amountText = new EditText(activity);
				amountText.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Both message strings are formatted with the same available count.
				builder.setMessage(activity.getString(R.string.ayd_promo_enterayd, available) + " "
						+ activity.getString(R.string.ayd_promo_enterayd2, available))
					.setView(amountText)
					.setPositiveButton(R.string.ayd_promo_submit, this)
					.setNegativeButton(R.string.ayd_promo_cancel, null);
			}
			builder.show();
		} else if (action == 108) {
			// "0|allocated|left"; any other reply allocated nothing
			String[] reply = String.valueOf(result).split("\\|", -1);
			// The -1 limit keeps trailing empty fields, so "0|5|" still splits into three parts. A
			// null result becomes the string "null" and fails this check.
			if (reply.length == 3 && reply[0].equals("0")) {
				new AlertDialog.Builder(activity).setTitle(R.string.ayd_promo_congrats)
					.setMessage(activity.getString(R.string.ayd_promo_allocated, reply[1], reply[2]))
					.setPositiveButton(android.R.string.ok, null)
					.show();
			}
		}
	}

	/** Submit: allocates the amount entered when it is 1 to the amount available. */
	public final void onClick(DialogInterface dialog, int which) {
		int amount = 0;
		try {
			// Blank or non-numeric text falls back to 0, which the range check rejects. For
			// example, with 10 available, an entry of 12 or "abc" shows the toast.
			amount = Integer.parseInt(amountText.getText().toString().trim());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount < 1 || amount > available) {
			Toast.makeText(activity, activity.getString(R.string.ayd_promo_validText2No, available), Toast.LENGTH_LONG).show();
		} else {
			// Indeterminate and cancelable. The reference is kept so run can close it when the 108
			// result arrives.
			progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.ayd_promo_connecting), true, true);
			billing.allocateFreePromotionAYDollars(amount, this);
		}
	}
}
