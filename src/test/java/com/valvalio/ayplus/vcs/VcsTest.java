/*
 * Robolectric tests of the coin balance kept by AYPLUSVcs: each test starts the SDK against the
 * in-process Coins server, calls initVcs and waits for its callback, then drives updateVcs or
 * FcoinDbHelper directly. Each test then checks three things: the balance the SDK reports, the
 * balance the server stores for this user, developer id and app id, and the history rows posted to
 * the server. The heard array records the init callback, and init only returns once that callback
 * reports status 100. Server outages are simulated with coins.setDown, and loss of network with
 * Robolectric's NetworkInfo shadow.
 */
package com.valvalio.ayplus.vcs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.Sdk;
import com.valvalio.ayplus.social.AYPLUSSocialType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import server.Coins;

@RunWith(RobolectricTestRunner.class)
public class VcsTest {
    /**
     * Title of the dialog shown when a spend would take the balance below zero; tests compare it
     * with the latest AlertDialog's title.
     */
    private static final String EARN_MORE = "Sorry !!!! you need to EARN more Virtual Currency";
    private Activity game;
    private AYPLUS ayplus;
    private Coins coins;
    private String user;
    /**
     * Last init callback as status, code and coin count; shared with the lambda in init because a
     * lambda cannot assign a local variable.
     */
    private final int[] heard = new int[3];

    @Before
    public void start() throws Exception {
        game = Sdk.activity();
        ayplus = Sdk.start(game);
        coins = Sdk.server().coins;
        // Every test starts with the server reachable, since one test sets it down.
        coins.setDown(false);
        user = ayplus.getCurrentUser().getUid();
        // Clears AYPLUSVcs's initialized and shareMode flags so each test's init runs the full
        // path in non-shared mode, whatever an earlier test left.
        Sdk.set(AYPLUSVcs.class, "initialized", false);
        Sdk.set(AYPLUSVcs.class, "shareMode", false);
    }

    private void init(int startCoins, int shareFlag) throws Exception {
        // Cleared first so the wait below needs a fresh callback; a 100 left from an earlier init
        // would end it at once.
        heard[0] = 0;
        ayplus.initVcs(game, startCoins, shareFlag, (status, code, fcoin) -> {
            heard[0] = status;
            heard[1] = code;
            heard[2] = fcoin;
        });
        Sdk.await(() -> heard[0] == 100);
    }

    private void awaitServer(String appId, int fcoin) throws Exception {
        // Polls the server's balance until it equals fcoin, because updates upload asynchronously;
        // comparing from the Integer side copes with a null balance before the first upload.
        Sdk.await(() -> Integer.valueOf(fcoin).equals(coins.balance(user, Sdk.DEV_ID, appId)));
    }

    @Test
    public void newUserGetsTheStartingBalance() throws Exception {
        // Before initVcs the getter returns the INIT_INCOMPLETE marker, not a count.
        assertEquals(AYPLUSVcsConstant.AYPLUS_VCS_INIT_INCOMPLETE, ayplus.getAvailableVirtualCoins());
        init(50, 0);
        assertArrayEquals(new int[] {100, 0, 50}, heard);
        assertEquals(50, ayplus.getAvailableVirtualCoins());
        assertEquals(Integer.valueOf(50), coins.balance(user, Sdk.DEV_ID, Sdk.APP_ID));
    }

    @Test
    public void knownUserGetsTheServersBalance() throws Exception {
        // The server already holds 70, so the starting 50 passed to init is ignored and the
        // callback reports 70.
        coins.setBalance(user, Sdk.DEV_ID, Sdk.APP_ID, 70);
        init(50, 0);
        assertArrayEquals(new int[] {100, 0, 70}, heard);
        assertEquals(70, ayplus.getAvailableVirtualCoins());
    }

    @Test
    public void earnAndSpendChangeTheBalanceAndPostHistory() throws Exception {
        init(50, 0);
        ayplus.updateVcs(1, 20);
        awaitServer(Sdk.APP_ID, 70);
        ayplus.updateVcs(2, -30);
        awaitServer(Sdk.APP_ID, 40);
        assertEquals(40, ayplus.getAvailableVirtualCoins());
        int posted = coins.history().size();
        // The newest history row carries the signed change and module id of the spend that took 70
        // to 40.
        assertEquals(-30, coins.history().get(posted - 1).getInt("nofcoins"));
        assertEquals(2, coins.history().get(posted - 1).getInt("moduleid"));

        // Spending 41 from 40 would leave -1: refused with the dialog, balance and history
        // unchanged.
        ayplus.updateVcs(3, -41);
        Sdk.idle();
        assertEquals(EARN_MORE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(40, ayplus.getAvailableVirtualCoins());
        assertEquals(posted, coins.history().size());
    }

    @Test
    public void changeMadeWhileTheServerIsDownIsUploadedOnceByTheNextSync() throws Exception {
        // a logged-in player
        Object player = ayplus.getCurrentUser();
        // Sets the current user's snsType and uid so the player counts as logged in through
        // Facebook.
        Sdk.set(player, "snsType", AYPLUSSocialType.FACEBOOK);
        Sdk.set(player, "uid", "fb-1");
        init(50, 0);
        coins.setDown(true);
        ayplus.updateVcs(1, 5);
        Sdk.idle();
        // While the server is down the change applies locally (55) but the server still holds 50.
        assertEquals(55, ayplus.getAvailableVirtualCoins());
        coins.setDown(false);
        assertEquals(Integer.valueOf(50), coins.balance(user, Sdk.DEV_ID, Sdk.APP_ID));

        // The next init uploads the pending change, so the server reaches 55.
        init(50, 0);
        awaitServer(Sdk.APP_ID, 55);
        // A further init must not upload it again: the server stays at 55, not 60.
        init(50, 0);
        Sdk.idle();
        assertEquals(Integer.valueOf(55), coins.balance(user, Sdk.DEV_ID, Sdk.APP_ID));
        assertEquals(55, ayplus.getAvailableVirtualCoins());
    }

    @Test
    public void firstChangeWithNoNetworkCountsOnce() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Marks every network as disconnected so init and the update run with no network.
        for (NetworkInfo n : cm.getAllNetworkInfo()) {
            shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        init(50, 0);
        int before = ayplus.getAvailableVirtualCoins();
        ayplus.updateVcs(1, 5);
        Sdk.idle();
        // The +5 must be counted once, whatever balance init produced offline.
        assertEquals(before + 5, ayplus.getAvailableVirtualCoins());
    }

    @Test
    public void shownBalanceFollowsChanges() throws Exception {
        RelativeLayout layout = new RelativeLayout(game);
        layout.setId(0x7f0f0001);
        TextView text = new TextView(game);
        text.setId(0x7f0f0002);
        layout.addView(text);
        game.setContentView(layout);
        init(50, 0);
        // Given the layout and text view ids, the SDK writes the balance into the text view and
        // rewrites it after each update (50, then 55).
        ayplus.showVirtualCoins(layout.getId(), text.getId());
        Sdk.idle();
        assertEquals("50", text.getText().toString());
        ayplus.updateVcs(1, 5);
        Sdk.idle();
        assertEquals("55", text.getText().toString());
    }

    @Test
    public void sharedModeKeepsTheDevicesSharedBalance() throws Exception {
        // shareFlag 1 selects shared mode, whose server balance is kept under the app id "AyShare"
        // rather than Sdk.APP_ID.
        init(20, 1);
        assertArrayEquals(new int[] {100, 0, 20}, heard);
        ayplus.updateVcs(1, 5);
        awaitServer("AyShare", 25);
        Sdk.await(() -> ayplus.getAvailableVirtualCoins() == 25);
        int posted = coins.history().size();

        ayplus.updateVcs(2, -26);
        // Here the test waits for the refusal dialog instead of idling once; 26 from 25 would go
        // to -1, so it must appear and nothing is posted.
        Sdk.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(EARN_MORE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(25, ayplus.getAvailableVirtualCoins());
        assertEquals(posted, coins.history().size());
    }

    @Test
    public void directDbUpdatePostsTheChangeOfItsModule() throws Exception {
        init(50, 0);
        ((AYPLUSVcs) Sdk.field(AYPLUSVcs.class, "instance")).AyplusVcs_upDate_Fcoin_Db(5, 3, true);
        awaitServer(Sdk.APP_ID, 55);
        assertEquals(3, coins.history().get(coins.history().size() - 1).getInt("moduleid"));
    }
    @Test
    public void historyRowThatFailsToUploadLeavesTheSyncToFinish() throws Exception {
        init(50, 0);
        AYPLUSVcs vcs = (AYPLUSVcs) Sdk.field(AYPLUSVcs.class, "instance");
        vcs.activityDestroyed(game);
        // Update made after activityDestroyed; the second init must still call back 100 with the
        // starting 50, so this row neither reaches the balance nor stops the sync from finishing.
        vcs.AyplusVcs_upDate_Fcoin_Db(5, 1, false);
        init(50, 0);
        assertArrayEquals(new int[] {100, 0, 50}, heard);
    }

    @Test
    public void shareHistoryIsDeletedBySnsid() throws Exception {
        FcoinDbHelper db = new FcoinDbHelper(game);
        db.insertRecord(FcoinHistory.class, history("t1", "s1"));
        db.insertRecord(FcoinHistory.class, history("t2", "s2"));
        // Deletes by snsid: only s1's row goes, though both rows share uuid u1 and app id AyShare.
        db.deleteShareRecord(FcoinHistory.class, history("t1", "s1"));
        FcoinHistory left = new FcoinHistory();
        // queryRecords fills the passed object from the row it finds, here the one left, s2.
        assertEquals(1, db.queryRecords(FcoinHistory.class, left).getCount());
        assertEquals("s2", left.getSnsId());
    }

    private static FcoinHistory history(String timestamp, String snsid) {
        FcoinHistory h = new FcoinHistory();
        h.setTimestamp(timestamp);
        h.setUuid("u1");
        h.setSnsId(snsid);
        h.setAppId("AyShare");
        return h;
    }

    @Test
    public void balanceWithoutUuidIsReadUpdatedAndDeletedBySnsid() throws Exception {
        FcoinDbHelper db = new FcoinDbHelper(game);
        // Row with a null uuid: it must still be found, updated (5 to 7) and deleted by snsid s1
        // without touching s2's row.
        db.insertRecord(FcoinBalance.class, balance(null, "s1", 5));
        db.insertRecord(FcoinBalance.class, balance("u2", "s2", 9));
        db.updateRecord(FcoinBalance.class, balance(null, "s1", 7));
        FcoinBalance read = balance(null, "s1", 0);
        assertEquals(1, db.queryRecords(FcoinBalance.class, read).getCount());
        assertEquals(7, read.getFcoin());

        db.deleteRecord(FcoinBalance.class, balance(null, "s1", 0));
        assertEquals(0, db.queryRecords(FcoinBalance.class, balance(null, "s1", 0)).getCount());
        read = balance("u2", "s2", 0);
        db.queryRecords(FcoinBalance.class, read);
        assertEquals(9, read.getFcoin());
    }

    private static FcoinBalance balance(String uuid, String snsid, int fcoin) {
        FcoinBalance b = new FcoinBalance();
        b.setUuid(uuid);
        b.setSnsId(snsid);
        b.setFcoin(fcoin);
        return b;
    }
}
