/*
 * One-method callback for achievement changes; result carries the server's post-change id, status
 * and count.
 */
package com.valvalio.ayplus.game.achievement;

/**
 * Receives the outcome of an unlock, reveal or increment: resultCode is one of
 * AYPLUSGame.RSP_STATUS_*.
 */
public interface OnAchievementUpdatedListener {
    void onAchievementUpdated(int resultCode, UserAchievementResult result);
}
