package com.valvalio.ayplus.game.ui;

import com.valvalio.ayplus.game.leaderboard.Leaderboard;

final class GameUiLeaderboardListener implements LeaderboardListFragment.OnLeaderBoardObjListener {

    final GameUIActivity activity;

    GameUiLeaderboardListener(GameUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void toLeaderBoardObj(Leaderboard leaderboard, int leaderboardCount) {
        // Moves to level 1 before storing the count and building the score tabs for the leaderboard.
        activity.setLevel(1);
        activity.leaderboardCount = leaderboardCount;
        activity.setupState(null, leaderboard, false);
    }
}
