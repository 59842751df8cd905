package com.valvalio.ayplus.game.ui;

import com.valvalio.ayplus.Logger2;
import com.valvalio.ayplus.game.leaderboard.LeaderboardCollection;
import com.valvalio.ayplus.game.leaderboard.LeaderboardEntry;
import com.valvalio.ayplus.game.leaderboard.OnLeaderboardLoadedListener;

final class LeaderboardLoadListener implements OnLeaderboardLoadedListener {

    final LeaderboradFragment fragment;

    LeaderboardLoadListener(LeaderboradFragment leaderboradfragment) {
        fragment = leaderboradfragment;
    }

    @Override
    public final void onLeaderboardLoaded(int i, LeaderboardCollection leaderboardcollection) {
        // Status 0 means success; anything else shows the error path.
        if (i == 0) {
            Logger2.logInfo(LeaderboradFragment.TAG, (new StringBuilder()).append("Load success! size : ").append(leaderboardcollection.getCount()).toString());
            if (fragment.loadingView.isShown()) {
                // 8 is View.GONE and 0 is View.VISIBLE.
                fragment.loadingView.setVisibility(8);
            }
            if (fragment.errorView.isShown()) {
                fragment.errorView.setVisibility(8);
            }
            try {
                if (fragment.context != null) {
                    if (fragment.dataBase == null) {
                        fragment.dataBase = new GameDataBase(fragment.context);
                    }
                    GameDataBase.DatabaseHelper dbHelper = fragment.dataBase.getHelper();
                    // Deleted before saving, so the cache holds only this result under cacheKey.
                    GameDataBase.deleteLeaderboards(dbHelper, fragment.cacheKey);
                    GameDataBase.saveLeaderboards(dbHelper, leaderboardcollection, fragment.cacheOwner, fragment.cacheKey);
                }
                // Exactly one leaderboard opens directly; otherwise the list is shown.
                if (leaderboardcollection.getCount() == 1) {
                    LeaderboradFragment.access$1800(fragment);
                    if (fragment.leaderBoardObjListener != null) {
                        LeaderboardEntry leaderboardentry = leaderboardcollection.get(0);
                        fragment.leaderBoardObjListener.toLeaderBoardObj(leaderboardentry, leaderboardcollection.getCount());
                    }
                } else {
                    LeaderboradFragment.access$1300(fragment, leaderboardcollection);
                }
            } catch (Exception e) {
                // The error view replaces the list only when no cached data is on screen.
                fragment.loadingView.setVisibility(8);
                if (!fragment.hasCachedData) {
                    fragment.listView.setVisibility(8);
                    fragment.errorView.setVisibility(0);
                }
                e.getStackTrace();
                Logger2.logInfo(LeaderboradFragment.TAG, "Load Error!");
            }
        } else {
            fragment.loadingView.setVisibility(8);
            if (!fragment.hasCachedData) {
                fragment.listView.setVisibility(8);
                fragment.errorView.setVisibility(0);
            }
            Logger2.logInfo(LeaderboradFragment.TAG, "Load Error!");
        }
    }
}
