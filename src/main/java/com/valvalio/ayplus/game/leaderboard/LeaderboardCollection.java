/*
 * Wrapper that keeps the given list itself rather than a copy; GameDataBase saves it row by row in
 * this order and getCollection rebuilds it in the same order.
 */
package com.valvalio.ayplus.game.leaderboard;

import java.util.ArrayList;

/**
 * Leaderboards of one load, in the order the server listed them.
 */
public class LeaderboardCollection {
    private final ArrayList<LeaderboardEntry> leaderboards;

    public LeaderboardCollection(final ArrayList<LeaderboardEntry> leaderboards) {
        this.leaderboards = leaderboards;
    }

    public final int getCount() {
        return leaderboards.size();
    }

    public final LeaderboardEntry get(final int index) {
        return leaderboards.get(index);
    }
}
