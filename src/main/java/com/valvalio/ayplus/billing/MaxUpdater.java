package com.valvalio.ayplus.billing;

/**
 * Sets the exchange bar maximum. Unlike the other labels, the max label shows currentAyd without
 * padding.
 */
final class MaxUpdater implements Runnable {
	final int maxValue;

	MaxUpdater(int maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public final void run() {
		AyplusBillGrid.couponFragment.totalAydView.setText(" "+AyplusBillGrid.couponFragment.currentAyd+" ");
		AyplusBillGrid.couponFragment.aydSeekBar.setMax(maxValue);
		AyplusBillGrid.couponFragment.maxAydView.setText(AyplusBillGrid.couponFragment.currentAyd);
	}
}
