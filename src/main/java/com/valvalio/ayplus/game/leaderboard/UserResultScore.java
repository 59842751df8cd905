/*
 * Immutable reply holder whose package-private constructor limits creation to
 * parseJSONforSubmitScore; the board id comes from the reply's id field.
 */
package com.valvalio.ayplus.game.leaderboard;

/**
 * The server's answer to a submitted score: the board, the user's rank on it and the value as
 * formatted for display. Handed to OnScoreSubmittedListener as it is.
 */
public class UserResultScore {
    private final String leaderboardId;
    /**
     * -1 when the reply carried no rank.
     */
    private final long rank;
    /**
     * Empty when the reply omitted it.
     */
    private final String formattedValue;

    UserResultScore(final String leaderboardId, final long rank, final String formattedValue) {
        this.leaderboardId = leaderboardId;
        this.rank = rank;
        this.formattedValue = formattedValue;
    }

    public final String getLeaderboardId() {
        return leaderboardId;
    }

    public final long getRank() {
        return rank;
    }

    public final String getFormattedValue() {
        return formattedValue;
    }
}
