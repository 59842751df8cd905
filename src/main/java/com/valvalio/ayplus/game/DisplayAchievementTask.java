package com.valvalio.ayplus.game;

import com.valvalio.ayplus.Logger2;

/**
 * Runs on the thread displayAchievement starts: posts to path with no body, which the server takes
 * as a reveal, and waits for the reply. No listener waits for it, so the result is only logged.
 */
final class DisplayAchievementTask implements Runnable {
    private static final String TAG = DisplayAchievementTask.class.getName();
    private final AYPLUSGame game;
    private final String path;

    DisplayAchievementTask(final AYPLUSGame game, final String path) {
        this.game = game;
        this.path = path;
    }

    @Override
    public final void run() {
        final HttpClientHandler handler = new HttpClientHandler(AYPLUSGame.getServerAddress0(), HttpClientHandler.GAME_TYPE_ACHIEVEMENT, game.appId);
        final int resultCode = handler.req(path, "POST", null, HttpClientHandler.API_UPDATE_ACHIEVEMENT, null);
        Logger2.logDebug(TAG, "display achievement result =" + resultCode);
    }
}
