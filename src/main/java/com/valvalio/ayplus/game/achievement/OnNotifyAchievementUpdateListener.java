/*
 * One-method callback for the achievement update check; each time is compared with getModifiedTime
 * of the cached achievement.
 */
package com.valvalio.ayplus.game.achievement;

import java.util.HashMap;

/**
 * Receives the last modified time (Long) of every achievement by id, or null when the request
 * failed.
 */
public interface OnNotifyAchievementUpdateListener {
    void onNotifyAchievementUpdate(HashMap modifiedTimes);
}
