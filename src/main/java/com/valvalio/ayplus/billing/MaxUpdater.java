/*
 * Runnable that shows currentAyd in the total and max views and caps the exchange seek bar at
 * maxValue.
 */
package com.valvalio.ayplus.billing;

final class MaxUpdater implements Runnable {
	final int maxValue;

	MaxUpdater(int maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public final void run() {
		AyplusBillGrid.CouponFragment.totalAydView.setText(" "+AyplusBillGrid.CouponFragment.currentAyd+" ");
		AyplusBillGrid.CouponFragment.aydSeekBar.setMax(maxValue);
		AyplusBillGrid.CouponFragment.maxAydView.setText(AyplusBillGrid.CouponFragment.currentAyd);
	}
}
