package com.valvalio.ayplus;

import android.app.Activity;
import android.util.Base64;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import server.StandInServer;

/** Test helper: the server stand-in, app keys, a game Activity and a fresh start of the SDK. */
public final class Sdk {
    public static final String DEV_ID = "dev42";
    public static final String APP_ID = "app7";
    private static StandInServer server;

    /** The stand-in server of this JVM, with ayplus.server pointing at it. */
    public static StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("ayplus.server", server.url());
        }
        return server;
    }

    /** An app key: Base64 of "part1#&$devId#&$appId". */
    public static String key(String devId, String appId) {
        return Base64.encodeToString(("k#&$" + devId + "#&$" + appId).getBytes(), Base64.NO_WRAP);
    }

    /** A game Activity, as the host of the SDK. */
    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Forgets the SDK's singletons, so that each test starts it anew. */
    public static void reset() throws Exception {
        String[][] singletons = {
            {"com.valvalio.ayplus.AYPLUS", "instance"},
            {"com.valvalio.ayplus.social.AYPLUSSocial", "instance"},
            {"com.valvalio.ayplus.social.AYPLUSPerson", "instance"},
            {"com.valvalio.ayplus.ad.AYPLUSAd", "instance"},
            {"com.valvalio.ayplus.billing.AYPLUSBilling", "instance"},
            {"com.valvalio.ayplus.game.AYPLUSGame", "instance"},
            {"com.valvalio.ayplus.vcs.AYPLUSVcs", "instance"},
        };
        for (String[] s : singletons) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        AYPLUS.channelId = null;
    }

    /** Starts the SDK from a game Activity against the stand-in, in sandbox mode. */
    public static AYPLUS start(Activity activity) throws Exception {
        server();
        reset();
        AYPLUS ayplus = AYPLUS.getInstance(activity, key(DEV_ID, APP_ID), true);
        idle();
        return ayplus;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets background work and the main looper finish. */
    public static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
