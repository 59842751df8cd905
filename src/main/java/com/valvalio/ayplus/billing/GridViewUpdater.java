/*
 * Runnable that refreshes the coupon and balance views from shared state: the current promotion
 * balance, the seek bar maximum from finalBonus, and aydDollars.
 */
package com.valvalio.ayplus.billing;

import android.widget.TextView;

final class GridViewUpdater implements Runnable {
	
	final TextView txtAyDollar;
	final String finalBonus;

	GridViewUpdater(TextView aydDollar, String finalBonus) {
		this.txtAyDollar = aydDollar;
		this.finalBonus = finalBonus;
	}

	@Override
	public final void run() {
		txtAyDollar.setText(" "+AyplusBillGrid.CouponFragment.currentAyd+" ");
		// finalBonus must be an integer string, or parseInt throws inside the posted run.
		AyplusBillGrid.CouponFragment.aydSeekBar.setMax(Integer.parseInt(finalBonus));
		AyplusBillGrid.CouponFragment.maxAydView.setText(" "+AyplusBillGrid.CouponFragment.currentAyd+" ");
		AyplusBillGrid.availableAydView.setText(" "+AyplusBillGrid.aydDollars);
		AyplusBillGrid.CouponFragment.totalAppAydView.setText(" "+AyplusBillGrid.aydDollars+" ");
	}
}
