/*
 * Turns game calls for achievements and leaderboards into REST paths under /social/rest/, keyed by
 * an app id from native code and an id group derived from the signed-in user. Each request is then
 * started on a new thread, passed with a listener to LeaderboardManager or
 * AchievementRequestManager, or turned into a GameUIActivity launch. The constructor reads the
 * AYPLUS, social and person objects once. appId is set there too, and any method that finds it
 * null fetches it again. The native methods need the ayplusjni library, which the static
 * initializer loads.
 */
package com.valvalio.ayplus.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.game.achievement.AchievementJSONHandler;
import com.valvalio.ayplus.game.achievement.OnAchievementLoadedListener;
import com.valvalio.ayplus.game.achievement.OnAchievementUpdatedListener;
import com.valvalio.ayplus.game.achievement.OnNotifyAchievementUpdateListener;
import com.valvalio.ayplus.game.leaderboard.Leaderboard;
import com.valvalio.ayplus.game.leaderboard.LeaderboardJSONHandler;
import com.valvalio.ayplus.game.leaderboard.OnLeaderboardLoadedListener;
import com.valvalio.ayplus.game.leaderboard.OnNotifyLeaderboardUpdateListener;
import com.valvalio.ayplus.game.leaderboard.OnScoreSubmittedListener;
import com.valvalio.ayplus.game.leaderboard.OnScoresLoadedListener;
import com.valvalio.ayplus.game.leaderboard.Score;
import com.valvalio.ayplus.game.ui.GameUIActivity;
import com.valvalio.ayplus.social.AYPLUSPerson;
import com.valvalio.ayplus.social.AYPLUSSocial;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Public calls are instance methods. The only code in this class that creates an instance is the
 * private getInstance, which keeps one shared object.
 */
public final class AYPLUSGame {
    private static final String LOG_TAG;
    /**
     * Response status codes for callers: 0 means success and each positive value names one kind of
     * failure.
     */
    public static final int RSP_STATUS_INTERNAL_ERROR = 2;
    public static final int RSP_STATUS_NETWORK_ERROR = 1;
    public static final int RSP_STATUS_NOT_ACCEPTABLE_ERROR = 4;
    public static final int RSP_STATUS_NO_FOUND_ERROR = 3;
    public static final int RSP_STATUS_OK = 0;
    /**
     * volatile is what makes the double-checked locking in getInstance work: another thread can't
     * see the reference before the constructor has finished writing the fields.
     */
    private static volatile AYPLUSGame instance;
    private AYPLUS ayplus;
    private AYPLUSSocial social;
    private AYPLUSPerson person;
    /**
     * Package-visible and filled lazily. If AYPLUS.getInstance() returned null at construction,
     * this stays null and each request method calls getAppIdNative again before building its path.
     */
    String appId;
    /**
     * Created once in the constructor and shared by every listener-based leaderboard request,
     * including the score, leaderboard-property and update-notification loads.
     */
    private LeaderboardManager leaderboardRequest;
    /**
     * Created once in the constructor and shared by every listener-based achievement request:
     * update, load and modified-time notification.
     */
    private AchievementRequestManager achievementRequest;
    /**
     * Used only as the origin of startActivity for GameUIActivity. The launch intents add
     * FLAG_ACTIVITY_NEW_TASK, so this may be a non-Activity context.
     */
    private Context context;

    /**
     * Produces the Bundle that getAccessToken encodes into the query string appended to
     * friends-scope score requests.
     */
    private native Bundle AccessDataNative(AYPLUSSocial social);

    static native String getServerAddress0();

    static {
        LOG_TAG = AYPLUSGame.class.getName();
        AYPLUSGame.instance = null;
        System.loadLibrary("ayplusjni");
    }

    /**
     * Rejects a null context. If the AYPLUS singleton is unavailable, social, person and appId
     * stay null. Later requests then depend on getIdGroup(null) and on a retried
     * getAppIdNative(null).
     */
    private AYPLUSGame(final Context context) {
        this.ayplus = null;
        this.social = null;
        this.person = null;
        this.leaderboardRequest = null;
        this.achievementRequest = null;
        this.context = null;
        if (context == null) {
            throw new IllegalArgumentException("no context.");
        }
        this.context = context;
        // person is read only here and is never refreshed, so every later request uses the user
        // that was current when this object was built.
        this.ayplus = AYPLUS.getInstance();
        if (this.ayplus != null) {
            this.social = this.ayplus.getSocialInstance();
            if (this.social != null) {
                this.person = this.social.getCurrentUser();
            }
            this.appId = this.getAppIdNative(this.ayplus);
        }
        // Both managers are created even when ayplus is null. The launch methods and
        // loadLeaderboard(s) still run in that state, because they don't check the id group.
        this.leaderboardRequest = new LeaderboardManager();
        this.achievementRequest = new AchievementRequestManager();
    }

    private native String getAppIdNative(final AYPLUS ayplus);

    private native String getIdGroupNative(final AYPLUSPerson person);

    /**
     * Returns null when the native lookup returns null or throws NullPointerException. Every
     * request method treats null as fatal and throws Exception("idgroup is null."). Other runtime
     * exceptions from the native call reach the caller unchanged.
     */
    private String getIdGroup(final AYPLUSPerson person) {
        String idgroup = null;
        try {
            idgroup = this.getIdGroupNative(person);
        } catch (NullPointerException e) {
            AYPLUSLog.logError(AYPLUSGame.LOG_TAG, "NullPointerException");
        }
        if (idgroup != null) {
            // semicolons are escaped so the id group can be used as a URL path segment
            idgroup = idgroup.replace(";", "%3B");
        }
        // Logged at info level on every request, because each public request method calls this
        // again rather than caching the result.
        AYPLUSLog.logInfo(AYPLUSGame.LOG_TAG, "idgroup = " + idgroup);
        return idgroup;
    }

    /**
     * Returns "" when encoding fails for any reason, and also when the native call throws. Callers
     * compare against "" to decide whether to fall back from FRIENDS to SELF scope.
     */
    private String getAccessToken(final AYPLUSSocial social) {
        String accessTokenData = "";
        try {
            // The encoded bundle is appended after "?" in the URL, so encodeBundle must yield
            // query-string text.
            accessTokenData = LeaderboardManager.encodeBundle(this.AccessDataNative(social));
        } catch (Exception e) {
            e.getStackTrace();
            AYPLUSLog.logError(AYPLUSGame.LOG_TAG, e.getMessage());
        }
        return accessTokenData;
    }

    /**
     * Double-checked locking: the unsynchronized null test avoids taking the lock once the object
     * exists, and the second test inside the lock stops two racing threads from both constructing
     * it. Only the first caller's context is kept; later contexts are ignored.
     */
    private static AYPLUSGame getInstance(final Context context) {
        AYPLUSLog.logDebug(AYPLUSGame.LOG_TAG, "game module get instance " + AYPLUSGame.instance);
        if (AYPLUSGame.instance == null) {
            synchronized (AYPLUSGame.class) {
                if (AYPLUSGame.instance == null) {
                    AYPLUSGame.instance = new AYPLUSGame(context);
                }
            }
        }
        return AYPLUSGame.instance;
    }

    /**
     * Fire-and-forget: starts a new thread per call and reports no result. For appId "A",
     * achievement "x" and id group "g", the path is /social/rest/achievement/data/A/x/g, and the
     * body is writeCount(numSteps).
     */
    public final void accumulateAchievement(final String achievementId, final int numSteps) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        // Checked after the id group, so a null achievementId with no user throws Exception, not
        // IllegalArgumentException.
        if (achievementId == null) {
            throw new IllegalArgumentException("achievementId is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/achievement/data/" + this.appId + "/" + achievementId + "/" + idgroup;
        final JSONObject data = AchievementJSONHandler.writeCount(numSteps);
        new Thread(new AchievementUpdateTask(this, URL, data)).start();
    }

    /**
     * Same path and writeCount body as accumulateAchievement, but sent as a POST through
     * achievementRequest, so the listener learns the outcome.
     */
    public final void accumulateAchievementAsync(final OnAchievementUpdatedListener onAchievementUpdateListener, final String achievementId, final int numSteps) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (achievementId == null) {
            throw new IllegalArgumentException("achievementId is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/achievement/data/" + this.appId + "/" + achievementId + "/" + idgroup;
        final JSONObject data = AchievementJSONHandler.writeCount(numSteps);
        this.achievementRequest.sendUpdateAchievement(onAchievementUpdateListener, URL, "POST", data, this.appId);
    }

    /**
     * Uses the same data path as the other achievement updates. The thread task gets a null body
     * here, whereas displayAchievementAsync posts writeStatus(1).
     */
    public final void displayAchievement(final String achievementId) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (achievementId == null) {
            throw new IllegalArgumentException("achievementId is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/achievement/data/" + this.appId + "/" + achievementId + "/" + idgroup;
        new Thread(new AchievementUpdateTask(this, URL, null)).start();
    }

    public final void displayAchievementAsync(final OnAchievementUpdatedListener onAchievementUpdateListener, final String achievementId) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (achievementId == null) {
            throw new IllegalArgumentException("achievementId is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/achievement/data/" + this.appId + "/" + achievementId + "/" + idgroup;
        // Status value 1, where both unlock methods write 2. The other achievement updates on this
        // path differ only in the body.
        final JSONObject data = AchievementJSONHandler.writeStatus(1);
        this.achievementRequest.sendUpdateAchievement(onAchievementUpdateListener, URL, "POST", data, this.appId);
    }

    /**
     * Opens GameUIActivity with action extra 1, where every leaderboard launcher passes 0. No id
     * group or appId is needed.
     */
    public final void launchAchievements() {
        final Intent intent = new Intent();
        intent.setClass(this.context, GameUIActivity.class);
        intent.putExtra("action", 1);
        // Intent.FLAG_ACTIVITY_NEW_TASK is required when the stored context is not an Activity,
        // such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * Accepts only LIFE and WEEK for timeScope, although the score loaders also accept TODAY. A
     * null timeScope or socialScope fails the equals tests and throws IllegalArgumentException.
     */
    public final void launchLeaderboard(final String leaderboardId, final boolean isAroundMe, final Score.TIME_SCOPE timeScope, final Score.SOCIAL_SCOPE socialScope) {
        if (leaderboardId == null) {
            throw new IllegalArgumentException("leaderboardId is null.");
        }
        if (!Score.TIME_SCOPE.LIFE.equals(timeScope) && !Score.TIME_SCOPE.WEEK.equals(timeScope)) {
            throw new IllegalArgumentException("timeScope error." + timeScope);
        }
        if (!Score.SOCIAL_SCOPE.SELF.equals(socialScope) && !Score.SOCIAL_SCOPE.FRIENDS.equals(socialScope) && !Score.SOCIAL_SCOPE.WHOLE.equals(socialScope)) {
            throw new IllegalArgumentException("socialScope error." + socialScope);
        }
        // Maps the scope to the integer the activity reads: SELF gives 0, FRIENDS 1 and WHOLE 2.
        // For example, FRIENDS puts socialscope=1. The validation above guarantees one branch
        // matches, so the initial 0 only applies to SELF.
        int intSocialScope = 0;
        if (socialScope.equals(Score.SOCIAL_SCOPE.SELF)) {
            intSocialScope = 0;
        } else if (socialScope.equals(Score.SOCIAL_SCOPE.FRIENDS)) {
            intSocialScope = 1;
        } else if (socialScope.equals(Score.SOCIAL_SCOPE.WHOLE)) {
            intSocialScope = 2;
        }
        final Intent intent = new Intent();
        final Bundle args = new Bundle();
        intent.setClass(this.context, GameUIActivity.class);
        intent.putExtra("action", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isAroundMe", isAroundMe);
        // The enum is stored as a Serializable extra; java.lang.Enum implements Serializable.
        intent.putExtra("timescope", timeScope);
        intent.putExtra("socialscope", intSocialScope);
        // leaderboardId travels in a separate Bundle, which putExtras merges into the intent's
        // extras next to the other keys.
        args.putString("leaderboardId", leaderboardId);
        intent.putExtras(args);
        this.context.startActivity(intent);
    }

    /**
     * Opens the leaderboard list (action 0) with isAroundMe false and social scope 0. Only LIFE
     * and WEEK pass validation, the same rule as launchLeaderboard.
     */
    public final void launchLeaderboards(final Score.TIME_SCOPE timeScope) {
        if (!Score.TIME_SCOPE.LIFE.equals(timeScope) && !Score.TIME_SCOPE.WEEK.equals(timeScope)) {
            throw new IllegalArgumentException("timeScope error." + timeScope);
        }
        final Intent intent = new Intent();
        intent.setClass(this.context, GameUIActivity.class);
        intent.putExtra("action", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isAroundMe", false);
        intent.putExtra("timescope", timeScope);
        intent.putExtra("socialscop", 0);
        this.context.startActivity(intent);
    }

    /**
     * Performs no validation and always uses LIFE as the time scope.
     */
    public final void launchLeaderboards(final boolean isAroundMe) {
        final Intent intent = new Intent();
        intent.setClass(this.context, GameUIActivity.class);
        intent.putExtra("action", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isAroundMe", isAroundMe);
        intent.putExtra("timescope", Score.TIME_SCOPE.LIFE);
        intent.putExtra("socialscop", 0);
        this.context.startActivity(intent);
    }

    /**
     * The requested ids in the raw list go into a JSON body via writeAchievements. The body is
     * POSTed to the data/some path for this app and id group. A null list is rejected only after
     * the id-group check.
     */
    public final void loadAchievement(final OnAchievementLoadedListener onAchievementLoadedListener, final ArrayList list) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (list == null) {
            throw new IllegalArgumentException("achievementId is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        AYPLUSLog.logDebug(AYPLUSGame.LOG_TAG, "[loadAchievement]idgroup =" + idgroup);
        final String URL = "/social/rest/achievement/data/some/" + this.appId + "/" + idgroup;
        final JSONObject data = AchievementJSONHandler.writeAchievements(list);
        this.achievementRequest.sendLoadAchievement(onAchievementLoadedListener, URL, "POST", data, this.appId);
    }

    /**
     * Plain GET with no body on the data/all path, returning every achievement for this app and id
     * group.
     */
    public final void loadAchievements(final OnAchievementLoadedListener onAchievementLoadedListener) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/achievement/data/all/" + this.appId + "/" + idgroup;
        this.achievementRequest.sendLoadAchievement(onAchievementLoadedListener, URL, "GET", null, this.appId);
    }

    /**
     * Validation runs in order: id group, social scope, leaderboard, time scope. TODAY is accepted
     * here, unlike in the launch methods.
     */
    public final void loadAroundMeScores(final OnScoresLoadedListener onScoresLoadedListener, final Leaderboard leaderboard, final Score.TIME_SCOPE timeScope, final Score.SOCIAL_SCOPE socialScope, final int maxResults) throws Exception {
        final String idGroup = this.getIdGroup(this.person);
        if (idGroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (!Score.SOCIAL_SCOPE.SELF.equals(socialScope) && !Score.SOCIAL_SCOPE.WHOLE.equals(socialScope) && !Score.SOCIAL_SCOPE.FRIENDS.equals(socialScope)) {
            throw new IllegalArgumentException("socialScope error." + socialScope);
        }
        if (leaderboard == null) {
            throw new IllegalArgumentException("leaderboard is null.");
        }
        if (!Score.TIME_SCOPE.LIFE.equals(timeScope) && !Score.TIME_SCOPE.TODAY.equals(timeScope) && !Score.TIME_SCOPE.WEEK.equals(timeScope)) {
            throw new IllegalArgumentException("timeScope error." + timeScope);
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String id = leaderboard.getId();
        String URL;
        // FRIENDS with a token adds maxResults and the token query. FRIENDS without a token
        // downgrades to SELF and drops maxResults. SELF omits maxResults. WHOLE includes it. For
        // appId "A", id "L", group "g" and WHOLE with 10, the path is scoresAroundMe/A/L/g/, then
        // the two scopes' string forms, then /10.
        if (Score.SOCIAL_SCOPE.FRIENDS.equals(socialScope)) {
            final String secretToken = this.getAccessToken(this.social);
            AYPLUSLog.logInfo(AYPLUSGame.LOG_TAG, "accessToken loaded =" + !secretToken.equals(""));
            if (!secretToken.equals("")) {
                URL = "/social/rest/leaderboard/scoresAroundMe/" + this.appId + "/" + id + "/" + idGroup + "/" + timeScope + "/" + socialScope + "/" + maxResults + "?" + secretToken;
            } else {
                URL = "/social/rest/leaderboard/scoresAroundMe/" + this.appId + "/" + id + "/" + idGroup + "/" + timeScope + "/" + Score.SOCIAL_SCOPE.SELF;
            }
        } else if (Score.SOCIAL_SCOPE.SELF.equals(socialScope)) {
            URL = "/social/rest/leaderboard/scoresAroundMe/" + this.appId + "/" + id + "/" + idGroup + "/" + timeScope + "/" + socialScope;
        } else {
            URL = "/social/rest/leaderboard/scoresAroundMe/" + this.appId + "/" + id + "/" + idGroup + "/" + timeScope + "/" + socialScope + "/" + maxResults;
        }
        // -1 takes the place of the start index that loadScores forwards; maxResults is still
        // passed even when the path omits it.
        this.leaderboardRequest.sendLoadScores(onScoresLoadedListener, URL, "GET", -1, maxResults, this.appId, leaderboard);
    }

    /**
     * Same path rules as the Leaderboard overload, keyed by a raw id. It passes null as the
     * Leaderboard to sendLoadScores.
     */
    public final void loadAroundMeScores(final OnScoresLoadedListener onScoresLoadedListener, final String leaderboardId, final Score.TIME_SCOPE timeScope, final Score.SOCIAL_SCOPE socialScope, final int maxResults) throws Exception {
        final String idGroup = this.getIdGroup(this.person);
        if (idGroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (!Score.SOCIAL_SCOPE.SELF.equals(socialScope) && !Score.SOCIAL_SCOPE.WHOLE.equals(socialScope) && !Score.SOCIAL_SCOPE.FRIENDS.equals(socialScope)) {
            throw new IllegalArgumentException("socialScope error." + socialScope);
        }
        if (leaderboardId == null) {
            throw new IllegalArgumentException("leaderboardId is null.");
        }
        if (!Score.TIME_SCOPE.LIFE.equals(timeScope) && !Score.TIME_SCOPE.TODAY.equals(timeScope) && !Score.TIME_SCOPE.WEEK.equals(timeScope)) {
            throw new IllegalArgumentException("timeScope error." + timeScope);
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        String URL;
        if (Score.SOCIAL_SCOPE.FRIENDS.equals(socialScope)) {
            final String secretToken = this.getAccessToken(this.social);
            AYPLUSLog.logInfo(AYPLUSGame.LOG_TAG, "accessToken loaded =" + !secretToken.equals(""));
            if (!secretToken.equals("")) {
                URL = "/social/rest/leaderboard/scoresAroundMe/" + this.appId + "/" + leaderboardId + "/" + idGroup + "/" + timeScope + "/" + socialScope + "/" + maxResults + "?" + secretToken;
            } else {
                URL = "/social/rest/leaderboard/scoresAroundMe/" + this.appId + "/" + leaderboardId + "/" + idGroup + "/" + timeScope + "/" + Score.SOCIAL_SCOPE.SELF;
            }
        } else if (Score.SOCIAL_SCOPE.SELF.equals(socialScope)) {
            URL = "/social/rest/leaderboard/scoresAroundMe/" + this.appId + "/" + leaderboardId + "/" + idGroup + "/" + timeScope + "/" + socialScope;
        } else {
            URL = "/social/rest/leaderboard/scoresAroundMe/" + this.appId + "/" + leaderboardId + "/" + idGroup + "/" + timeScope + "/" + socialScope + "/" + maxResults;
        }
        this.leaderboardRequest.sendLoadScores(onScoresLoadedListener, URL, "GET", -1, maxResults, this.appId, null);
    }

    /**
     * Fixed to SELF scope and 20 results. The 20 appears both in the path and as the maxResults
     * passed to the manager, so the two must change together.
     */
    public final void loadLastWeekMyScore(final OnScoresLoadedListener onScoresLoadedListener, final Leaderboard leaderboard) throws Exception {
        final String idGroup = this.getIdGroup(this.person);
        if (idGroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (leaderboard == null) {
            throw new IllegalArgumentException("leaderboard is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final Score.SOCIAL_SCOPE socialScope = Score.SOCIAL_SCOPE.SELF;
        final String id = leaderboard.getId();
        final String URL = "/social/rest/leaderboard/lastWeekScores/" + this.appId + "/" + id + "/" + idGroup + "/" + socialScope + "/" + 20;
        this.leaderboardRequest.sendLoadScores(onScoresLoadedListener, URL, "GET", -1, 20, this.appId, leaderboard);
    }

    /**
     * String-id twin of the previous method. It passes null instead of a Leaderboard object to
     * sendLoadScores.
     */
    public final void loadLastWeekMyScore(final OnScoresLoadedListener onScoresLoadedListener, final String leaderboardId) throws Exception {
        final String idGroup = this.getIdGroup(this.person);
        if (idGroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (leaderboardId == null) {
            throw new IllegalArgumentException("leaderboardId is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final Score.SOCIAL_SCOPE socialScope = Score.SOCIAL_SCOPE.SELF;
        final String URL = "/social/rest/leaderboard/lastWeekScores/" + this.appId + "/" + leaderboardId + "/" + idGroup + "/" + socialScope + "/" + 20;
        this.leaderboardRequest.sendLoadScores(onScoresLoadedListener, URL, "GET", -1, 20, this.appId, null);
    }

    /**
     * Fixed to WHOLE scope. maxResults is taken as given, with no range check, and used both in
     * the lastWeekScores path and in the manager call.
     */
    public final void loadLastWeekScores(final OnScoresLoadedListener onScoresLoadedListener, final Leaderboard leaderboard, final int maxResults) throws Exception {
        final String idGroup = this.getIdGroup(this.person);
        if (idGroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (leaderboard == null) {
            throw new IllegalArgumentException("leaderboard is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final Score.SOCIAL_SCOPE socialScope = Score.SOCIAL_SCOPE.WHOLE;
        final String id = leaderboard.getId();
        final String URL = "/social/rest/leaderboard/lastWeekScores/" + this.appId + "/" + id + "/" + idGroup + "/" + socialScope + "/" + maxResults;
        this.leaderboardRequest.sendLoadScores(onScoresLoadedListener, URL, "GET", -1, maxResults, this.appId, leaderboard);
    }

    /**
     * String-id twin of the previous method, forwarding null as the Leaderboard.
     */
    public final void loadLastWeekScores(final OnScoresLoadedListener onScoresLoadedListener, final String leaderboardId, final int maxResults) throws Exception {
        final String idGroup = this.getIdGroup(this.person);
        if (idGroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (leaderboardId == null) {
            throw new IllegalArgumentException("leaderboardId is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final Score.SOCIAL_SCOPE socialScope = Score.SOCIAL_SCOPE.WHOLE;
        final String URL = "/social/rest/leaderboard/lastWeekScores/" + this.appId + "/" + leaderboardId + "/" + idGroup + "/" + socialScope + "/" + maxResults;
        this.leaderboardRequest.sendLoadScores(onScoresLoadedListener, URL, "GET", -1, maxResults, this.appId, null);
    }

    public final void loadLeaderboard(final OnLeaderboardLoadedListener onLeaderboardLoadedListener, final String leaderboardId) {
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/leaderboard/properties/" + this.appId + "/" + leaderboardId + "/@me";
        this.leaderboardRequest.sendLoadLeaderboard(onLeaderboardLoadedListener, URL, "GET", this.appId);
    }

    public final void loadLeaderboards(final OnLeaderboardLoadedListener onLeaderboardLoadedListener) {
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/leaderboard/properties/all/" + this.appId + "/@me";
        this.leaderboardRequest.sendLoadLeaderboard(onLeaderboardLoadedListener, URL, "GET", this.appId);
    }

    /**
     * Paged score query: start and maxResults appear in the path and are also forwarded. For start
     * 0 and maxResults 25, the path ends /0/25, followed by the token query when FRIENDS has one.
     */
    public final void loadScores(final OnScoresLoadedListener onScoresLoadedListener, final Leaderboard leaderboard, final Score.TIME_SCOPE timeScope, final Score.SOCIAL_SCOPE socialScope, final int start, final int maxResults) throws Exception {
        final String idGroup = this.getIdGroup(this.person);
        if (idGroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (leaderboard == null) {
            throw new IllegalArgumentException("leaderboard is null.");
        }
        if (!Score.TIME_SCOPE.LIFE.equals(timeScope) && !Score.TIME_SCOPE.TODAY.equals(timeScope) && !Score.TIME_SCOPE.WEEK.equals(timeScope)) {
            throw new IllegalArgumentException("timeScope error." + timeScope);
        }
        if (!Score.SOCIAL_SCOPE.SELF.equals(socialScope) && !Score.SOCIAL_SCOPE.WHOLE.equals(socialScope) && !Score.SOCIAL_SCOPE.FRIENDS.equals(socialScope)) {
            throw new IllegalArgumentException("socialScope error." + socialScope);
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String id = leaderboard.getId();
        String URL;
        // Unlike the around-me queries, the FRIENDS fallback here keeps start and maxResults and
        // only swaps the scope segment for SELF.
        if (Score.SOCIAL_SCOPE.FRIENDS.equals(socialScope)) {
            final String secretToken = this.getAccessToken(this.social);
            AYPLUSLog.logInfo(AYPLUSGame.LOG_TAG, "accessToken loaded =" + !secretToken.equals(""));
            if (!secretToken.equals("")) {
                URL = "/social/rest/leaderboard/scores/" + this.appId + "/" + id + "/" + idGroup + "/" + timeScope + "/" + socialScope + "/" + start + "/" + maxResults + "?" + secretToken;
            } else {
                URL = "/social/rest/leaderboard/scores/" + this.appId + "/" + id + "/" + idGroup + "/" + timeScope + "/" + Score.SOCIAL_SCOPE.SELF + "/" + start + "/" + maxResults;
            }
        } else {
            URL = "/social/rest/leaderboard/scores/" + this.appId + "/" + id + "/" + idGroup + "/" + timeScope + "/" + socialScope + "/" + start + "/" + maxResults;
        }
        this.leaderboardRequest.sendLoadScores(onScoresLoadedListener, URL, "GET", start, maxResults, this.appId, leaderboard);
    }

    /**
     * String-id twin of the Leaderboard overload, with the same validation and path rules. It
     * forwards null as the Leaderboard.
     */
    public final void loadScores(final OnScoresLoadedListener onScoresLoadedListener, final String leaderboardId, final Score.TIME_SCOPE timeScope, final Score.SOCIAL_SCOPE socialScope, final int start, final int maxResults) throws Exception {
        final String idGroup = this.getIdGroup(this.person);
        if (idGroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (leaderboardId == null) {
            throw new IllegalArgumentException("leaderboardId is null.");
        }
        if (!Score.TIME_SCOPE.LIFE.equals(timeScope) && !Score.TIME_SCOPE.TODAY.equals(timeScope) && !Score.TIME_SCOPE.WEEK.equals(timeScope)) {
            throw new IllegalArgumentException("timeScope error." + timeScope);
        }
        if (!Score.SOCIAL_SCOPE.SELF.equals(socialScope) && !Score.SOCIAL_SCOPE.WHOLE.equals(socialScope) && !Score.SOCIAL_SCOPE.FRIENDS.equals(socialScope)) {
            throw new IllegalArgumentException("socialScope error." + socialScope);
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        String URL;
        if (Score.SOCIAL_SCOPE.FRIENDS.equals(socialScope)) {
            final String secretToken = this.getAccessToken(this.social);
            AYPLUSLog.logInfo(AYPLUSGame.LOG_TAG, "accessToken loaded =" + !secretToken.equals(""));
            if (!secretToken.equals("")) {
                URL = "/social/rest/leaderboard/scores/" + this.appId + "/" + leaderboardId + "/" + idGroup + "/" + timeScope + "/" + socialScope + "/" + start + "/" + maxResults + "?" + secretToken;
            } else {
                URL = "/social/rest/leaderboard/scores/" + this.appId + "/" + leaderboardId + "/" + idGroup + "/" + timeScope + "/" + Score.SOCIAL_SCOPE.SELF + "/" + start + "/" + maxResults;
            }
        } else {
            URL = "/social/rest/leaderboard/scores/" + this.appId + "/" + leaderboardId + "/" + idGroup + "/" + timeScope + "/" + socialScope + "/" + start + "/" + maxResults;
        }
        this.leaderboardRequest.sendLoadScores(onScoresLoadedListener, URL, "GET", start, maxResults, this.appId, null);
    }

    /**
     * GETs the modified times of all achievements for this app and id group. The listener receives
     * them through achievementRequest.
     */
    public final void notifyAchievementUpdate(final OnNotifyAchievementUpdateListener onNotifyAchievementUpdateListener) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/achievement/allModifiedTime/" + this.appId + "/" + idgroup;
        this.achievementRequest.sendNotifyAchievementUpdate(onNotifyAchievementUpdateListener, URL, "GET", this.appId);
    }

    public final void notifyLeaderboardUpdate(final OnNotifyLeaderboardUpdateListener onNotifyLeaderboardUpdateListener) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/leaderboard/properties/allModifiedTime/" + this.appId + "/@me";
        this.leaderboardRequest.sendNotifyLeaderboardUpdate(onNotifyLeaderboardUpdateListener, URL, "GET", this.appId);
    }

    /**
     * Accepts zero and rejects only negative scores. The POST target has no scope segments, for
     * example /social/rest/leaderboard/scores/A/L/g. The work runs on a fresh thread, and no
     * result is reported.
     */
    public final void submitScore(final String leaderboardId, final long score) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (leaderboardId == null) {
            throw new IllegalArgumentException("leaderboardId is null.");
        }
        if (score < 0L) {
            throw new IllegalArgumentException("score < 0.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/leaderboard/scores/" + this.appId + "/" + leaderboardId + "/" + idgroup;
        new Thread(new SubmitScoreTask(this, score, URL)).start();
    }

    /**
     * Same checks and path as submitScore, but the body is built here with writeScore and sent as
     * a POST through leaderboardRequest with a listener.
     */
    public final void submitScoreAsync(final OnScoreSubmittedListener onScoreSubmittedListener, final String leaderboardId, final long score) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (leaderboardId == null) {
            throw new IllegalArgumentException("leaderboardId is null.");
        }
        if (score < 0L) {
            throw new IllegalArgumentException("score < 0.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/leaderboard/scores/" + this.appId + "/" + leaderboardId + "/" + idgroup;
        final JSONObject data = LeaderboardJSONHandler.writeScore(score);
        this.leaderboardRequest.sendSubmitScore(onScoreSubmittedListener, URL, "POST", data, this.appId);
    }

    /**
     * Posts writeStatus(2) to the achievement data path on a new thread without reporting an
     * outcome. accumulateAchievement uses the same path with a count body.
     */
    public final void unlockAchievement(final String achievementId) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (achievementId == null) {
            throw new IllegalArgumentException("achievementId is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/achievement/data/" + this.appId + "/" + achievementId + "/" + idgroup;
        final JSONObject data = AchievementJSONHandler.writeStatus(2);
        new Thread(new AchievementUpdateTask(this, URL, data)).start();
    }

    /**
     * Listener-based twin of unlockAchievement: same path and writeStatus(2) body, sent as a POST
     * through achievementRequest with appId.
     */
    public final void unlockAchievementAsync(final OnAchievementUpdatedListener onAchievementUpdateListener, final String achievementId) throws Exception {
        final String idgroup = this.getIdGroup(this.person);
        if (idgroup == null) {
            throw new Exception("idgroup is null.");
        }
        if (achievementId == null) {
            throw new IllegalArgumentException("achievementId is null.");
        }
        if (this.appId == null) {
            this.appId = this.getAppIdNative(this.ayplus);
        }
        final String URL = "/social/rest/achievement/data/" + this.appId + "/" + achievementId + "/" + idgroup;
        final JSONObject data = AchievementJSONHandler.writeStatus(2);
        this.achievementRequest.sendUpdateAchievement(onAchievementUpdateListener, URL, "POST", data, this.appId);
    }

}
