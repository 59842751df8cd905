package com.valvalio.ayplus.vcs;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Shows the game's balance layout and redraws it after the text changed.
 */
final class LayoutUpdateRunnable implements Runnable {
	private final RelativeLayout layout;

	LayoutUpdateRunnable(RelativeLayout view) {
		layout = view;
	}

	@Override
	public final void run() {
		layout.setVisibility(View.VISIBLE);
		layout.invalidate();
	}
}
