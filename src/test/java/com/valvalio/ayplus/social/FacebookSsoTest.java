/*
 * Drives a social login that goes to the Facebook app instead of a web page, from the game's call
 * to the app's reply. start() registers the Facebook app's ProxyAuth activity, starts the SDK and
 * waits until the guest has an oid. login() then runs the AYPLUSActivity the SDK launched, checks
 * what it asked the Facebook app for, and hands it the reply the test chooses. The two tests cover
 * a granted token and a refusal.
 */
package com.valvalio.ayplus.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.Sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.People;

/** Facebook login through the installed Facebook app (SSO) instead of the web dialog. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSsoTest {
    Activity game;
    AYPLUS ayplus;
    AYPLUSActivity host;
    People people;

    @Before
    public void start() throws Exception {
        people = Sdk.server().people;
        game = Sdk.activity();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Registering this component lets the package manager resolve the Facebook app, which is
        // the case where login() expects the SDK to ask ProxyAuth rather than open a dialog.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        ayplus = Sdk.start(game);
        // Waiting for the guest's oid means each login starts from a guest the server already
        // knows.
        Sdk.await(() -> ayplus.getCurrentUser().getOid() != null);
    }

    /** A game's login with dialog=false, ending at the Facebook app's answer, delivered as Android would. */
    SocialTest.Result login(int resultCode, Intent answer) {
        SocialTest.Result r = new SocialTest.Result();
        ayplus.login(game, AYPLUSSocial.LoginDataFactory.create(AYPLUSSocialType.FACEBOOK, "fb-app", "fb-secret", false), r);
        // The SDK only starts an intent from the game, so Robolectric builds and runs the
        // AYPLUSActivity from that intent, as Android would.
        host = Robolectric.buildActivity(AYPLUSActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.facebook.katana.ProxyAuth", asked.intent.getComponent().getClassName());
        assertEquals("fb-app", asked.intent.getStringExtra("client_id"));
        // The request must go out with request code 9527 and carry the app id as client_id before
        // any reply is faked.
        assertEquals(9527, asked.requestCode);
        // Sending the reply back with the request's own intent is how the host sees it as the
        // answer to the request it made.
        shadowOf(host).receiveResult(asked.intent, resultCode, answer);
        return r;
    }

    @Test
    public void facebookAppSignsIn() throws Exception {
        People.User lea = people.person(People.FACEBOOK, "fb-sso-1", "Lea");
        String token = people.facebookApp(lea);
        // expires_in is put as a String, not an int, and the SDK must still accept the token
        // (operation 0, result 0).
        AYPLUSPerson p = (AYPLUSPerson) login(Activity.RESULT_OK,
                new Intent().putExtra("access_token", token).putExtra("expires_in", "3600")).is(0, 0);
        assertEquals("Lea", p.getName());
        assertEquals(lea.oid, p.getOid());
        assertTrue(ayplus.isSessionValid(game));
        // After a granted login the host activity has finished itself, so nothing is left over the
        // game.
        assertTrue(host.isFinishing());
    }

    @Test
    public void denialInTheFacebookAppCancels() throws Exception {
        // Even under RESULT_OK, an error extra of access_denied must end as result 2, the cancel
        // outcome, not as a failure.
        login(Activity.RESULT_OK, new Intent().putExtra("error", "access_denied")).is(0, 2);
        assertFalse(ayplus.isSessionValid(game));
        assertTrue(ayplus.getCurrentUser().isGuest());
    }
}
