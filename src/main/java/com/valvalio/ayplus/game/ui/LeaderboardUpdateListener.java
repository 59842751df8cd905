package com.valvalio.ayplus.game.ui;

import com.valvalio.ayplus.Logger2;
import com.valvalio.ayplus.game.leaderboard.Leaderboard;
import com.valvalio.ayplus.game.leaderboard.LeaderboardEntry;
import com.valvalio.ayplus.game.leaderboard.OnNotifyLeaderboardUpdateListener;

import java.util.HashMap;

/**
 * Uses server timestamps per leaderboard id to decide between reloading and reusing the cached
 * leaderboards.
 */
final class LeaderboardUpdateListener implements OnNotifyLeaderboardUpdateListener {

    final LeaderboradFragment fragment;

    LeaderboardUpdateListener(LeaderboradFragment leaderboradfragment) {
        fragment = leaderboradfragment;
    }

    @Override
    public final void onNotifyLeaderboardUpdate(HashMap hashmap) {
        if (hashmap != null && fragment.leaderboards != null) {
            // A size mismatch means the set of leaderboards changed, so a reload is forced.
            if (fragment.leaderboards.getCount() == hashmap.size()) {
                for (int i = 0; i < fragment.leaderboards.getCount(); i++) {
                    Leaderboard leaderboard = fragment.leaderboards.get(i);
                    // A missing id or a newer server timestamp stops the loop with isUpdate true.
                    // With a null map, or an empty map and empty collection, isUpdate keeps its
                    // previous value.
                    if (hashmap.get(leaderboard.getId()) == null) {
                        fragment.isUpdate = true;
                        break;
                    }
                    if (((Long) hashmap.get(leaderboard.getId())).longValue() > leaderboard.getTimeStamp()) {
                        fragment.isUpdate = true;
                        break;
                    }
                    fragment.isUpdate = false;
                }
            } else {
                fragment.isUpdate = true;
            }
        }
        Logger2.logInfo(LeaderboradFragment.TAG, (new StringBuilder()).append("isUpdate =").append(fragment.isUpdate).toString());
        if (fragment.isUpdate) {
            Logger2.logInfo(LeaderboradFragment.TAG, "update from server");
            try {
                // With no static leaderboardId, all leaderboards of the game are loaded; otherwise
                // only that one.
                if (LeaderboradFragment.leaderboardId == null) {
                    fragment.leaderboardManager.loadLeaderboards(fragment.gameId);
                } else {
                    fragment.leaderboardManager.loadLeaderboard(fragment.gameId, LeaderboradFragment.leaderboardId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (LeaderboradFragment.leaderboardId != null) {
            // Nothing is stale and a single id is set, so the cached first entry opens directly.
            // leaderboards must not be empty here.
            LeaderboradFragment.access$1800(fragment);
            if (fragment.leaderBoardObjListener != null) {
                LeaderboardEntry leaderboardentry = fragment.leaderboards.get(0);
                fragment.leaderBoardObjListener.toLeaderBoardObj(leaderboardentry, fragment.leaderboards.getCount());
            }
        }
    }
}
