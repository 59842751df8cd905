/*
 * Retries loading: hides the info layout, shows the progress bar and calls the fragment's loadData
 * again.
 */
package com.valvalio.ayplus.game.ui;

import android.view.View;

final class LeaderboardRefreshClickListener implements View.OnClickListener {

    final LeaderboardListFragment fragment;

    LeaderboardRefreshClickListener(LeaderboardListFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public final void onClick(View v) {
        fragment.infoLayout.setVisibility(View.GONE);
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.loadData();
	}
}
