/*
 * Decides, after a cached display, whether the server has newer achievements, using a map from
 * achievement id to server update time. needsRefresh becomes true when the counts differ, an id is
 * missing, or any server time is later than the cached modified time. With a null map or no cache
 * it is left as it was. When it is true, a server load starts through the fragment's loadListener.
 */
package com.valvalio.ayplus.game.ui;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.game.achievement.Achievement;
import com.valvalio.ayplus.game.achievement.OnNotifyAchievementUpdateListener;

import java.util.HashMap;

final class AchievementUpdateListener implements OnNotifyAchievementUpdateListener {

    final AchievementFragment fragment;

    AchievementUpdateListener(AchievementFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onNotifyAchievementUpdate(final HashMap achievementUpdateTimes) {
        if (achievementUpdateTimes != null) {
            if (this.fragment.cachedCollection != null) {
                // Example: three cached items and three map entries; if the second has server time
                // 1000 and modified time 900, the loop sets true and stops.
                if (this.fragment.cachedCollection.getCount() == achievementUpdateTimes.size()) {
                    for (int k = 0; k < this.fragment.cachedCollection.getCount(); k++) {
                        Achievement achievement = this.fragment.cachedCollection.get(k);
                        Long valueUploadTime = (Long) achievementUpdateTimes.get(achievement.getId());
                        if (valueUploadTime == null) {
                            this.fragment.needsRefresh = true;
                            break;
                        }
                        if (valueUploadTime.longValue() > achievement.getModifiedTime()) {
                            this.fragment.needsRefresh = true;
                            break;
                        }
                        // Set on every matching item, so the final value is false only when no
                        // item triggered a refresh; an empty collection with an empty map leaves
                        // it unchanged.
                        this.fragment.needsRefresh = false;
                    }
                } else {
                    this.fragment.needsRefresh = true;
                }
            }
        }
        AYPLUSLog.logInfo(AchievementFragment.TAG, "isUpdate =" + this.fragment.needsRefresh);
        if (this.fragment.needsRefresh) {
            AYPLUSLog.logInfo(AchievementFragment.TAG, "update from server");
            try {
                this.fragment.game.loadAchievements(this.fragment.loadListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
