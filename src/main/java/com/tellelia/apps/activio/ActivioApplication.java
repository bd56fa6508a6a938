/*
 * Holds state shared by every screen for the app's lifetime: connection status, the Bluetooth
 * device, heart-rate data, the training history lists and a source and destination history item.
 * It also detects leaving the app. startActivityTransitionTimer schedules a task 3000 ms ahead and
 * stopActivityTransitionTimer cancels it, so wasInBackground is set only when a start is not
 * followed by a stop within that window. That task then posts one of two notifications, chosen by
 * flags read from DataCache. Both notifications use NOTIFICATION_ID, so posting one replaces the
 * other and dissmissNotification removes whichever is showing.
 */
package com.tellelia.apps.activio;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.model.HeartRateDataItem;
import com.tellelia.apps.activio.model.TrainingHistoryItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivioApplication extends Application {

    /**
     * Written by the scheduled task on the Timer's own thread and cleared by
     * stopActivityTransitionTimer; it becomes true only after the full delay passes without a
     * cancel.
     */
    public boolean wasInBackground;
    String statusConnection;
    BluetoothDevice deviceData;
    /**
     * Starts null, unlike the two history lists, until setTrainingLocalStorage is called.
     */
    ArrayList<HeartRateDataItem> trainingLocalStorage;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 3000;
    private ArrayList<TrainingHistoryItem> trainingHistoryItems;
    private ArrayList<TrainingHistoryItem> trainingHistoryItemsSummary;
    private TrainingHistoryItem SourceItem;
    private TrainingHistoryItem DestinationItem;

    private Notification currentNotification;
    /**
     * Shared id for both notification kinds; notify with an id already shown replaces that
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Both history lists start empty rather than null, so their getters return a usable list until
     * a setter stores null.
     */
    public ActivioApplication(){
        super();
        this.trainingHistoryItems = new ArrayList<>();
        this.trainingHistoryItemsSummary = new ArrayList<>();
    }

    public String getStatusConnection() {
        return statusConnection;
    }

    public void setStatusConnection(String statusConnection) {
        this.statusConnection = statusConnection;
    }

    public ArrayList<TrainingHistoryItem> getTrainingHistoryItemsSummary() {
        return trainingHistoryItemsSummary;
    }

    public void setTrainingHistoryItemsSummary(ArrayList<TrainingHistoryItem> trainingHistoryItemsSummary) {
        this.trainingHistoryItemsSummary = trainingHistoryItemsSummary;
    }

    public ArrayList<HeartRateDataItem> getTrainingLocalStorage() {
        return trainingLocalStorage;
    }

    public void setTrainingLocalStorage(ArrayList<HeartRateDataItem> trainingLocalStorage) {
        this.trainingLocalStorage = trainingLocalStorage;
    }

    public void startActivityTransitionTimer() {
        // Every call makes a new Timer with its own background thread; stopActivityTransitionTimer
        // cancels only the one held in these fields.
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                wasInBackground = true;
                // A running training takes priority. The recording notification is considered only
                // when no training is in progress, the app-destroyed flag is set and the
                // recording-state flag is false.
                if (DataCache.getTranningInProgressStatus(getApplicationContext()))
                    createNotification(1L);
                else if(DataCache.isAppDestroyed(getApplicationContext()))
                {
                    if (!DataCache.isRecordingState(getApplicationContext()))
                        createNotificationRecording(1L);
                }

            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            // The null checks let this run before any timer was started; cancelling the Timer also
            // ends its thread.
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        // Cleared on every resume, whether or not the task already ran.
        this.wasInBackground = false;
    }

    /**
     * Cancels by NOTIFICATION_ID, which removes either notification kind.
     */
    public void dissmissNotification(){
        NotificationManager notificationManager = (NotificationManager) (getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void createNotification(long when)
    {
        String notificationContent = "You have an ongoing session!";
        String notificationTitle = "Activio";

        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        int smalIcon = R.drawable.icon;

        Intent notificationIntent = new Intent(getApplicationContext(), ActMainActivity.class);

        // Request code 0 is shared with createNotificationRecording, but that intent carries an
        // action and this one doesn't, so the system keeps them as separate PendingIntents.
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0x420000);

        NotificationManager notificationManager = (NotificationManager) (getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));

        // setOngoing keeps the notification from being swiped away, while setAutoCancel removes it
        // when the user taps it to open ActMainActivity.
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                .setWhen(when)
                .setContentText(notificationContent)
                .setContentTitle(notificationTitle)
                .setSmallIcon(smalIcon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setTicker(notificationTitle)
                .setLargeIcon(largeIcon)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentIntent(intent)
                .setOngoing(true);

        currentNotification = notificationBuilder.build();

        notificationManager.notify(NOTIFICATION_ID, currentNotification);
    }

    private void createNotificationRecording(long when)
    {

        String notificationContent = "You have an recording session in progress!";
        String notificationTitle = "Activio";

        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        int smalIcon = R.drawable.icon;

        Intent notificationIntent = new Intent(getApplicationContext(), ActMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing ActMainActivity to the front and delivers
        // the intent to it instead of stacking a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // When called from the timer task, isAppDestroyed has just read true, so the else branch
        // runs unless the flag changed in between; the first branch sets both flags for a call
        // made while it is false.
        if (!DataCache.isAppDestroyed(getApplicationContext()))
                    {
                        DataCache.setONotifTrigered(getApplicationContext(), true);
                        DataCache.setAppDestroyed(getApplicationContext(), true);
                    }
        else
                    {
                        DataCache.setONotifTrigered(getApplicationContext(), false);
                    }

        // The action string lets the opened activity tell this launch apart from one made by
        // createNotification, whose intent has no action.
        notificationIntent.setAction("Notification");


        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0x420000);

        NotificationManager notificationManager = (NotificationManager) (getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));

        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                .setWhen(when)
                .setContentText(notificationContent)
                .setContentTitle(notificationTitle)
                .setSmallIcon(smalIcon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setTicker(notificationTitle)
                .setLargeIcon(largeIcon)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentIntent(intent)
                .setOngoing(true);

        currentNotification = notificationBuilder.build();

        notificationManager.notify(NOTIFICATION_ID, currentNotification);
    }

    /**
     * Returns the live list, not a copy, so callers' changes show here and in
     * updateTrainingHistoryItemWithComment.
     */
    public ArrayList<TrainingHistoryItem> getTrainingHistoryItems() {
        return this.trainingHistoryItems;
    }

    public void clearTrainingHistoryItems() {
        // The null check covers a null stored through setTrainingHistoryItems.
        if (this.trainingHistoryItems != null) {
            this.trainingHistoryItems.clear();
        }
    }

    /**
     * Keeps the caller's list reference itself, so later edits the caller makes to that list show
     * here.
     */
    public void setTrainingHistoryItems(ArrayList<TrainingHistoryItem> trainingHistoryItems) {
        this.trainingHistoryItems = trainingHistoryItems;
    }

    /**
     * Does nothing when the list is null, when index is negative (no index given) or at or past
     * its end, or when the entry is null.
     */
    public void updateTrainingHistoryItemWithComment(int index, String comment) {
        if (this.trainingHistoryItems != null) {
            if (index >= 0 && this.trainingHistoryItems.size() > index) {
                TrainingHistoryItem thi = this.trainingHistoryItems.get(index);
                if (thi != null) {
                    // The item is changed in place, so every holder of this list sees the new
                    // comment.
                    thi.setComment(comment);
                }
            }
        }
    }


    public TrainingHistoryItem getSourceItem(){
        return SourceItem;
    }

    public void setSourceItem(TrainingHistoryItem sourceItem){
         SourceItem = sourceItem;
    }

    public TrainingHistoryItem getDestinationItem(){
        return DestinationItem;
    }

    public void setDestinationItem(TrainingHistoryItem destinationItem){
        DestinationItem = destinationItem;
    }

    public BluetoothDevice getDeviceData() {
        return deviceData;
    }

    public void setDeviceData(BluetoothDevice deviceData) {
        this.deviceData = deviceData;
    }

}
