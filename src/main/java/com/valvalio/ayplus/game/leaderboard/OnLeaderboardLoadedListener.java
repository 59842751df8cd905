/*
 * One-method callback for leaderboard loads; LeaderboardLoadListener implements it for the list
 * fragment.
 */
package com.valvalio.ayplus.game.leaderboard;

/**
 * Receives a leaderboard load: resultCode is one of AYPLUSGame.RSP_STATUS_*, leaderboards is null
 * unless it is 0.
 */
public interface OnLeaderboardLoadedListener {
    void onLeaderboardLoaded(int resultCode, LeaderboardCollection leaderboards);
}
