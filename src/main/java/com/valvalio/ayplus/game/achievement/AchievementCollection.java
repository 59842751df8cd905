/*
 * Read-only wrapper that keeps the list it is given rather than a copy; get throws
 * IndexOutOfBoundsException for any index outside 0 to getCount() - 1.
 */
package com.valvalio.ayplus.game.achievement;

import java.util.ArrayList;

/**
 * Achievements of one load, in the order the server listed them.
 */
public class AchievementCollection {
    private final ArrayList<Achievement> achievements;

    public AchievementCollection(final ArrayList<Achievement> achievements) {
        this.achievements = achievements;
    }

    public final int getCount() {
        return achievements.size();
    }

    public final Achievement get(final int index) {
        return achievements.get(index);
    }
}
