/*
 * Tests of the recording screen's stop button and of its two-hour cap, with the main screen
 * connected to BeltStandIn. connectBelt waits until the stored connection status starts with
 * "Connected" and the belt is not marked old, which the test treats as able to record. record
 * switches the main screen to recording mode, starts it, and returns the intent the main screen
 * started for the recording screen. show backdates the stored recording start by the given
 * seconds, then builds the screen from that intent. tearDown destroys the recording screen only if
 * it is not already destroyed, since the first test destroys one midway.
 */
package com.tellelia.apps.activio;

import static com.tellelia.apps.activio.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.tellelia.apps.activio.belt.BeltStandIn;
import com.tellelia.apps.activio.data.DataCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J5: the recording screen's stop button before 10 s and between 10 and 30 s (after 30 s: WorkoutTest). */
@RunWith(RobolectricTestRunner.class)
public class RecordingScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActMainActivity> main;
    private ActivityController<ActRecordingScreenActivity> screen;
    /**
     * Set in connectBelt and read by the helpers and tests to check the recording state.
     */
    private BeltStandIn belt;

    /** The main screen with the belt stand-in connected and able to record. */
    @Before
    public void connectBelt() {
        belt = BeltStandIn.install(app);
        DataCache.setDevice(app, BeltStandIn.ADDRESS, BeltStandIn.NAME);
        main = Robolectric.buildActivity(ActMainActivity.class).setup();
        TestSupport.waitFor("belt connected", belt::isConnected);
        // One reading gets the belt reporting; the next wait then needs both the connected status
        // and a belt not marked old.
        belt.sendHeartRate(100);
        TestSupport.waitFor("belt can record", () -> DataCache.getConStatus(app).startsWith("Connected") && !DataCache.isOldBelt(app));
    }

    @After
    public void tearDown() {
        // The first test destroys one screen itself, so the isDestroyed check keeps tearDown from
        // destroying it a second time.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void stopIsRefusedUnder10s_discardsAfterConfirmUnder30s() {
        // The same intent is used for two screen instances: one shown 5 s after the start, one
        // shown 20 s after.
        Intent intent = record();
        // At 5 s, under 10, the stop is refused with a toast. The screen stays and the belt keeps
        // recording.
        show(intent, 5).findViewById(R.id.StopButton).performClick();
        assertEquals("Please wait for data recording to start", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().isFinishing());
        assertTrue(belt.isRecording());
        // Destroyed so that the next show builds a fresh screen from the same intent.
        screen.pause().stop().destroy();

        belt.sendHeartRate(105); // recorded by the belt
        // At 20 s, between 10 and 30, stopping asks for confirmation and warns that the record
        // will not be saved.
        show(intent, 20).findViewById(R.id.StopButton).performClick();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your record will not be saved", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work posted by the dialog's positive button before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        // Discarding must stop the belt and leave it with no recorded samples.
        TestSupport.waitFor("erased", () -> !belt.isRecording() && belt.getRecordedSamples().length == 0);
        // The main screen's mode switch goes back to unchecked, which the test treats as live
        // mode.
        assertFalse(((CompoundButton) main.get().findViewById(R.id.switchButton)).isChecked()); // back to live
    }

    @Test
    public void atTheTwoHourCapStopsOnceShowingNoTimeLeft() {
        // 7300 s is past the two-hour cap of 7200 s, so the screen must finish by itself with
        // 00:00:00 left and the belt stopped.
        ActRecordingScreenActivity recording = show(record(), 7300);
        TestSupport.waitFor("stopped at the cap", recording::isFinishing);
        assertEquals("00:00:00", TestSupport.text(recording, R.id.rec_labelLeft));
        assertFalse(belt.isRecording());
    }

    /** Switches the main screen to recording mode and starts: the belt records and the screen is asked for. */
    private Intent record() {
        // The switch puts the main screen in recording mode; touching the pie progress then starts
        // the recording.
        main.get().findViewById(R.id.switchButton).performClick();
        touch(main.get().findViewById(R.id.pieProgress));
        TestSupport.waitFor("belt recording", belt::isRecording);
        // The main screen starts the recording screen for a result. Robolectric does not run it,
        // so its intent is returned for show to build.
        return shadowOf(main.get()).getNextStartedActivityForResult().intent;
    }

    /** Shows the recording screen of a recording begun the given seconds ago. */
    private ActRecordingScreenActivity show(Intent intent, int secondsAgo) {
        // Stored as whole seconds since the epoch minus secondsAgo; the screen measures elapsed
        // time from this value.
        DataCache.setTSStartRecording(app, (int) (System.currentTimeMillis() / 1000) - secondsAgo);
        screen = Robolectric.buildActivity(ActRecordingScreenActivity.class, intent).setup();
        return screen.get();
    }
}
