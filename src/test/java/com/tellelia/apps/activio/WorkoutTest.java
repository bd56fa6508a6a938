/*
 * Robolectric tests that drive the main activity against a BackendServer rule and a belt installed
 * by BeltStandIn. startMain logs anna in, pairs the belt and waits until a first heart rate has
 * been read; most tests then start a workout by touching the pie control. The tests check
 * DataCache values, SqlController rows kept under the current training id, on-screen texts and the
 * exercises the server has received. Dialogs are answered through answer, which presses a button
 * of the latest AlertDialog and idles the main looper. tearDown restores the default time zone and
 * winds down the activity the test left in controller.
 */
package com.tellelia.apps.activio;

import static com.tellelia.apps.activio.TestSupport.text;
import static com.tellelia.apps.activio.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tellelia.apps.activio.belt.BeltStandIn;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.model.HeartRateDataItem;
import com.tellelia.apps.activio.sql.SqlController;
import com.tellelia.apps.activio.ui.ActivioGraph;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** J4 live workout, J5 recording mode, J6 lock screen on the main screen, and the time label. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can restore the default zone that workoutTimeLabelIgnoresTheDefaultTimeZone
     * replaces; without it the Kolkata zone would stay set for later tests in the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by each test that builds the main activity, so tearDown can pause, stop and destroy it.
     */
    private ActivityController<ActMainActivity> controller;
    private BeltStandIn belt;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Null only when a test fails before building the activity; the check keeps tearDown from
        // throwing in that case.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** anna logged in as the login screen stores her, the belt paired and present and read by the main screen. */
    private ActMainActivity startMain(int bpm) {
        TestSupport.logInAnna(app, TestSupport.TOKEN);
        DataCache.setUserName(app, "anna");
        HTTPHelper.setContext(app); // as the launcher does
        belt = BeltStandIn.install(app);
        // Stores the belt's address and name as the paired device before setup builds the main
        // screen, which reads it.
        DataCache.setDevice(app, BeltStandIn.ADDRESS, BeltStandIn.NAME);
        controller = Robolectric.buildActivity(ActMainActivity.class).setup();
        // Waits for the connection first, then sends one reading and waits for the connection
        // status to begin with "Connected", so each test starts from a screen that has read a
        // heart rate.
        TestSupport.waitFor("belt connected", belt::isConnected);
        belt.sendHeartRate(bpm);
        TestSupport.waitFor("heart rate read", () -> DataCache.getConStatus(app).startsWith("Connected"));
        return controller.get();
    }

    @Test
    public void workoutStoresEachSecondSavesSummaryAndUploads_dontSaveDropsRows() throws Exception {
        ActMainActivity main = startMain(120);
        View pie = main.findViewById(R.id.pieProgress);
        touch(pie); // countdown setting 0: starts at once
        // Read right after the start touch; this workout's rows are looked up under this id below.
        int id = DataCache.getCurrentTrainingId(app);
        for (int bpm : new int[]{120, 150, 130}) {
            belt.sendHeartRate(bpm);
            // Waits until the newest stored row holds the reading just sent; the first value, 120,
            // repeats the reading startMain sent, so a row stored before the loop can meet that
            // first wait.
            TestSupport.waitFor(bpm + " stored", () -> {
                List<Integer> r = rows(id);
                return !r.isEmpty() && r.get(r.size() - 1) == bpm;
            });
        }
        List<Integer> rows = rows(id);
        String first = new SqlController(app).getFirstRecordDateForTraningId(id);
        assertFalse("a stored row that is no reading: " + rows, rows.contains(0));
        String[] hms = text(main, R.id.textTimer).split(":");
        // The timer's h:m:s text, turned into seconds, must match the row count within one, since
        // one row is stored per second; 00:00:07 is 7 seconds and passes with 6 to 8 rows.
        assertEquals(rows.size(), Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]), 1);

        // with its switch on (the default), passing the workout time is spoken once
        int limit = DataCache.getWorkoutTime(app) * 60;
        // Setting the private progress field to the limit (3600 with the 60-minute default) lets
        // the timer pass the limit within three seconds instead of an hour.
        Field progress = ActMainActivity.class.getDeclaredField("currentWorkoutProgress");
        progress.setAccessible(true);
        progress.setInt(main, limit);
        Field voice = ActMainActivity.class.getDeclaredField("mTts");
        voice.setAccessible(true);
        // The shadow of the screen's private TextToSpeech records every text it was asked to
        // speak.
        ShadowTextToSpeech tts = shadowOf((TextToSpeech) voice.get(main));
        // The limit is in whole minutes, so the seconds are fixed at 03: a limit of 3600 gives
        // "01:00:03".
        String passed = String.format("%02d:%02d:03", limit / 3600, limit / 60 % 60);
        TestSupport.waitFor("three seconds over", () -> passed.equals(text(main, R.id.textTimer)));
        // Counted with frequency rather than contains, so a warning spoken again on a later second
        // fails the test.
        assertEquals(1, Collections.frequency(tts.getSpokenTextList(), "Workout time is exceeded"));

        belt.sendMotion(90, 500, 100); // steps count from the first packet
        // The expected 2000 is the second packet's 2500 less the first packet's 500.
        belt.sendMotion(92, 2500, 100);
        TestSupport.waitFor("steps", () -> "2000".equals(text(main, R.id.steps)));

        touch(pie);
        answer(DialogInterface.BUTTON_NEUTRAL); // Save
        // The server already holds the exercises given in its data file; the test expects two of
        // them, so the upload is the third and sits at index 2.
        TestSupport.waitFor("upload", () -> backend.server.getExercises().size() == 3);
        JSONObject exercise = backend.server.getExercises().get(2);
        assertEquals(101, exercise.getInt("DnnUserID"));
        // The local first-record date is cut to 19 characters, date and time to the second,
        // because the server keeps Start at that length.
        assertEquals(first.substring(0, 19), exercise.getString("Start")); // the stored summary's key
        List<Integer> sent = new ArrayList<>();
        // PulseData is one whitespace-separated string of readings; it is split back into integers
        // to compare with the stored rows.
        for (String p : exercise.getJSONObject("HeartRateDataItem").getString("PulseData").trim().split("\\s+")) {
            sent.add(Integer.valueOf(p));
        }
        // all rows but the first are sent; a tick after the copy above may add one
        assertEquals(rows.subList(1, rows.size()), sent.subList(0, rows.size() - 1));
        // The expected average adds the first stored row, which PulseData leaves out, to every
        // sent value and divides with integer division by the count of all of them; rows 120, 150,
        // 130 with 150 and 130 sent give 400 / 3 = 133.
        int sum = rows.get(0);
        for (int p : sent) {
            sum += p;
        }
        int avg = sum / (sent.size() + 1);
        assertEquals(avg, exercise.getJSONObject("HeartRateDataItem").getInt("AvgPulse"));
        // 150 is the highest reading sent in this test, so the maximum label must show it.
        assertTrue(text(main, R.id.MaxValue), text(main, R.id.MaxValue).endsWith("(150 bpm)"));
        assertTrue(text(main, R.id.avarageValue), text(main, R.id.avarageValue).endsWith("(" + avg + " bpm)"));
        // The local summary of the saved workout must carry the same start second as the upload.
        HeartRateDataItem summary = new SqlController(app).getFullStorageSummary().get(0);
        assertEquals(first.substring(0, 19), summary.getStartDate());
        assertEquals(1400, summary.getDistance()); // metres

        // A second workout: started, given time to store a row, then stopped and discarded.
        touch(pie);
        int discarded = DataCache.getCurrentTrainingId(app);
        TestSupport.waitFor("row stored", () -> !rows(discarded).isEmpty());
        touch(pie);
        answer(DialogInterface.BUTTON_NEGATIVE); // Don't save
        answer(DialogInterface.BUTTON_NEGATIVE); // and confirm
        // Don't save must delete this workout's rows and upload nothing, so the server still holds
        // three exercises.
        assertTrue(rows(discarded).isEmpty());
        assertEquals(3, backend.server.getExercises().size());
    }

    @Test
    public void recordingErasesBeltThenStopDownloadsAndUploads() throws Exception {
        ActMainActivity main = startMain(100);
        TestSupport.waitFor("belt can record", () -> !DataCache.isOldBelt(app));
        main.findViewById(R.id.switchButton).performClick(); // recording mode
        touch(main.findViewById(R.id.pieProgress));
        TestSupport.waitFor("belt erased and recording", belt::isRecording);
        // Robolectric records but does not start the recording screen the main screen opens for a
        // result, so that screen is built from the recorded intent below.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActRecordingScreenActivity.class.getName(), intent.getComponent().getClassName());

        // the recording began 40 s ago: long enough to be kept when stopped
        DataCache.setTSStartRecording(app, (int) (System.currentTimeMillis() / 1000) - 40);
        Activity screen = Robolectric.buildActivity(ActRecordingScreenActivity.class, intent).setup().get();
        for (int bpm : new int[]{95, 105, 110}) {
            // Three readings are sent while the belt records; the upload below holds all but the
            // first.
            belt.sendHeartRate(bpm);
        }
        screen.findViewById(R.id.StopButton).performClick();
        // Stop finishes the recording screen at once; the belt download follows and ends in the
        // stop dialog that the next wait polls for.
        assertTrue(screen.isFinishing());
        String title = main.getString(R.string.dialog_title_stop_workout_recording);
        TestSupport.waitFor("download", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertFalse(belt.isRecording());

        answer(DialogInterface.BUTTON_NEUTRAL); // Save
        TestSupport.waitFor("upload", () -> backend.server.getExercises().size() == 3);
        JSONObject pulses = backend.server.getExercises().get(2).getJSONObject("HeartRateDataItem");
        assertEquals(2, pulses.getInt("Duration")); // first to last sample
        assertEquals(Arrays.asList("105", "110"), Arrays.asList(pulses.getString("PulseData").trim().split("\\s+")));
        // 103 is (95 + 105 + 110) / 3 = 310 / 3 with integer division; the two sent values alone
        // would give 107, so the first sample still counts in the average.
        assertEquals(103, pulses.getInt("AvgPulse"));
    }

    @Test
    public void lockScreenDuringWorkoutUnlocksOnlyOnLongRightSwipe() {
        ActMainActivity main = startMain(120);
        touch(main.findViewById(R.id.pieProgress));
        ImageView lock = main.findViewById(R.id.lockButton);
        lock.performClick();
        assertEquals(R.drawable.lock_button, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // As with the recording screen, the lock screen is built from the intent Robolectric
        // recorded.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(ActLockScreenActivity.class, intent).setup().get();
        int width = app.getResources().getDisplayMetrics().widthPixels;

        // A swipe to a third of the width must not unlock, and one that ends 10 pixels from the
        // right edge must; on a 320-pixel display these are 10 to 106 and 10 to 310.
        swipe(screen, 10, width / 3);
        assertFalse(screen.isFinishing());
        swipe(screen, 10, width - 10);
        assertTrue(screen.isFinishing());
        // After the unlock, the main screen's button is back to the unlocked image.
        assertEquals(R.drawable.unlock_button, shadowOf(lock.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void graphColoursSegmentsAfterZeroReadings_newWorkoutAfterAnOverrunShowsLabels() {
        DataCache.setWorkoutTime(app, 1); // one point a second
        ActMainActivity main = startMain(150);
        ActivioGraph graph = main.findViewById(R.id.chart_cnavas);
        List<Integer> segments = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Records the paint colour of each path and the text of each label instead of drawing, so
        // the test can check what the graph would draw.
        Canvas canvas = new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                segments.add(paint.getColor());
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        };
        graph.draw(canvas); // takes the workout time
        // The paths of the first draw are dropped; only those for the points below are compared.
        segments.clear();
        graph.pointsToDraw(new ArrayList<>(Arrays.asList(150, 150, 0, 0, 150, 150, 150)), null);
        graph.draw(canvas);
        int green = Color.parseColor("#43a74f");
        int grey = Color.parseColor("#e6e6e7");
        // The two zero readings must make the paths around them grey, with green before and after.
        assertEquals(Arrays.asList(green, grey, grey, grey, green), segments);

        // With one minute at one point a second the graph spans 60 points, so 70 run past its
        // right edge.
        graph.pointsToDraw(new ArrayList<>(Collections.nCopies(70, 150)), null); // past the right edge
        graph.draw(canvas);
        touch(main.findViewById(R.id.pieProgress));
        TestSupport.waitFor("first second", () -> "00:00:01".equals(text(main, R.id.textTimer)));
        labels.clear();
        graph.draw(canvas);
        // After that overrun a newly started workout must still draw its labels; "100%  " is
        // matched with its two trailing spaces.
        assertTrue(labels.toString(), labels.contains("100%  "));
    }

    @Test
    public void workoutTimeLabelIgnoresTheDefaultTimeZone() {
        // Kolkata is five and a half hours ahead of UTC, so formatting 60 minutes as a
        // zone-dependent time of day would show 06:30:00 instead of 01:00:00.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        controller = Robolectric.buildActivity(ActMainActivity.class).setup();
        assertEquals("01:00:00", text(controller.get(), R.id.textTimerFull)); // the default 60 min
    }

    private List<Integer> rows(int id) {
        List<Integer> rows = new SqlController(app).getPulseArrayListForId(id);
        // A null result becomes an empty list so callers can use isEmpty, size and get without a
        // check.
        return rows == null ? new ArrayList<Integer>() : rows;
    }

    private static void swipe(Activity screen, float from, float to) {
        // A horizontal drag at height 100 sent to the activity: down at from, one move to to, then
        // up at to.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 100, 0));
    }

    /** Presses a button of the dialog shown last. */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idles the main looper so the click's handlers, and any dialog they open, have run before
        // the next step reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
