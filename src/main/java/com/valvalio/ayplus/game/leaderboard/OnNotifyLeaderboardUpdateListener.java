/*
 * One-method callback for the leaderboard update check; the list fragment's
 * LeaderboardUpdateListener implements it.
 */
package com.valvalio.ayplus.game.leaderboard;

import java.util.HashMap;

/**
 * Receives the last modified time (Long) of every leaderboard by id, or null when the request
 * failed.
 */
public interface OnNotifyLeaderboardUpdateListener {
    void onNotifyLeaderboardUpdate(HashMap modifiedTimes);
}
