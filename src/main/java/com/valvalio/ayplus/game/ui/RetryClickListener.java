/*
 * Puts the fragment back into its loading state, hiding the header and error layout and showing
 * the spinner, then runs loadData again, which chooses between cache and server anew.
 */
package com.valvalio.ayplus.game.ui;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    final AchievementFragment fragment;

    RetryClickListener(AchievementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        this.fragment.headerView.setVisibility(View.GONE);
        this.fragment.listView.setHeaderDividersEnabled(false);
        this.fragment.infoLayout.setVisibility(View.GONE);
        this.fragment.progressBar.setVisibility(View.VISIBLE);
        this.fragment.loadData();
    }
}
