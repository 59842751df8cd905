/*
 * Tests GCM push registration and message handling under Robolectric, against the local server's
 * push registry. Each test starts the SDK through AYPLUS.getInstance and reads the REGISTER
 * service intent that the registrar starts. It then plays Google's side by broadcasting
 * REGISTRATION or RECEIVE intents and running the AYPLUSGcmIntentService they resolve to. Static
 * state in AYPLUS, AYPLUSGcm and GCMRegistrar outlives a test, so start resets the SDK and
 * forgetGcm clears those fields afterwards. Tests that start the SDK twice call both in between.
 * Server-side effects are polled with Sdk.await rather than checked at once.
 */
package com.valvalio.ayplus.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.google.android.gcm.GCMRegistrar;
import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.Sdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import server.Push;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    /**
     * The action of the service intent that asks Google for a registration id; registerRequest
     * matches started services against it.
     */
    private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;
    private Push push;

    @Before
    public void start() throws Exception {
        game = Sdk.activity();
        // The server's push registry; tests read isRegistered from it and clear it between two
        // starts of the SDK.
        push = Sdk.server().push;
        Sdk.reset();
    }

    @After
    public void forgetGcm() throws Exception {
        // Clears the static GCM state by name so the next getInstance reads its GCM settings
        // afresh and GCMRegistrar sets up its retry receiver again; without this, the singleton
        // from an earlier test would keep its registration.
        Sdk.set(AYPLUS.class, "useGcm", false);
        Sdk.set(AYPLUS.class, "senderId", null);
        Sdk.set(AYPLUS.class, "gcmModule", null);
        Sdk.set(AYPLUSGcm.class, "instance", null);
        Sdk.set(GCMRegistrar.class, "retryReceiver", null);
    }

    /** The senders of the REGISTER request sent to the Google service, or null when none was. */
    private String registerRequest() {
        // Each getNextStartedService call removes one intent from Robolectric's queue, so services
        // started before the REGISTER are consumed and skipped, and a later call sees only
        // services started after it.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (REGISTER.equals(i.getAction())) {
                return i.getStringExtra("sender");
            }
        }
        // Null once the queue is drained without a REGISTER; two tests assert exactly this to
        // prove no new registration was asked for.
        return null;
    }

    /** Delivers an intent as the Google service would: a broadcast the system hands to the GCM service. */
    private void deliver(String action, String... extras) throws Exception {
        // The category is the app's package name, which lets the app's GCM receiver filter match
        // the broadcast.
        Intent intent = new Intent(action).addCategory(app.getPackageName());
        // Extras come as key, value pairs, so the count must be even: ("registration_id", "reg-1")
        // puts one string extra.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        // Idling the looper delivers the broadcast, so the receiver has started its service before
        // the queue is read.
        Sdk.idle();
        // The receiver only starts the service and Robolectric does not run it, so the test checks
        // which class was started and then builds and runs that service with the very same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AYPLUSGcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AYPLUSGcmIntentService.class, started).create().startCommand(0, 1);
    }

    private void register(String regId) throws Exception {
        AYPLUS.getInstance(game, Sdk.key(Sdk.DEV_ID, Sdk.APP_ID), true, "sender-1");
        // Registration first asks Google for an id for the given sender; the test then answers
        // with the id and waits until the SDK has posted it to the server.
        assertEquals("sender-1", registerRequest());
        deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", regId);
        Sdk.await(() -> push.isRegistered(Sdk.APP_ID, regId));
    }

    @Test
    public void registrationIdIsStoredAndPostedToTheServer() throws Exception {
        register("reg-1");
        assertEquals("reg-1", app.getSharedPreferences("AYPLUSGcm", 0).getString("REGISTER_ID", null));
    }

    @Test
    public void storedIdNotOnTheServerIsPostedAgain() throws Exception {
        // After a normal registration, the stored id is marked as not yet on the server, the
        // server forgets it and the SDK statics are reset.
        register("reg-2");
        GCMRegistrar.setRegisteredOnServer(game, false);
        push.clear();
        Sdk.reset();
        forgetGcm();
        // Starting again must post the stored reg-2 without a fresh REGISTER request, which the
        // final assertNull checks.
        AYPLUS.getInstance(game, Sdk.key(Sdk.DEV_ID, Sdk.APP_ID), true, "sender-1");
        Sdk.await(() -> push.isRegistered(Sdk.APP_ID, "reg-2"));
        assertNull(registerRequest());
    }

    @Test
    public void xmlConfigRegistersOnlyWithUseGcmFlag() throws Exception {
        AYPLUS.getInstance(game, Sdk.key(Sdk.DEV_ID, Sdk.APP_ID), true, R.xml.ayplus_config);
        // With the bundled config no REGISTER is sent.
        assertNull(registerRequest());

        Sdk.reset();
        forgetGcm();
        // The substituted config sets UseGcmFlag and SenderId, so the same call now registers with
        // sender-2.
        Context withGcm = withConfig(game, "<AYPLUSConfig><SandBox>true</SandBox>"
                + "<UseGcmFlag>true</UseGcmFlag><SenderId>sender-2</SenderId></AYPLUSConfig>");
        AYPLUS.getInstance(withGcm, Sdk.key(Sdk.DEV_ID, Sdk.APP_ID), false, R.xml.ayplus_config);
        assertEquals("sender-2", registerRequest());
    }

    /** The game's context, whose resources answer every xml resource with the given text. */
    private static Context withConfig(Context base, String xml) {
        Resources res = base.getResources();
        // Answers getXml for any resource id with a parser over the given text, ignoring the id;
        // every other lookup uses the game's own assets, metrics and configuration.
        Resources config = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(xml));
                    // A Proxy presents the plain pull parser as an XmlResourceParser by forwarding
                    // each call to it. close is answered with null because the plain parser has no
                    // such method to invoke.
                    return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                            new Class<?>[] {XmlResourceParser.class},
                            (proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(parser, args));
                } catch (Exception e) {
                    // Turns setup failures into a test failure instead of a checked exception the
                    // override cannot throw.
                    throw new AssertionError(e);
                }
            }
        };
        // Only getResources differs; everything else goes to the game's context.
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return config;
            }
        };
    }

    @Test
    public void messageForTheHookPostsANotificationThatOpensTheApp() throws Exception {
        register("reg-3");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // ayhook marks the message for the hook. The tle and msg extras become the notification's
        // title and text, as the assertions show, and ico points at an icon on the local server.
        deliver("com.google.android.c2dm.intent.RECEIVE", "ayhook", "true", "tle", "Gift",
                "msg", "10 coins for you", "ico", Sdk.server().url() + "/icon.png");
        // The notification appears only after the message is handled, so its count is awaited.
        Sdk.await(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Gift", shadowOf(n).getContentTitle().toString());
        assertEquals("10 coins for you", shadowOf(n).getContentText().toString());
        assertEquals(AYPLUSActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A message without ayhook is handled but posts nothing; after idling, the count is still
        // 1.
        deliver("com.google.android.c2dm.intent.RECEIVE", "tle", "Other", "msg", "not for the hook");
        Sdk.idle();
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void twoQuickMessagesEachKeepTheirOwnNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calls onMessage directly, without a broadcast, so the two messages can be timed against
        // each other.
        AYPLUSGcmIntentService service = Robolectric.buildService(AYPLUSGcmIntentService.class).create().get();
        // Port 0 binds a free port. This socket never answers, so the first message's icon
        // download stalls while the second message, which has no icon, goes ahead.
        try (ServerSocket slowIconHost = new ServerSocket(0)) {
            service.onMessage(app, message("First", "http://127.0.0.1:" + slowIconHost.getLocalPort() + "/icon.png"));
            // A short gap, so the two messages are clearly handled one after the other.
            Thread.sleep(5);
            service.onMessage(app, message("Second", null));
            // The wait stays inside the try, so both notifications must appear while the icon host
            // is still open and silent.
            Sdk.await(() -> shadowOf(nm).size() == 2);
        }
        // Titles are compared as a set because the order of the notifications is not fixed.
        Set<String> titles = new HashSet<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            titles.add(shadowOf(n).getContentTitle().toString());
        }
        assertEquals(Set.of("First", "Second"), titles);
    }

    private static Intent message(String title, String icon) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("ayhook", "true")
                .putExtra("tle", title).putExtra("msg", title + " text").putExtra("ico", icon);
    }

    @Test
    public void unregisteredIdIsRemovedFromTheServer() throws Exception {
        register("reg-4");
        // A REGISTRATION intent with an unregistered extra must make the SDK remove reg-4 from the
        // server.
        deliver("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "com.valvalio.ayplus");
        Sdk.await(() -> !push.isRegistered(Sdk.APP_ID, "reg-4"));
    }

    @Test
    public void gcmDestroyEndsTheRegistrar() throws Exception {
        register("reg-5");
        Intent retry = new Intent("com.google.android.gcm.intent.RETRY");
        // Registration leaves a receiver for the RETRY action registered; onGcmDestory must
        // unregister it.
        assertTrue(shadowOf(app).hasReceiverForIntent(retry));
        AYPLUS.getInstance().onGcmDestory();
        assertFalse(shadowOf(app).hasReceiverForIntent(retry));
    }
}
