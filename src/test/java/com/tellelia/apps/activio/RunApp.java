/*
 * Test that starts the app as a launcher would. It resolves the MAIN/LAUNCHER activity from the
 * manifest, waits for it to finish and hand over, then builds the main screen from the handed-over
 * intent. It then waits until the standard class-profile group is stored and the belt is
 * connected, sends a heart rate and saves a screenshot. The activities shown and the screenshot
 * path are printed. The phone-sized qualifiers and native graphics set the screenshot's size and
 * let real pixels be drawn.
 */
package com.tellelia.apps.activio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.tellelia.apps.activio.belt.BeltStandIn;
import com.tellelia.apps.activio.data.DataCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Starts the app in its host (README: mvn test -Dtest=RunApp): the MAIN/LAUNCHER activity from the
 * manifest, with the backend stand-in (in-process) and the belt stand-in present; prints the
 * activity shown and writes target/app-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a common phone's screen
public class RunApp {

    /**
     * A public rule field, as JUnit requires; it makes the backend server available while the app
     * starts.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    /** Resolves the launcher activity from the manifest and starts it. */
    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> infos = pm.queryIntentActivities(query, 0);
        // The query intent is copied and given an explicit class, so the activity receives the
        // action and category it was resolved with.
        Intent intent = new Intent(query).setClassName(infos.get(0).activityInfo.packageName, infos.get(0).activityInfo.name);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(infos.get(0).activityInfo.name), intent)
                .setup().get();
    }

    @Test
    public void run() throws Exception {
        // the belt is present and was paired before
        BeltStandIn belt = BeltStandIn.install(RuntimeEnvironment.getApplication());
        DataCache.setDevice(RuntimeEnvironment.getApplication(), BeltStandIn.ADDRESS, BeltStandIn.NAME);
        Activity splash = launch();
        System.out.println("shown: " + splash.getClass().getSimpleName());
        // The first screen must finish; the intent it started is taken as the hand-over to the
        // main screen.
        TestSupport.waitFor("hand-over", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        Activity main = Robolectric.buildActivity(ActMainActivity.class, next).setup().get();
        // Polls until the app has stored a standard class-profile group.
        TestSupport.waitFor("standard group", () -> DataCache.getStandardClassProfileGroup(main) != null);
        TestSupport.waitFor("belt connected", belt::isConnected);
        belt.sendHeartRate(128);
        TestSupport.waitFor("heart rate shown", () -> ((android.widget.TextView) main.findViewById(R.id.heartRateNumberField)).getText().toString().contains("128"));
        System.out.println("shown: " + main.getClass().getSimpleName() + ", standard group stored, belt connected");
        // screenshot returns the written file; its absolute path is printed.
        System.out.println("screen: " + TestSupport.screenshot(main, "app-screen.png").getAbsolutePath());
    }
}
