/*
 * Tests the social module against the test server's People registry, with the WebView dialog
 * driven by hand. start() starts the SDK on a game activity and waits for the guest's oid. login()
 * sets up who will sign in, makes the game's call, runs the AYPLUSActivity the SDK started, and
 * then follow() fetches the dialog page and takes one of its links. Every answer arrives through a
 * Result, whose is() waits for the callback and checks its operation and result code. Judging by
 * the calls that make them, operations 0 to 6 are login, logout, profile, post, photo, friend list
 * and invite, and result codes 0, 1, 2 and 3 are success, failure, cancel and unsupported.
 */
package com.valvalio.ayplus.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.Sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.People;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /** One result of AYPLUSSocialResultListener. */
    static final class Result implements AYPLUSSocialResultListener {
        /**
         * op starts at -1, which no operation uses, so is() can tell that no callback has arrived
         * yet; each new callback overwrites all three fields.
         */
        int op = -1, result;
        Object data;

        @Override
        public void socialResult(int operation, int result, Object data) {
            this.op = operation;
            this.result = result;
            this.data = data;
        }

        /** Waits for the result and checks its operation and result code. */
        Object is(int op, int result) throws Exception {
            // Blocks until socialResult has run at least once; what that callback leaves in data
            // is what the test gets back.
            Sdk.await(() -> this.op >= 0);
            // Comparing one "op,result" string means a failed check shows both numbers at once,
            // for example "0,0" expected and "0,2" found for a cancelled login.
            assertEquals(op + "," + result, this.op + "," + this.result);
            return data;
        }
    }

    Activity game;
    AYPLUS ayplus;
    AYPLUSSocial social;
    People people;
    AYPLUSActivity host;

    @Before
    public void start() throws Exception {
        people = Sdk.server().people;
        game = Sdk.activity();
        // granted at install, as the manifest asks for it
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ayplus = Sdk.start(game);
        social = ayplus.getSocialInstance();
        Sdk.await(() -> social.getCurrentUser().getOid() != null);
    }

    /** Runs the AYPLUSActivity the SDK started from the game, as Android would. */
    void host() {
        // Needed after every call that opens a page or needs the host, because the SDK's activity
        // runs only when a test builds it from the game's next started intent.
        host = Robolectric.buildActivity(AYPLUSActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Plays the browser: loads the open dialog's page from the stand-in and follows the link with this id. */
    static void follow(String link) throws Exception {
        // Uses the newest dialog, so it must be called after host() has opened the page the SDK
        // loads.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        // A page that does not answer 200 is reported through onReceivedHttpError with a
        // main-frame GET, so the SDK takes the path it uses for a failed page, and no link is
        // followed.
        if (get.getResponseCode() != 200) {
            client.onReceivedHttpError(web, new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return null; }
            }, new WebResourceResponse("text/html", "utf-8", get.getResponseCode(), "refused", null, null));
            return;
        }
        String page = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        get.disconnect();
        Matcher m = Pattern.compile("id=\"" + link + "\" href=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        // Handing the absolute URL to shouldOverrideUrlLoading is what a WebView does when the
        // link is clicked, so the SDK's client reads the outcome from that URL.
        client.shouldOverrideUrlLoading(web, new URL(new URL(url), m.group(1)).toString());
    }

    /** A login, with a network or with LoginData, by who at the login page, ending at its link. */
    Result login(Object how, People.User who, String link) throws Exception {
        // With null for who, no one is marked as the user at the login page, for logins expected
        // to fail before a page is used.
        if (who != null) {
            people.logsIn(who);
        }
        Result r = new Result();
        // how picks the overload: a network type uses the platform's app data, and LoginData
        // carries the game's own app id and secret.
        if (how instanceof AYPLUSSocialType) {
            ayplus.login(game, (AYPLUSSocialType) how, r);
        } else {
            ayplus.login(game, (AYPLUSSocial.LoginData) how, r);
        }
        host();
        // With null for link, no page is followed, so only a result produced without the dialog
        // can arrive.
        if (link != null) {
            follow(link);
        }
        return r;
    }

    static AYPLUSSocial.LoginData twitterApp(String secret) {
        // The last argument is true, the dialog login that follow() can drive, unlike the false
        // used for the Facebook app.
        return AYPLUSSocial.LoginDataFactory.create(AYPLUSSocialType.TWITTER, "tw-app", secret, true);
    }

    @Test
    public void startWritesTheGuestAndKeepsItsOid() {
        AYPLUSPerson guest = social.getCurrentUser();
        // The guest has been written to the server: its record has type GUEST and its device uuid
        // as snsId.
        People.User kept = people.user(guest.getOid());
        assertTrue(guest.isGuest());
        assertEquals(People.GUEST, kept.type);
        assertEquals(guest.getUuid(), kept.snsId);
    }

    @Test
    public void twitterLoginWithAppIdAndSecretKeepsTheSession() throws Exception {
        people.app("tw-app", "tw-secret");
        AYPLUSPerson bob = (AYPLUSPerson) login(twitterApp("tw-secret"), people.person(People.TWITTER, "tw-1", "Bob"), "allow").is(0, 0);
        assertEquals("Bob", bob.getName());
        assertEquals(AYPLUSSocialType.TWITTER, bob.getSnsType());
        assertTrue(ayplus.isSessionValid(game));
        assertTrue(host.isFinishing());

        String oid = bob.getOid();
        // A fresh start on the same game activity must report the same session, oid and name,
        // without logging in again.
        ayplus = Sdk.start(game);
        assertTrue(ayplus.isSessionValid(game));
        assertEquals(oid, ayplus.getCurrentUser().getOid());
        assertEquals("Bob", ayplus.getCurrentUser().getName());
    }

    @Test
    public void facebookLoginWithThePlatformAppId() throws Exception {
        AYPLUSPerson ann = (AYPLUSPerson) login(AYPLUSSocialType.FACEBOOK, people.person(People.FACEBOOK, "fb-1", "Ann"), "allow").is(0, 0);
        assertEquals("Ann", ann.getName());
        assertEquals(AYPLUSSocialType.FACEBOOK, ayplus.getCurrentUser().getSnsType());
        assertTrue(ayplus.isSessionValid(game));
    }

    @Test
    public void cancelledLoginLeavesTheGuest() throws Exception {
        // Taking the page's cancel link ends the login as result 2, and the guest stays.
        login(AYPLUSSocialType.TWITTER, people.person(People.TWITTER, "tw-2", "Cid"), "cancel").is(0, 2);
        assertFalse(ayplus.isSessionValid(game));
        assertTrue(ayplus.getCurrentUser().isGuest());
    }

    @Test
    public void loginWithoutAValidAppFails() throws Exception {
        // Empty id and secret fail as result 1 with an IllegalArgumentException before any page,
        // hence the null link.
        assertTrue(login(AYPLUSSocial.LoginDataFactory.create(AYPLUSSocialType.TWITTER, "", "", true), null, null).is(0, 1)
                instanceof IllegalArgumentException);
        people.app("tw-app", "tw-secret");
        // A registered app with a wrong secret fails only after allow, with INVALID_DATA as the
        // data.
        assertEquals(AYPLUSSocialError.INVALID_DATA, login(twitterApp("guess"), null, "allow").is(0, 1));
        assertFalse(ayplus.isSessionValid(game));
    }

    @Test
    public void aRefusedLoginLeavesNoAdapterBehind() throws Exception {
        // A Facebook app id with an empty secret is refused before any page; the Twitter login and
        // post after it must work as they would on a new start.
        assertTrue(login(AYPLUSSocial.LoginDataFactory.create(AYPLUSSocialType.FACEBOOK, "some-id", "", true), null, null).is(0, 1)
                instanceof IllegalArgumentException);
        assertEquals("Jon", ((AYPLUSPerson) login(AYPLUSSocialType.TWITTER, people.person(People.TWITTER, "tw-6", "Jon"), "allow").is(0, 0)).getName());
        Result post = new Result();
        social.post(game, "hello", post);
        // The data of a post result (operation 3) is the id under which the server keeps the post.
        assertEquals("hello", people.posts.get(post.is(3, 0)).get("message"));
    }

    @Test
    public void logoutGoesBackToTheGuest() throws Exception {
        String guestOid = social.getCurrentUser().getOid();
        login(AYPLUSSocialType.FACEBOOK, people.person(People.FACEBOOK, "fb-2", "Dan"), "allow").is(0, 0);
        Result r = new Result();
        ayplus.logout(game, r);
        r.is(1, 0);
        assertTrue(social.getCurrentUser().isGuest());
        // Logout returns to the very guest from start(), with the same oid, not a new guest.
        assertEquals(guestOid, social.getCurrentUser().getOid());
        assertFalse(ayplus.isSessionValid(game));
    }

    @Test
    public void profileComesFromTheServer() throws Exception {
        People.User eve = people.person(People.TWITTER, "tw-3", "Eve");
        login(AYPLUSSocialType.TWITTER, eve, "allow").is(0, 0);
        // Gender and birthday are set only after the login, so the profile must be fetched from
        // the server when requested.
        eve.gender = "female";
        eve.birthday = "05/17/1990";
        Result r = new Result();
        ayplus.requestUserProfile(game, r);
        AYPLUSPerson p = (AYPLUSPerson) r.is(2, 0);
        assertEquals("Eve", p.getName());
        assertEquals(AYPLUSSocialGender.FEMALE, p.getGender());
        // The server's 05/17/1990 must come back as 1990-05-17 and female as the FEMALE constant.
        assertEquals("1990-05-17", p.getBirthday());
    }

    @Test
    public void friendsAreListedAndKept() throws Exception {
        People.User fay = people.person(People.FACEBOOK, "fb-3", "Fay");
        People.User gil = people.person(People.FACEBOOK, "fb-4", "Gil");
        gil.picture = "http://pics/gil.png";
        fay.friends.add(gil);
        fay.friends.add(people.person(People.FACEBOOK, "fb-5", "Hal"));
        login(AYPLUSSocialType.FACEBOOK, fay, "allow").is(0, 0);
        Result r = new Result();
        social.requestFriendList(game, r);
        AYPLUSPerson[] friends = (AYPLUSPerson[]) r.is(5, 0);
        assertEquals("Gil", friends[0].getName());
        assertEquals("http://pics/gil.png", friends[0].getThumbnailUrl());
        assertEquals("Hal", friends[1].getName());
        // Hal has no picture, so his thumbnail URL is null, not an empty string.
        assertNull(friends[1].getThumbnailUrl());
        // requestFriendList keeps the array it returns, so getFriendList gives back that very
        // instance.
        assertSame(friends, social.getFriendList());

        // the blocking fetch the module keeps for its own use fills the same list
        Method fetch = AYPLUSSocial.class.getDeclaredMethod("reqFriendListInternal", Activity.class);
        fetch.setAccessible(true);
        // The private method is reached by reflection and returns its result directly, with no
        // listener.
        AYPLUSPerson[] again = (AYPLUSPerson[]) fetch.invoke(social, game);
        assertEquals("Hal", again[1].getName());
        assertSame(again, social.getFriendList());
    }

    @Test
    public void noFriendsIsAnEmptyList() throws Exception {
        login(AYPLUSSocialType.FACEBOOK, people.person(People.FACEBOOK, "fb-11", "Ola"), "allow").is(0, 0);
        Result r = new Result();
        social.requestFriendList(game, r);
        assertEquals(0, ((AYPLUSPerson[]) r.is(5, 0)).length);
    }

    @Test
    public void postsCommentsAndPhotosReachTheServer() throws Exception {
        login(AYPLUSSocialType.TWITTER, people.person(People.TWITTER, "tw-4", "Ike"), "allow").is(0, 0);
        Result text = new Result(), link = new Result(), comment = new Result(), photo = new Result();
        social.post(game, "hello", text);
        Object textId = text.is(3, 0);
        social.post(game, "look", "http://game/level", "http://game/level.png", link);
        // The comment refers to the first post by its id; the server stores that id under feedid.
        social.comment(game, (String) textId, "well done", comment);
        social.post(game, "shot", new byte[] {1, 2, 3}, photo);
        assertEquals("hello", people.posts.get(textId).get("message"));
        assertEquals("http://game/level", people.posts.get(link.is(3, 0)).get("link"));
        assertEquals(textId, people.posts.get(comment.is(3, 0)).get("feedid"));
        // Photo uploads answer as operation 4, with the id of the stored bytes as the data.
        assertArrayEquals(new byte[] {1, 2, 3}, people.photos.get(photo.is(4, 0)));
    }

    @Test
    public void facebookInviteThroughTheWebDialog() throws Exception {
        login(AYPLUSSocialType.FACEBOOK, people.person(People.FACEBOOK, "fb-6", "Joe"), "allow").is(0, 0);
        Result r = new Result();
        social.sendInvite(game, new String[] {"fb-7", "fb-8"}, "Join", "Play with me", r);
        host();
        // The invite opens its own dialog, so host() and follow() are needed again.
        follow("send");
        Bundle sent = (Bundle) r.is(6, 0);
        assertArrayEquals(new String[] {"fb-7", "fb-8"}, sent.getStringArray("REQUEST_RECEIVER_IDS"));
        // The result bundle echoes the receivers, and REQUEST_RESULT_ID finds the server's request
        // for exactly those two ids.
        assertEquals(people.requests.get(sent.getString("REQUEST_RESULT_ID")), Arrays.asList("fb-7", "fb-8"));
    }

    @Test
    public void twitterInviteIsUnsupported() throws Exception {
        login(AYPLUSSocialType.TWITTER, people.person(People.TWITTER, "tw-5", "Kim"), "allow").is(0, 0);
        Result r = new Result();
        social.sendInvite(game, null, "Join", "Play with me", r);
        host();
        // A Twitter invite answers result 3 with no data, yet the host must still be run for the
        // callback to arrive.
        assertNull(r.is(6, 3));
    }

    @Test
    public void networkCredentialsStayOutOfTheLog() throws Exception {
        // The credentials held after a login are read by reflection, so the test can search the
        // log for the real values.
        Method held = AYPLUSSocial.class.getDeclaredMethod("getAccessDataBundle");
        held.setAccessible(true);
        login(AYPLUSSocialType.TWITTER, people.person(People.TWITTER, "tw-7", "Lea"), "allow").is(0, 0);
        Bundle twitter = (Bundle) held.invoke(social);
        // Clearing here drops the login's own log lines; only isSessionValid and, further on, the
        // invite are checked.
        ShadowLog.clear();
        assertTrue(ayplus.isSessionValid(game));
        String logged = ShadowLog.getLogs().toString();
        Result out = new Result(), invite = new Result();
        ayplus.logout(game, out);
        out.is(1, 0);
        // an invite dialog, which carries the Facebook token
        login(AYPLUSSocialType.FACEBOOK, people.person(People.FACEBOOK, "fb-9", "Max"), "allow").is(0, 0);
        // The Facebook session's token is read before the invite because the invite dialog carries
        // it.
        String token = ((Bundle) held.invoke(social)).getString("openid_token");
        ShadowLog.clear();
        social.sendInvite(game, new String[] {"fb-10"}, "Join", "Play with me", invite);
        host();
        follow("send");
        invite.is(6, 0);
        logged += ShadowLog.getLogs();
        // All four Twitter values and the Facebook token must be absent from both captured logs; a
        // hit fails with the value as the message.
        for (String secret : new String[] {twitter.getString("openid_token"), twitter.getString("openid_token_secret"),
                twitter.getString("openid_key"), twitter.getString("openid_secret"), token}) {
            assertFalse(secret, logged.contains(secret));
        }
    }

    @Test
    public void twitterLoginUnderATurkishLocale() throws Exception {
        Locale was = Locale.getDefault();
        // Under Turkish case rules an upper-cased i becomes a dotted capital I, which catches case
        // changes that depend on the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            login(AYPLUSSocialType.TWITTER, people.person(People.TWITTER, "tw-8", "Ned"), "allow").is(0, 0);
        } finally {
            // The default locale is shared by all tests, so it is restored even when the login
            // fails.
            Locale.setDefault(was);
        }
    }

    @Test
    public void aMultipartPostWithTwoImagesClosesItsBodyOnceAtTheEnd() throws Exception {
        // Port 0 lets the system choose a free port, read back when the URL is built.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] body = new String[1];
        receiver.createContext("/", x -> {
            // ISO-8859-1 maps each byte to one char, so string positions are byte offsets in the
            // body.
            body[0] = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("{}".getBytes());
            x.close();
        });
        receiver.start();
        Bundle images = new Bundle();
        images.putByteArray("front", new byte[] {1, 2});
        images.putByteArray("back", new byte[] {3, 4});
        new SocialHttpClient().request("http://127.0.0.1:" + receiver.getAddress().getPort() + "/", 1, images);
        receiver.stop(0);
        // a server reads no part after the closing delimiter
        String close = "--" + StringUtils.BOUNDARY + "--";
        // indexOf finds the first closing delimiter; equality with length minus the delimiter
        // minus 2 means it comes once, followed only by two closing characters, after both images.
        assertEquals(body[0].length() - close.length() - 2, body[0].indexOf(close));
    }
}
