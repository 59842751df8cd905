/*
 * Checks that malformed app keys are rejected and that Sdk.start brings the SDK up in sandbox with
 * a guest user, its modules and the ids from Sdk.key.
 */
package com.valvalio.ayplus;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appKeyMustBeBase64OfTheThreeParts() {
        // fail() throws AssertionError, which the IllegalArgumentException catch does not take, so
        // an accepted key still fails the test.
        for (String bad : new String[] {"", "   ", "abcde"}) {
            try {
                AYPLUSUtil.setAppSecret(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void gameStartsTheSdkInSandbox() throws Exception {
        Activity game = Sdk.activity();
        AYPLUS ayplus = Sdk.start(game);
        assertNotNull(ayplus.getSocialInstance());
        assertNotNull(ayplus.getGameInstance());
        assertNotNull(ayplus.getBillingInstance());
        assertTrue(ayplus.getCurrentUser().isGuest());
        assertEquals(Sdk.DEV_ID, AYPLUSUtil.getDevId());
        assertEquals(Sdk.APP_ID, AYPLUSUtil.getAppId());
        assertEquals(ayplus.getVersion().toLowerCase(), ayplus.getVersion());
    }
}
