/*
 * Tests of the settings list and its effect on the main screen. pick opens a row's number-picker
 * dialog and checks that it opens at the row's shown value. It then moves the picker to a label,
 * confirms, and checks the row now shows that label. The first test picks six rows, then starts
 * the main screen with BeltStandIn. It checks the timer, the percent of the maximum heart rate,
 * the countdown before the workout, and the spoken announcement read through the activity's
 * private mTts field. The second test toggles the switch in row 10 and checks both DataCache and a
 * newly drawn row.
 */
package com.tellelia.apps.activio;

import static com.tellelia.apps.activio.TestSupport.text;
import static com.tellelia.apps.activio.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.tellelia.apps.activio.belt.BeltStandIn;
import com.tellelia.apps.activio.data.DataCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** J13: the settings rows and their picker, and what the main screen makes of them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the first test sets this; tearDown skips the lifecycle calls when it is null.
     */
    private ActivityController<ActMainActivity> main;

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void pickedSettingsDriveTheMainScreen_countdownRunsBeforeTheWorkout() throws Exception {
        BeltStandIn belt = BeltStandIn.install(app);
        DataCache.setDevice(app, BeltStandIn.ADDRESS, BeltStandIn.NAME);
        Activity settings = Robolectric.buildActivity(ActSettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.listView_main);
        // Rows 1 to 6 are picked by position. Each label must be one of that row's picker values,
        // or indexOf returns -1.
        pick(rows, 1, "200 bpm");
        pick(rows, 2, "30 mins");
        pick(rows, 3, "10 seconds"); // cast interval
        pick(rows, 4, "5 seconds"); // voice interval
        pick(rows, 5, "Percent (Relative Heart Rate)");
        pick(rows, 6, "3 seconds"); // countdown
        // Leaving the settings screen before the main screen starts, so the main screen reads the
        // picked values.
        settings.onBackPressed();

        main = Robolectric.buildActivity(ActMainActivity.class).setup();
        ActMainActivity screen = main.get();
        // The 30 mins duration shows as 00:30:00 on the timer.
        assertEquals("00:30:00", text(screen, R.id.textTimerFull));
        TestSupport.waitFor("belt connected", belt::isConnected);
        belt.sendHeartRate(150);
        // 150 bpm against the picked maximum of 200 is 75 %, shown because the display mode is
        // percent.
        TestSupport.waitFor("75 % of 200", () -> "75".equals(text(screen, R.id.heartRatePercentField)));

        touch(screen.findViewById(R.id.pieProgress));
        // With a countdown set, starting the workout opens CountDownActivity first, and the
        // training id stays 0 until its result returns.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CountDownActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, DataCache.getCurrentTrainingId(app)); // not started yet
        Activity countdown = Robolectric.buildActivity(CountDownActivity.class, intent).setup().get();
        // The 3-second countdown finishes by itself. Passing its result back to the main screen
        // starts training 1.
        TestSupport.waitFor("countdown", countdown::isFinishing);
        shadowOf(screen).receiveResult(intent, shadowOf(countdown).getResultCode(), null);
        assertEquals(1, DataCache.getCurrentTrainingId(app));
        // A reading sent after the start lets the voice announcement report the current heart
        // rate.
        belt.sendHeartRate(150);

        // mTts is private, so reflection reads the TextToSpeech instance whose shadow records the
        // last spoken text.
        Field tts = ActMainActivity.class.getDeclaredField("mTts");
        tts.setAccessible(true);
        TextToSpeech voice = (TextToSpeech) tts.get(screen);
        TestSupport.waitFor("announcement", () -> "Heart rate 75 percent".equals(shadowOf(voice).getLastSpokenText()));
    }

    @Test
    public void switchKeepsItsNewStateWhenRedrawn() {
        Activity settings = Robolectric.buildActivity(ActSettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.listView_main);
        // Building the view with a null convertView gives a fresh view each time. The second build
        // therefore shows that the state comes from storage, not from a reused view.
        Switch lock = rows.getAdapter().getView(10, null, rows).findViewById(R.id.switchButton);
        boolean before = lock.isChecked();
        lock.performClick();
        assertEquals(!before, DataCache.getLockScreenStatus(app));
        Switch redrawn = rows.getAdapter().getView(10, null, rows).findViewById(R.id.switchButton);
        assertEquals(!before, redrawn.isChecked());
    }

    /** Opens a row's picker (it must open at the row's value), turns it to the label and sets it. */
    private static void pick(ListView rows, int row, String label) {
        // Clicks the row by position with no view; the row index also serves as its id.
        rows.performItemClick(null, row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker);
        List<String> labels = Arrays.asList(picker.getDisplayedValues());
        // The picker must open at the value the row currently shows.
        assertEquals(value(rows, row), labels.get(picker.getValue()));
        int from = picker.getValue();
        picker.setValue(labels.indexOf(label));
        // NumberPicker.setValue does not notify its listener, so the test calls the listener from
        // the shadow with the old and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, from, picker.getValue());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work posted after the confirm, so the rebuilt row shows the stored value.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(label, value(rows, row));
    }

    /**
     * Builds a fresh view of the row and returns the text of its value field.
     */
    private static String value(ListView rows, int row) {
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.value_item)).getText().toString();
    }
}
