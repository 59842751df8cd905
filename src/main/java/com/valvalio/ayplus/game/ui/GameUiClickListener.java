package com.valvalio.ayplus.game.ui;

import android.view.View;

final class GameUiClickListener implements android.view.View.OnClickListener {

    final GameUIActivity activity;

    GameUiClickListener(GameUIActivity gameuiactivity) {
        activity = gameuiactivity;
    }

	@Override
	public final void onClick(View v) {
		// Every click goes to the activity's handleBack.
		activity.handleBack();
	}
}
