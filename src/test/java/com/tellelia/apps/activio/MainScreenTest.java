/*
 * Robolectric tests of the main activity, run with native graphics. Casting: the route button
 * starts a local web server that serves screen JPEGs, and a new media item is loaded on the cast
 * player each stored interval until a second click stops it. Other tests cover the ongoing
 * notification posted while a workout runs in the background, the drawer's navigation, and the
 * order of permission requests. The navigation menu's hand-off of a result is tested too.
 * startMain builds the activity into controller and idles the main looper; tearDown destroys it
 * and stops the application's activity transition timer. The helpers next and requested each
 * consume the shadow's queue of started activities.
 */
package com.tellelia.apps.activio;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.tellelia.apps.activio.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.tellelia.apps.activio.belt.BeltStandIn;
import com.tellelia.apps.activio.data.DataCache;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J14 cast mirroring, J15 background notification, J16 navigation drawer: the main screen's joins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * A public rule field, required by JUnit; each test object gets its own Backend.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by startMain; the permission test replaces it after destroying the first activity.
     */
    private ActivityController<ActMainActivity> controller;

    @After
    public void tearDown() {
        // Stopping the transition timer as well as destroying the activity keeps anything it
        // schedules from running into the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ((ActivioApplication) app).stopActivityTransitionTimer();
    }

    /**
     * Idling the main looper after setup runs work posted during creation, so the caller's
     * assertions see its effects.
     */
    private ActMainActivity startMain() {
        controller = Robolectric.buildActivity(ActMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void castButtonServesScreenJpegEveryIntervalUntilSecondClick() throws Exception {
        // Stored before the activity starts, so the cast loop reads 10 s from the start.
        DataCache.setCCTimeInterval(app, 10);
        ActMainActivity main = startMain();
        View button = main.findViewById(R.id.media_route_button);
        button.performClick();
        // The content id of the loaded media item is the URL of the screenshot that the app
        // serves.
        RemoteMediaClient player = CastContext.getSharedInstance(main).getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient();
        MediaInfo loaded = player.getMediaInfo();
        URL url = new URL(loaded.getContentId());
        // The test expects the server on port 4555.
        assertEquals(4555, url.getPort());
        URL local = new URL("http", "127.0.0.1", url.getPort(), url.getFile());
        byte[] jpeg = fetch(local);
        // JPEG data begins with the bytes FF D8.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        // served as a MIME type; once its file is gone, an error and not an empty OK
        HttpURLConnection served = (HttpURLConnection) local.openConnection();
        assertEquals("image/jpeg", served.getContentType());
        served.disconnect();
        // The URL's path is also the screenshot file's path on disk. Deleting it must succeed for
        // the 404 check that follows to mean anything.
        assertTrue(new File(url.getPath()).delete());
        HttpURLConnection missing = (HttpURLConnection) local.openConnection();
        assertEquals(404, missing.getResponseCode());
        missing.disconnect();

        // the stored interval (10 s) is taken whole: the next screenshot comes after it, not after 1 s
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertSame(loaded, player.getMediaInfo());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNotSame(loaded, player.getMediaInfo());

        // The second click must stop the server. fetch then throws, and its 3 s timeouts bound the
        // wait.
        button.performClick();
        try {
            fetch(local);
            fail("web server still serving after the second click");
        } catch (IOException expected) {
            // stopped
        }
    }

    @Test
    public void workoutInBackgroundPostsOngoingNotificationRemovedOnReturn() {
        // The belt is installed and stored as the paired device before the activity starts, so the
        // main screen connects to it on creation.
        BeltStandIn belt = BeltStandIn.install(app);
        DataCache.setDevice(app, BeltStandIn.ADDRESS, BeltStandIn.NAME);
        ActMainActivity main = startMain();
        TestSupport.waitFor("belt connected", belt::isConnected);
        belt.sendHeartRate(128);
        TextView bpm = main.findViewById(R.id.heartRateNumberField);
        TestSupport.waitFor("heart rate shown", () -> bpm.getText().toString().contains("128"));
        // Touching the pie progress starts the workout, which the in-progress flag confirms.
        touch(main.findViewById(R.id.pieProgress));
        assertTrue(DataCache.getTranningInProgressStatus(main));

        // Pausing and stopping without destroying puts the activity in the background while the
        // workout keeps running.
        controller.pause().stop();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        TestSupport.waitFor("session notification", () -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        // The notification must carry the ongoing flag.
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("You have an ongoing session!", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Back in the foreground the notification is gone right away, with no wait.
        controller.restart().resume();
        assertEquals(0, notifications.size());
    }

    @Test
    public void drawerOpensSettingsAndHistoryAfterLogin() {
        // a stored name shorter than model + serial leaves the info panel empty instead of crashing
        DataCache.setDevice(app, BeltStandIn.ADDRESS, "CSP");
        ActMainActivity main = startMain();
        // Each pick is followed by a check of which activity it started; next skips permission
        // requests queued in between.
        TestSupport.pickInDrawer(main, R.id.settings_lay);
        next(main, ActSettingsActivity.class);

        // With no one logged in, the training button opens the login screen first. The history
        // screen only opens after the login result comes back.
        TestSupport.pickInDrawer(main, R.id.tranning_button);
        Intent login = next(main, ActLoginActivity.class);
        Activity screen = Robolectric.buildActivity(ActLoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.login_username)).setText("anna");
        ((EditText) screen.findViewById(R.id.login_password)).setText("anna-pass");
        screen.findViewById(R.id.login_button).performClick();
        TestSupport.waitFor("login", screen::isFinishing);
        // Hands the login screen's result code back to the main screen, with no data, as the
        // system would.
        shadowOf(main).receiveResult(login, shadowOf(screen).getResultCode(), null);
        next(main, ActTranningHistoryActivity.class);
    }

    @Test
    public void storagePermissionsAskedInOneRequest_locationAskedOnceStorageIsGranted() {
        // a request made while another is pending is dropped
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), requested(startMain()));
        // The first activity is destroyed before the grant. The second startMain then builds a
        // fresh activity that sees the storage permissions granted and asks only for location.
        controller.pause().stop().destroy();
        // Grants are made on the application's shadow, so any activity built afterwards sees them.
        shadowOf((Application) app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        assertEquals(Arrays.asList(ACCESS_COARSE_LOCATION), requested(startMain()));
    }

    @Test
    public void olderMenuStaysUntilTheScreenItOpensReturns_passesItsOkOn() {
        Activity menu = Robolectric.buildActivity(ActNavigationMenuActivity.class).setup().get();
        menu.findViewById(R.id.settings_button).performClick();
        ShadowLooper.idleMainLooper(440, TimeUnit.MILLISECONDS);
        Intent settings = next(menu, ActSettingsActivity.class);
        // The menu stays open while the settings screen is open. Once an OK result comes back, it
        // finishes and passes RESULT_OK on.
        assertFalse(menu.isFinishing());
        shadowOf(menu).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
    }

    /** The permissions named by the permission requests the activity started, in order. */
    private static List<String> requested(Activity activity) {
        // Drains every started intent. Only permission-request intents carry the names extra, so
        // other intents add nothing. Order is kept: one request for both storage permissions
        // yields WRITE then READ.
        List<String> names = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent; the loop ends when the queue
        // returns null.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            String[] asked = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (asked != null) {
                names.addAll(Arrays.asList(asked));
            }
        }
        return names;
    }

    /** The next started activity of the given class, skipping others (permission requests). */
    private static Intent next(Activity activity, Class<?> screen) {
        // Consumes intents until one names the given class. Intents without a component, or naming
        // another class, are dropped and lost to later calls.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
            // The queue ran out without the screen being started, which fails the test with the
            // screen's simple name.
            if (intent == null) {
                throw new AssertionError(screen.getSimpleName() + " not started");
            }
        } while (intent.getComponent() == null || !screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static byte[] fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Timeouts of 3 s make a stopped or silent server fail fast instead of blocking the test.
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        // try-with-resources closes the stream; finally disconnects even when reading throws.
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toByteArray(in);
        } finally {
            connection.disconnect();
        }
    }
}
