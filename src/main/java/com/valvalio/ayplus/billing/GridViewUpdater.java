package com.valvalio.ayplus.billing;

import android.widget.TextView;

/**
 * Refreshes the balance labels and the exchange bar limit together in one run.
 */
final class GridViewUpdater implements Runnable {
	
	final TextView txtAyDollar;
	final String finalBonus;

	GridViewUpdater(TextView aydDollar, String finalBonus) {
		this.txtAyDollar = aydDollar;
		this.finalBonus = finalBonus;
	}

	@Override
	public final void run() {
		txtAyDollar.setText(" "+AyplusBillGrid.couponFragment.currentAyd+" ");
		// finalBonus must parse as an integer. For example, "50" limits the exchange bar to 50.
		AyplusBillGrid.couponFragment.aydSeekBar.setMax(Integer.parseInt(finalBonus));
		AyplusBillGrid.couponFragment.maxAydView.setText(" "+AyplusBillGrid.couponFragment.currentAyd+" ");
		AyplusBillGrid.availableAydView.setText(" "+AyplusBillGrid.aydDollars);
		AyplusBillGrid.couponFragment.totalAppAydView.setText(" "+AyplusBillGrid.aydDollars+" ");
	}
}
