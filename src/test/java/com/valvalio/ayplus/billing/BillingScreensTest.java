/*
 * Exercises the billing flows end to end from a game Activity: purchases with the IAB, CENTILI and
 * ALLPAYAGENTS providers, the option and agent list dialogs, the AY Dollars recharge grid with its
 * coupon page, and the store binding with signed purchase notices. startBilling registers an RSA
 * public key with the server's Payments, and tests add items before buying. Every purchase goes
 * through buy, started and host, with the listener collecting results as strings that next reads
 * in order. Dialogs and pager pages appear asynchronously, so the helpers wait for them with
 * Sdk.await before tapping.
 */
package com.valvalio.ayplus.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import c.mpayments.android.PurchaseManager;

import com.android.vending.billing.MarketBillingService;
import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.Sdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import server.Payments;

/** The billing screens and stores, run as a game runs them, against the server and store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingScreensTest {
    /**
     * Action of the store binding intent; store() maps it to a MarketBillingService and
     * iabSaysWhyItCannotBuy makes it unbindable.
     */
    private static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
    /**
     * Made once and reused, so every test registers the same public key and can sign with the
     * matching private one.
     */
    private static KeyPair rsa;
    /**
     * Concurrent, so results added off the test thread are seen by next() on it.
     */
    private final Queue<String> results = new ConcurrentLinkedQueue<>();
    /**
     * Each result becomes "action code data", e.g. "102 204 null" when data is null, since
     * concatenation prints null.
     */
    private final BillingResultListener listener = (action, code, data) -> results.add(action + " " + code + " " + data);
    private Activity game;
    private AYPLUS ayplus;
    private Payments pay;
    private String gid;

    @Before
    public void startBilling() throws Exception {
        rsa = rsa == null ? keyPair() : rsa;
        // BillingService keeps store state in statics, so it is cleared before the SDK starts or a
        // previous test's requests would remain.
        forgetStore();
        // Purchases through PurchaseManager fail by default; a test must set another outcome
        // before buying.
        PurchaseManager.setNextOutcome(PurchaseManager.OUTCOME_FAILED);
        game = Sdk.activity();
        shadowOf(game.getPackageManager()).setApplicationIcon(game.getPackageName(), new ColorDrawable());
        ayplus = Sdk.start(game);
        pay = Sdk.server().payments;
        pay.clear();
        // The server gets the Base64 X.509 form of the public key, plus the centili-key value as
        // the second key.
        pay.keys(Base64.encodeToString(rsa.getPublic().getEncoded(), Base64.NO_WRAP), "centili-key");
        ayplus.initBillingModule(game, listener);
        Sdk.idle();
        // Results from the init are dropped, so each test's next() starts with its own purchase.
        results.clear();
        // The Payments lookups below (held, balance, promotion) take this gid.
        gid = AYPLUSBilling.getBillingInstance().getGid();
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        return gen.generateKeyPair();
    }

    /** Forgets the store connection and the requests that BillingService keeps in statics. */
    private static void forgetStore() throws Exception {
        // marketService is nulled; the two request fields get a new empty instance of their
        // declared type through its no-arg constructor, which needs that type to be a concrete
        // class.
        for (String name : new String[] {"marketService", "pendingRequests", "requestsById"}) {
            Field f = BillingService.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("marketService") ? null : f.getType().getDeclaredConstructor().newInstance());
        }
        BillingResponseRouter.unregister();
    }

    /** The next result, "action code data", waited for. */
    private String next() throws Exception {
        Sdk.await(() -> !results.isEmpty());
        // poll takes the oldest result, so successive calls read results in the order they
        // arrived.
        return results.poll();
    }

    private void buy(String item, String provider, boolean testMode) {
        // The sku is the item name plus -sku, e.g. gem-sku, and the payload is fixed.
        ayplus.setBillingParams(item, "inapp", testMode, provider, item + "-sku", "payload");
        ayplus.startBillingTransaction(game, listener);
    }

    /** The next activity the SDK started, waited for. */
    private Intent started() throws Exception {
        // peek waits without consuming; get then takes the intent, so each call returns the next
        // started Activity.
        Sdk.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    /** Runs the AYPLUSActivity the SDK started, as Android would. */
    private AYPLUSActivity host() throws Exception {
        return Robolectric.buildActivity(AYPLUSActivity.class, started()).setup().get();
    }

    /** A dialog with the given view, shown after the given dialog, waited for. */
    private static Dialog dialogAfter(Dialog before, int viewId) throws Exception {
        // before excludes an earlier dialog that may still be the latest; null fits the first
        // dialog of a test.
        Sdk.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a row of the option list in a dialog. */
    private static void choose(Dialog dialog, int row) {
        ListView list = dialog.findViewById(R.id.payopt_listview_layout);
        // A fresh row view from the adapter is clicked directly, so this relies on the row's own
        // click listener, not on ListView item clicks.
        list.getAdapter().getView(row, null, list).performClick();
    }

    @Test
    public void testModeListsTheOptionsAndGoesOnToTheChosenOne() throws Exception {
        // Two test-mode items on provider I; buying sword lists both, and row 1 picks shield.
        pay.item("sword", "inapp", 3, "I");
        pay.item("shield", "inapp", 5, "I");
        buy("sword", "IAB", true);
        AYPLUSActivity options = host();
        Dialog list = dialogAfter(null, R.id.payopt_listview_layout);
        assertEquals(2, ((ListView) list.findViewById(R.id.payopt_listview_layout)).getAdapter().getCount());
        choose(list, 1);
        Intent iab = started();
        assertEquals(IAB.class.getName(), iab.getComponent().getClassName());
        assertEquals("shield", iab.getStringExtra("ITEMID"));
        // The options host finishes once the choice has started IAB.
        assertTrue(options.isFinishing());
    }

    @Test
    public void aSingleTestModeOptionIsBilledWithoutAList() throws Exception {
        pay.item("sword", "inapp", 3, "I");
        // With one item, no list dialog appears and IAB starts straight away for it.
        buy("sword", "IAB", true);
        // host() consumes the options Activity, so the next started() is IAB.
        host();
        assertEquals("sword", started().getStringExtra("ITEMID"));
    }

    @Test
    public void testModeAgentChoiceKeepsTheChosenOption() throws Exception {
        pay.item("sword", "inapp", 3, "IC");
        pay.item("shield", "inapp", 5, "IC");
        buy("sword", "ALLPAYAGENTS", true);
        host();
        Dialog options = dialogAfter(null, R.id.payopt_listview_layout);
        choose(options, 1);
        choose(dialogAfter(options, R.id.payopt_listview_layout), 0);
        assertEquals("shield", started().getStringExtra("ITEMID"));
    }

    @Test
    public void agentChooserStartsTheChosenAgent() throws Exception {
        // Not test mode: 204 arrives before the host runs, and row 1 of the agent list starts IAB.
        pay.item("gem", "inapp", 5, "CI");
        buy("gem", "ALLPAYAGENTS", false);
        assertEquals("102 204 null", next());
        host();
        Dialog agents = dialogAfter(null, R.id.payopt_listview_layout);
        choose(agents, 1);
        assertEquals(IAB.class.getName(), started().getComponent().getClassName());

        buy("gem", "ALLPAYAGENTS", false);
        assertEquals("102 204 null", next());
        host();
        // dialogAfter skips the first purchase's dialog; row 0 is the other agent, which ends with
        // code 6 under the failing outcome set in startBilling.
        choose(dialogAfter(agents, R.id.payopt_listview_layout), 0);
        assertEquals("102 6 null", next());
    }

    @Test
    public void allAgentsWithAMissingKeyStopAtTheError() throws Exception {
        // The first key is emptied while the second stays.
        pay.keys("", "centili-key");
        pay.item("gem", "inapp", 5, "IC");
        buy("gem", "ALLPAYAGENTS", false);
        assertEquals("102 6 null", next());
        Sdk.idle();
        // After code 6 nothing else follows: no further result and no started Activity.
        assertTrue(results.isEmpty());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void centiliPaymentIsRecordedOnlyWhenPaid() throws Exception {
        // Each purchase of gem grants count 3.
        pay.item("gem", "inapp", 5, "C").count = 3;
        buy("gem", "CENTILI", false);
        assertEquals("102 204 null", next());
        // The default failed outcome gives code 6 after the 204.
        assertEquals("102 6 null", next());
        PurchaseManager.setNextOutcome(PurchaseManager.OUTCOME_CANCELED);
        buy("gem", "CENTILI", false);
        // Discards the 204 that every purchase here starts with.
        next();
        assertEquals("102 1 null", next());
        // Cancel, code 1, grants nothing.
        assertEquals(0, pay.held(gid, "gem"));
        PurchaseManager.setNextOutcome(PurchaseManager.OUTCOME_SUCCESS);
        buy("gem", "CENTILI", false);
        next();
        assertEquals("102 0 null", next());
        // Success, code 0, grants the 3 from count, recorded asynchronously.
        Sdk.await(() -> pay.held(gid, "gem") == 3);
    }

    /** Starts the AY Dollars recharge as a game does: runs the splash, then creates the grid. */
    private ActivityController<AyplusBillGrid> recharge() throws Exception {
        // ACTION 8 is the splash the recharge starts with; building it then starts the grid, which
        // is only created here so callers choose the next lifecycle steps.
        ayplus.startaiCoinReCharge(game, listener);
        Intent splash = started();
        assertEquals(8, splash.getIntExtra("ACTION", 0));
        Robolectric.buildActivity(AYPLUSActivity.class, splash).setup();
        return Robolectric.buildActivity(AyplusBillGrid.class, started()).create();
    }

    /** The recharge grid, shown. */
    private ActivityController<AyplusBillGrid> grid() throws Exception {
        // Completes the lifecycle in Android's order, postCreate after start, up to a visible
        // window.
        return recharge().start().postCreate(null).resume().visible();
    }

    /** The view of a page of the grid, once the pager has made it. */
    private static View page(AyplusBillGrid grid, int index) throws Exception {
        // FragmentPagerAdapter's tag form, android:switcher:<pager id>:<position>, finds the page
        // fragment.
        String tag = "android:switcher:" + R.id.bill_tab_viewpager + ":" + index;
        Sdk.await(() -> {
            Fragment f = grid.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return grid.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a pack of a grid page. */
    private static void tapPack(View page, int position) {
        GridView packs = page.findViewById(R.id.bill_payment_gridview);
        // Clicks as the grid would, with a fresh view for the position and id 0.
        packs.performItemClick(packs.getAdapter().getView(position, null, packs), position, 0);
    }

    @Test
    public void rechargeGridListsTheCoinPacksOfEachAgent() throws Exception {
        pay.rechargePack("pack100", "I", 0.99f, 100, 10);
        pay.rechargePack("pack500", "I", 3.99f, 500, 0);
        pay.rechargePack("sms200", "C", 1.99f, 200, 20);
        pay.balance(gid, 20);
        AyplusBillGrid grid = grid().get();
        // Two agents give two tabs.
        assertEquals(2, ((LinearLayout) grid.findViewById(R.id.bill_tab_widget_layout)).getChildCount());
        assertEquals(1, ((GridView) page(grid, 0).findViewById(R.id.bill_payment_gridview)).getAdapter().getCount());
        GridView cards = page(grid, 1).findViewById(R.id.bill_payment_gridview);
        assertEquals(2, cards.getAdapter().getCount());
        View pack = cards.getAdapter().getView(1, null, cards);
        assertEquals("500", text(pack, R.id.tv_billgrid_aydollarview_sale));
        tapPack(page(grid, 1), 0);
        Intent iab = started();
        // The sku appends the module id, and the count adds the bonus: 100 + 10 = 110.
        assertEquals("pack100_" + AYPLUSBilling.getBillingInstance().getModuleId(), iab.getStringExtra("ITEM_SKU"));
        assertEquals(110, iab.getIntExtra("ITEM_COUNT", 0));
    }

    @Test
    public void smsPackIsPaidThroughTheSmsDialog() throws Exception {
        // One C pack of 200 coins plus a 20 bonus at 1.99.
        pay.rechargePack("sms200", "C", 1.99f, 200, 20);
        pay.balance(gid, 20);
        AyplusBillGrid grid = grid().get();
        tapPack(page(grid, 0), 0);
        Dialog sms = dialogAfter(null, R.id.sms_buybutton);
        assertEquals("USD1.99", text(sms.getWindow().getDecorView(), R.id.ayd_sms_bill_text));
        sms.findViewById(R.id.sms_buybutton).performClick();
        // The default failed outcome leaves the balance at 20.
        assertEquals("102 6 null", next());
        assertEquals(Integer.valueOf(20), pay.balance(gid));
        PurchaseManager.setNextOutcome(PurchaseManager.OUTCOME_SUCCESS);
        tapPack(page(grid, 0), 0);
        dialogAfter(sms, R.id.sms_buybutton).findViewById(R.id.sms_buybutton).performClick();
        assertEquals("102 0 null", next());
        // Success adds 200 + 20 to 20, giving 240, shown with a space on each side.
        Sdk.await(() -> pay.balance(gid) == 240);
        assertEquals(" 240 ", text(grid.getWindow().getDecorView(), R.id.viewAvailableAYD));
    }

    @Test
    public void rechargeGridOpensWithItsCouponPage() throws Exception {
        pay.rechargePack("pack100", "I", 0.99f, 100, 10);
        pay.rechargePack("sms200", "C", 1.99f, 200, 20);
        // A promotion of 50 for this app adds a coupon page.
        pay.promotion(gid, Sdk.APP_ID, 50);
        pay.balance(gid, 20);
        // Only created, not resumed: the pager already has three pages while the tab strip has
        // two, one per agent.
        AyplusBillGrid grid = recharge().get();
        assertEquals(3, ((ViewPager) grid.findViewById(R.id.bill_tab_viewpager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) grid.findViewById(R.id.bill_tab_widget_layout)).getChildCount());
    }

    @Test
    public void couponPageMovesFreePromotionAyDollarsIntoTheBalance() throws Exception {
        pay.rechargePack("pack100", "I", 0.99f, 100, 10);
        pay.rechargePack("sms200", "C", 1.99f, 200, 20);
        pay.promotion(gid, Sdk.APP_ID, 50);
        pay.balance(gid, 20);
        AyplusBillGrid grid = grid().get();
        View coupon = page(grid, 2);
        SeekBar bar = coupon.findViewById(R.id.coupon_xc_seekBar);
        // The bar's max is set once the promotion of 50 is read.
        Sdk.await(() -> bar.getMax() == 50);
        assertEquals(grid.getString(R.string.app_name), text(coupon, R.id.coupon_xchange_apptextView));
        assertEquals("50", text(coupon, R.id.coupon_xc_max_ayd_text));
        assertEquals(" 50 ", text(coupon, R.id.coupon_xchange_totalAyd));
        assertEquals(" 20 ", text(coupon, R.id.coupon_xchange_totalAppAyd));
        ((ViewPager) grid.findViewById(R.id.bill_tab_viewpager)).setCurrentItem(2);
        bar.setProgress(30);
        assertEquals("30", text(coupon, R.id.coupon_xc_progress_text));
        coupon.findViewById(R.id.coupon_xc_confirm_button).performClick();
        // Confirming 30 moves them: free AY Dollars drop to 50 − 30 = 20 and the balance grows to
        // 20 + 30 = 50; the main label shows no trailing space.
        Sdk.await(() -> text(coupon, R.id.coupon_xchange_totalAyd).equals(" 20 "));
        assertEquals(Integer.valueOf(50), pay.balance(gid));
        assertEquals(" 50 ", text(coupon, R.id.coupon_xchange_totalAppAyd));
        assertEquals(" 50", text(grid.getWindow().getDecorView(), R.id.viewAvailableAYD));
        // Cancel with 10 selected finishes the grid and moves nothing: the balance stays 50 and
        // the free amount stays 20.
        bar.setProgress(10);
        coupon.findViewById(R.id.coupon_xc_cancel_button).performClick();
        Sdk.idle();
        assertTrue(grid.isFinishing());
        assertEquals(Integer.valueOf(50), pay.balance(gid));
        assertEquals(" 20 ", text(coupon, R.id.coupon_xchange_totalAyd));
    }

    @Test
    public void couponPageOpensWhenThePromotionCannotBeRead() throws Exception {
        pay.rechargePack("pack100", "I", 0.99f, 100, 10);
        // With one pack there is one agent page, so the coupon page is index 1.
        pay.promotion(gid, Sdk.APP_ID, 50);
        pay.balance(gid, 20);
        ActivityController<AyplusBillGrid> grid = recharge();
        // Server failures begin after the grid is created but before it resumes, so the promotion
        // read fails.
        pay.fail(true);
        View coupon = page(grid.start().postCreate(null).resume().visible().get(), 1);
        // progressDialog is static on AyplusBillGrid; once it is hidden the failed read has ended
        // and the page shows max 0.
        Sdk.await(() -> !AyplusBillGrid.progressDialog.isShowing());
        assertEquals(0, ((SeekBar) coupon.findViewById(R.id.coupon_xc_seekBar)).getMax());
        assertEquals("0", text(coupon, R.id.coupon_xc_max_ayd_text));
    }

    @Test
    public void turningTheRechargeGridKeepsItsTabs() throws Exception {
        pay.rechargePack("pack100", "I", 0.99f, 100, 10);
        pay.rechargePack("sms200", "C", 1.99f, 200, 20);
        pay.balance(gid, 20);
        ActivityController<AyplusBillGrid> grid = grid();
        // A copy of the current configuration set to landscape makes the controller recreate the
        // grid.
        Configuration turned = new Configuration(grid.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        grid.configurationChange(turned);
        // The tabs are rebuilt after recreation, still one per agent.
        assertEquals(2, ((LinearLayout) grid.get().findViewById(R.id.bill_tab_widget_layout)).getChildCount());
    }

    /** The store stand-in, bound when BillingService binds the store. */
    private MarketBillingService store() {
        // Registered for the BIND intent with the com.android.vending package, so binding gets
        // this object; it is returned so tests can change its billing support or read its nonce.
        MarketBillingService store = new MarketBillingService(game.getApplication());
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Store"), store);
        return store;
    }

    /** Buys an item with Google Play and runs the IAB activity the SDK starts. */
    private IAB iab(String item) throws Exception {
        buy(item, "IAB", false);
        // Each IAB purchase reports 204 before the IAB Activity runs.
        assertEquals("102 204 null", next());
        return Robolectric.buildActivity(IAB.class, started()).setup().get();
    }

    @Test
    public void iabBindsTheStoreAndOpensItsBuyPage() throws Exception {
        store();
        // The server's sku for shield is play.shield, and that, not the item id, reaches the buy
        // page.
        pay.item("shield", "inapp", 1.99f, "I").sku = "play.shield";
        iab("shield");
        Intent buyPage = started();
        assertEquals(MarketBillingService.BUY_PAGE_ACTION, buyPage.getAction());
        assertEquals("play.shield", buyPage.getStringExtra("ITEM_ID"));
        // No result yet: the purchase only completes through a notice.
        assertTrue(results.isEmpty());
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void iabSaysWhyItCannotBuy() throws Exception {
        pay.item("shield", "inapp", 1.99f, "I");
        // A store that reports no billing support yields the alert that says so.
        store().setBillingSupported(false);
        IAB iab = iab("shield");
        Sdk.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(iab.getString(R.string.billing_not_supported_title), title(ShadowAlertDialog.getLatestAlertDialog()));
        // The test still expects the buy page intent to have been started.
        assertEquals(MarketBillingService.BUY_PAGE_ACTION, started().getAction());

        // Clears the first store, then makes binding fail, so the second IAB cannot connect.
        forgetStore();
        shadowOf(game.getApplication()).declareActionUnbindable(BIND);
        iab = iab("shield");
        AlertDialog cannot = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(iab.getString(R.string.cannot_connect_title), title(cannot));
        cannot.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent help = started();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Under the test's default en-US locale the %lang%-%region% placeholder becomes en-us.
        assertEquals(iab.getString(R.string.help_url).replace("%lang%-%region%", "en-us"), help.getDataString());
    }

    /** A purchase notice from the store, through BillingReceiver to BillingService. */
    private void notice(String signedData, String signature) {
        // Cleared so that getNextStartedService returns the service this notice starts.
        shadowOf(game).clearStartedServices();
        new BillingReceiver().onReceive(game, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", signature));
        // startCommand with flags 0 and start id 1 hands the intent to the service.
        Robolectric.buildService(BillingService.class, shadowOf(game).getNextStartedService()).create().startCommand(0, 1);
    }

    private static String sign(String data, PrivateKey key) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, encoded as Base64 without wrapping.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    @Test
    public void purchaseNoticeCountsOnlyWhenSignedWithTheServersKey() throws Exception {
        MarketBillingService store = store();
        pay.item("shield", "inapp", 1.99f, "I");
        iab("shield");
        // The notice must echo the nonce the store was last asked with.
        Sdk.await(() -> store.lastNonce() != 0);
        // One order for shield with purchaseState 0.
        String data = new JSONObject().put("nonce", store.lastNonce()).put("orders", new JSONArray().put(new JSONObject()
                .put("notificationId", "n1").put("orderId", "o1").put("productId", "shield")
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0))).toString();
        // Unsigned, then signed with a freshly made key the server never received: neither counts.
        notice(data, null);
        notice(data, sign(data, keyPair().getPrivate()));
        Sdk.idle();
        assertEquals(0, pay.held(gid, "shield"));
        // Signed with the key whose public half went to the server in startBilling, the notice
        // grants one shield.
        notice(data, sign(data, rsa.getPrivate()));
        Sdk.await(() -> pay.held(gid, "shield") == 1);
    }
}
