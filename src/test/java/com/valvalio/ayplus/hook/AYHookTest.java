/*
 * Drives the AYHook facade and its floating menu from a game activity under Robolectric, against
 * the local server whose People, Games and Payments registries the tests fill and read back. Every
 * call or menu tap reports to an AYHookListener under a numeric id. The listener collects (id,
 * result) pairs that result(id) waits for and removes, so each answer is consumed once. Pages the
 * SDK shows in a WebView dialog are played by follow, which fetches the page over HTTP and hands
 * the chosen link to the WebViewClient. started checks which activities the SDK launched. hook,
 * follow and started are public and static, so they need no test instance.
 */
package com.valvalio.ayplus.hook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;
import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.Sdk;
import com.valvalio.ayplus.billing.AYPLUSBilling;
import com.valvalio.ayplus.billing.AyplusBillGrid;
import com.valvalio.ayplus.game.ui.GameUIActivity;
import com.valvalio.ayplus.social.AYPLUSPerson;
import com.valvalio.ayplus.social.AYPLUSSocialType;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Games;
import server.Payments;
import server.People;

/** The floating menu and the facade, run from a game Activity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AYHookTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is {id, result}. The listener, find and result all lock on this list, since
     * results may arrive while a test is searching it.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final AYHookListener listener = (id, result) -> {
        synchronized (results) {
            results.add(new Object[] {id, result});
        }
    };
    private Activity game;
    private FrameLayout box;
    private People people;

    @Before
    public void start() throws Exception {
        people = Sdk.server().people;
        game = Sdk.activity();
        // Granted up front, so the SDK sees the network permission as held.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        box = new FrameLayout(game);
        // The box gets a generated id because showHookUI and hideHookUI take a view id, and the
        // menu is inflated into this layout.
        box.setId(View.generateViewId());
        game.setContentView(box);
    }

    /** Starts the SDK as a game does, through the hook. */
    public static AYHook hook(Activity game) throws Exception {
        // The server is started before the SDK is reset and the hook is built against it.
        Sdk.server();
        Sdk.reset();
        AYHook hook = new AYHook(game, Sdk.key(Sdk.DEV_ID, Sdk.APP_ID));
        // The hook is returned only once Sdk.oid() is no longer null, which the tests treat as the
        // SDK having started.
        Sdk.await(() -> Sdk.oid() != null);
        return hook;
    }

    /** The result of the given id, waited for. */
    private AYHookResult result(int id) throws Exception {
        // The entry is looked up again after the wait because await keeps no value. Removing it
        // means a second result(6), as in the menu test, waits for a new answer.
        Sdk.await(() -> find(id) != null);
        Object[] r = find(id);
        synchronized (results) {
            results.remove(r);
        }
        return (AYHookResult) r[1];
    }

    private Object[] find(int id) {
        synchronized (results) {
            for (Object[] r : results) {
                // Returns the first entry with this id, in order of arrival.
                if ((Integer) r[0] == id) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Runs the AYPLUSActivity the SDK started, as Android would, and plays the browser at its dialog: follows the link with this id. */
    public static void follow(String link) throws Exception {
        // Takes the next started activity off the queue and requires it to be AYPLUSActivity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AYPLUSActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity through create, start and resume, which shows the dialog holding
        // the WebView.
        Robolectric.buildActivity(AYPLUSActivity.class, started).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The shadow WebView only records the URL it was given, so the test fetches the page
        // itself from the server.
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        String page = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Finds the anchor by its id attribute with href right after it: id="allow" href="/x"
        // yields "/x". If nothing matches, the failure message is the whole page.
        Matcher m = Pattern.compile("id=\"" + link + "\" href=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        // The href is resolved against the page URL and handed to the client as if the user had
        // clicked it, which is how the SDK learns the outcome.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(url), m.group(1)).toString());
    }

    /** The next activity of this class the SDK started; others started before it are passed over. */
    public static Intent started(Class<?> screen) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        Sdk.await(() -> {
            // Pops started activities until one of the wanted class turns up; the ones popped
            // before it are dropped. The loop stops at the match, so later activities stay queued
            // for the next call.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = screen.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void tap(int id) {
        // Works only for views inflated inside the box, as the menu's buttons are.
        box.findViewById(id).performClick();
    }

    /** Starts the SDK through the hook, shows the floating menu in the game's layout and opens its panel. */
    private AYHook menu(AYHookListener heard) throws Exception {
        AYHook hook = hook(game);
        // Set before the menu is shown so its taps report here; with null, the menu shows notices
        // instead, as the notices test checks.
        hook.setActistener(heard);
        hook.showHookUI(box.getId());
        // The control button toggles the panel, so one tap opens it.
        tap(R.id.control_button);
        return hook;
    }

    /** Logs in with the menu: its list of networks, Facebook first, then the login page, where who signs in. */
    private void menuLogin(People.User who) throws Exception {
        // The server is told who signs in before the login page is fetched.
        people.logsIn(who);
        tap(R.id.btn_hook_login);
        ListView networks = ShadowDialog.getLatestDialog().findViewById(R.id.ayhook_login_listview_layout);
        // getView builds the row directly and clicks it, since no layout pass has made the list's
        // rows.
        networks.getAdapter().getView(0, null, networks).performClick();
        follow("allow");
    }

    /** "title: message" of the notice shown. */
    private static String notice() throws Exception {
        Sdk.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Clearing the latest dialog makes the next notice() wait for a new one instead of
        // returning this one again.
        ShadowAlertDialog.reset();
        return shown.getTitle() + ": " + shown.getMessage();
    }

    /** Taps allocate, enters the amount in the promotion dialog and submits it; gives the dialog's message. */
    private String allocate(String amount) throws Exception {
        tap(R.id.btn_hook_allocate);
        // Waits for the promotion dialog, types the amount into its custom EditText view and
        // presses the positive button.
        String message = promoDialog("Free AY-Dollars");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Sdk.idle();
        // Strips the title: "Free AY-Dollars: You have 10 …" gives "You have 10 …".
        return message.substring(message.indexOf(": ") + 2);
    }

    /** "title: message" of the dialog with this title, waited for. */
    private static String promoDialog(String title) throws Exception {
        // The title is checked too, because another alert may still be the latest one shown.
        Sdk.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return shown.getTitle() + ": " + shown.getMessage();
    }

    @Test
    public void hookReadsTheConfigAndStartsInSandbox() throws Exception {
        AYHook hook = hook(game);
        assertEquals("true", game.getSharedPreferences("AYPLUS", 0).getString("SANDBOX", null));
        assertTrue(hook.isGuestUser());
    }

    @Test
    public void menuOpensClosesAndEachButtonDoesItsJob() throws Exception {
        // Fixtures: ad channel ch-h, whose interstitial unit fl-h the announce button should load,
        // and one recharge pack.
        Sdk.server().ads.channel(Sdk.APP_ID, "ch-h", false, "bn-h", "fl-h");
        Sdk.server().ads.deviceChannel(Sdk.APP_ID, "ch-h");
        Sdk.server().payments.clear();
        Sdk.server().payments.rechargePack("pack-h", "I", 0.99f, 100, 10);
        AYHook hook = menu(listener);
        View panel = box.findViewById(R.id.ControlPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Each tap of the control button flips the panel between VISIBLE and GONE.
        tap(R.id.control_button);
        assertEquals(View.GONE, panel.getVisibility());
        tap(R.id.control_button);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Invite stays hidden until someone is logged in.
        assertEquals(View.GONE, box.findViewById(R.id.btn_hook_invite).getVisibility());
        // a guest has no session to end: the tap answers at once
        tap(R.id.btn_hook_logout);
        assertEquals(1, result(6).resultCode);
        People.User ann = people.person(People.FACEBOOK, "fb-h1", "Ann");
        ann.friends.add(people.person(People.FACEBOOK, "fb-h2", "Bea"));
        menuLogin(ann);
        // Login answers under id 1; after it, the login button hides and the invite button shows.
        AYHookResult login = result(1);
        assertEquals(1, login.resultCode);
        assertEquals("Ann", ((AYPLUSPerson) login.resultData).getName());
        assertEquals(View.GONE, box.findViewById(R.id.btn_hook_login).getVisibility());
        assertEquals(View.VISIBLE, box.findViewById(R.id.btn_hook_invite).getVisibility());

        tap(R.id.btn_hook_invite);
        follow("send");
        assertEquals(1, result(4).resultCode);

        tap(R.id.btn_hook_leaderboard);
        // The leaderboard starts GameUIActivity with action 0 and the achievements screen with
        // action 1.
        assertEquals(0, started(GameUIActivity.class).getIntExtra("action", -1));
        tap(R.id.btn_hook_achievement);
        assertEquals(1, started(GameUIActivity.class).getIntExtra("action", -1));
        tap(R.id.btn_hook_morepage);
        assertEquals(AYPLUSActivity.ACTION_MORE_PAGE, started(AYPLUSActivity.class).getIntExtra("ACTION", 0));
        tap(R.id.btn_hook_annouce);
        // Reads the ad module's generator by field name and waits until it has built an
        // interstitial, then checks its unit is fl-h.
        Object ads = Sdk.field(Sdk.field(AYPLUS.class, "adModule"), "adGenerator");
        Sdk.await(() -> Sdk.field(ads, "interstitialAd") != null);
        assertEquals("fl-h", ((InterstitialAd) Sdk.field(ads, "interstitialAd")).getAdUnitId());

        // recharge opens the AY Dollars screen; leaving it answers id 11 as not done
        tap(R.id.btn_hook_recharge);
        Intent grid = started(AyplusBillGrid.class);
        // Pressing back on the grid leaves it without buying, which answers id 11 with code 2.
        Robolectric.buildActivity(AyplusBillGrid.class, grid).setup().get()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(2, result(11).resultCode);
        // allocate shows the free promotion AY Dollars; the amount entered moves into the balance
        Payments pay = Sdk.server().payments;
        String gid = (String) Sdk.field(AYPLUSBilling.getBillingInstance(), "gid");
        // Balance 5 plus 10 promotion dollars. Allocating 3 makes the balance 8 and leaves 7 free.
        pay.balance(gid, 5);
        pay.promotion(gid, (String) Sdk.field(AYPLUSBilling.class, "cpId"), 10);
        assertEquals("You have 10 free AY-Dollars. Enter how many to add to your balance (1 to 10).", allocate("3"));
        assertEquals("Congratulations!: 3 AY-Dollars were added to your balance. Free AY-Dollars left: 7.", promoDialog("Congratulations!"));
        assertEquals(8, (int) pay.balance(gid));
        // 7 are left now; more than that allocates nothing
        assertEquals("You have 7 free AY-Dollars. Enter how many to add to your balance (1 to 7).", allocate("8"));
        assertEquals("Please enter a number from 1 to 7.", ShadowToast.getTextOfLatestToast());
        assertEquals(8, (int) pay.balance(gid));

        // Logging out answers id 6 and leaves the hook as a guest again.
        tap(R.id.btn_hook_logout);
        assertEquals(1, result(6).resultCode);
        assertTrue(hook.isGuestUser());

        // Hiding the menu hides the box and removes the panel from it.
        hook.hideHookUI(box.getId());
        assertEquals(View.GONE, box.getVisibility());
        assertNull(box.findViewById(R.id.ControlPanel));
    }

    @Test
    public void withoutAListenerNoticesTellOfLoginAndLogout() throws Exception {
        // A null listener makes login and logout show notices instead of reporting results.
        menu(null);
        menuLogin(people.person(People.FACEBOOK, "fb-h3", "Cal"));
        assertEquals("Login: Cal, login successfully.", notice());
        tap(R.id.btn_hook_logout);
        // the person object is the shared current user, the guest again once logged out
        assertEquals("Logout: Guest, logout successfully.", notice());
    }

    @Test
    public void socialCallsAnswerWithTheirIds() throws Exception {
        AYHook hook = hook(game);
        hook.setActistener(listener);
        People.User dan = people.person(People.FACEBOOK, "fb-h4", "Dan");
        dan.friends.add(people.person(People.FACEBOOK, "fb-h5", "Eve"));
        people.logsIn(dan);
        hook.login(AYPLUSSocialType.FACEBOOK, null);
        follow("allow");
        assertEquals("Dan", ((AYPLUSPerson) result(1).resultData).getName());
        assertEquals("Dan", hook.getUserName());

        hook.post("hello", "http://game/level", "http://game/level.png", AYPLUSSocialType.FACEBOOK, listener);
        // The result data of id 2 is the key of the new post in the server's posts map, whose link
        // must match the one posted.
        assertEquals("http://game/level", people.posts.get(result(2).resultData).get("link"));
        hook.post("shot", new byte[] {1, 2, 3}, AYPLUSSocialType.FACEBOOK, listener);
        // The photo upload answers id 3 with the key of the stored bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, people.photos.get(result(3).resultData));
        hook.getProfile(AYPLUSSocialType.FACEBOOK, listener);
        assertEquals("Dan", ((AYPLUSPerson) result(5).resultData).getName());
        hook.invite("Join", "Play with me", AYPLUSSocialType.FACEBOOK, listener);
        follow("send");
        assertEquals(1, result(4).resultCode);
        hook.logout(listener);
        assertEquals(1, result(6).resultCode);
        assertTrue(hook.isGuestUser());
    }

    @Test
    public void gameCallsAnswerWithTheirIds() throws Exception {
        Games games = Sdk.server().games;
        games.reset();
        // One leaderboard and two achievements; ac-s has its last flag set, and the display call
        // is made for it.
        games.board(Sdk.APP_ID, "lb-h", "High score", 0);
        games.achievement(Sdk.APP_ID, "ac-h", "First win", 0, 0, false);
        games.achievement(Sdk.APP_ID, "ac-s", "Secret", 0, 0, true);
        AYHook hook = hook(game);
        // Answers come as id 7 for submit, 15 for load (data "1200 points"), 8 for unlock and 9
        // for display.
        hook.sumbitScore("lb-h", 1200, listener);
        assertEquals(1, result(7).resultCode);
        hook.loadScore("lb-h", listener);
        assertEquals("1200 points", result(15).resultData);
        hook.unlockAchievement("ac-h", listener);
        assertEquals(1, result(8).resultCode);
        hook.displayAchievement("ac-s", listener);
        assertEquals(1, result(9).resultCode);
    }

    @Test
    public void billingCallsAnswerWithTheirIds() throws Exception {
        Payments pay = Sdk.server().payments;
        pay.clear();
        AYHook hook = hook(game);
        // The emulated network operator is mapped to TW on the server, so getCountryCode answers
        // id 14 with "TW".
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46692");
        pay.country("46692", "TW");
        hook.getCountryCode("886", listener);
        assertEquals("TW", result(14).resultData);

        // The gem costs 30 against a balance of 100, so startBilling answers id 10 with the new
        // balance "70".
        pay.item("gem", "inapp", 30, "A");
        pay.balance((String) Sdk.field(AYPLUSBilling.getBillingInstance(), "gid"), 100);
        hook.initBilling("AYDOLLARS");
        hook.startBilling("gem", "inapp", listener);
        assertEquals("70", result(10).resultData);
        hook.checkItemIdValid("gem", listener);
        assertEquals("true", result(12).resultData);
        // The history comes back under id 13 as a JSON array string, whose first entry is the gem
        // just bought.
        hook.billingHistory((String) Sdk.field(AYPLUSBilling.getBillingInstance(), "moduleId"), 0, 10, listener);
        assertEquals("gem", new JSONArray((String) result(13).resultData).getJSONObject(0).getString("item_id"));
    }
}
