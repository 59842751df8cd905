/*
 * Exercises the game module (AYPLUSGame) against the games part of the local server: score
 * submission and ranked loading by time and social scope, leaderboard and achievement loads with
 * their modified times, error codes and the request managers' queues. The calls are asynchronous.
 * call() clears done, runs the job and waits until got(), passed in as the listener, records the
 * code and value. A job must therefore report through got, or the wait never ends. code and value
 * hold only the latest listener result. Setup resets the server, creates lb1 and waits for the
 * guest's oid, by which the server keys users.
 */
package com.valvalio.ayplus.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Message;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.Sdk;
import com.valvalio.ayplus.game.achievement.AchievementCollection;
import com.valvalio.ayplus.game.achievement.OnAchievementLoadedListener;
import com.valvalio.ayplus.game.achievement.OnNotifyAchievementUpdateListener;
import com.valvalio.ayplus.game.leaderboard.LeaderboardCollection;
import com.valvalio.ayplus.game.leaderboard.OnLeaderboardLoadedListener;
import com.valvalio.ayplus.game.leaderboard.Score;
import com.valvalio.ayplus.game.leaderboard.Score.SOCIAL_SCOPE;
import com.valvalio.ayplus.game.leaderboard.Score.TIME_SCOPE;
import com.valvalio.ayplus.game.leaderboard.ScoreCollection;
import com.valvalio.ayplus.hook.AYHookTest;
import com.valvalio.ayplus.social.AYPLUSSocialType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Games;
import server.People;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private static final String APP = Sdk.APP_ID;
    /**
     * One day in milliseconds; eight of them put bob's score outside the current week.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Activity activity;
    private AYPLUS ayplus;
    private AYPLUSGame game;
    private Games server;
    private boolean done;
    private int code;
    private Object value;

    /**
     * Lets the lambdas of the tests throw checked exceptions, which Runnable would not allow.
     */
    interface Job {
        void run() throws Exception;
    }

    @Before
    public void start() throws Exception {
        activity = Sdk.activity();
        ayplus = Sdk.start(activity);
        game = ayplus.getGameInstance();
        server = Sdk.server().games;
        server.reset();
        server.board(APP, "lb1", "High score", 0);
        // Requests for a user need the oid, which the guest gets only after the start, so setup
        // waits for it.
        Sdk.await(() -> me() != null);
    }

    /** The user's oid, which the guest gets from the server after the start; the stand-in keys users by it. */
    private String me() {
        return Sdk.oid();
    }

    /**
     * Matches the (code, result) shape of the module's listeners, so this::got serves as any of
     * them.
     */
    private void got(int resultCode, Object result) {
        code = resultCode;
        value = result;
        done = true;
    }

    /** Runs a job of the game module and waits for its listener; returns what the listener got. */
    @SuppressWarnings("unchecked")
    private <T> T call(Job job) throws Exception {
        // done is cleared before the job runs: clearing it afterwards would erase a listener
        // result that had already come in and hang the await.
        done = false;
        job.run();
        Sdk.await(() -> done);
        // Unchecked cast to whatever type the caller assigns, so a wrong expected type fails at
        // the assignment with ClassCastException.
        return (T) value;
    }

    /** "rank name value" per score, the owner marked with a star. */
    private static String text(ScoreCollection scores) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < scores.getCount(); i++) {
            Score s = scores.get(i);
            // For example, the user's own best of 1200 at rank 2 reads "2 Me* 1200 points".
            b.append(i > 0 ? ", " : "").append(s.getRank()).append(' ').append(s.getUserName()).append(s.IsScoreOwner() ? "*" : "")
                    .append(' ').append(s.getFormattedValue());
        }
        return b.toString();
    }

    /** ann 1500 and cid 800 this week, bob 1000 eight days ago; the user submits 1200. */
    private void players() throws Exception {
        // Lifetime ranking: ann 1500, Me 1200, bob 1000, cid 800; the week ranking drops bob,
        // whose score is eight days old.
        long now = System.currentTimeMillis();
        server.score(APP, "lb1", "ann", 1500, now);
        server.score(APP, "lb1", "bob", 1000, now - 8 * DAY);
        server.score(APP, "lb1", "cid", 800, now);
        server.player(me(), "Me");
        // Submitted through call, so the user's score is stored before any test loads.
        call(() -> game.submitScoreAsync(this::got, "lb1", 1200));
    }

    @Test
    public void submittedScoresReachTheServer() throws Exception {
        // The async submit reports code 0 with a result; the plain submitScore reports nothing, so
        // the test waits for the server's submit count to reach 2.
        assertNotNull(call(() -> game.submitScoreAsync(this::got, "lb1", 1200)));
        assertEquals(0, code);
        game.submitScore("lb1", 1300);
        Sdk.await(() -> server.submits(APP, "lb1") == 2);
        server.player(me(), "Me");
        // SELF returns only the user's best, 1300, at rank 1 because no one else scored.
        assertEquals("1 Me* 1300 points", text(call(() -> game.loadScores(this::got, "lb1", TIME_SCOPE.LIFE, SOCIAL_SCOPE.SELF, 0, 5))));
        // Both submit forms refuse a negative score at once with IllegalArgumentException.
        for (Job negative : new Job[] {() -> game.submitScore("lb1", -1), () -> game.submitScoreAsync(this::got, "lb1", -1)}) {
            try {
                negative.run();
                fail("negative score accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void loadedScoresAreRankedByScope() throws Exception {
        players();
        // WHOLE with arguments 1 and 2 skips the first row and returns the two after it, so ranks
        // 2 and 3.
        assertEquals("2 Me* 1200 points, 3 bob 1000 points",
                text(call(() -> game.loadScores(this::got, "lb1", TIME_SCOPE.LIFE, SOCIAL_SCOPE.WHOLE, 1, 2))));
        // In the week bob is missing, so cid moves up to rank 3.
        assertEquals("1 ann 1500 points, 2 Me* 1200 points, 3 cid 800 points",
                text(call(() -> game.loadScores(this::got, "lb1", TIME_SCOPE.WEEK, SOCIAL_SCOPE.WHOLE, 0, 10))));
        // SELF keeps the world rank 2 instead of numbering the single row 1.
        assertEquals("2 Me* 1200 points", text(call(() -> game.loadScores(this::got, "lb1", TIME_SCOPE.LIFE, SOCIAL_SCOPE.SELF, 0, 10))));
        // The guest has no access token: FRIENDS falls back to the user's own entry.
        assertEquals("2 Me* 1200 points", text(call(() -> game.loadScores(this::got, "lb1", TIME_SCOPE.LIFE, SOCIAL_SCOPE.FRIENDS, 0, 10))));
    }

    @Test
    public void friendsScoresAfterALogin() throws Exception {
        People people = Sdk.server().people;
        // The people server logs in a Facebook user; following the "allow" link completes the
        // login, and result 0 means success.
        people.logsIn(people.person(People.FACEBOOK, "fb-game", "Ann"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        int[] login = {-1};
        ayplus.login(activity, AYPLUSSocialType.FACEBOOK, (op, result, data) -> login[0] = result);
        // the login page, as the browser would show it: follow its "allow" link
        AYHookTest.follow("allow");
        Sdk.await(() -> login[0] == 0);
        // With cid as the only friend, FRIENDS ranks just Me and cid, renumbered 1 and 2, and
        // leaves ann out.
        server.friends(me(), "cid");
        players();
        assertEquals("1 Me* 1200 points, 2 cid 800 points",
                text(call(() -> game.loadScores(this::got, "lb1", TIME_SCOPE.LIFE, SOCIAL_SCOPE.FRIENDS, 0, 10))));
    }

    @Test
    public void aroundMeAndLastWeekScores() throws Exception {
        players();
        // The around-me load with 1 returns only the user's row at its world rank of 2.
        assertEquals("2 Me* 1200 points", text(call(() -> game.loadAroundMeScores(this::got, "lb1", TIME_SCOPE.LIFE, SOCIAL_SCOPE.WHOLE, 1))));
        assertEquals("2 Me* 1200 points", text(call(() -> game.loadLastWeekMyScore(this::got, "lb1"))));
        // Last week's top 2 leave out bob, whose score is older than a week.
        assertEquals("1 ann 1500 points, 2 Me* 1200 points", text(call(() -> game.loadLastWeekScores(this::got, "lb1", 2))));
    }

    @Test
    public void leaderboardsAndTheirModifiedTimes() throws Exception {
        // lb2 has format type 1, which the screens show as a time.
        server.board(APP, "lb2", "Fastest lap", 1);
        LeaderboardCollection all = call(() -> game.loadLeaderboards(this::got));
        assertEquals(2, all.getCount());
        assertEquals("Fastest lap", all.get(1).getName());
        assertEquals(1, all.get(1).getFormatType());
        // The icon URL is the server base followed by the icon path and the board id with ".png".
        assertEquals(Sdk.server().url() + "/social/rest/leaderboard/icon/lb2.png", all.get(1).getIconUrl());
        LeaderboardCollection one = call(() -> game.loadLeaderboard(this::got, "lb2"));
        assertEquals("lb2", one.get(0).getId());
        assertEquals(1, one.getCount());
        // The update map takes one board id to its timestamp for every board, so the test compares
        // it with the loaded leaderboards.
        HashMap times = call(() -> game.notifyLeaderboardUpdate(map -> got(0, map)));
        assertEquals(all.get(0).getTimeStamp(), times.get("lb1"));
        assertEquals(all.get(1).getTimeStamp(), times.get("lb2"));
        assertEquals(2, times.size());
    }

    @Test
    public void achievementsChangeOnTheServerAndShowInTheNextLoad() throws Exception {
        // a1 is hidden, a2 counts up to 5 and a3 is plain; before any update a1 has status 0.
        server.achievement(APP, "a1", "Secret", 0, 0, true);
        server.achievement(APP, "a2", "Collector", 1, 5, false);
        server.achievement(APP, "a3", "First win", 0, 0, false);
        AchievementCollection before = call(() -> game.loadAchievements(this::got));
        assertEquals(3, before.getCount());
        assertEquals(0, before.get(0).getCurrentStatus());
        HashMap timesBefore = call(() -> game.notifyAchievementUpdate(map -> got(0, map)));
        // Displaying a1, unlocking a3 and adding 2 to a2 each report code 0 with a result.
        for (Job update : new Job[] {() -> game.displayAchievementAsync(this::got, "a1"), () -> game.unlockAchievementAsync(this::got, "a3"),
                () -> game.accumulateAchievementAsync(this::got, "a2", 2)}) {
            assertNotNull(call(update));
            assertEquals(0, code);
        }
        AchievementCollection some = call(() -> game.loadAchievement(this::got, new ArrayList<>(Arrays.asList("a1", "a2"))));
        assertEquals(2, some.getCount());
        // a1 shown gives status 1, and a2 with 2 of 5 also has status 1.
        assertEquals(1, some.get(0).getCurrentStatus());
        assertEquals(2, some.get(1).getCurrentCount());
        assertEquals(1, some.get(1).getCurrentStatus());
        // Adding 3 more brings a2 to its target of 5, and status 2 means complete, as a3 is after
        // its unlock.
        call(() -> game.accumulateAchievementAsync(this::got, "a2", 3));
        AchievementCollection after = call(() -> game.loadAchievements(this::got));
        assertEquals(5, after.get(1).getCurrentCount());
        assertEquals(2, after.get(1).getCurrentStatus());
        assertEquals(2, after.get(2).getCurrentStatus());
        HashMap timesAfter = call(() -> game.notifyAchievementUpdate(map -> got(0, map)));
        assertEquals(after.get(2).getModifiedTime(), timesAfter.get("a3"));
        // Unlocking a3 changed its modified time, so the update map differs from the one taken
        // before.
        assertNotEquals(timesBefore.get("a3"), timesAfter.get("a3"));
    }

    @Test
    public void failedCallsGiveTheirResultCodes() throws Exception {
        // The code mapping: an unknown board gives NO_FOUND, HTTP 406 gives NOT_ACCEPTABLE, a 200
        // with cut-off JSON gives INTERNAL_ERROR, and an unreachable server gives NETWORK_ERROR.
        assertNull(call(() -> game.loadLeaderboard(this::got, "nope")));
        assertEquals(AYPLUSGame.RSP_STATUS_NO_FOUND_ERROR, code);
        server.answer("/social/rest/achievement/data/all/", 406, "");
        assertNull(call(() -> game.loadAchievements(this::got)));
        assertEquals(AYPLUSGame.RSP_STATUS_NOT_ACCEPTABLE_ERROR, code);
        server.answer("/social/rest/leaderboard/scores/", 200, "{\"entry\": 1200");
        call(() -> game.loadScores(this::got, "lb1", TIME_SCOPE.LIFE, SOCIAL_SCOPE.WHOLE, 0, 10));
        assertEquals(AYPLUSGame.RSP_STATUS_INTERNAL_ERROR, code);
        // offline() returns the server URL it replaced; the finally puts it back even if the wait
        // fails, so later tests reach the server.
        String url = Sdk.offline();
        try {
            call(() -> game.loadLeaderboards(this::got));
        } finally {
            System.setProperty("ayplus.server", url);
        }
        assertEquals(AYPLUSGame.RSP_STATUS_NETWORK_ERROR, code);
    }

    @Test
    public void postedBodiesKeepNonLatinText() throws Exception {
        // The achievement id is non-Latin text; finding exactly one achievement shows the posted
        // body kept those characters.
        server.achievement(APP, "\u52cb\u7ae0", "Medal", 0, 0, false);
        AchievementCollection some = call(() -> game.loadAchievement(this::got, new ArrayList<>(Arrays.asList("\u52cb\u7ae0"))));
        assertEquals(1, some.getCount());
    }

    /** A finished request, with only a key that has no waiting request left in the queue, empties it. */
    @Test
    public void finishedRequestsSkipStaleQueueKeys() throws Exception {
        // For each message type (0 to 3 for leaderboards, 0 to 2 for achievements) a request is
        // pending under "other" while the queue holds only "stale"; the handler must finish the
        // request and leave the queue empty.
        LeaderboardManager boards = (LeaderboardManager) Sdk.field(game, "leaderboardRequest");
        for (int what = 0; what < 4; what++) {
            // The maps and queues are used directly, since the test sits in their package.
            boards.pendingRequests.put("other", boards.new LeaderboardRequest((OnLeaderboardLoadedListener) (c, l) -> {}, "/a", "GET"));
            boards.requestQueue.add("stale");
            new LeaderboardHandler(boards).handleMessage(Message.obtain(null, what, boards.pendingRequests.get("other")));
            assertTrue(boards.requestQueue.isEmpty());
        }
        AchievementRequestManager medals = (AchievementRequestManager) Sdk.field(game, "achievementRequest");
        for (int what = 0; what < 3; what++) {
            medals.pendingRequests.put("other", medals.new AchievementRequest((OnNotifyAchievementUpdateListener) map -> {}, "/a", "GET"));
            medals.pendingOrder.add("stale");
            new AchievementHandler(medals).handleMessage(Message.obtain(null, what, medals.pendingRequests.get("other")));
            assertTrue(medals.pendingOrder.isEmpty());
        }
    }

    /** A listener that asks again for what it was just given is answered again. */
    @Test
    public void listenersCanAskAgain() throws Exception {
        int[] calls = {0, 0};
        OnLeaderboardLoadedListener[] boards = new OnLeaderboardLoadedListener[1];
        // The listener asks for the leaderboards again from inside its first callback; the await
        // needs both listeners to be called twice.
        boards[0] = (c, l) -> {
            if (++calls[0] == 1) game.loadLeaderboards(boards[0]);
        };
        game.loadLeaderboards(boards[0]);
        OnAchievementLoadedListener[] medals = new OnAchievementLoadedListener[1];
        medals[0] = (c, a) -> {
            try {
                if (++calls[1] == 1) game.loadAchievements(medals[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        game.loadAchievements(medals[0]);
        Sdk.await(() -> calls[0] == 2 && calls[1] == 2);
    }

    @Test
    public void callsForAUserNeedOne() throws Exception {
        // With the person field cleared, every call for a user throws at once with the message
        // "idgroup is null.".
        Sdk.set(game, "person", null);
        for (Job job : new Job[] {() -> game.submitScoreAsync(this::got, "lb1", 1), () -> game.loadAchievements(this::got),
                () -> game.loadScores(this::got, "lb1", TIME_SCOPE.LIFE, SOCIAL_SCOPE.WHOLE, 0, 10)}) {
            try {
                job.run();
                fail("ran without a user");
            } catch (Exception e) {
                assertEquals("idgroup is null.", e.getMessage());
            }
        }
    }
}
