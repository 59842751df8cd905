package com.valvalio.ayplus.vcs;

import android.widget.TextView;

/**
 * Shows the balance in the game's TextView; posted to the view, so it runs on the UI thread.
 */
final class TextUpdateRunnable implements Runnable {
	private final TextView textView;
	private final int fcoin;

	TextUpdateRunnable(TextView view, int fcoinsNum) {
		textView = view;
		fcoin = fcoinsNum;
	}

	@Override
	public final void run() {
		textView.setText(String.valueOf(fcoin));
	}
}
