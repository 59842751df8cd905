/*
 * Click handler that closes the billing screen by finishing the shared AyplusBillGrid activity.
 */
package com.valvalio.ayplus.billing;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final AyplusBillGrid.CouponFragment couponFragment;

	CloseClickListener(AyplusBillGrid.CouponFragment fragment) {
		this.couponFragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		AyplusBillGrid.activity.finish();
	}
}
