package com.valvalio.ayplus.billing;

import android.view.View;
import android.widget.AdapterView;

import com.valvalio.ayplus.AYPLUSLog;

/***
 * OnItemClickListener for bill pay grid view.
 *
 */
final class CentiliItemClickListener implements AdapterView.OnItemClickListener {
	final AyplusBillGrid.SmsFragment smsFragment;

	CentiliItemClickListener(AyplusBillGrid.SmsFragment fragment) {
		this.smsFragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AYPLUSLog.logDebug(AyplusBillGrid.logTag,"centili billpay clicked:"+position+","+smsFragment.pageCount);
		// isCentili is true here, so the offset stays 0 and the first agent pair and item list are
		// used whatever pageCount is.
		BillGridAdapter.applyBillingOption(true, position, smsFragment.pageCount);
		SmsPaymentDialog.showBillPay(AyplusBillGrid.activity,AyplusBillGrid.appBillingListener);
	}
}
