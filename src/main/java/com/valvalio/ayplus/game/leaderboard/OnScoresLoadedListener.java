/*
 * One-method callback for score lists, given in the order the server ranked them.
 */
package com.valvalio.ayplus.game.leaderboard;

/**
 * Receives a score load: resultCode is one of AYPLUSGame.RSP_STATUS_*, scores is null unless it is
 * 0.
 */
public interface OnScoresLoadedListener {
    void onScoresLoaded(int resultCode, ScoreCollection scores);
}
