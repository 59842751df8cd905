/*
 * Wrapper over the parser's list, kept as given; its package-private constructor means only
 * parseJsonforScore in this package builds one.
 */
package com.valvalio.ayplus.game.leaderboard;

import java.util.ArrayList;

/**
 * Scores of one load, in the order the server ranked them.
 */
public class ScoreCollection {
    private final ArrayList<Score> scores;

    ScoreCollection(final ArrayList<Score> scores) {
        this.scores = scores;
    }

    public final int getCount() {
        return scores.size();
    }

    public final Score get(final int index) {
        return scores.get(index);
    }
}
