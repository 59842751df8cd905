/*
 * Shared helpers for the Robolectric tests. They start one StandInServer per JVM and point the SDK
 * at it through the ayplus.server system property, build app keys and host Activities, and wipe
 * the SDK's static singletons so each Sdk.start begins fresh. Reflection helpers read and write
 * private and static fields for assertions. await and idle pump the main looper while background
 * work runs, since the SDK answers asynchronously.
 */
package com.valvalio.ayplus;

import android.app.Activity;
import android.util.Base64;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import server.StandInServer;

/** Test helper: the server stand-in, app keys, a game Activity and a fresh start of the SDK. */
public final class Sdk {
    /**
     * These are parsed back out of key() at start; StartTest checks that AYPLUSUtil returns them.
     */
    public static final String DEV_ID = "dev42";
    public static final String APP_ID = "app7";
    /**
     * Static, so one server serves every test in this JVM; tests register answers on it before
     * starting the SDK.
     */
    private static StandInServer server;

    /** The stand-in server of this JVM, with ayplus.server pointing at it. */
    public static StandInServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, which the URL then carries.
            server = StandInServer.start(0);
            System.setProperty("ayplus.server", server.url());
        }
        return server;
    }

    /** An app key: Base64 of "part1#&$devId#&$appId". */
    public static String key(String devId, String appId) {
        // For example, key(DEV_ID, APP_ID) encodes k#&$dev42#&$app7; NO_WRAP keeps the result on
        // one line with no trailing newline.
        return Base64.encodeToString(("k#&$" + devId + "#&$" + appId).getBytes(), Base64.NO_WRAP);
    }

    /** A game Activity, as the host of the SDK. */
    public static Activity activity() {
        // setup() runs create, start and resume, so the Activity is ready to host views.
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
            set(Class.forName(s[0]), s[1], null);
        }
        AYPLUS.channelId = null;
    }

    /** Starts the SDK from a game Activity against the stand-in, in sandbox mode. */
    public static AYPLUS start(Activity activity) throws Exception {
        // server() comes first so the property is set before the SDK is created; reset then drops
        // the previous test's singletons.
        server();
        reset();
        AYPLUS ayplus = AYPLUS.getInstance(activity, key(DEV_ID, APP_ID), true);
        idle();
        return ayplus;
    }

    /** The player's oid, which the start gets from the server; the stand-in keys users by it. */
    public static String oid() {
        try {
            Method m = com.valvalio.ayplus.social.AYPLUSPerson.class.getDeclaredMethod("getOid");
            m.setAccessible(true);
            return (String) m.invoke(AYPLUS.getInstance().getCurrentUser());
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, failing the test instead of forcing
            // callers to catch checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** A field of an object, or a static one of a class. */
    public static Object field(Object owner, String name) {
        try {
            // A Class owner means a static field, read with a null receiver; otherwise the owner's
            // runtime class is searched.
            return declared(owner, name).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a field of an object, or a static one of a class. */
    public static void set(Object owner, String name, Object value) {
        try {
            declared(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field declared(Object owner, String name) throws NoSuchFieldException {
        // getDeclaredField searches only the class itself, not its superclasses, so an inherited
        // field is not found.
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Points the SDK at a port where nothing listens; returns the server's address. */
    public static String offline() throws Exception {
        String url = System.getProperty("ayplus.server");
        // The socket is closed before the property is set, so the chosen port is free and nothing
        // listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("ayplus.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        // Returning the old address lets a caller restore it.
        return url;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(java.util.function.BooleanSupplier condition) throws Exception {
        // Up to 200 rounds of 50 ms, ten seconds in all; the condition is tested before each
        // round, so one already true returns at once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A last check after the loop, so the final looper pass still counts.
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets background work and the main looper finish. */
    public static void idle() throws Exception {
        // A fixed 20 × 50 ms = one second; nothing is checked, so work lasting longer may still be
        // running.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
