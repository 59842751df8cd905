/*
 * Drives the billing module through the AYPLUS facade against the payments store of a local server
 * under Robolectric, and checks the {action, code, data} triples that every billing call reports
 * to one shared listener. Each test starts from a cleared payments store and an initialised
 * billing module. It then seeds items, balances or purchases on the server, calls the facade, and
 * takes the first result of the expected action with next. Results arrive on other threads, so the
 * list is guarded by its own lock. A taken result is removed, so a later wait for the same action
 * only sees newer ones.
 */
package com.valvalio.ayplus.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.Sdk;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Payments;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Every listener callback lands here in arrival order as {action, code, data}; callback
     * threads and the test thread both touch it, so every access locks on the list itself.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final BillingResultListener listener = (action, code, data) -> {
        synchronized (results) {
            results.add(new Object[] {action, code, data});
        }
    };
    private Activity game;
    private AYPLUS ayplus;
    private Payments pay;
    private AYPLUSBilling billing;
    private String gid;

    /**
     * Init must report action 100 with code 0 before the billing singleton exists, so billing and
     * gid are read only after that result is taken.
     */
    @Before
    public void startBilling() throws Exception {
        game = Sdk.activity();
        ayplus = Sdk.start(game);
        pay = Sdk.server().payments;
        pay.clear();
        ayplus.initBillingModule(game, listener);
        // Taking the init result here keeps it from being matched later as a stale action 100.
        assertArrayEquals(new Object[] {100, 0, null}, next(100));
        billing = AYPLUSBilling.getBillingInstance();
        gid = billing.getGid();
    }

    /** The first result of an action, waited for. */
    private Object[] next(int action) throws Exception {
        // The await only proves that some entry of this action exists, so find runs again to get
        // it; removing it means two calls of the same action in one test are matched in order.
        Sdk.await(() -> find(action) != null);
        Object[] r = find(action);
        synchronized (results) {
            results.remove(r);
        }
        return r;
    }

    private Object[] find(int action) {
        synchronized (results) {
            for (Object[] r : results) {
                // The listener stores the action boxed as an Integer, so it is unboxed for the
                // comparison.
                if ((Integer) r[0] == action) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * The item key as the server stores purchases and as the IAB screen receives it: developer id,
     * module id and item joined by "-", so for item potion the key ends in "-potion".
     */
    private String key(String item) {
        return Sdk.DEV_ID + "-" + billing.getModuleId() + "-" + item;
    }

    /**
     * startBillingTransaction runs on the parameters set just before it, so the two calls must
     * stay in this order; every item is bought as "inapp" with sku item + "-sku".
     */
    private void buy(String item, String provider) {
        ayplus.setBillingParams(item, "inapp", false, provider, item + "-sku", "payload");
        ayplus.startBillingTransaction(game, listener);
    }

    @Test
    public void initWaitsForTheChannelWhenNoneIsStored() throws Exception {
        // Resetting the SDK and then removing the stored CHID leaves init no stored channel, so
        // the test proves init waits for the device channel ch9 from the server and uses it as the
        // module id.
        Sdk.reset();
        ayplus = AYPLUS.getInstance(game, Sdk.key(Sdk.DEV_ID, "chanapp"), true);
        game.getSharedPreferences("AYPLUS", Context.MODE_PRIVATE).edit().remove("CHID").commit();
        Sdk.server().ads.channel("chanapp", "ch9", true, "banner9", null);
        Sdk.server().ads.deviceChannel("chanapp", "ch9");
        ayplus.initBillingModule(game, listener);
        assertArrayEquals(new Object[] {100, 0, null}, next(100));
        assertEquals("ch9", AYPLUSBilling.getBillingInstance().getModuleId());
    }

    @Test
    public void paymentOptionsAreTheItemsAgents() throws Exception {
        // An item seeded with agents "IA" is answered as "IAB|AYDOLLARS", while the unknown item
        // shield gets code 6 and null data.
        pay.item("sword", "inapp", 3, "IA");
        ayplus.getAvailablePaymentOptions("sword", "TW", listener);
        assertArrayEquals(new Object[] {103, 0, "IAB|AYDOLLARS"}, next(103));
        ayplus.getAvailablePaymentOptions("shield", "TW", listener);
        assertArrayEquals(new Object[] {103, 6, null}, next(103));
    }

    @Test
    public void ayDollarsItemIsPaidFromTheBalance() throws Exception {
        // Price 30 against a balance of 100 reports the new balance "70" as a string, and the
        // server balance agrees.
        pay.item("gem", "inapp", 30, "A");
        pay.balance(gid, 100);
        buy("gem", "AYDOLLARS");
        assertArrayEquals(new Object[] {102, 0, "70"}, next(102));
        assertEquals(Integer.valueOf(70), pay.balance(gid));
    }

    @Test
    public void tooFewAyDollarsOpenTheRechargeScreen() throws Exception {
        // A price of 500 against a balance of 20 is refused with 203 and -2; the recharge grid is
        // then started for a result with the current balance "20" as an extra, and nothing is
        // charged.
        pay.item("crown", "inapp", 500, "A");
        pay.rechargePack("pack100", "I", 0.99f, 100, 10);
        pay.balance(gid, 20);
        buy("crown", "AYDOLLARS");
        assertArrayEquals(new Object[] {102, 203, -2}, next(102));
        Sdk.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult grid = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(AyplusBillGrid.class.getName(), grid.intent.getComponent().getClassName());
        assertEquals("20", grid.intent.getStringExtra("BILLING_RECHARGE_CONFIRM"));
        assertEquals(Integer.valueOf(20), pay.balance(gid));
    }

    @Test
    public void unknownItemsAndBadParametersAreRefused() throws Exception {
        // An unknown item gets 6 with -2, while the unknown provider PAYPAL and the type
        // "ay-dollars-prepaid" each get 200 with null data.
        pay.balance(gid, 100);
        buy("nothing", "AYDOLLARS");
        assertArrayEquals(new Object[] {102, 6, -2}, next(102));
        buy("gem", "PAYPAL");
        assertArrayEquals(new Object[] {102, 200, null}, next(102));
        ayplus.setBillingParams("gem", "ay-dollars-prepaid", false, "AYDOLLARS", "s", "p");
        ayplus.startBillingTransaction(game, listener);
        assertArrayEquals(new Object[] {102, 200, null}, next(102));
    }

    @Test
    public void storeItemIsLookedUpByItsKey() throws Exception {
        // A fresh RSA public key is registered as Base64 without line wraps; the IAB provider then
        // answers 204 and opens the IAB activity with the full item key as ITEMID.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        pay.keys(Base64.encodeToString(rsa.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP), "NOTFOUND");
        pay.item("shield", "inapp", 1.99f, "I");
        buy("shield", "IAB");
        assertArrayEquals(new Object[] {102, 204, null}, next(102));
        Sdk.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent iab = shadowOf(game).getNextStartedActivity();
        assertEquals(IAB.class.getName(), iab.getComponent().getClassName());
        assertEquals(key("shield"), iab.getStringExtra("ITEMID"));
    }

    @Test
    public void consumableCountsAreSpent() throws Exception {
        // Each purchase of potion carries 5 uses, and the purchase has expiry 0; spending 2 leaves
        // 3, and spending 4 of those 3 is refused with 203/-2, leaving the count at 3.
        pay.item("potion", "inapp", 10, "A").count = 5;
        pay.purchase(gid, key("potion"), 0);
        ayplus.getAvailableCountsOfConsumableItem("potion", listener);
        assertArrayEquals(new Object[] {104, 0, 5}, next(104));
        ayplus.setSpentCountsOfConsumableItem("potion", 2, listener);
        assertArrayEquals(new Object[] {105, 0, 3}, next(105));
        ayplus.setSpentCountsOfConsumableItem("potion", 4, listener);
        assertArrayEquals(new Object[] {105, 203, -2}, next(105));
        ayplus.getAvailableCountsOfConsumableItem("potion", listener);
        assertArrayEquals(new Object[] {104, 0, 3}, next(104));
    }

    @Test
    public void itemsAreValidUntilTheyExpire() throws Exception {
        // vip runs out one day (86400000 ms) from now and pass ran out a day ago; "none" has no
        // purchase and is left out of the answer, which pairs each item with "true" or "false".
        long now = System.currentTimeMillis();
        pay.item("vip", "subs", 5, "I");
        pay.item("pass", "subs", 5, "I");
        pay.purchase(gid, key("vip"), now + 86400000L);
        pay.purchase(gid, key("pass"), now - 86400000L);
        ayplus.checkItemIdValidPeriod(new ArrayList<>(Arrays.asList("vip", "pass", "none")), listener);
        assertArrayEquals(new Object[] {101, 0, Arrays.asList("vip", "true", "pass", "false")}, next(101));
    }

    @Test
    public void historyListsThePurchasesOfTheChannel() throws Exception {
        pay.item("gem", "inapp", 30, "A");
        pay.balance(gid, 100);
        // next(102) waits for the purchase to finish, so the history request sees its row.
        buy("gem", "AYDOLLARS");
        next(102);
        ayplus.getBillingHistory(billing.getModuleId(), 0, 10, listener);
        Object[] r = next(106);
        assertEquals(0, r[1]);
        // History data is a JSON array in a string, one object per purchase of the channel.
        JSONArray rows = new JSONArray((String) r[2]);
        assertEquals(1, rows.length());
        assertEquals("gem", rows.getJSONObject(0).getString("item_id"));
        assertEquals("AYDOLLARS", rows.getJSONObject(0).getString("agent"));
    }

    @Test
    public void countryCodeFollowsTheOperator() throws Exception {
        // The country comes from the mapping of the operator set on the shadowed telephony
        // manager, which is seeded on the server just below.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46692");
        pay.country("46692", "TW");
        ayplus.getCountryCode("886", listener);
        assertArrayEquals(new Object[] {109, 0, "TW"}, next(109));
    }

    @Test
    public void freePromotionAyDollarsAreGotAndAllocated() throws Exception {
        // 50 free promotion dollars: allocating 20 reports "0|20|30" and moves 20 into the
        // balance, and the next query reports the 30 that are left.
        pay.promotion(gid, Sdk.APP_ID, 50);
        billing.getFreePromotionAYDollars(listener);
        assertArrayEquals(new Object[] {107, 0, 50}, next(107));
        billing.allocateFreePromotionAYDollars(20, listener);
        assertArrayEquals(new Object[] {108, 0, "0|20|30"}, next(108));
        assertEquals(Integer.valueOf(20), pay.balance(gid));
        billing.getFreePromotionAYDollars(listener);
        assertArrayEquals(new Object[] {107, 0, 30}, next(107));
    }

    @Test
    public void noNetworkAndServerErrorsAreReported() throws Exception {
        pay.item("gem", "inapp", 30, "A");
        pay.balance(gid, 100);
        // The active network is kept so that it can be restored after the no-network case.
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        buy("gem", "AYDOLLARS");
        // With no active network the purchase reports 202 and null data.
        assertArrayEquals(new Object[] {102, 202, null}, next(102));
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back but the server failing, both the purchase and the count query
        // report code 6 and null data.
        pay.fail(true);
        buy("gem", "AYDOLLARS");
        assertArrayEquals(new Object[] {102, 6, null}, next(102));
        ayplus.getAvailableCountsOfConsumableItem("gem", listener);
        assertArrayEquals(new Object[] {104, 6, null}, next(104));
        // After idling, an empty list proves that no late or duplicate callbacks followed, and the
        // balance of 100 shows that nothing was charged.
        Sdk.idle();
        assertTrue(results.isEmpty());
        assertEquals(Integer.valueOf(100), pay.balance(gid));
    }
}
