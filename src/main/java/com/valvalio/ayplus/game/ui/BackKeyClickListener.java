/*
 * Click handler that forwards every click on its view to GameUIActivity.handleBack, and holds that
 * activity for as long as the listener lives.
 */
package com.valvalio.ayplus.game.ui;

import android.view.View;

final class BackKeyClickListener implements android.view.View.OnClickListener {

    final GameUIActivity activity;

    BackKeyClickListener(GameUIActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void onClick(View v) {
		// Every click goes to the activity's handleBack.
		activity.handleBack();
	}
}
