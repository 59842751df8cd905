/*
 * Fire-and-forget score submission: run builds an HTTP client for the leaderboard game type with
 * the game's app id. It posts the body from writeScore to path with POST and logs the code that
 * req returns. A JSONException, which writeScore declares, is only logged, and nothing goes back
 * to the game.
 */
package com.valvalio.ayplus.game;

import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.game.leaderboard.LeaderboardJSONHandler;

import org.json.JSONException;

/**
 * Runs on the thread submitScore starts: posts the score to path and waits for the reply. No
 * listener waits for it, so the result is only logged.
 */
final class SubmitScoreTask implements Runnable {
    private static final String TAG = SubmitScoreTask.class.getName();
    private final AYPLUSGame game;
    private final long score;
    private final String path;

    SubmitScoreTask(final AYPLUSGame game, final long score, final String path) {
        this.game = game;
        this.score = score;
        this.path = path;
    }

    @Override
    public final void run() {
        try {
            // A new handler is built on every run, so concurrent submissions share no client
            // state.
            final HttpClientHandler handler = new HttpClientHandler(AYPLUSGame.getServerAddress0(), HttpClientHandler.GAME_TYPE_LEADERBOARD, game.appId);
            final int resultCode = handler.req(path, "POST", LeaderboardJSONHandler.writeScore(score), HttpClientHandler.API_SCORE_SUBMIT, null);
            AYPLUSLog.logDebug(TAG, "submit score result =" + resultCode);
        } catch (JSONException e) {
            AYPLUSLog.logError(TAG, "JSON error: " + e.getMessage());
        }
    }
}
