/*
 * Tests the plugin that Unity games call, with each answer read from the messages UnityPlayer
 * records. start() points pricing at the test server, makes a fresh game activity current, clears
 * old messages and resets the plugin's statics before making a new plugin. init() starts the SDK
 * and waits for an oid, so calls come from a known user. sent() waits for the first message for
 * one method and takes it out of the list, which lets each test read answers in order. The tests
 * go through social, game, billing, ad, menu and pricing calls.
 */
package com.valvalio.ayplus.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;
import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.Sdk;
import com.valvalio.ayplus.billing.AYPLUSBilling;
import com.valvalio.ayplus.billing.AyplusBillGrid;
import com.valvalio.ayplus.game.ui.GameUIActivity;
import com.valvalio.ayplus.hook.AYHookTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import server.Games;
import server.Payments;
import server.People;
import server.Pricing;

/** The plugin as Unity runs it: the engine's activity is a game Activity, answers are the messages Unity gets. */
@RunWith(RobolectricTestRunner.class)
public class AYPLUSUnityPluginTest {
    private static final String OBJ = "AYPLUSObject";
    private Activity game;
    private AYPLUSUnityPlugin plugin;

    @Before
    public void start() throws Exception {
        // The pricing URL is a system property, so it is set before the plugin or SDK can read it.
        System.setProperty("ayplus.pricing.url", Sdk.server().url() + "/pricing/");
        game = Sdk.activity();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        UnityPlayer.currentActivity = game;
        UnityPlayer.sentMessages.clear();
        // the plugin keeps the engine's activity and its own state in statics, which live on across tests
        Sdk.set(AYPLUSUnityPlugin.class, "mCurrentActivity", game);
        Sdk.set(AYPLUSUnityPlugin.class, "showUI", false);
        Sdk.reset();
        plugin = new AYPLUSUnityPlugin();
    }

    private void init() throws Exception {
        plugin.AYInit(Sdk.key(Sdk.DEV_ID, Sdk.APP_ID), OBJ);
        Sdk.await(() -> Sdk.oid() != null);
    }

    /** The first message Unity got for this method, waited for. */
    private static String sent(String method) throws Exception {
        String[][] found = new String[1][];
        Sdk.await(() -> {
            synchronized (UnityPlayer.sentMessages) {
                for (String[] m : UnityPlayer.sentMessages) {
                    // Keeps the first match in the list; a later message for the same method stays
                    // for the next call.
                    found[0] = found[0] == null && m[1].equals(method) ? m : found[0];
                }
                // Taking the match out under the list's lock means the same answer is never read
                // twice, even while the SDK adds messages.
                UnityPlayer.sentMessages.remove(found[0]);
            }
            return found[0] != null;
        });
        // Every answer must be addressed to the object name given at init, and its payload is the
        // third field.
        assertEquals(OBJ, found[0][0]);
        return found[0][2];
    }

    @Test
    public void initStartsTheSdkAndTellsWhoPlays() throws Exception {
        plugin.AYInit(Sdk.key(Sdk.DEV_ID, Sdk.APP_ID), false, OBJ);
        Sdk.await(() -> Sdk.oid() != null);
        // The three-argument AYInit with false stores SANDBOX as "false"; the two-argument init()
        // below stores "true".
        assertEquals("false", game.getSharedPreferences("AYPLUS", 0).getString("SANDBOX", null));
        assertTrue(plugin.isGuestUser());
        // The plugin's user is the SDK's own instance, not a copy.
        assertSame(AYPLUS.getInstance().getCurrentUser(), plugin.getCurrentUser());
        assertEquals(plugin.getCurrentUser().getName(), plugin.getUserName());

        Sdk.reset();
        init();
        assertEquals("true", game.getSharedPreferences("AYPLUS", 0).getString("SANDBOX", null));
    }

    @Test
    public void socialCallsAnswerThroughTheirCallbacks() throws Exception {
        People people = Sdk.server().people;
        init();
        People.User dan = people.person(People.FACEBOOK, "fb-u1", "Dan");
        dan.friends.add(people.person(People.FACEBOOK, "fb-u2", "Eve"));
        // Dan must be the user at the login page before login(0) opens it.
        people.logsIn(dan);
        plugin.login(0);
        AYHookTest.follow("allow");
        assertEquals("true", sent("loginCB"));
        assertFalse(plugin.isGuestUser());
        assertEquals("Dan", plugin.getUserName());

        plugin.postText("hello", "http://game/level", "a level", 0);
        assertEquals("true", sent("AYPLUSCallback"));
        assertEquals("hello", people.posts.values().iterator().next().get("message"));
        // A blank link makes the post fail, answered as "false".
        plugin.postText("hello", " ", "no link", 0);
        assertEquals("false", sent("AYPLUSCallback"));
        plugin.postImage("shot", new byte[] {1, 2, 3}, 0);
        assertEquals("true", sent("AYPLUSCallback"));
        assertArrayEquals(new byte[] {1, 2, 3}, people.photos.values().iterator().next());
        // A null image fails the same way.
        plugin.postImage("shot", null, 0);
        assertEquals("false", sent("AYPLUSCallback"));
        plugin.invite("Join", "Play with me", 0);
        AYHookTest.follow("send");
        assertEquals("true", sent("AYPLUSCallback"));
        plugin.logout();
        assertEquals("true", sent("AYPLUSCallback"));
        assertTrue(plugin.isGuestUser());
    }

    @Test
    public void gameCallsAnswerThroughTheirCallbacks() throws Exception {
        Games games = Sdk.server().games;
        games.reset();
        games.board(Sdk.APP_ID, "lb-u", "High score", 0);
        games.achievement(Sdk.APP_ID, "ac-u", "First win", 0, 0, false);
        games.achievement(Sdk.APP_ID, "ac-s", "Secret", 0, 0, true);
        init();
        plugin.sumbitScore("lb-u", 900);
        assertEquals("true", sent("AYPLUSCallback"));
        plugin.loadScore("lb-u");
        // loadScore answers the score as text with " points", so 900 comes back as "900 points".
        assertEquals("900 points", sent("loadScoreCB"));
        plugin.unlockAchievement("ac-u");
        assertEquals("true", sent("AYPLUSCallback"));
        plugin.displayAchievement("ac-s");
        // Displaying a hidden achievement also answers "true".
        assertEquals("true", sent("AYPLUSCallback"));
        plugin.launchLeaderboardUI(true);
        // The leaderboard call's flag becomes the isAroundMe extra of the GameUIActivity it
        // starts.
        assertTrue(AYHookTest.started(GameUIActivity.class).getBooleanExtra("isAroundMe", false));
        plugin.launchAchievementUI();
        assertEquals(1, AYHookTest.started(GameUIActivity.class).getIntExtra("action", -1));
    }

    @Test
    public void billingCallsAnswerThroughTheirCallbacks() throws Exception {
        Payments pay = Sdk.server().payments;
        pay.clear();
        pay.item("gem", "inapp", 30, "A");
        pay.rechargePack("pack-u", "I", 0.99f, 100, 10);
        init();
        plugin.initBilling(2);
        plugin.checkItemIdValid("gem");
        // Before any purchase the item is not owned, so the check answers "false".
        assertEquals("false", sent("AYPLUSCallback"));
        // The balance is set on the billing user's gid, read from a field of the billing instance.
        pay.balance((String) Sdk.field(AYPLUSBilling.getBillingInstance(), "gid"), 100);
        plugin.startBilling("gem", "Gem");
        assertEquals("true", sent("AYPLUSCallback"));
        plugin.checkItemIdValid("gem");
        // After the purchase the same check answers "true".
        assertEquals("true", sent("AYPLUSCallback"));
        plugin.billingHistory((String) Sdk.field(AYPLUSBilling.getBillingInstance(), "moduleId"), 0, 10);
        // The history answer is a JSON array, and its first entry is the gem just bought.
        assertEquals("gem", new JSONArray(sent("AYPLUSCallback")).getJSONObject(0).getString("item_id"));

        plugin.launchRechargeUI();
        // The recharge screen is built from the intent it was started with and closed with Back,
        // which answers "false".
        Robolectric.buildActivity(AyplusBillGrid.class, AYHookTest.started(AyplusBillGrid.class)).setup().get()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("false", sent("AYPLUSCallback"));
        // The balance is 100 minus the gem's 30, that is 70: the recharge pack was never bought.
        assertEquals(Integer.valueOf(70), pay.balance((String) Sdk.field(AYPLUSBilling.getBillingInstance(), "gid")));
    }

    @Test
    public void exitBillingEndsTheBillingUserAndTheNextBuyStartsAgain() throws Exception {
        Payments pay = Sdk.server().payments;
        pay.clear();
        pay.item("gem", "inapp", 30, "A");
        init();
        plugin.initBilling(2);
        plugin.checkItemIdValid("gem");
        assertEquals("false", sent("AYPLUSCallback"));
        pay.balance((String) Sdk.field(AYPLUSBilling.getBillingInstance(), "gid"), 100);
        plugin.exitBilling();
        // exitBilling clears the static billing user, so initBilling must run again before the
        // next purchase.
        assertNull(AYPLUSBilling.user);
        plugin.initBilling(2);
        plugin.startBilling("gem", "Gem");
        assertEquals("true", sent("AYPLUSCallback"));
    }

    @Test
    public void screensAdsAndTheMenuOpenOverTheGame() throws Exception {
        Sdk.server().ads.channel(Sdk.APP_ID, "ch-u", false, "bn-u", "fl-u");
        Sdk.server().ads.deviceChannel(Sdk.APP_ID, "ch-u");
        init();
        plugin.launchMorepageUI();
        assertEquals(AYPLUSActivity.ACTION_MORE_PAGE, AYHookTest.started(AYPLUSActivity.class).getIntExtra("ACTION", 0));
        plugin.launchInterstitialAd();
        Object ads = Sdk.field(Sdk.field(AYPLUS.class, "adModule"), "adGenerator");
        // The interstitial is made without blocking, so the test waits for the field before
        // reading its unit id.
        Sdk.await(() -> Sdk.field(ads, "interstitialAd") != null);
        assertEquals("fl-u", ((InterstitialAd) Sdk.field(ads, "interstitialAd")).getAdUnitId());

        plugin.launchBannerAd();
        ViewGroup slot = game.findViewById(R.id.ad);
        // The slot holds one wrapper and the wrapper holds the AdView; both must be present before
        // reading the unit id.
        Sdk.await(() -> slot.getChildCount() == 1 && ((ViewGroup) slot.getChildAt(0)).getChildCount() == 1);
        ViewGroup banner = (ViewGroup) slot.getChildAt(0);
        assertEquals("bn-u", ((AdView) banner.getChildAt(0)).getAdUnitId());
        plugin.hideBannerAd();
        // Hiding removes the AdView from the wrapper, but the wrapper stays in the slot.
        assertEquals(0, banner.getChildCount());

        plugin.showHookUI();
        View icon = game.findViewById(R.id.ayhook_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Clicking the menu's control button opens its panel.
        icon.findViewById(R.id.control_button).performClick();
        assertEquals(View.VISIBLE, icon.findViewById(R.id.ControlPanel).getVisibility());
        plugin.hideHookUI();
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void countryCodeAnswersThePricingTableOfTheCountry() throws Exception {
        Pricing pricing = Sdk.server().pricing;
        pricing.table(game.getPackageName(), "1", false);
        pricing.pack("TW", "coins-s", "100 Coins", 0.99, 100);
        pricing.pack("TW", "coins-l", "550 Coins", 4.99, 550);
        pricing.pack("US", "coins-us", "100 Coins", 1.99, 100);
        Payments pay = Sdk.server().payments;
        pay.clear();
        // The billing server maps this operator code to TW, and the network operator is set to
        // match.
        pay.country("46692", "TW");
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46692");
        init();
        plugin.getCountryCode("886");
        // Packs are joined with "|" and each is id;name;price;amount, in the order they were
        // added.
        assertEquals("coins-s;100 Coins;0.99;100|coins-l;550 Coins;4.99;550", sent("getPricingTable"));

        // a country the billing server does not know gets the US table
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("99999");
        plugin.getCountryCode("886");
        assertEquals("coins-us;100 Coins;1.99;100", sent("getPricingTable"));
    }

    @Test
    public void localPricingTableIsKeptForAWeek() throws Exception {
        Pricing pricing = Sdk.server().pricing;
        pricing.table(game.getPackageName(), "1", false);
        pricing.pack("US", "old", "Old pack", 1.99, 100);
        init();
        plugin.getCountryCode("1");
        assertEquals("old;Old pack;1.99;100", sent("getPricingTable"));

        pricing.table(game.getPackageName(), "2", false);
        pricing.pack("US", "new", "New pack", 2.99, 200);
        plugin.getCountryCode("1");
        assertEquals("old;Old pack;1.99;100", sent("getPricingTable"));

        File local = new File(game.getFilesDir(), "config.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(local.toPath()), "UTF-8"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Dating the file 7 days back, 7 × 24 × 3600 × 1000 = 604,800,000 ms, makes the stored
        // table old enough to be fetched again.
        json.put("CreateDate", day.format(new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000)));
        Files.write(local.toPath(), json.toString().getBytes("UTF-8"));
        plugin.getCountryCode("1");
        // Version 2 is served only now; the call at 679 still got the stored version 1.
        assertEquals("new;New pack;2.99;200", sent("getPricingTable"));
        json = new JSONObject(new String(Files.readAllBytes(local.toPath()), "UTF-8"));
        // The new fetch rewrites the file with today's date and version "2", so the week starts
        // again.
        assertEquals(day.format(new Date()), json.getString("CreateDate"));
        assertEquals("2", json.getString("Version"));
    }
}
