/*
 * Shows the shared aydDollars, padded with spaces, in the coupon fragment's total view.
 */
package com.valvalio.ayplus.billing;

final class BonusTextUpdater implements Runnable {

	@Override
	public final void run() {
		AyplusBillGrid.CouponFragment.totalAppAydView.setText(" "+AyplusBillGrid.aydDollars+" ");
	}
}
