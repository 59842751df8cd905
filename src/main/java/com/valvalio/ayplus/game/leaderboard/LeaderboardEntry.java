/*
 * Immutable leaderboard record built by parseJsonforLeaderboard and GameDataBase.getCollection.
 * Its fields are all Strings and primitives, so the whole object serializes without extra code.
 */
package com.valvalio.ayplus.game.leaderboard;

import java.io.Serializable;

/**
 * A leaderboard as the server or the local cache gives it.
 */
public class LeaderboardEntry implements Leaderboard, Serializable {
    /**
     * A fixed value keeps entries that were serialized into a bundle readable after compatible
     * changes to this class; change it only when the field layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;
    private final String iconUrl;
    private final int formatType;
    private final long timeStamp;

    public LeaderboardEntry(final String id, final String name, final String iconUrl, final int formatType, final long timeStamp) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.formatType = formatType;
        this.timeStamp = timeStamp;
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getIconUrl() {
        return iconUrl;
    }

    @Override
    public final int getFormatType() {
        return formatType;
    }

    @Override
    public final long getTimeStamp() {
        return timeStamp;
    }
}
