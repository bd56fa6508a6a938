/*
 * Exercises the training history screens under Robolectric against the TestSupport.Backend rule:
 * the paged ListView list, the details screen with comment, delete and share, comparing two
 * trainings, the yearly summary, and the two RecyclerView fragments. Before each test HTTPHelper
 * gets the application context and the test account is logged in with TestSupport.TOKEN; logging
 * in again with "expired" makes the backend refuse requests, which is how the warning paths are
 * reached. Extra trainings are uploaded straight to the backend with add and read back with held,
 * and every screen built through show is destroyed after the test, newest first.
 */
package com.tellelia.apps.activio;

import static com.tellelia.apps.activio.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.model.TrainingHistoryItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J8-J11: history list, one training's details, comparing two, and the summary, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every screen built by show, newest first, for closeScreens.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();
    private Activity list;
    /**
     * The intent the list used to open details, kept so the details' result can be handed back to
     * the list.
     */
    private Intent opened;

    @Before
    public void logIn() {
        HTTPHelper.setContext(app);
        TestSupport.logInAnna(app, TestSupport.TOKEN);
    }

    @After
    public void closeScreens() {
        // unregisters them from the process-wide EventBus
        for (ActivityController<?> c : shown) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void historyListShowsFirstPageLoadsNextOnScrollAndRefreshes() throws Exception {
        // Ten uploads plus the account's own two trainings make 12 in all: a first page of 10,
        // then 2 more.
        for (int day = 10; day <= 19; day++) {
            add("2024-06-" + day + "T08:00:00", 120, 10);
        }
        list = show(ActTranningHistoryActivity.class, null);
        ListView rows = list.findViewById(android.R.id.list);
        TestSupport.waitFor("first page", () -> rows(rows) == 10);
        // Newest first, so the last upload leads the list.
        assertEquals("2024-06-19T08:00:00", ((TrainingHistoryItem) rows.getItemAtPosition(0)).getStart());

        // Selecting the last loaded row makes the list ask for the next page.
        rows.setSelection(9); // the last row
        TestSupport.waitFor("next page", () -> rows(rows) == 12);
        // Row 11 is the older of the account's own two trainings, the oldest of all.
        assertEquals("2024-05-02T18:30:00", ((TrainingHistoryItem) rows.getItemAtPosition(11)).getStart());

        // A newer upload, which the refresh has to bring to the top.
        add("2024-07-01T08:00:00", 120, 10);
        rows.setSelection(0); // a pull to refresh starts at the top
        ((SwipeRefreshLayout.OnRefreshListener) list.getFragmentManager().findFragmentById(R.id.contentFrame)).onRefresh();
        // A refresh drops the loaded pages and starts again: 10 rows, with the new upload first.
        TestSupport.waitFor("refreshed", () -> rows(rows) == 10
                && ((TrainingHistoryItem) rows.getItemAtPosition(0)).getStart().equals("2024-07-01T08:00:00"));
    }

    @Test
    public void historyListLoadsTheLastRowWhenOnlyOneIsLeft() throws Exception {
        for (int day = 11; day <= 19; day++) {
            add("2024-06-" + day + "T08:00:00", 120, 10); // with anna's two: 11 in all
        }
        list = show(ActTranningHistoryActivity.class, null);
        ListView rows = list.findViewById(android.R.id.list);
        TestSupport.waitFor("first page", () -> rows(rows) == 10);
        rows.setSelection(9);
        // The second request brings the single remaining row, making 11.
        TestSupport.waitFor("last row", () -> rows(rows) == 11);
    }

    @Test
    public void historyListWarnsWhenStandInRefuses() {
        // With the token "expired" the list's first request is refused and the server-error
        // message is shown.
        TestSupport.logInAnna(app, "expired");
        show(ActTranningHistoryActivity.class, null);
        String refused = app.getString(R.string.dialog_downloading_training_history_error_server_error);
        // messages gathers the text of every alert shown so far, so a later dialog cannot hide the
        // warning.
        TestSupport.waitFor("warning", () -> messages().contains(refused));
    }

    @Test
    public void detailsShowTrainingKeepCommentAndDeleteIt() throws Exception {
        Activity details = openDetails();
        // Opening details has to leave the list running, as the delete result comes back to it.
        assertFalse(list.isFinishing());
        // Values of the account's newest training, ExerciseID 2.
        assertEquals("00:01:30", text(details, R.id.durationValue));
        assertEquals("150/78%", text(details, R.id.heartRateValue));
        assertEquals("172/90%", text(details, R.id.peakHRValue));

        comment(details, "Felt strong");
        // The comment reaches the exercise the backend holds, read back through held.
        assertEquals("Felt strong", held(2).getString("Comment"));

        delete(details);
        TestSupport.waitFor("details closed", details::isFinishing);
        // Robolectric does not pass results between activities by itself, so the details' result
        // code and intent are handed to the list here.
        shadowOf(list).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // The exercise is gone from the backend, and the list keeps only ExerciseID 1.
        assertNull(held(2));
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows(rows));
        assertEquals(1, ((TrainingHistoryItem) rows.getItemAtPosition(0)).getExerciseID());
    }

    @Test
    public void refusedDeleteBetweenCommentsIsAnsweredByItsOwnScreenOnly() throws Exception {
        Activity details = openDetails();
        comment(details, "Felt strong");
        // The delete after a successful comment is refused; only the delete's own warning may
        // appear, not the comment's error.
        TestSupport.logInAnna(app, "expired");
        delete(details);
        String refused = app.getString(R.string.dialog_downloading_training_history_error_server_error);
        TestSupport.waitFor("delete warning", () -> messages().contains(refused));
        assertFalse(messages().contains(app.getString(R.string.dialog_training_history_comment_server_error)));

        // Logging in again has to make comments work once more, with the details screen still
        // open.
        logIn();
        comment(details, "Felt strong, again");
        assertFalse(details.isFinishing());
    }

    @Test
    public void shareSendsTheDetailsScreenshotStoredAsAnImage() {
        Activity details = openDetails();
        shadowOf(details).clickMenuItem(R.id.action_share);
        // the first time, the permission is asked and nothing is shared until it is granted
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(details).getNextStartedActivity().getAction()); // the latest: the request
        // Granting the permission in the shadow and then calling onRequestPermissionsResult
        // directly plays the user's answer to the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is the screenshot's URI under the
        // external images collection.
        Uri image = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void compareShowsBothTrainings() {
        Activity details = openDetails();
        shadowOf(details).clickMenuItem(R.id.action_compare);
        // The compare list is built from the intent the details screen started.
        Activity compare = show(ActCompareTranningHistoryActivity.class, shadowOf(details).getNextStartedActivity());
        ((ListView) compare.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        // Row 1 is the older training; clicking it starts the side-by-side screen for a result.
        Activity both = show(ActTrainingHistoryDetailsCompareActivity.class,
                shadowOf(compare).getNextStartedActivityForResult().intent);

        // Source is the opened training, destination the one picked; their durations of 90 s and
        // 60 s show as 00:01:30 and 00:01:00.
        assertEquals("2024-05-04T07:15:00", text(both, R.id.sourceTrTime));
        assertEquals("2024-05-02T18:30:00", text(both, R.id.DestTrTime));
        assertEquals("00:01:30", text(both, R.id.durationValueSource));
        assertEquals("00:01:00", text(both, R.id.durationValueDestination));
        assertEquals("150", text(both, R.id.avarageHRValueSource));
        assertEquals("128", text(both, R.id.avarageHRDestination));
        assertEquals("14", text(both, R.id.CaloriesValueSource));
        assertEquals("9", text(both, R.id.CaloriesValueDestination));
    }

    @Test
    public void summaryOfAYearCountsAveragesAndDrawsItsBars() throws Exception {
        // Averages 100 bpm and 50 kCal, the values checked when its year is picked.
        add("2025-02-01T08:00:00", 100, 50); // after the year picked
        // Built with an empty intent; its first load finds no content and answers with the
        // no-content message.
        Activity summary = show(ActTrainingSummaryDetailsActivity.class, new Intent());
        TestSupport.waitFor("today's empty answer", () -> messages().contains(app.getString(R.string.dialog_downloading_training_history_error_no_content)));
        // After this tap the picker lists years.
        summary.findViewById(R.id.yearClick).performClick();

        pick(summary, "2024");
        TestSupport.waitFor("2024", () -> text(summary, R.id.NumberOfSessions).equals("Sessions:  2"));
        // The two sessions average (150 + 128) / 2 = 139 bpm, and 139 / 195 ≈ 0.713 is shown as
        // 71%.
        assertEquals("71% (139 bpm)", text(summary, R.id.heartRateValue)); // 139 of the default 195
        // Calories 14 and 9 average 11.5, shown as 11.
        assertEquals("11 kCal", text(summary, R.id.caloriesValue));
        float sum = 0;
        for (BarEntry bar : bars(summary)) {
            sum += bar.getVal();
        }
        // The five bar values together make 100 within 0.01.
        assertEquals(100f, sum, 0.01f);

        pick(summary, "2023");
        // A year without sessions leaves every bar at zero.
        TestSupport.waitFor("2023", () -> text(summary, R.id.NumberOfSessions).equals("Sessions:  0"));
        for (BarEntry bar : bars(summary)) {
            assertEquals(0f, bar.getVal(), 0f);
        }

        pick(summary, "2025"); // its one session alone, nothing kept from 2024
        TestSupport.waitFor("2025", () -> text(summary, R.id.NumberOfSessions).equals("Sessions:  1"));
        // 100 / 195 ≈ 0.513 gives 51%, and 50 kCal comes from the single session.
        assertEquals("51% (100 bpm)", text(summary, R.id.heartRateValue));
        assertEquals("50 kCal", text(summary, R.id.caloriesValue));
    }

    @Test
    public void recyclerListsLoadTheNextPageKeepRowsOnAFailedRefreshAndOpenDetails() throws Exception {
        for (int day = 10; day <= 19; day++) {
            add("2024-06-" + day + "T08:00:00", 120, 10);
        }
        // the RecyclerView variants have no activity of their own, so a plain one holds each
        for (Fragment fragment : new Fragment[]{new ActCompareTrainingHistoryFragment2(), new ActTrainingHistoryFragment2()}) {
            // Logs in again on each pass, since the previous pass ends logged in as expired.
            logIn();
            ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
            // commitNow attaches the fragment at once, so its recycler view can be found on the
            // next line.
            host.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            RecyclerView rows = host.get().findViewById(R.id.history_recycler_view);
            // A one-element array so the observer can write to it; it stays -1 if no range is
            // removed.
            int[] removed = {-1};
            rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    removed[0] = positionStart;
                }
            });
            // The count may include a loading row, hence at least 10 here and exactly 12 after the
            // next page.
            TestSupport.waitFor("first page", () -> rows.getAdapter().getItemCount() >= 10);
            rows.scrollToPosition(9);
            TestSupport.waitFor("next page", () -> rows.getAdapter().getItemCount() == 12);
            assertEquals(10, removed[0]); // the loading row after the first page

            int shownBefore = ShadowDialog.getShownDialogs().size();
            // With the token refused, the refresh has to keep the 12 loaded rows and only show a
            // dialog.
            TestSupport.logInAnna(app, "expired");
            ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            TestSupport.waitFor("warning", () -> ShadowDialog.getShownDialogs().size() > shownBefore);
            assertEquals(12, rows.getAdapter().getItemCount());
            // Only the list fragment opens details; its top row passes index 0.
            if (fragment instanceof ActTrainingHistoryFragment2) {
                rows.scrollToPosition(0);
                TestSupport.waitFor("top row", () -> rows.findViewHolderForAdapterPosition(0) != null);
                rows.findViewHolderForAdapterPosition(0).itemView.performClick();
                assertEquals(0, shadowOf(host.get()).getNextStartedActivityForResult().intent.getIntExtra("index", -1));
                assertFalse(host.get().isFinishing());
            }
            // Each fragment has its own host, destroyed before the next pass.
            host.pause().stop().destroy();
        }
    }

    /**
     * Controllers go to the head of shown, so closeScreens destroys later screens first.
     */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(0, controller);
        return controller.get();
    }

    /** Opens the history list and taps its first row, anna's newest training (ExerciseID 2). */
    private Activity openDetails() {
        list = show(ActTranningHistoryActivity.class, null);
        ListView rows = list.findViewById(android.R.id.list);
        // Only the account's own two trainings exist here, so the first page holds 2 rows.
        TestSupport.waitFor("first page", () -> rows(rows) == 2);
        rows.performItemClick(null, 0, 0);
        // Kept in opened for receiveResult in the delete test.
        opened = shadowOf(list).getNextStartedActivityForResult().intent;
        return show(ActTrainingHistoryDetailsActivity.class, opened);
    }

    /**
     * Types the comment into the edit dialog and confirms it; returns once the comment view shows
     * this text and is visible.
     */
    private static void comment(Activity details, String comment) {
        details.findViewById(R.id.commentButton).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText(comment);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("comment shown", () -> comment.equals(text(details, R.id.commentText))
                && details.findViewById(R.id.commentText).getVisibility() == View.VISIBLE);
    }

    private static void delete(Activity details) {
        // Confirms the delete dialog; the request and the closing of the screen happen later and
        // are awaited by the caller.
        shadowOf(details).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps the summary's picker entry with this text. */
    private static void pick(Activity summary, String entry) {
        // Idles so the picker lays out its children; only entries laid out as children are
        // searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView picker = summary.findViewById(R.id.horizontal_recycler_view);
        for (int i = 0; i < picker.getChildCount(); i++) {
            TextView label = picker.getChildAt(i).findViewById(R.id.picker_text);
            if (label.getText().toString().equals(entry)) {
                label.performClick();
                return;
            }
        }
        // Reached when no laid-out entry has this text.
        throw new AssertionError("no picker entry " + entry);
    }

    private static List<BarEntry> bars(Activity summary) {
        // Entries of the chart's single data set; every year is expected to have five.
        List<BarEntry> bars = ((BarChart) summary.findViewById(R.id.chart_drawing)).getData().getDataSet().getEntries();
        assertEquals(5, bars.size());
        return bars;
    }

    private static int rows(ListView rows) {
        // Footer views are not trainings, so they are subtracted from the count.
        return rows.getCount() - rows.getFooterViewsCount();
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                // String.valueOf turns a dialog without a message into "null" instead of failing.
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    /** Uploads one of anna's exercises to the stand-in: 20 samples at the average, 60 s. */
    private void add(String start, int avg, int calories) throws Exception {
        // PulseData is 20 lines, each holding the average.
        JSONObject pulse = new JSONObject().put("AvgPulse", avg).put("MaxPulse", 190).put("Duration", 60)
                .put("PulseData", String.join("\n", Collections.nCopies(20, String.valueOf(avg))));
        // Posted straight to the backend's upload endpoint with the test token as Basic
        // authorization; 201 confirms it was stored.
        HttpURLConnection upload = (HttpURLConnection) new URL(backend.server.getBaseUrl() + "/desktopmodules/private/v1/api/UploadExercise").openConnection();
        upload.setRequestMethod("POST");
        upload.setRequestProperty("Authorization", "Basic " + TestSupport.TOKEN);
        upload.setDoOutput(true);
        upload.getOutputStream().write(new JSONObject().put("DnnUserID", 101).put("Start", start).put("Calories", calories)
                .put("HeartRateDataItem", pulse).toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(201, upload.getResponseCode());
    }

    /** The exercise the stand-in holds under this id, or null. */
    private JSONObject held(int exerciseId) throws Exception {
        // Linear search of the backend's exercises by ExerciseID.
        for (JSONObject exercise : backend.server.getExercises()) {
            if (exercise.getInt("ExerciseID") == exerciseId) return exercise;
        }
        return null;
    }
}
