/*
 * Immutable holder for one achievement's definition and the user's progress on it.
 * parseJsonforAchievement builds it from a server reply, GameDataBase.loadCollection builds it
 * from cached rows, and saveAchievements writes every getter back to its own column.
 */
package com.valvalio.ayplus.game.achievement;

/**
 * One achievement with the current user's state of it, as the server or the local cache gives it.
 */
public class Achievement {
    private final String id;
    private final String name;
    private final String description;
    private final int type;
    private final int currentStatus;
    /**
     * Zero when the reply omits it, as is currentCount; for a counted type, a full count of 10
     * with a current count of 4 means four of ten steps are done.
     */
    private final int fullCount;
    private final int currentCount;
    private final int requestCount;
    /**
     * Already joined to the server host by resolveUrl when parsed, as is unlockIconUrl; an empty
     * string means the reply gave no icon.
     */
    private final String displayIconUrl;
    private final String unlockIconUrl;
    private final long modifiedTime;

    /**
     * Both builders pass the eleven values by position, so reordering parameters, above all the
     * six adjacent ints, still compiles but stores each value under the wrong field.
     */
    public Achievement(final String id, final String name, final String description, final int type, final int currentStatus,
            final int fullCount, final int currentCount, final int requestCount, final String displayIconUrl,
            final String unlockIconUrl, final long modifiedTime) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.currentStatus = currentStatus;
        this.fullCount = fullCount;
        this.currentCount = currentCount;
        this.requestCount = requestCount;
        this.displayIconUrl = displayIconUrl;
        this.unlockIconUrl = unlockIconUrl;
        this.modifiedTime = modifiedTime;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * 0 for a plain achievement; 1 and 2 are counted ones whose progress is currentCount of
     * fullCount.
     */
    public final int getType() {
        return type;
    }

    /**
     * 0 hidden, 1 revealed, 2 unlocked.
     */
    public final int getCurrentStatus() {
        return currentStatus;
    }

    public final int getFullCount() {
        return fullCount;
    }

    public final int getCurrentCount() {
        return currentCount;
    }

    public final int getRequestCount() {
        return requestCount;
    }

    public final String getDisplayIconUrl() {
        return displayIconUrl;
    }

    public final String getUnlockIconUrl() {
        return unlockIconUrl;
    }

    /**
     * Last modified time on the server, compared with the times notifyAchievementUpdate returns.
     */
    public final long getModifiedTime() {
        return modifiedTime;
    }
}
