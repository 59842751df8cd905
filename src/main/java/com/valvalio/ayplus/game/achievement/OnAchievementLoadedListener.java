/*
 * One-method callback for achievement loads; implementations check resultCode before using the
 * collection.
 */
package com.valvalio.ayplus.game.achievement;

/**
 * Receives an achievement load: resultCode is one of AYPLUSGame.RSP_STATUS_*, achievements is
 * null unless it is 0.
 */
public interface OnAchievementLoadedListener {
    void onAchievementLoaded(int resultCode, AchievementCollection achievements);
}
