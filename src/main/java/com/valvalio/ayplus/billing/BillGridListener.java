/*
 * Receives billing results and routes them by action code, sharing state through AyplusBillGrid's
 * static fields. For each handled action it dismisses the shared progress dialog, then updates the
 * coupon fragment's promotion balance or seek bar. For purchase results it forwards a reduced
 * result to AyplusBillGrid.billingListener. On a successful purchase it adds billingNotice, which
 * applyBillingOption sets to the chosen item's total, to the shown aydDollars and posts the sum
 * through CountUpdater.
 */
package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.AYPLUSLog;

final class BillGridListener implements BillingResultListener {
	final AyplusBillGrid billGrid;
	BillGridListener(AyplusBillGrid billGrid) {
		this.billGrid = billGrid;
	}

	@Override
	public final void onBillingStatus(int action, int resultcode, Object data) {
		// 107: free promotion AY dollars, 108: bonus allocation, 102: purchase result
		if (action == 107) {
			AYPLUSLog.logDebug(AyplusBillGrid.logTag,"mAyplusBillGridListener - Action_free_Promotion_ayd"+resultcode);
			if (AyplusBillGrid.progressDialog != null) {
				AyplusBillGrid.progressDialog.dismiss();
			}
			// Result codes 201 and 202 reset the current balance to "0". Any other code passes
			// data to the seek bar, 0 when an error (6) brings none.
			if (resultcode != 201 && resultcode != 202) {
				AyplusBillGrid.CouponFragment.setAydProgress(data == null ? 0 : (Integer) data);
			} else {
				AyplusBillGrid.CouponFragment.currentAyd = "0";
			}
		} else if (action == 108) {
			if (AyplusBillGrid.progressDialog != null) {
				AyplusBillGrid.progressDialog.dismiss();
			}
			AYPLUSLog.logDebug(AyplusBillGrid.logTag,"BillingListener - ACTION_ALLOCATE_BONUS="+resultcode);
			if (resultcode != 201 && resultcode != 202) {
				if (resultcode == 0) {
					String str = (String) data;
					AYPLUSLog.logDebug(AyplusBillGrid.logTag,"BillingListener - ACTION_ALLOCATE_BONUS, str="+str);
					if (str.startsWith("0")) {
						// balance is the last '|' field, without decimals
						str = str.substring(str.lastIndexOf("|", str.length()) + 1);
						// With str "0|x|120.50" the last field is "120.50" and the split keeps
						// "120"; a string with no '|' is kept whole, since lastIndexOf gives -1
						// and +1 makes 0.
						if (str.contains(".")) {
							String[] strArray;
							strArray = str.split("\\.", -1);
							if (strArray.length > 0) {
								str = strArray[0];
							}
						}
						AyplusBillGrid.CouponFragment.updateAydBalance(AyplusBillGrid.activity, str);
					} else {
						AyplusBillGrid.CouponFragment.updateAydBalance(AyplusBillGrid.activity, "0");
					}
				}
			}
		} else if (action == 102) {
			if (AyplusBillGrid.progressDialog != null) {
				AyplusBillGrid.progressDialog.dismiss();
			}
			if (resultcode != 201 && resultcode != 202) {
				if (resultcode == 200) {
					AyplusBillGrid.billingListener.onBillingStatus(102, 200, null);
				} else if (resultcode == 5) {
					AYPLUSLog.logDebug(AyplusBillGrid.logTag,"May you are in debug mode. Or something wrong from server.");
					AyplusBillGrid.billingListener.onBillingStatus(102, 5, null);
				} else if (resultcode == 0) {
					AYPLUSLog.logDebug(AyplusBillGrid.logTag,"ayplusBillGrid Purchase OK.");
					// Both fields must hold integer strings or parseInt throws; e.g. a notice of
					// "110" and a balance of "50" post 160.
					int i = Integer.parseInt(AyplusBillGrid.billingNotice) + Integer.parseInt(AyplusBillGrid.aydDollars);
					// Posting to the view runs the update on its UI thread, and CountUpdater also
					// stores the sum back into aydDollars so the next purchase adds to it.
					AyplusBillGrid.availableAydView.post(new CountUpdater(this,i));
					AyplusBillGrid.billingListener.onBillingStatus(102, 0, null);
				} else if (resultcode == 1) {
					AYPLUSLog.logDebug(AyplusBillGrid.logTag,"User cancel it.");
					AyplusBillGrid.billingListener.onBillingStatus(102, 1, null);
				} else if (resultcode == 2) {
					// Codes 2, 204, 203 and 206 are only logged, and billingListener is not told
					// of them.
					AYPLUSLog.logDebug(AyplusBillGrid.logTag,"Service error");
				} else if (resultcode == 204) {
					AYPLUSLog.logDebug(AyplusBillGrid.logTag,"Loading Billing information OK");
				} else if (resultcode == 203) {
					AYPLUSLog.logDebug(AyplusBillGrid.logTag,"Inventory Insufficient");
				} else if (resultcode == 6) {
					AYPLUSLog.logDebug(AyplusBillGrid.logTag,"Something wrong, ex: No records are found.");
					AyplusBillGrid.billingListener.onBillingStatus(102, 6, null);
				} else if (resultcode == 206) {
					// For code 206 the data must carry an Integer, or this cast throws.
					int count = (Integer) data;
					AYPLUSLog.logDebug(AyplusBillGrid.logTag,"Buy Once case, the item has available count = "+count);
				}
			} else {
				// Codes 201 and 202 are both forwarded as 201.
				AyplusBillGrid.billingListener.onBillingStatus(102, 201, null);
			}
		}
	}
}
