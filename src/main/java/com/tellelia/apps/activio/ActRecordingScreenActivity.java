/*
 * Shows a locked recording screen that counts the seconds since a cached recording start and
 * displays elapsed time, time left before a 7200-second cap, and a matching progress bar. onCreate
 * derives the starting count, picks a layout by device size, and schedules a once-per-second task
 * that posts each update to the UI thread. The stop button and the cap both end the recording
 * through StopRecording, which asks the belt manager to stop and updates cached flags. The stop
 * button works only after enableStartDownload is set, either from elapsed time or through the
 * RecordingModeListener callback.
 */
package com.tellelia.apps.activio;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelia.apps.activio.bluetooth.BluetoothDataManager;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.interfaces.ActAlertDialogListener;
import com.tellelia.apps.activio.interfaces.RecordingModeListener;
import com.tellelia.apps.activio.ui.ActAlertDialog;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.utils.Utilities;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ActRecordingScreenActivity extends BackgroundAwareActivity implements RecordingModeListener {
    RelativeLayout lockScreen;
    TextView recordingLabel;
    TextView recordingTimer;
    BluetoothDataManager bdm;
    ImageView StopButton;
    TextView stopRecLabel;
    TextView rec_label;
    TextView time_to;
    TextView max_value;
    TextView out_of;


    /*FOR RECORDING TIME*/
    CountDownTimer timer;
    /**
     * Elapsed recording seconds, read and written by the per-second tick, the stop handler and
     * onResume; the tick changes it only on the UI thread.
     */
    int time = 0;

    int screenWidth;
    ProgressBar progressBar;
    private ScheduledExecutorService scheduleWorkoutTaskExecutor;
    private ScheduledFuture<?> workoutTimeHandle;
    float x1, x2;
    float y1, y2;
    FontsSetup fs;
    /**
     * Gates the stop button; set when more than 30 seconds have passed in onCreate, more than 10
     * in onResume, or by enableStopRecroding, and cleared only once a stop succeeds or data is
     * discarded.
     */
    boolean enableStartDownload=false;
    /**
     * Holds the deleteData argument of the last StopRecording call, so the 30-second tick leaves
     * the cached recording flag alone after a discard.
     */
    boolean stopped=false;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataCache.setFRecordingState(getApplicationContext(), true);
        stopped = false;


        // Both values are whole seconds, so a cached start of 1000 with a current time of 1045
        // gives time 45, which is over 30 and enables stopping at once.
        if (DataCache.getTSStartRecording(getApplicationContext()) > 0) {
            time = getRecStartTS() - DataCache.getTSStartRecording(getApplicationContext());
            if (time > 30) {
                enableStartDownload = true;
            }
        } else {
            time = 0;
        }

        // Chooses between the two layouts; each must provide every view id looked up below.
        if (!new Utilities(getWindowManager().getDefaultDisplay()).isBigDevice()) {
            setContentView(R.layout.rec_activity_layout);
        }else {
            setContentView(R.layout.rec_activity_layout_1_6);
        }
        lockScreen = (RelativeLayout) findViewById(R.id.lockScreen);
        recordingLabel = (TextView) findViewById(R.id.RecordingINProcess);
        recordingTimer = (TextView) findViewById(R.id.TimerRecroding);

        stopRecLabel = (TextView) findViewById(R.id.StopLabel);
        rec_label = (TextView) findViewById(R.id.rec_label);
        time_to = (TextView) findViewById(R.id.rec_labelLeft);
        out_of = (TextView) findViewById(R.id.out_off);
        max_value = (TextView) findViewById(R.id.maximum_value);
        StopButton = (ImageView) findViewById(R.id.StopButton);

        fs = new FontsSetup(getApplicationContext());

        fs.setFontExtraLight(recordingTimer);

        fs.setFontLight(recordingLabel);
        fs.setFontLight(rec_label);
        fs.setFontLight(time_to);
        fs.setFontLight(out_of);
        fs.setFontLight(max_value);

        fs.setFontMedium(stopRecLabel);


        // Must run before the task is scheduled, because the first tick runs with no delay and
        // reads progressBar.
        ControlProgress();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        bdm = BluetoothDataManager.getInstance(getApplicationContext());
        // Registering this screen lets the belt manager enable stopping through
        // enableStopRecroding.
        if (bdm != null) bdm.setListenerRec(this);
        display.getSize(size);
        screenWidth = size.x;
        scheduleWorkoutTaskExecutor = Executors.newScheduledThreadPool(1);
        lockScreen.setVisibility(View.VISIBLE);
        // One-thread scheduler with a zero initial delay and a one-second period; each run only
        // posts work to the UI thread.
        workoutTimeHandle = scheduleWorkoutTaskExecutor.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first tick increments before displaying, so a fresh
                                // recording first shows 00:00:01.
                                time++;
                                recordingTimer.setText(calculateTimeBySeconds(time));
                                // 7200 seconds is the two-hour cap shared with the progress bar
                                // maximum, so this shows the time left until it, and 0 past it.
                                time_to.setText(calculateTimeBySeconds(Math.max(0, 7200 - time)));
                                // The bar clamps at its maximum of 7200, so reaching it ends the
                                // recording once, without deleting data, as the stop button does.
                                if (progressBar.getProgress() < 7200) {
                                    progressBar.setProgress(time);
                                }else{
                                    // Cancelling stops further ticks; the screen closes only when
                                    // the belt confirms the stop, otherwise it stays behind the
                                    // error dialog.
                                    workoutTimeHandle.cancel(false);
                                    if (StopRecording(false)) finish();
                                }

                                // At exactly 30 seconds, unless data was discarded, the cached
                                // recording flag set in onCreate is cleared.
                                if (time == 30 && !stopped) {
                                    DataCache.setFRecordingState(getApplicationContext(), false);
                                }
                            }
                        });
                    }
                },
                0,1, 
                TimeUnit.SECONDS
        );

        StopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enableStartDownload) {

                    // Past 30 seconds the recording is kept; at 30 or fewer the user must confirm,
                    // and confirming discards the data.
                    if (time > 30) {
                        if (StopRecording(false)) {
                            enableStartDownload = false;
                            finish();
                        }
                    } else {
                        ActAlertDialog.show(ActRecordingScreenActivity.this, "Exit", "Your record will not be saved", null, "Ok", "Cancel", new ActAlertDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // On confirmation the screen switches back to live and closes
                                // whatever StopRecording returns.
                                ActMainActivity.backSwitchToLive(getApplicationContext());
                                enableStartDownload = false;
                                StopRecording(true);
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onNeutralClick() {

                            }
                        });
                    }

                } else {
                    // Shown until the stop gate opens.
                    Toast.makeText(getApplicationContext(),
                            "Please wait for data recording to start",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Current epoch time in seconds, truncated to int to match the cached start timestamp.
     */
    private int getRecStartTS() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void ControlProgress() {
        progressBar = (ProgressBar) findViewById(R.id.determinateBar);

        // Setting a tint list needs API 21, which is why the Lollipop annotation is carried up to
        // onCreate.
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#de7a10")));
        progressBar.setMax(7200);
    }

    /**
     * Returns whether the belt stopped; whatever the result, it marks a notification as triggered,
     * sets the recording flag, and refreshes the timer text, and on failure it also shows a dialog
     * and switches back to live.
     */
    private boolean StopRecording(boolean deleteData) {
        boolean beltStopped = bdm.stopRecording(deleteData);
        stopped = deleteData;
        DataCache.setONotifTrigered(getApplicationContext(),true);
        DataCache.setFRecordingState(getApplicationContext(), true);

        if (!beltStopped) {
            ActAlertDialog.show(ActRecordingScreenActivity.this, "Download stopped.", "Please connect your belt.",
                    getString(R.string.general_ok), null, null, null);
            ActMainActivity.backSwitchToLive(getApplicationContext());
        }
        recordingTimer.setText(calculateTimeBySeconds(time));
        return beltStopped;
    }

    /**
     * For 3725 seconds: 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes, 125 % 60 = 5 seconds, giving
     * "01:02:05"; hours do not wrap, so 100 hours shows as "100".
     */
    private String calculateTimeBySeconds(int progress) {
        int hours = progress / 3600;
        int minutes = (progress % 3600) / 60;
        int seconds = (progress % 3600) % 60;

        String _hours = String.format("%02d", hours);
        String _minutes = String.format("%02d", minutes);
        String _seconds = String.format("%02d", seconds);

        return _hours + ":" + _minutes + ":" + _seconds;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes elapsed time from the cache on each return to the screen, using a lower
        // 10-second threshold than onCreate; it can only open the stop gate, not close it.
        if (DataCache.getTSStartRecording(getApplicationContext()) > 0) {
            time = getRecStartTS() - DataCache.getTSStartRecording(getApplicationContext());
            if (time > 10) {
                enableStartDownload = true;
            }
        } else {
            time = 0;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick thread; updates already posted to the UI thread can still run.
        scheduleWorkoutTaskExecutor.shutdownNow();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Leaving the screen is possible only through the stop button.
     */
    @Override
    public void onBackPressed() {
        // To disable physical back button
    }

    @Override
    public void enableStopRecroding() {
        // Called by the belt manager to open the stop gate regardless of elapsed time.
        enableStartDownload = true;
    }
}
