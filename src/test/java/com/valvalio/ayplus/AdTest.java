/*
 * Drives the SDK's ad features from plain Robolectric Activities against the StandInServer. It
 * covers the channel lookup and the banner and full-screen unit ids stored in prefs, banner
 * placement in a view tree, the interstitial, the more-pages web screen with its retry and
 * download handling, and a billing query screen. Each test first registers what the server should
 * answer, then starts the SDK through Sdk.start, which resets its singletons. It then waits with
 * Sdk.await or Sdk.idle for the SDK's asynchronous work before asserting on prefs, views or
 * started Activities.
 */
package com.valvalio.ayplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Ads and channel info, run from a game Activity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /** A game whose prefs hold the given channel id before the SDK starts. */
    private static AYPLUS start(Activity game, String chid) throws Exception {
        // Saving before Sdk.start matters: start clears AYPLUS.channelId in reset, so the stored
        // pref is the only channel id present when the instance is created.
        AYPLUSUtil.savePref(game, AYPLUS.channelIdKey, chid);
        return Sdk.start(game);
    }

    private static String pref(Activity game, String key) {
        // Null is the default, so an unset key reads as null and tests can assertNull on it.
        return AYPLUSUtil.getPref(game, key, null);
    }

    /**
     * Depth-first walk in child order; an AdView is collected without looking inside it, so only
     * outermost banners count.
     */
    private static void banners(View v, List<AdView> found) {
        if (v instanceof AdView) {
            found.add((AdView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                banners(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private static List<AdView> banners(View host) {
        List<AdView> found = new ArrayList<AdView>();
        banners(host, found);
        return found;
    }

    /** The web view of a more page opened from a game, with shared storage mounted. */
    private static WebView morePage() throws Exception {
        Activity game = Sdk.activity();
        // Channel ch-mp is stored first, then the Activity that showMorePages started is taken
        // from the shadow and built.
        start(game, "ch-mp").showMorePages(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Storage is marked mounted before the Activity is built, so it already reads as mounted
        // while the page sets up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(AYPLUSActivity.class, intent).setup().get().findViewById(R.id.more_pages_webView);
    }

    @Test
    public void noKeyAppFetchesAndStoresTheChannelInfo() throws Exception {
        // The server answers for this app with channel ch-dev, banner id bn-dev and full-screen id
        // fl-dev, and maps the device to ch-dev; no channel is saved here, so the SDK has to ask.
        Sdk.server().ads.channel(Sdk.APP_ID, "ch-dev", false, "bn-dev", "fl-dev");
        Sdk.server().ads.deviceChannel(Sdk.APP_ID, "ch-dev");
        Activity game = Sdk.activity();
        AYPLUS ayplus = Sdk.start(game);

        // showMorePages returns false, yet the more page is started later; peek leaves the intent
        // in place for the check at the end.
        assertFalse(ayplus.showMorePages(game));
        Sdk.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("ch-dev", pref(game, "CHID"));
        assertEquals("bn-dev", pref(game, "ADMOBID"));
        assertEquals("fl-dev", pref(game, "FLADMOBID"));
        assertEquals(AYPLUSActivity.ACTION_MORE_PAGE, shadowOf(game).getNextStartedActivity().getIntExtra("ACTION", 0));
    }

    @Test
    public void bannerIsShownReplacedAndHidden() throws Exception {
        // Only a banner id is registered; the full-screen id is null.
        Sdk.server().ads.channel(Sdk.APP_ID, "ch-bn", true, "bn-1", null);
        Activity game = Sdk.activity();
        FrameLayout host = new FrameLayout(game);
        // showAd takes the container by id, so the host gets a generated one.
        host.setId(View.generateViewId());
        game.setContentView(host);
        AYPLUS ayplus = start(game, "ch-bn");

        assertTrue(ayplus.showAd(game, host.getId()));
        Sdk.await(() -> banners(host).size() == 1);
        AdView first = banners(host).get(0);
        assertEquals("bn-1", first.getAdUnitId());
        assertEquals("bn-1", pref(game, "ADMOBID"));

        // A second showAd replaces the banner rather than adding one: still one AdView, but a new
        // instance.
        assertTrue(ayplus.showAd(game, host.getId()));
        assertEquals(1, banners(host).size());
        assertNotSame(first, banners(host).get(0));

        ayplus.hideAd(game);
        assertEquals(0, banners(host).size());
        // Lets the SDK's pending background work end before the next test resets it.
        Sdk.idle();
    }

    @Test
    public void interstitialIsLoadedAndShownWithTheFullScreenId() throws Exception {
        Sdk.server().ads.channel(Sdk.APP_ID, "ch-fl", false, "bn-2", "fl-2");
        Activity game = Sdk.activity();
        AYPLUS ayplus = start(game, "ch-fl");

        assertTrue(ayplus.showInterstitialAd(game));
        // adModule is a static field of AYPLUS holding an object, so Sdk.field reads adGenerator
        // as an instance field of that object.
        Object generator = Sdk.field(AYPLUS.adModule, "adGenerator");
        Sdk.await(() -> Sdk.field(generator, "interstitialAd") != null);
        InterstitialAd ad = (InterstitialAd) Sdk.field(generator, "interstitialAd");
        assertEquals("fl-2", ad.getAdUnitId());
        assertEquals("fl-2", pref(game, "FLADMOBID"));
        // isLoaded turning false is taken as the sign that the ad was shown.
        assertFalse("shown", ad.isLoaded());
        assertFalse(((android.app.Dialog) Sdk.field(generator, "loadingDialog")).isShowing());
    }

    @Test
    public void morePagesOpenRetryAfterALoadErrorAndClose() throws Exception {
        Activity game = Sdk.activity();
        AYPLUS ayplus = start(game, "ch-mp");

        assertFalse(ayplus.showMorePages(game));
        Intent intent = shadowOf(game).getNextStartedActivity();
        AYPLUSActivity more = Robolectric.buildActivity(AYPLUSActivity.class, intent).setup().get();
        WebView web = more.findViewById(R.id.more_pages_webView);
        // Expected URL, e.g. with SDK_INT 28 and package com.game: the server URL followed by
        // /NemoAD/api/MorePage?adtype=a&os=28&chid=ch-mp&pn=com.game.
        String url = Sdk.server().url() + "/NemoAD/api/MorePage?adtype=a&os=" + android.os.Build.VERSION.SDK_INT
                + "&chid=ch-mp&pn=" + game.getPackageName();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the browser cannot reach the host, then ends the load
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        View retryPanel = more.findViewById(R.id.morepage_info_layout);
        assertEquals(View.VISIBLE, retryPanel.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // Retry must restore the web view and reload the very same URL, not a new one.
        more.findViewById(R.id.morepage_retry).performClick();
        assertEquals(View.GONE, retryPanel.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.more_pages_pb).getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // This time no error precedes progress 100, so the load counts as finished and the close
        // button appears.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        View close = more.findViewById(R.id.more_pages_closebutton);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void refusedChannelRequestKeepsTheStoredIds() throws Exception {
        Activity game = Sdk.activity();
        AYPLUSUtil.savePref(game, "ADMOBID", "bn-old");
        AYPLUSUtil.savePref(game, "FLADMOBID", "fl-old");
        // 15 days back: 15 × 24 × 3600 × 1000 = 1,296,000,000 ms before now, stored as a decimal
        // string.
        String old = String.valueOf(System.currentTimeMillis() - 15L * 24 * 3600 * 1000);
        AYPLUSUtil.savePref(game, "recordtime", old);
        AYPLUS ayplus = start(game, "ch-unknown");

        // 0 is passed as the container id; the point is to make the SDK ask for channel
        // ch-unknown, which the server has no answer for.
        assertTrue(ayplus.showAd(game, 0));
        // A changed recordtime shows the request was made; idle then lets any late writes land
        // before the prefs are checked.
        Sdk.await(() -> !old.equals(pref(game, "recordtime")));
        Sdk.idle();
        assertEquals("ch-unknown", pref(game, "CHID"));
        assertEquals("bn-old", pref(game, "ADMOBID"));
        assertEquals("fl-old", pref(game, "FLADMOBID"));
    }

    @Test
    public void deviceTheServerRefusesIsAskedOnceAndGetsNoMorePages() throws Exception {
        // A null channel for this device means the server refuses it, and no channel pref exists.
        Sdk.server().ads.deviceChannel(Sdk.APP_ID, null);
        Activity game = Sdk.activity();
        AYPLUS ayplus = Sdk.start(game);

        assertFalse(ayplus.showMorePages(game));
        Sdk.await(() -> pref(game, "recordtime") != null);
        String asked = pref(game, "recordtime");
        Sdk.idle();
        // An unchanged recordtime after a second of idling means the SDK asked only once.
        assertEquals("asked again", asked, pref(game, "recordtime"));
        assertNull(pref(game, "ADMOBID"));
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void bannerShownByTwoActivitiesInTurnIsNotLeftBehind() throws Exception {
        Activity first = Sdk.activity();
        Activity second = Sdk.activity();
        // The banner id is stored beforehand; with 0 as container id, banners are counted from
        // each window's decor view.
        AYPLUSUtil.savePref(first, "ADMOBID", "bn-3");
        AYPLUS ayplus = start(first, "ch-turn");

        ayplus.showAd(first, 0);
        ayplus.showAd(second, 0);
        ayplus.showAd(first, 0);
        // The second Activity's banner must be removed when first takes it back, not left in its
        // window.
        assertEquals(1, banners(first.getWindow().getDecorView()).size());
        assertEquals(0, banners(second.getWindow().getDecorView()).size());
        Sdk.idle();
    }

    @Test
    public void billingQueryWithNoParamsIsLeftWithBack() throws Exception {
        // The intent carries only the action, with none of the billing parameters.
        Intent intent = new Intent().putExtra(AYPLUSActivity.KEY_ACTION, AYPLUSActivity.ACTION_BILLING_QUERY_PARAMS);
        AYPLUSActivity query = Robolectric.buildActivity(AYPLUSActivity.class, intent).setup().get();

        // Both halves of the Back key are sent, since Back is acted on at key up.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(query.isFinishing());
    }

    @Test
    public void apkLinkToAnotherServerIsNotDownloaded() throws Exception {
        WebView web = morePage();

        // A .apk link on a host other than the server: no dialog appears, so no download began.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://apps.example/game.apk");
        assertNull("download started", ShadowDialog.getLatestDialog());
    }

    @Test
    public void apkTheServerDoesNotSendIsNotInstalled() throws Exception {
        WebView web = morePage();

        // An .apk path on the server that it does not serve: the download dialog shows, closes
        // after the failed fetch, and nothing is started for install.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Sdk.server().url() + "/NemoAD/game.apk");
        Dialog download = ShadowDialog.getLatestDialog();
        Sdk.await(() -> !download.isShowing());
        Sdk.idle();
        // The application's started activities are checked here, not the game's.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
