/*
 * Handles the result of a leaderboard load for LeaderboardListFragment. On success it hides the
 * progress and info views, replaces the stored leaderboards for the fragment's key and locale in
 * the database, then either opens a single leaderboard directly through the listener or shows the
 * whole collection. A non-OK result, or an exception while saving or showing, hides the progress
 * bar and, unless the list was already filled from the database, swaps the list for the info
 * layout.
 */
package com.valvalio.ayplus.game.ui;

import android.view.View;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.game.AYPLUSGame;
import com.valvalio.ayplus.game.leaderboard.LeaderboardCollection;
import com.valvalio.ayplus.game.leaderboard.LeaderboardEntry;
import com.valvalio.ayplus.game.leaderboard.OnLeaderboardLoadedListener;

final class LeaderboardLoadListener implements OnLeaderboardLoadedListener {

    final LeaderboardListFragment fragment;

    LeaderboardLoadListener(LeaderboardListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLeaderboardLoaded(int resultCode, LeaderboardCollection leaderboards) {
        // Only RSP_STATUS_OK counts as success; every other code takes the error branch below.
        if (resultCode == AYPLUSGame.RSP_STATUS_OK) {
            AYPLUSLog.logInfo(LeaderboardListFragment.tag, "Load success! size : " + leaderboards.getCount());
            if (fragment.progressBar.isShown()) {
                fragment.progressBar.setVisibility(View.GONE);
            }
            if (fragment.infoLayout.isShown()) {
                fragment.infoLayout.setVisibility(View.GONE);
            }
            try {
                if (fragment.context != null) {
                    // The database object is created on first use and kept on the fragment for
                    // later loads.
                    if (fragment.gameDataBase == null) {
                        fragment.gameDataBase = new GameDataBase(fragment.context);
                    }
                    GameDataBase.DatabaseHelper dbHelper = fragment.gameDataBase.getHelper();
                    // Deleted before saving, so the cache holds only this result under leaderboardKey.
                    GameDataBase.deleteLeaderboards(dbHelper, fragment.leaderboardKey);
                    GameDataBase.saveLeaderboards(dbHelper, leaderboards, fragment.defaultLocale, fragment.leaderboardKey);
                }
                // With exactly one leaderboard the list is skipped and that leaderboard opens at
                // once.
                if (leaderboards.getCount() == 1) {
                    fragment.hideProgress();
                    if (fragment.listener != null) {
                        LeaderboardEntry leaderboardentry = leaderboards.get(0);
                        fragment.listener.toLeaderBoardObj(leaderboardentry, leaderboards.getCount());
                    }
                } else {
                    fragment.showCollection(leaderboards);
                }
            } catch (Exception e) {
                fragment.progressBar.setVisibility(View.GONE);
                // When the list came from the database it stays visible and only the progress bar
                // goes away.
                if (!fragment.loadedFromDb) {
                    fragment.listView.setVisibility(View.GONE);
                    fragment.infoLayout.setVisibility(View.VISIBLE);
                }
                e.printStackTrace();
                AYPLUSLog.logInfo(LeaderboardListFragment.tag, "Load Error!");
            }
        } else {
            fragment.progressBar.setVisibility(View.GONE);
            if (!fragment.loadedFromDb) {
                fragment.listView.setVisibility(View.GONE);
                fragment.infoLayout.setVisibility(View.VISIBLE);
            }
            AYPLUSLog.logInfo(LeaderboardListFragment.tag, "Load Error!");
        }
    }
}
