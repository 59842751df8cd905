package com.valvalio.ayplus.game.ui;

import com.valvalio.ayplus.game.leaderboard.Leaderboard;

final class GameUiLeaderboardListener implements LeaderboradFragment.OnLeaderBoardObjLinstener {

    final GameUIActivity activity;

    GameUiLeaderboardListener(GameUIActivity gameuiactivity) {
        activity = gameuiactivity;
    }

    @Override
    public final void toLeaderBoardObj(Leaderboard leaderboard, int i) {
        // Moves to level 1 before storing the count and building the score tabs for the leaderboard.
        activity.setLevel(1);
        activity.leaderboardCount = i;
        activity.setupState(null, leaderboard, false);
    }
}
