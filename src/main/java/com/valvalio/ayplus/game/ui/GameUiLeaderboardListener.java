package com.valvalio.ayplus.game.ui;

import com.valvalio.ayplus.game.leaderboard.Leaderboard;

final class GameUiLeaderboardListener implements LeaderboradFragment.OnLeaderBoardObjLinstener {

    final GameUIActivity activity;

    GameUiLeaderboardListener(GameUIActivity gameuiactivity) {
        activity = gameuiactivity;
    }

    @Override
    public final void toLeaderBoardObj(Leaderboard leaderboard, int i) {
        // Calls access$1400 before storing the count and passing the leaderboard to access$1300.
        GameUIActivity.access$1400(activity);
        activity.leaderboardCount = i;
        GameUIActivity.access$1300(activity, leaderboard);
    }
}
