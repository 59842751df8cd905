/*
 * Handles the retry button in the fragment's info layout: it hides that layout, shows the progress
 * bar and requests the current offset again without advancing it.
 */
package com.valvalio.ayplus.game.ui;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener
{
    final LeaderboardFragment fragment;

    ReloadClickListener(LeaderboardFragment leaderboardFragment)
    {
        fragment = leaderboardFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.infoLayout.setVisibility(View.GONE);
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.loadPage(false);
    }
}
