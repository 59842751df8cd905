/*
 * Handles a tap on an IAB grid item: it fills the shared recharge parameters for that position,
 * then starts the IAB purchase activity with them.
 */
package com.valvalio.ayplus.billing;

import android.view.View;
import android.widget.AdapterView;

import com.valvalio.ayplus.AYPLUSLog;

/***
 * 
 * OnItemClickListener for IAB bill pay grid view.
 *
 */
final class IabItemClickListener implements AdapterView.OnItemClickListener {
	final AyplusBillGrid.CreditCardFragment creditCardFragment;

	IabItemClickListener(AyplusBillGrid.CreditCardFragment fragment) {
		this.creditCardFragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AYPLUSLog.logDebug(AyplusBillGrid.logTag,"IAB billpay clicked:"+position);
		// This must run first, because buyAyDollarsByIAB reads the recharge params it fills; when
		// pageCount is above 1 it reads the second agent pair and item list.
		BillGridAdapter.applyBillingOption(false, position, creditCardFragment.pageCount);
		creditCardFragment.cardAdapter.buyAyDollarsByIAB(AYPLUSBilling.getBillingInstance().getRechargeParams());
	}
}
