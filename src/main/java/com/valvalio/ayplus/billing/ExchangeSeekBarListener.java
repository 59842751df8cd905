/*
 * Keeps the coupon fragment's progress text equal to the seek bar value, which
 * ExchangeConfirmListener later parses as the amount to exchange.
 */
package com.valvalio.ayplus.billing;

import android.widget.SeekBar;

import com.valvalio.ayplus.AYPLUSLog;

final class ExchangeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final AyplusBillGrid.CouponFragment couponFragment;

	ExchangeSeekBarListener(AyplusBillGrid.CouponFragment fragment) {
		this.couponFragment = fragment;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		AYPLUSLog.logDebug(AyplusBillGrid.logTag,"seekbar Progress::"+progress);
		couponFragment.progressView.setText(Integer.toString(progress));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// When the user lets go, the secondary progress marks the chosen value.
		seekBar.setSecondaryProgress(seekBar.getProgress());
	}
}
