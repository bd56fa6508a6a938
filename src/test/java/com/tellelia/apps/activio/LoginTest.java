/*
 * Robolectric tests of the login screen against the server that the TestSupport.Backend rule
 * provides. The first test covers a successful login, then logout and its effect. A successful
 * login stores the user's profile, uploads the heart-rate rows kept by SqlController, empties that
 * table and returns RESULT_OK. After that, the main screen's drawer logs out only when no session
 * is in progress, and the class-profile screen refuses a logged-out user. The second test checks
 * the toast for an empty password and for two bad credential pairs. Both tests go through submit
 * and wait with TestSupport.waitFor, because the replies arrive asynchronously.
 */
package com.tellelia.apps.activio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.model.HeartRateItem;
import com.tellelia.apps.activio.sql.SqlController;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7: login against the backend stand-in, upload of stored workouts, the login errors, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the first test sets this. tearDown checks for null so that the second test, which never
     * builds the main screen, skips the lifecycle calls.
     */
    private ActivityController<ActMainActivity> main;

    @After
    public void tearDown() {
        if (main != null) {
            // Runs the main activity through the rest of its lifecycle so that it ends with the
            // test.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void loginStoresProfileUploadsStoredWorkoutsReturnsOk_logoutLogsOut() throws Exception {
        // two finished workouts stored as the main screen stores them, one row a second
        SqlController db = new SqlController(app);
        // Each outer pass starts a new training id before storing its rows. In the timestamp, id
        // becomes the day digit and s the seconds digit, so workout 2 gets rows at 10:00:00,
        // 10:00:01 and 10:00:02.
        for (int id = 1; id <= 2; id++) {
            DataCache.generateTrainingId(app);
            for (int s = 0; s < 3; s++) {
                // The second value is 120 + id*10 + s: for id 2 the rows carry 140, 141 and 142.
                db.insertHeartRate(new HeartRateItem("2024-06-0" + id + "T10:00:0" + s + ".000", 120 + id * 10 + s, id, id));
            }
        }
        // The test relies on this extra to make the screen finish after logging in; the waitFor on
        // isFinishing below depends on that.
        Activity login = Robolectric.buildActivity(ActLoginActivity.class,
                new Intent(app, ActLoginActivity.class).putExtra("close_after_login", true)).setup().get();
        submit(login, "anna", "anna-pass");
        TestSupport.waitFor("login", login::isFinishing);

        // The result code is read from the shadow after the screen finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Berg", DataCache.getUser(app).getLastName());
        assertEquals(101, DataCache.getUser(app).getDnnUserId());
        // Four exercises are on the server after the upload; index 3, the last, is expected to be
        // the second stored workout.
        assertEquals(4, backend.server.getExercises().size());
        JSONObject second = backend.server.getExercises().get(3);
        // Start is the first row's timestamp without its milliseconds. Duration is 2: the span
        // from the row at second 0 to the row at second 2.
        assertEquals("2024-06-02T10:00:00", second.getString("Start"));
        assertEquals(2, second.getJSONObject("HeartRateDataItem").getInt("Duration"));
        // A fresh SqlController reads the table again, which shows that the uploaded rows were
        // deleted.
        assertTrue(new SqlController(app).isTableEmpty());

        // the drawer's LOG OUT: refused during a session, then done
        main = Robolectric.buildActivity(ActMainActivity.class).setup();
        // This is the drawer's own login_button on the main screen, which reads LOG OUT while
        // someone is logged in.
        TextView logout = main.get().findViewById(R.id.login_button);
        assertEquals("LOG OUT", logout.getText().toString().trim());
        // With the in-progress flag set, the drawer pick must only show the refusal toast and keep
        // the user logged in.
        DataCache.setInPorgress(app, true);
        TestSupport.pickInDrawer(main.get(), R.id.login_button);
        assertEquals("You can not leave the session that is In Progress", ShadowToast.getTextOfLatestToast());
        assertTrue(DataCache.isUserLoggedIn(app));
        DataCache.setInPorgress(app, false);
        TestSupport.pickInDrawer(main.get(), R.id.login_button);
        assertFalse(DataCache.isUserLoggedIn(app));

        // a logged-out user may not add a class-profile group
        ActTranningActivity profiles = Robolectric.buildActivity(ActTranningActivity.class).setup().get();
        // Menu item id 2 opens the Custom tab. Its add button only appears once the fragment is
        // shown, hence the wait before the click.
        shadowOf(profiles).clickMenuItem(2); // Custom
        TestSupport.waitFor("custom tab", () -> profiles.findViewById(R.id.add_new_traning_list) != null);
        profiles.findViewById(R.id.add_new_traning_list).performClick();
        assertEquals(app.getString(R.string.dialog_not_logged_in),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emptyFieldWarnsAndSendsNothing_wrongPasswordAndUnknownUserShowTheirOwnMessages() {
        // Started without close_after_login, so a failed login keeps this one screen open for all
        // three submits.
        Activity login = Robolectric.buildActivity(ActLoginActivity.class).setup().get();
        submit(login, "anna", "");
        assertEquals(app.getString(R.string.login_warning_message), toast());
        assertNull(ShadowDialog.getLatestDialog()); // no progress: no request

        submit(login, "anna", "wrong");
        // Each failing reply only shows its own toast. Polling until the text matches gives each
        // request time to finish before the next submit.
        TestSupport.waitFor("wrong password", () -> app.getString(R.string.error_wrong_password).equals(toast()));
        submit(login, "nobody", "anna-pass");
        TestSupport.waitFor("unknown user", () -> app.getString(R.string.error_wrong_username_password).equals(toast()));
        // Neither failure finishes the screen or leaves a user logged in.
        assertFalse(login.isFinishing());
        assertFalse(DataCache.isUserLoggedIn(app));
    }

    /**
     * Sets both fields and clicks the button without waiting; callers wait for the outcome
     * themselves.
     */
    private static void submit(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** The text of the app's toast shown last (ToastActivio carries it in its own view). */
    private static String toast() {
        // Returns null until a toast has been shown, so a waitFor on this text keeps polling
        // instead of failing.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
