/*
 * Sends one achievement update to the game server. Each run builds its own HttpClientHandler for
 * the first server address, the achievement game type and the game's appId. It then issues a POST
 * of data to path under the update-achievement API id and logs the returned code.
 */
package com.valvalio.ayplus.game;

import com.valvalio.ayplus.AYPLUSLog;

import org.json.JSONObject;

/**
 * Runs on the thread accumulateAchievement, displayAchievement or unlockAchievement starts: posts
 * the body (a count, a status, or none for a reveal) to path and waits for the reply. No listener
 * waits for it, so the result is only logged.
 */
final class AchievementUpdateTask implements Runnable {
    private static final String TAG = AchievementUpdateTask.class.getName();
    private final AYPLUSGame game;
    private final String path;
    private final JSONObject data;

    AchievementUpdateTask(final AYPLUSGame game, final String path, final JSONObject data) {
        this.game = game;
        this.path = path;
        this.data = data;
    }

    @Override
    public final void run() {
        final HttpClientHandler handler = new HttpClientHandler(AYPLUSGame.getServerAddress0(), HttpClientHandler.GAME_TYPE_ACHIEVEMENT, game.appId);
        // The call waits for the server's reply, so run must stay off the UI thread. The last
        // argument is null.
        final int resultCode = handler.req(path, "POST", data, HttpClientHandler.API_UPDATE_ACHIEVEMENT, null);
        AYPLUSLog.logDebug(TAG, "update achievement result =" + resultCode);
    }
}
