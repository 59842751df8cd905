/*
 * Decides from server modification times, keyed by leaderboard id, whether the fragment's cached
 * collection is stale. The collection is stale when its size differs from the map's, when an id is
 * missing from the map, or when a modification time is later than the leaderboard's timestamp;
 * then it reloads through loadedListener. If the map or the collection is null, isUpdate keeps its
 * previous value.
 */
package com.valvalio.ayplus.game.ui;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.game.leaderboard.Leaderboard;
import com.valvalio.ayplus.game.leaderboard.LeaderboardEntry;
import com.valvalio.ayplus.game.leaderboard.OnNotifyLeaderboardUpdateListener;

import java.util.HashMap;

final class LeaderboardUpdateListener implements OnNotifyLeaderboardUpdateListener {

    final LeaderboardListFragment fragment;

    LeaderboardUpdateListener(LeaderboardListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNotifyLeaderboardUpdate(HashMap modifiedTimes) {
        if (modifiedTimes != null && fragment.collection != null) {
            if (fragment.collection.getCount() == modifiedTimes.size()) {
                // isUpdate is set false after each entry that passes, so it ends false only if
                // every entry passes; with an empty collection and an empty map the loop never
                // runs and isUpdate is unchanged.
                for (int i = 0; i < fragment.collection.getCount(); i++) {
                    Leaderboard leaderboard = fragment.collection.get(i);
                    if (modifiedTimes.get(leaderboard.getId()) == null) {
                        fragment.isUpdate = true;
                        break;
                    }
                    // Example: a server time of 1500 against a stored timestamp of 1200 marks the
                    // collection stale and ends the loop.
                    if (((Long) modifiedTimes.get(leaderboard.getId())).longValue() > leaderboard.getTimeStamp()) {
                        fragment.isUpdate = true;
                        break;
                    }
                    fragment.isUpdate = false;
                }
            } else {
                fragment.isUpdate = true;
            }
        }
        AYPLUSLog.logInfo(LeaderboardListFragment.tag, "isUpdate =" + fragment.isUpdate);
        if (fragment.isUpdate) {
            AYPLUSLog.logInfo(LeaderboardListFragment.tag, "update from server");
            try {
                // With no leaderboardId, all leaderboards of the game are loaded; otherwise
                // only that one.
                if (fragment.leaderboardId == null) {
                    fragment.game.loadLeaderboards(fragment.loadedListener);
                } else {
                    fragment.game.loadLeaderboard(fragment.loadedListener, fragment.leaderboardId);
                }
            } catch (Exception e) {
                // A failed request is only printed; no view state is changed here.
                e.printStackTrace();
            }
        } else if (fragment.leaderboardId != null) {
            // Nothing is stale and a single id is set, so the cached first entry opens directly.
            // collection must not be empty here.
            fragment.hideProgress();
            if (fragment.listener != null) {
                LeaderboardEntry leaderboardentry = fragment.collection.get(0);
                fragment.listener.toLeaderBoardObj(leaderboardentry, fragment.collection.getCount());
            }
        }
    }
}
