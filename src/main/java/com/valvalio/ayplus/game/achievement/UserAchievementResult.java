/*
 * Immutable reply holder built only by AchievementJSONHandler.parseJsonforAchievemeResult, because
 * the constructor is package-private. Fields missing from the reply arrive as an empty id and a
 * zero status and count.
 */
package com.valvalio.ayplus.game.achievement;

/**
 * The server's answer to an unlock, reveal or increment: the achievement's id, its status and
 * count after the change. Handed to OnAchievementUpdatedListener as it is.
 */
public class UserAchievementResult {
    private final String id;
    private final int status;
    private final int currentCount;

    UserAchievementResult(final String id, final int status, final int currentCount) {
        this.id = id;
        this.status = status;
        this.currentCount = currentCount;
    }

    public final String getId() {
        return id;
    }

    public final int getCurrentStatus() {
        return status;
    }

    public final int getCurrentCount() {
        return currentCount;
    }
}
