/*
 * Launches the app, polls the main looper until DataCache holds a class-profile group, checks that
 * its id is 1, then waits for the splash activity to finish and reads the intent it started.
 */
package com.tellelia.apps.activio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tellelia.apps.activio.data.DataCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher downloads the standard class-profile group and hands over to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    /**
     * Starts a BackendServer on a free loopback port for each test and points the activio.api
     * property at it, so the splash screen's download reaches it.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    @Test
    public void launcherStoresStandardGroupAndOpensMainScreen() throws Exception {
        Activity splash = RunApp.launch();
        assertEquals(ActSplashScreen.class, splash.getClass());
        TestSupport.waitFor("standard group", () -> DataCache.getStandardClassProfileGroup(splash) != null);
        assertEquals(1, DataCache.getStandardClassProfileGroup(splash).getVtpgId());

        TestSupport.waitFor("hand-over", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
