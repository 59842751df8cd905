package com.valvalio.ayplus.game.ui;

import android.view.View;

final class GameUiRetryClickListener implements android.view.View.OnClickListener {

    final GameUIActivity activity;

    GameUiRetryClickListener(GameUIActivity gameuiactivity) {
        activity = gameuiactivity;
    }

	@Override
	public final void onClick(View v) {
		// Retry clicks take the same handleBack path as ordinary clicks.
		activity.handleBack();
	}
}
