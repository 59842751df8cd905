/*
 * One-method callback; result holds the board id, the new rank and the formatted value.
 */
package com.valvalio.ayplus.game.leaderboard;

/**
 * Receives the outcome of submitScoreAsync: resultCode is one of AYPLUSGame.RSP_STATUS_*.
 */
public interface OnScoreSubmittedListener {
    void onScoreSubmitted(int resultCode, UserResultScore result);
}
