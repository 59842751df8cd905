/*
 * Opens the game module's leaderboard and achievement screens the way a game does: an AYPLUSGame
 * launch call starts GameUIActivity on the test activity, and open() or build() take that intent
 * and run the activity under Robolectric. shown and texts flatten each row into its visible texts.
 * They read a rank-badge background as its number and mark the owner's row with "*" by its
 * background colour, so each screen becomes one string to compare. Icons count as loaded only when
 * the served 8x8 bitmap replaces a placeholder. Setup clears the icon memory cache and waits for
 * the guest's oid, and offline tests restore "ayplus.server" in finally.
 */
package com.valvalio.ayplus.game.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.Sdk;
import com.valvalio.ayplus.game.AYPLUSGame;
import com.valvalio.ayplus.game.leaderboard.LeaderboardJSONHandler;
import com.valvalio.ayplus.game.leaderboard.Score.SOCIAL_SCOPE;
import com.valvalio.ayplus.game.leaderboard.Score.TIME_SCOPE;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Games;

/** The leaderboard and achievement screens, opened from AYPLUSGame as a game opens them. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {
    private static final String APP = Sdk.APP_ID;
    /**
     * The list index gives the rank: index 0 is rank one, and texts adds 1.
     */
    private static final List<Integer> BADGES = Arrays.asList(R.drawable.rank_detail_rank_one, R.drawable.rank_detail_rank_two,
            R.drawable.rank_detail_rank_three, R.drawable.rank_detail_rank_four, R.drawable.rank_detail_rank_five);
    private Activity activity;
    private AYPLUS ayplus;
    private AYPLUSGame game;
    private Games server;

    @Before
    public void start() throws Exception {
        activity = Sdk.activity();
        ayplus = Sdk.start(activity);
        game = ayplus.getGameInstance();
        server = Sdk.server().games;
        server.reset();
        // The BitmapLoader cache is static; nulling it keeps icons loaded by earlier tests from
        // counting as served.
        Sdk.set(BitmapLoader.class, "memoryCache", null);
        Sdk.await(() -> me() != null);
    }

    /** The guest's oid, which the stand-in keys users by. */
    private String me() {
        return Sdk.oid();
    }

    /** The screen the game started, run as Android runs it. */
    private GameUIActivity open() {
        // getNextStartedActivity takes the intent off the queue, so each launch is opened once,
        // and two launches are opened in the order they were made.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameUIActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GameUIActivity.class, intent).setup().get();
    }

    /** The screen the game started, as Android builds it, not yet created. */
    private ActivityController<GameUIActivity> build() {
        // Returns the controller without running the lifecycle, so the test can save state,
        // destroy and rebuild the activity itself.
        return Robolectric.buildActivity(GameUIActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    /** The view of tab i (level 0 and achievements have one), or null while it is not there. */
    private static View page(GameUIActivity ui, int i) {
        FragmentTabAdapter tabs = (FragmentTabAdapter) ((ViewPager) ui.findViewById(R.id.lb_tab_viewpager)).getAdapter();
        // A screen may have fewer tabs than asked for (the board list has one), and then the page
        // reads as null.
        return i < tabs.getCount() ? tabs.getItem(i).getView() : null;
    }

    private static ListView list(GameUIActivity ui, int i) {
        return page(ui, i).findViewById(R.id.fg_list);
    }

    /** What a list shows, row by row: its texts (a rank badge as its number), the player's own row marked with "*". */
    private static String shown(ListView list) {
        StringBuilder b = new StringBuilder();
        // A hidden list reads as "" because the loop stops before its first row.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The own row is the one whose background is a ColorDrawable in the owner colour; any
            // other background counts as not own.
            boolean own = row.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) row.getBackground()).getColor() == row.getResources().getColor(R.color.aygame_score_item_owner_bg_color);
            b.append(i > 0 ? ", " : "").append(texts(row).trim()).append(own ? "*" : "");
        }
        return b.toString();
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            // -1 when the view has no background or its resource is not one of the badges.
            int badge = v.getBackground() == null ? -1 : BADGES.indexOf(shadowOf(v.getBackground()).getCreatedFromResId());
            // The badge number stands in only when the text is empty: an empty rank view on the
            // rank two badge reads "2 ". Every text ends in a space, which callers trim.
            return (text.isEmpty() && badge >= 0 ? String.valueOf(badge + 1) : text) + " ";
        }
        StringBuilder b = new StringBuilder();
        // Walks the children depth first in order; a view that is neither a TextView nor a
        // ViewGroup adds nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** True once the view shows the image the server serves (8x8; the placeholders are 48x48). */
    private static boolean served(View icon) {
        // Width 8 is what tells the served image apart from the 48x48 placeholders.
        return ((ImageView) icon).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) icon).getDrawable()).getBitmap().getWidth() == 8;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** What tab i shows, or "" while it is not there. */
    private static String tab(GameUIActivity ui, int i) {
        return page(ui, i) == null ? "" : shown(list(ui, i));
    }

    /** What a progress bar or pie shows. */
    private static int progress(View v) throws Exception {
        // Reads the widget's private progress field by reflection.
        return (Integer) Sdk.field(v, "progress");
    }

    /** ann 1500, p11..p0 with 1200..100, and the player ("Me") 650 through the game's submit: rank 8 of 14. */
    private void players() throws Exception {
        // Seven scores are above 650 (ann, then p11 to p6 with 1200 down to 700), so Me ranks 8 of
        // 14; 13 seeded scores plus the one submit make the 14 submits awaited.
        long now = System.currentTimeMillis();
        server.score(APP, "lb1", "ann", 1500, now);
        for (int i = 0; i < 12; i++) {
            server.score(APP, "lb1", "p" + i, 100 + i * 100, now);
        }
        server.player(me(), "Me");
        game.submitScore("lb1", 650);
        Sdk.await(() -> server.submits(APP, "lb1") == 14);
    }

    @Test
    public void leaderboardListOpensTheScoreTabsAndBack() throws Exception {
        server.board(APP, "lb1", "High score", 0);
        server.board(APP, "lb2", "Fastest lap", 1);
        players();
        game.launchLeaderboards(TIME_SCOPE.LIFE);
        GameUIActivity ui = open();
        ListView boards = list(ui, 0);
        // The board list is ready only once both rows exist and both icons are the served bitmaps.
        Sdk.await(() -> boards.getChildCount() == 2 && served(boards.getChildAt(0).findViewById(R.id.lb_iconimage))
                && served(boards.getChildAt(1).findViewById(R.id.lb_iconimage)));
        assertEquals("High score, Fastest lap", shown(boards));
        assertEquals("Leaderboards", text(ui.findViewById(R.id.aygame_name)));

        boards.performItemClick(boards.getChildAt(0), 0, 0);
        // Clicking the first board opens its three score tabs; the world list reaching 11 entries
        // marks the first page as loaded.
        Sdk.await(() -> !tab(ui, 0).isEmpty() && !tab(ui, 1).isEmpty() && list(ui, 2).getCount() == 11);
        assertEquals("High score", text(ui.findViewById(R.id.lbui_name)));
        assertEquals("Mine Friends World", texts(ui.findViewById(R.id.lb_tab_widget_layout)).trim());
        // The personal row: name, label, best score, then each rank with its score, both "8th /
        // 650" here.
        assertEquals("Me Highest score 650 8th / 650 8th / 650", tab(ui, 0));
        // the guest has no friends list: the server answers the player's own entry
        assertEquals("8 Me 650*", tab(ui, 1));
        // the footer of the first page (5 rows fit) came into view and loaded the second one
        ListView world = list(ui, 2);
        assertEquals("1 ann 1500, 2 p11 1200, 3 p10 1100, 4 p9 1000, 5 p8 900, 6 p7 800", shown(world));
        Sdk.await(() -> served(world.getChildAt(1).findViewById(R.id.score_icon)));
        // Selecting the last entry brings the footer into view, which loads the rest until the
        // count reaches 14.
        world.setSelection(world.getCount() - 1);
        Sdk.await(() -> world.getCount() == 14);
        world.setSelection(13);
        Sdk.idle();
        // The shown text is the failure message, so a mismatch prints what the list held.
        assertTrue(shown(world), shown(world).endsWith("9 p5 600, 10 p4 500, 11 p3 400, 12 p2 300, 13 p1 200, 14 p0 100"));

        // Back returns to the board list in the same activity and hides the tab bar.
        ui.findViewById(R.id.lb_score_back).performClick();
        Sdk.await(() -> tab(ui, 0).equals("High score, Fastest lap"));
        assertEquals(View.GONE, ui.findViewById(R.id.lb_tab_widget_layout).getVisibility());
    }

    @Test
    public void oneLeaderboardOpensItsScoresAtOnce() throws Exception {
        server.board(APP, "lb1", "High score", 0);
        players();
        // With only one board the screen opens its scores directly, labelled "this week" for the
        // WEEK scope.
        game.launchLeaderboards(TIME_SCOPE.WEEK);
        GameUIActivity week = open();
        Sdk.await(() -> tab(week, 0).startsWith("Me"));
        assertEquals("Me Highest score this week 650 8th / 650 8th / 650", tab(week, 0));
        week.findViewById(R.id.lb_score_back).performClick();
        // With no board list behind it, back finishes the activity.
        assertTrue(week.isFinishing());

        server.board(APP, "lb2", "Fastest lap", 1);
        server.score(APP, "lb2", "ann", 65300, System.currentTimeMillis());
        // Format type 1 shows times: 61250 reads "61.25" and 65300 reads "65.30"; the lower time
        // ranks first, so Me is 1st.
        game.submitScore("lb2", 61250);
        Sdk.await(() -> server.submits(APP, "lb2") == 2);
        game.launchLeaderboard("lb2", false, TIME_SCOPE.LIFE, SOCIAL_SCOPE.WHOLE);
        GameUIActivity ui = open();
        Sdk.await(() -> tab(ui, 2).equals("1 Me 61.25*, 2 ann 65.30") && !tab(ui, 0).isEmpty());
        assertEquals("Fastest lap", text(ui.findViewById(R.id.lbui_name)));
        assertEquals("Me Shortest time 61.25 1st / 61.25 1st / 61.25", tab(ui, 0));
        // Opening with WHOLE selects the World tab, index 2.
        assertEquals(2, ((ViewPager) ui.findViewById(R.id.lb_tab_viewpager)).getCurrentItem());
    }

    @Test
    public void retryAfterAServerErrorReloadsAroundThePlayer() throws Exception {
        server.board(APP, "lb1", "High score", 0);
        server.board(APP, "lb2", "Fastest lap", 1);
        players();
        // The screen is opened while the server is offline, so its first load fails and shows the
        // info layout with a retry button.
        game.launchLeaderboards(true);
        String url = Sdk.offline();
        try {
            GameUIActivity ui = open();
            Sdk.await(() -> page(ui, 0).findViewById(R.id.fg_info_layout).getVisibility() == View.VISIBLE);
            System.setProperty("ayplus.server", url);
            // Retrying after the server URL is restored reloads the board list.
            page(ui, 0).findViewById(R.id.fg_retry).performClick();
            Sdk.await(() -> tab(ui, 0).equals("High score, Fastest lap"));

            Sdk.offline();
            // Going offline again makes the score tab fail after the board click; its retry loads
            // the five rows around the player, ranks 6 to 10 with Me at 8.
            list(ui, 0).performItemClick(list(ui, 0).getChildAt(0), 0, 0);
            Sdk.await(() -> page(ui, 2).findViewById(R.id.fg_info_layout).getVisibility() == View.VISIBLE);
            System.setProperty("ayplus.server", url);
            page(ui, 2).findViewById(R.id.fg_retry).performClick();
            Sdk.await(() -> !tab(ui, 2).isEmpty());
            assertEquals("6 p7 800, 7 p6 700, 8 Me 650*, 9 p5 600, 10 p4 500", tab(ui, 2));
        } finally {
            // Restores the URL even if an await or assertion failed part way.
            System.setProperty("ayplus.server", url);
        }
    }

    @Test
    public void personalTabKeepsTheWorldRankWithoutAFriendsRank() throws Exception {
        server.board(APP, "lb1", "High score", 0);
        players();
        // the friends' rank comes from an around-me call; here the server has no entry for the player
        server.answer("/social/rest/leaderboard/scoresAroundMe/", 200, "{\"entry\": []}");
        game.launchLeaderboards(false);
        GameUIActivity ui = open();
        Sdk.await(() -> !tab(ui, 0).isEmpty());
        View own = list(ui, 0).getChildAt(0);
        assertEquals("8th / --", text(own.findViewById(R.id.whole_rank_value)));
        assertEquals("", text(own.findViewById(R.id.friends_rank_value)));
    }

    @Test
    public void achievementsShowTheirStateAndProgress() throws Exception {
        server.achievement(APP, "a1", "Secret", 0, 0, true);
        server.achievement(APP, "a2", "Collector", 1, 5, false);
        server.achievement(APP, "a3", "First win", 0, 0, false);
        int[] updated = {0};
        // a2 at 2 of 5 shows 40%; a3 unlocked makes 1 of 3 medals, and integer division gives 33%.
        game.accumulateAchievementAsync((code, result) -> updated[0]++, "a2", 2);
        game.unlockAchievementAsync((code, result) -> updated[0]++, "a3");
        Sdk.await(() -> updated[0] == 2);
        game.launchAchievements();
        GameUIActivity ui = open();
        ListView list = list(ui, 0);
        // Row 0 is the summary, so the three medals are rows 1 to 3; only rows 2 and 3 get served
        // icons.
        Sdk.await(() -> list.getChildCount() == 4 && served(list.getChildAt(2).findViewById(R.id.achm_iconimage))
                && served(list.getChildAt(3).findViewById(R.id.achm_iconimage)));
        assertEquals("Achievements", text(ui.findViewById(R.id.aygame_name)));
        assertEquals("1 of 3 medals unlocked 33%, Hidden medal Unlock this medal to see what it is., Collector Collector 40%, First win First win",
                shown(list));
        assertEquals(33, progress(list.getChildAt(0).findViewById(R.id.achm_main_progressbar)));
        assertEquals(40, progress(list.getChildAt(2).findViewById(R.id.achm_piecharprogress)));
        // The hidden a1 shows placeholder text and keeps its placeholder icon.
        assertFalse(served(list.getChildAt(1).findViewById(R.id.achm_iconimage)));
        // The tag holds the URL of the icon; for an unlocked medal it ends in the unlocked image.
        assertTrue(((String) list.getChildAt(3).findViewById(R.id.achm_iconimage).getTag()).endsWith("/a3-unlocked.png"));
    }

    @Test
    public void secondOpeningShowsTheStoredListsAndReloadsOnlyWhatChanged() throws Exception {
        server.board(APP, "lb1", "High score", 0);
        server.board(APP, "lb2", "Fastest lap", 1);
        server.achievement(APP, "a1", "First win", 0, 0, false);
        game.launchLeaderboards(TIME_SCOPE.LIFE);
        GameUIActivity first = open();
        Sdk.await(() -> tab(first, 0).equals("High score, Fastest lap"));
        game.launchAchievements();
        GameUIActivity medals = open();
        Sdk.await(() -> tab(medals, 0).endsWith("First win First win"));

        // the modified times are unchanged: what shows is the stored list, not the (now empty) one of the server
        server.answer("/social/rest/leaderboard/properties/all/", 200, "{\"entry\": []}");
        server.answer("/social/rest/achievement/data/all/", 200, "{\"entry\": []}");
        game.launchLeaderboards(TIME_SCOPE.LIFE);
        GameUIActivity second = open();
        game.launchAchievements();
        GameUIActivity medals2 = open();
        Sdk.idle();
        assertEquals("High score, Fastest lap", tab(second, 0));
        assertEquals("0 of 1 medals unlocked 0%, First win First win", tab(medals2, 0));

        // After the reset the board names differ and the times change, so the third screen reloads
        // and shows "Best lap".
        server.reset();
        server.board(APP, "lb1", "High score", 0);
        server.board(APP, "lb2", "Best lap", 1);
        game.launchLeaderboards(TIME_SCOPE.LIFE);
        GameUIActivity third = open();
        Sdk.await(() -> tab(third, 0).equals("High score, Best lap"));
    }

    @Test
    public void screensComeBackAfterTheProcessWasKilled() throws Exception {
        server.achievement(APP, "a1", "First win", 0, 0, false);
        game.launchAchievements();
        ActivityController<GameUIActivity> medals = build().setup();
        Sdk.await(() -> tab(medals.get(), 0).endsWith("First win First win"));
        Bundle saved = new Bundle();
        // The state is saved and the activity destroyed, then a new one is built from the same
        // intent and bundle, as after the process was killed.
        medals.saveInstanceState(saved).pause().stop().destroy();
        GameUIActivity ui = Robolectric.buildActivity(GameUIActivity.class, medals.getIntent()).setup(saved).get();
        Sdk.await(() -> tab(ui, 0).endsWith("First win First win"));

        server.board(APP, "lb1", "High score", 0);
        server.score(APP, "lb1", "ann", 1500, System.currentTimeMillis());
        // The same round trip for a score screen, which must come back on its World tab.
        game.launchLeaderboard("lb1", false, TIME_SCOPE.LIFE, SOCIAL_SCOPE.WHOLE);
        ActivityController<GameUIActivity> scores = build().setup();
        Sdk.await(() -> tab(scores.get(), 2).equals("1 ann 1500"));
        saved = new Bundle();
        scores.saveInstanceState(saved).pause().stop().destroy();
        GameUIActivity restored = Robolectric.buildActivity(GameUIActivity.class, scores.getIntent()).setup(saved).get();
        Sdk.await(() -> tab(restored, 2).equals("1 ann 1500"));
    }

    @Test
    public void iconLoaderTakesACallWithoutViewOrUrl() {
        // A null view with an empty URL must still give back a bitmap.
        assertNotNull(new BitmapLoader(activity).getBitmap(null, "", 65, false));
    }

    @Test
    public void recreatedListScreenLeavesTheOldActivity() throws Exception {
        server.board(APP, "lb1", "High score", 0);
        server.board(APP, "lb2", "Fastest lap", 1);
        game.launchLeaderboards(TIME_SCOPE.LIFE);
        ActivityController<GameUIActivity> screen = build().setup();
        Sdk.await(() -> tab(screen.get(), 0).equals("High score, Fastest lap"));
        GameUIActivity ui = screen.recreate().get();
        Sdk.await(() -> tab(ui, 0).equals("High score, Fastest lap"));
        // After recreation the rows belong to the new activity and not the destroyed one.
        assertSame(ui, list(ui, 0).getChildAt(0).getContext());
        Fragment fragment = ((FragmentTabAdapter) ((ViewPager) ui.findViewById(R.id.lb_tab_viewpager)).getAdapter()).getItem(0);
        // The fragment's contentLayout must be the title view of the new activity.
        assertSame(ui.findViewById(R.id.aygame_title), Sdk.field(fragment, "contentLayout"));
    }

    @Test
    public void summaryRowReboundWithoutRanksShowsNoEarlierRank() throws Exception {
        ScoreAdapter adapter = new ScoreAdapter(activity, 5);
        String own = "{\"entry\": [{\"rank\": 3, \"userName\": \"Me\", \"formattedValue\": \"650\"}]}";
        // The adapter is bound directly: the parsed entry has rank 3 and the call passes rank 8,
        // and both show with score 650.
        adapter.addUserScore(0, "Me", null, 8, LeaderboardJSONHandler.parseJsonforScore("lb1", own, "", null), TIME_SCOPE.LIFE);
        View row = adapter.getView(0, null, null);
        assertEquals("Me Highest score 650 3rd / 650 8th / 650", texts(row).trim());
        // Rebinding the same row view with rank -1 and an empty entry must clear the old ranks and
        // show only "--".
        adapter.addUserScore(0, "Me", null, -1, LeaderboardJSONHandler.parseJsonforScore("lb1", "{\"entry\": []}", "", null), TIME_SCOPE.WEEK);
        assertEquals("Me Highest score this week --", texts(adapter.getView(0, row, null)).trim());
    }

    @Test
    public void aLaterScreenLeavesTheLeaderboardOfAnEarlierOne() throws Exception {
        server.board(APP, "lb1", "High score", 0);
        server.board(APP, "lb2", "Fastest lap", 1);
        game.launchLeaderboard("lb2", false, TIME_SCOPE.LIFE, SOCIAL_SCOPE.WHOLE);
        // Both screens are opened offline, so each shows its retry layout.
        String url = Sdk.offline();
        try {
            GameUIActivity one = open();
            Sdk.await(() -> page(one, 0).findViewById(R.id.fg_info_layout).getVisibility() == View.VISIBLE);
            game.launchLeaderboards(TIME_SCOPE.LIFE);
            GameUIActivity all = open();
            Sdk.await(() -> page(all, 0).findViewById(R.id.fg_info_layout).getVisibility() == View.VISIBLE);
            System.setProperty("ayplus.server", url);
            // Retrying on the first screen after the second opened must load the first screen's
            // own board, Fastest lap.
            page(one, 0).findViewById(R.id.fg_retry).performClick();
            Sdk.await(() -> !tab(one, 0).isEmpty());
            assertEquals("Fastest lap", text(one.findViewById(R.id.lbui_name)));
        } finally {
            System.setProperty("ayplus.server", url);
        }
    }
}
