/*
 * Checks class profiles end to end under Robolectric, with the TestSupport.Backend rule serving
 * the profile groups: the standard group downloaded by DownloadVTProfileTask, a custom group added
 * by its code, and the info dialog behind each card. Choosing a profile writes the workout time to
 * DataCache, and the main screen reads the choice when it is built or resumed, so the first test
 * builds both screens and toggles the choice while the main screen is paused. The helpers tap
 * through cards and dialogs and idle the main looper after each click, so posted work runs before
 * anything is asserted.
 */
package com.tellelia.apps.activio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** J12: class profiles from the backend stand-in, chosen on their screen and followed by the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ClassProfileTest {

    /**
     * A JUnit rule, so each test gets its own backend.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActMainActivity> main;

    @After
    public void tearDown() {
        // Only the first test builds the main screen; destroying it stops its timers so they do
        // not outlive the test.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void chosenStandardProfileSetsWorkoutTimeAndMainScreenPlan_deselectClearsIt() {
        HTTPHelper.setContext(app); // as the launcher does before it downloads the standard group
        new HTTPHelper.DownloadVTProfileTask().execute("STANDARD", null);
        // The task runs off the main thread; the group is ready once DataCache holds it.
        TestSupport.waitFor("standard group", () -> DataCache.getStandardClassProfileGroup(app) != null);
        Activity profiles = Robolectric.buildActivity(ActTranningActivity.class).setup().get();
        ViewGroup cards = profiles.findViewById(R.id.container_basic_training);
        // The standard group yields three cards; card 1 is Intervals 30.
        assertEquals(3, cards.getChildCount());
        // Baseline taken after a drawn frame; choosing a profile rebuilds the cards, and the count
        // has to come back to this number.
        int frameListeners = preDrawListeners(profiles);
        infoButton(cards.getChildAt(1), R.id.dialog_choose_button); // Intervals 30
        assertEquals(frameListeners, preDrawListeners(profiles)); // the rebuild left none of the old cards' behind
        // Intervals 30 sets a workout time of 30, which the main screen shows as 00:30:00.
        assertEquals(30, DataCache.getWorkoutTime(app));
        assertEquals(View.VISIBLE, cards.getChildAt(1).findViewById(R.id.traningSelected).getVisibility());

        main = Robolectric.buildActivity(ActMainActivity.class).setup();
        assertEquals("00:30:00", ((TextView) main.get().findViewById(R.id.textTimerFull)).getText().toString());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tranningGaugePointer).getVisibility());

        // Pausing first makes the deselect happen while the main screen is in the background; its
        // resume has to pick up the cleared choice.
        main.pause();
        infoButton(cards.getChildAt(1), R.id.dialog_deselect_button);
        assertEquals(View.INVISIBLE, cards.getChildAt(1).findViewById(R.id.traningSelected).getVisibility());
        main.resume();
        // Runs what the resume posted before the pointer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.tranningGaugePointer).getVisibility());
    }

    @Test
    public void unknownCodeWarns_groupAddedByCodeShowsItsCards() {
        TestSupport.logInAnna(app, TestSupport.TOKEN);
        Activity profiles = Robolectric.buildActivity(ActTranningActivity.class).setup().get();
        shadowOf(profiles).clickMenuItem(2); // Custom
        shadowOf(Looper.getMainLooper()).idle();

        // The backend knows no group NOPE, so an alert with the unknown-group message appears.
        addGroup(profiles, "NOPE");
        TestSupport.waitFor("warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.dialog_downloading_profile_error_uknown_group),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A known code adds its group; the list name and its one card appear only once the
        // download ends, hence the wait.
        addGroup(profiles, "RUN30");
        ViewGroup cards = profiles.findViewById(R.id.container_custom_training);
        TestSupport.waitFor("cards", () -> cards.getChildCount() == 1);
        assertEquals("Running club", ((TextView) profiles.findViewById(R.id.taning_list_name)).getText().toString());
        assertEquals("Tempo run 30", ((TextView) cards.getChildAt(0).findViewById(R.id.traningTitle)).getText().toString());
    }

    @Test
    public void infoDialogKeepsItsProfileWhenTheScreenIsRecreated() {
        HTTPHelper.setContext(app);
        new HTTPHelper.DownloadVTProfileTask().execute("STANDARD", null);
        TestSupport.waitFor("standard group", () -> DataCache.getStandardClassProfileGroup(app) != null);
        ActivityController<ActTranningActivity> profiles = Robolectric.buildActivity(ActTranningActivity.class).setup();
        ((ViewGroup) profiles.get().findViewById(R.id.container_basic_training)).getChildAt(1).performClick();
        // Idling opens the info dialog for card 1 before the screen is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        profiles.recreate(); // as a rotation does
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog after recreation must still be for Intervals 30, and its choose button
        // must still set the workout time.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Intervals 30", ((TextView) info.findViewById(R.id.traningTitleDialog)).getText().toString());
        info.findViewById(R.id.dialog_choose_button).performClick();
        assertEquals(30, DataCache.getWorkoutTime(app));
    }

    /** Taps a card and a button of the DialogInfo it shows. */
    private static void infoButton(View card, int button) {
        // Each idle lets the click's posted work run: first the dialog opening, then what the
        // button does.
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a frame, then counts the listeners that run before each frame of the window. */
    private static int preDrawListeners(Activity activity) {
        // Idling 100 ms lets the window draw a frame, so listeners added for drawing are in place
        // when counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The list is a private field of ViewTreeObserver, read by reflection along with its size;
        // a null field counts as zero.
        Object listeners = ReflectionHelpers.getField(activity.getWindow().getDecorView().getViewTreeObserver(), "mOnPreDrawListeners");
        return listeners == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    /** Types a group code into the add dialog (DialogAddProfile) and confirms it. */
    private static void addGroup(Activity profiles, String code) {
        // The add button opens DialogAddProfile; idling lets it show before it is taken as the
        // latest dialog.
        profiles.findViewById(R.id.add_new_traning_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_add_profile_edit_text)).setText(code);
        dialog.findViewById(R.id.dialog_add_profile_ok).performClick();
        // Runs what the OK button posted; the callers wait for the answer themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
