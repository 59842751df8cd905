/*
 * Immutable ranked row, built only in this package by parseJsonforScore, plus the two scope enums
 * that choose which scores a load asks for.
 */
package com.valvalio.ayplus.game.leaderboard;

/**
 * One ranked entry of a score list. The two scopes choose which scores a load asks for; their
 * names go into the request path as they are, e.g. ".../LIFE/WHOLE/0/20".
 */
public class Score {

    public static enum TIME_SCOPE {
        LIFE, WEEK, TODAY
    }

    /**
     * The order gives the int form the leaderboard screen uses: SELF 0, FRIENDS 1, WHOLE 2.
     */
    public static enum SOCIAL_SCOPE {
        /**
         * Reordering these constants changes the int values the screen relies on.
         */
        SELF, FRIENDS, WHOLE
    }

    /**
     * Read from the reply's rank with no default, so every Score has one.
     */
    private final long rank;
    private final String userName;
    private final String formattedValue;
    /**
     * Resolved against the server host when parsed; empty when the reply gave none.
     */
    private final String userThumbnailUrl;
    private final boolean scoreOwner;

    /**
     * Package-private, so code outside this package cannot create scores.
     */
    Score(final long rank, final String userName, final String formattedValue, final String userThumbnailUrl, final boolean scoreOwner) {
        this.rank = rank;
        this.userName = userName;
        this.formattedValue = formattedValue;
        this.userThumbnailUrl = userThumbnailUrl;
        this.scoreOwner = scoreOwner;
    }

    public final long getRank() {
        return rank;
    }

    public final String getUserName() {
        return userName;
    }

    /**
     * The value as the server formats it for display, e.g. "1200 points" or "01:05.30".
     */
    public final String getFormattedValue() {
        return formattedValue;
    }

    public final String getUserThumbnailUrl() {
        return userThumbnailUrl;
    }

    /**
     * True for the current user's own entry.
     */
    public final boolean IsScoreOwner() {
        return scoreOwner;
    }
}
