/*
 * Read-only view of a leaderboard's id, display name, resolved icon URL, format and server
 * timestamp. The list fragment hands it to OnLeaderBoardObjListener when a row is picked.
 */
package com.valvalio.ayplus.game.leaderboard;

/**
 * Properties of one leaderboard. Instances are LeaderboardEntry objects, which are Serializable,
 * so the screens can put them into bundles.
 */
public interface Leaderboard {

    String getId();

    String getName();

    String getIconUrl();

    /**
     * 0 for a score board (highest wins); any other value for a time board (shortest wins).
     */
    int getFormatType();

    /**
     * Last modified time on the server, compared with the times notifyLeaderboardUpdate returns.
     */
    long getTimeStamp();
}
