/*
 * Drives the app's belt paths under Robolectric against BeltStandIn: the settings screen's scan
 * and picker, the main screen's heart rate and step fields, the values BluetoothDataManager hands
 * a listener, and recordings downloaded into the database. Tests that talk to a connected belt
 * first store its address and name in DataCache and then wait in waitForBelt until setup is done.
 * Work on other threads is awaited by polling with TestSupport.waitFor, while the main looper is
 * advanced by hand.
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
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tellelia.apps.activio.belt.BeltStandIn;
import com.tellelia.apps.activio.bluetooth.BluetoothDataManager;
import com.tellelia.apps.activio.bluetooth.BluetoothLeScan;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.interfaces.BluetoothDataListener;
import com.tellelia.apps.activio.sql.SqlController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The belt: pairing (J2), live data on the main screen (J3), decoding and recording downloads. */
@RunWith(RobolectricTestRunner.class)
public class BeltTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BeltStandIn belt;

    @Before
    public void installBelt() {
        // Installed before each test and kept, so tests can push packets through it and ask
        // whether it is recording.
        belt = BeltStandIn.install(app);
    }

    @Test
    public void pairsTheBeltThroughSettings() {
        // Row 0 of the settings list is the device row; clicking it starts the scan.
        ActSettingsActivity settings = Robolectric.buildActivity(ActSettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.listView_main);
        list.performItemClick(null, 0, 0);
        // Advancing the main looper by the scan period lets the scan end and the picker dialog
        // open; before that no dialog exists to click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BluetoothLeScan.SCAN_PERIOD));
        // the picker lists what the scan found; Set takes the first
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Connecting goes on off the main looper, so the test polls until BluetoothDataManager
        // reports a connection.
        TestSupport.waitFor("connected", BluetoothDataManager::isConnected);

        assertEquals(BeltStandIn.ADDRESS, DataCache.getDeviceAddress(settings));
        // A fresh view from the adapter shows the row as it stands after connecting, not the one
        // drawn when the screen opened.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.value_item);
        assertEquals("Paired : " + BeltStandIn.NAME + " - Connected", row.getText().toString());
    }

    @Test
    public void withTwoBeltsSetWithoutTurningTheWheelStoresTheBeltItShows() {
        // A second belt in the scan results gives the picker two entries, so the stored choice has
        // to follow the wheel rather than a fixed position.
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice other = adapter.getRemoteDevice("00:1A:7D:DA:71:99");
        shadowOf(other).setName("CSP1-0000001");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(other, null, -70, System.nanoTime()));
        ActSettingsActivity settings = Robolectric.buildActivity(ActSettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.listView_main)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BluetoothLeScan.SCAN_PERIOD));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker wheel = picker.findViewById(R.id.numberPicker);
        // The wheel's current value indexes its displayed names, giving the entry on screen;
        // exactly that name must be stored.
        String shown = wheel.getDisplayedValues()[wheel.getValue()];
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button before DataCache is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, DataCache.getDeviceName(settings));
    }

    @Test
    public void heartRateAndStepsReachTheMainScreen() {
        DataCache.setDevice(app, BeltStandIn.ADDRESS, BeltStandIn.NAME);
        DataCache.setMaxHeartRate(app, 200);
        DataCache.setCountdownTimer(app, 0);
        ActivityController<ActMainActivity> controller = Robolectric.buildActivity(ActMainActivity.class).setup();
        ActMainActivity main = controller.get();
        waitForBelt();

        // 100 against the stored maximum of 200 gives the 50 expected in the percent field.
        belt.sendHeartRate(100);
        TestSupport.waitFor("bpm", () -> "100".equals(text(main, R.id.heartRateNumberField)));
        assertEquals("50", text(main, R.id.heartRatePercentField));

        // steps count from the first packet of a workout
        touch(main.findViewById(R.id.pieProgress));
        // The second value goes from 500 to 530 between the two packets, so the screen shows 30
        // steps.
        belt.sendMotion(90, 500, 100);
        belt.sendMotion(92, 530, 100);
        TestSupport.waitFor("steps", () -> "30".equals(text(main, R.id.steps)));
        controller.pause().stop().destroy(); // its timers run on threads of their own
    }

    @Test
    public void serviceDecodesHeartRateAndMotionPackets() {
        // Heart rates also reach the listener through onDataReceived(String[]), each as a
        // one-element array, which is why three of the four joined entries are single numbers.
        Recorder recorder = new Recorder();
        connect(recorder);
        belt.sendHeartRate(72);     // 8-bit value
        belt.sendHeartRate(300);    // 16-bit value
        belt.sendHeartRate(0);      // no skin contact
        belt.sendMotion(200, 0xFF34, 130); // unsigned bytes, steps uint16 little-endian
        TestSupport.waitFor("data", () -> recorder.data.size() == 4);
        // 0xFF34 is 65280 + 52 = 65332, read as unsigned; the other two motion values come through
        // unchanged.
        assertEquals(Arrays.asList("72", "300", "0", "200,65332,130"), recorder.data);
    }

    @Test
    public void recordingDownloadedFromTheBeltLandsInHeartRate() {
        Recorder recorder = new Recorder();
        BluetoothDataManager bdm = connect(recorder);
        // Confirms the belt is not flagged old before the recording path is exercised.
        assertFalse(DataCache.isOldBelt(app));
        // ProgressDialog needs an activity context, so a plain activity is built only to host it.
        ProgressDialog dialog = new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        DataCache.setTrIdRecroding(app, 7);
        // eraseData starts a recording for training 7 on the belt; recording begins
        // asynchronously, hence the wait that follows.
        assertTrue(bdm.eraseData(7, dialog));
        TestSupport.waitFor("recording", belt::isRecording);
        belt.sendHeartRate(100);
        belt.sendHeartRate(101);
        belt.sendHeartRate(102);

        // stopRecording(false) ends the session and downloads it, reported through
        // onDataDownloadedRecording; the three samples then appear in the database under id 7.
        assertTrue(bdm.stopRecording(false));
        TestSupport.waitFor("download", () -> recorder.downloaded == 1);
        assertEquals(Arrays.asList(100, 101, 102), new SqlController(app).getPulseArrayListForId(7));

        // the last session, still recording, is stopped and downloaded
        assertTrue(bdm.eraseData(8, dialog));
        TestSupport.waitFor("recording again", belt::isRecording);
        belt.sendHeartRate(103);
        belt.sendHeartRate(104);
        // downloadOldSession stops the session still running before it downloads it, reported
        // through onDataDownloadedRecordingPreviousSession; only this session's samples, 103 and
        // 104, land under id 8.
        bdm.downloadOldSession(8, dialog);
        TestSupport.waitFor("previous session", () -> recorder.downloadedPrevious == 1);
        assertFalse(belt.isRecording());
        assertEquals(Arrays.asList(103, 104), new SqlController(app).getPulseArrayListForId(8));
        assertFalse(dialog.isShowing());
    }

    /**
     * Stores the belt in DataCache before getInstance and startService and registers the listener
     * before the service starts, so no decoded packet goes out before it listens; returns once the
     * belt is set up.
     */
    private BluetoothDataManager connect(Recorder recorder) {
        DataCache.setDevice(app, BeltStandIn.ADDRESS, BeltStandIn.NAME);
        BluetoothDataManager bdm = BluetoothDataManager.getInstance(app);
        bdm.addBleDataListener(recorder);
        bdm.startService();
        waitForBelt();
        return bdm;
    }

    /** The firmware is read after the notifications are switched on. */
    private void waitForBelt() {
        TestSupport.waitFor("belt ready", () -> BeltStandIn.FIRMWARE.equals(DataCache.getFirmVersion(app)));
    }

    /** Collects what the manager hands a screen. */
    private static class Recorder implements BluetoothDataListener {
        /**
         * Each array callback joined with commas, in arrival order.
         */
        final List<String> data = new ArrayList<>();
        /**
         * Counts of finished downloads, polled by the tests.
         */
        int downloaded;
        int downloadedPrevious;

        /**
         * Connection events and single-string data are ignored; the tests check only array data
         * and downloads.
         */
        public void onConnected() {
        }

        public void onDisconnected() {
        }

        public void onDataReceived(String value) {
        }

        public void onDataReceived(String[] values) {
            data.add(String.join(",", values));
        }

        public void onDataDownloadedRecording() {
            downloaded++;
        }

        public void onDataDownloadedRecordingPreviousSession() {
            downloadedPrevious++;
        }
    }
}
