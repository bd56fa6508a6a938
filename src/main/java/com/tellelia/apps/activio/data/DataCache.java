/*
 * Persists app settings, workout and recording state, the signed-in user and class profile groups
 * in Android SharedPreferences through static getter and setter pairs. Each method opens a
 * preference file, then either reads one key with a fallback default or writes it and saves. Two
 * files are used: one named after the app package holds flags such as first start, casting, belt
 * type, recording state and firmware version, and "activio_preferences" holds everything else, so
 * a key written through one file is never seen through the other. The class keeps no in-memory
 * state of its own, and every setter except setCountdownTimer saves with a synchronous commit.
 * Class profile groups are stored as JSON strings keyed by group id, alongside a set of custom
 * ids, a separate standard group, and selected group and profile ids that the lookup methods
 * combine.
 */
package com.tellelia.apps.activio.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tellelia.apps.activio.model.ClassProfile;
import com.tellelia.apps.activio.model.ClassProfileGroup;
import com.tellelia.apps.activio.model.User;
import com.tellelia.apps.activio.utils.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides static methods for accessing cached data (ie. username,
 * device...etc)
 */
public class DataCache {
    /**
     * Name of the preference file used by the device, heart rate, user, training, display and
     * class profile methods. The first-start, cast, belt, notification, destroyed, progress,
     * work-over, firmware, graph-source and recording-state flag methods use a file named after
     * the package instead.
     */
    private static final String ACTIVIO_PREFS = "activio_preferences";
    private static final String MAX_HEART_RATE = "max_heart_rate";
    private static final String DEVICE_ADDRESS = "device_address";
    private static final String DEVICE_NAME = "device_name";
    private static final String WORKOUT_TIME = "workout_time";
    private static final String CC_TIME = "cc_time";
    private static final String HEART_RATE_VOICE = "heart_rate_voice";
    /**
     * This key contains a space, unlike the others; changing the text makes getCountdownTimer stop
     * finding values already saved.
     */
    private static final String COUNTDOWN_TIMER = "countdown timer";

    /**
     * The keys from DNN_USER_ID to TOKEN are written together by saveUserData and read back by
     * getUser; DNN_USER_ID alone also decides isUserLoggedIn.
     */
    private static final String DNN_USER_ID = "dnnUserID";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String CHEST_BELT_ID = "chestBeltID";
    private static final String MAX_HR = "maxHR";
    private static final String BIRTH_DATE = "birthDate";
    private static final String GENDER = "gender";
    private static final String WEIGHT = "weight";
    private static final String GAUGE_ALIAS = "gaugeAlias";
    private static final String WATT_FTP = "wattFTP";
    private static final String TOKEN = "token";
    /**
     * FIRST_START, CAST_STARTED and ODL_BELT are only read and written through the package-named
     * file, not ACTIVIO_PREFS.
     */
    private static final String FIRST_START = "first_start";
    private static final String CAST_STARTED = "casting";
    private static final String ODL_BELT = "odl_belt";

    private static final String START_REC_DATE = "START_REC_DATE";
    private static final String END_REC_DATE = "END_REC_DATE";
    private static final String USERNAME = "username";
    private static final String TRANNING_IN_PROGRESS = "trainningInProgress";
    /**
     * Holds the counter advanced by generateTrainingId, cleared by ResetTrainingId and read by
     * getCurrentTrainingId.
     */
    private static final String TRANNING_ID = "tranningId";
    private static final String SHOW_GRAPHIC = "showGraphic";
    private static final String SHOW_GRAPHIC_MAIN = "showGraphicInMain";
    private static final String SHOW_CALORIE_COUNTER = "showCalorieCounter";
    private static final String SHOW_LOCK_SCREEN = "showLockScreen";
    private static final String START_BUTTON_DIM = "startButtonDimension";
    private static final String PAUSED_STATUS = "pauseStatus";
    private static final String GUAGE_WIDTH = "guageWidth";
    private static final String HEART_RATE_VOICE_TYPE = "heartRateVoiceType";

    private static final String CONNECTION_STATUS = "connectionStatus";

    /**
     * Both this constant and the next hold "VT_GROUP_LIST", so they name the same stored set; only
     * CLASS_PROFILE_GROUP_LIST_IDS is read or written in this class.
     */
    private static final String  CLASS_PROFILE_GROUP_LIST_NAMES = "VT_GROUP_LIST";
    private static final String  CLASS_PROFILE_GROUP_LIST_IDS = "VT_GROUP_LIST";
    /**
     * A group's JSON key is this prefix followed directly by the group id, for example id 7 gives
     * "VT_GROUP_TAG7", and the standard group is stored under "VT_GROUP_TAGSTANDARD".
     */
    private static final String  CLASS_PROFILE_GROUP_TAG = "VT_GROUP_TAG"; //add id value
    private static final String SLECTED_TRANING_PLAN_ID_DATA = "SLECTED_TRANING_PLAN_ID_DATA";
    private static final String SLECTED_TRANING_ID = "SLECTED_TRANING_ID";
    /**
     * Stored under the text "SLECTED_TRANING_PLAN_ID"; written by setSelectedClassProfileGroupId
     * and also by saveClassProfileGroup whenever a custom group is saved.
     */
    private static final String SLECTED_CLASS_PROFILE_GROUP_ID="SLECTED_TRANING_PLAN_ID";

    private static final String PROGRESS="progress_in";

    private static final String RECORDING_STATE="recording_state";
    /**
     * The recording training id and start value live in ACTIVIO_PREFS, while the RECORDING_STATE
     * flag is kept in the package-named file.
     */
    private static final String RECORDING_STATE_training_id="recording_state_id";
    private static final String RECORDING_STATE_Start="recording_start";


    private static final String WORKTIME_OVER="work_over";


    private static final String FIRMWARE_VERSION = "firmware_version";

    private static final String GRAPH_FROM = "GRAPH_FROM";

    private static final String IS_WORKOUT_IN_PROGRESS = "IS_WORKOUT_IN_PROGRESS";

    private static  final String IS_SUCCESS_LOGGED="isSuccessLoged";


    /**
     * Reads true until setFirstStart writes a value, so a fresh install reports a first start.
     */
    public static boolean isFirstStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        return prefs.getBoolean(FIRST_START, true);
    }

    public static void setFirstStart(Context context, boolean isFirstStart) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(FIRST_START, isFirstStart);
        // commit writes to disk before returning on the caller's thread, so the value is persisted
        // once this method returns.
        edit.commit();

    }


    public static boolean isCastStarted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        // Defaults to false, so casting counts as not started until setCastStarted(true) is
        // called.
        return prefs.getBoolean(CAST_STARTED, false);
    }


    public static void setCastStarted(Context context, boolean castStarted) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(CAST_STARTED, castStarted);
        edit.commit();

    }

    public static boolean isOldBelt(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        // Defaults to true: until setOldBelt writes a value, the belt is treated as old.
        return prefs.getBoolean(ODL_BELT, true);
    }

    public static void setOldBelt(Context context, boolean oldBelt) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(ODL_BELT, oldBelt);
        edit.commit();

    }

    public static boolean isNotifTriggered(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        // The literal "notif_rec" is shared with setONotifTrigered; both must keep the same text.
        // Defaults to true before any write.
        return prefs.getBoolean("notif_rec", true);
    }

    public static void setONotifTrigered(Context context, boolean triggered) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("notif_rec", triggered);
        edit.commit();

    }



    public static boolean isAppDestroyed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        // The literal "app_destroyed" is shared with setAppDestroyed and reads true before any
        // write.
        return prefs.getBoolean("app_destroyed", true);
    }


    public static void setAppDestroyed(Context context, boolean destroyed) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("app_destroyed", destroyed);
        edit.commit();

    }

    /**
     * Reads the "progress_in" key written by setInPorgress, defaulting to true. It is separate
     * from getTranningInProgressStatus and getProgressStarted, which use other keys in the other
     * file.
     */
    public static boolean isInProgress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        return prefs.getBoolean(PROGRESS, true);
    }


    public static void setWork_overtime(Context context, boolean workOvertime) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(WORKTIME_OVER, workOvertime);
        edit.commit();

    }

    public static boolean isWork_overtime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        // Defaults to true before setWork_overtime is ever called.
        return prefs.getBoolean(WORKTIME_OVER, true);
    }



    public static void setFirmVersion(Context context, String version) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(FIRMWARE_VERSION, version);
        edit.commit();

    }

    public static String getFirmVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        // Returns the empty string, not null, when no firmware version has been saved.
        return prefs.getString(FIRMWARE_VERSION, "");
    }

    public static void setGraphList(Context context, boolean graphList) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(GRAPH_FROM, graphList);
        edit.commit();

    }

    public static boolean isGraphList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        // Defaults to true before setGraphList is called.
        return prefs.getBoolean(GRAPH_FROM, true);
    }



    public static void setInPorgress(Context context, boolean inProgress) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(PROGRESS, inProgress);
        edit.commit();

    }

    public static boolean isRecordingState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        // Defaults to true before any write; setFRecordingState is the matching setter.
        return prefs.getBoolean(RECORDING_STATE, true);
    }


    public static void setFRecordingState(Context context, boolean recording) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(RECORDING_STATE, recording);
        edit.commit();

    }

    /**
     * Retrieves the device address from the cache
     *
     * @param context activity context
     * @return device address string
     */
    public static String getDeviceAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                ACTIVIO_PREFS, Activity.MODE_PRIVATE);
        // Returns null rather than an empty string when no device was saved, so callers must test
        // for null.
        return prefs.getString(DEVICE_ADDRESS, null);
    }

    public static String getDeviceName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                ACTIVIO_PREFS, Activity.MODE_PRIVATE);
        return prefs.getString(DEVICE_NAME, null);
    }

    /**
     * Address and name are written in one commit, so both change together. Passing null for either
     * removes that key, and its getter then returns null.
     */
    public static void setDevice(Context context, String address, String name) {
        SharedPreferences prefs = context.getSharedPreferences(
                ACTIVIO_PREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(DEVICE_ADDRESS, address);
        edit.putString(DEVICE_NAME, name);
        edit.commit();
    }

    public static int getMaxHeartRate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Falls back to Constants.DEFAULT_HEART_RATE when no maximum has been stored.
        return prefs.getInt(MAX_HEART_RATE, Constants.DEFAULT_HEART_RATE);
    }

    public static void setMaxHeartRate(Context context, int maxHR) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(MAX_HEART_RATE, maxHR);
        edit.commit();
    }

    public static int getTrIdRecroding(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Returns 195 when no recording training id has been stored.
        return prefs.getInt(RECORDING_STATE_training_id, 195);
    }

    public static void setTrIdRecroding(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(RECORDING_STATE_training_id, id);
        edit.commit();
    }




    /**
     * Reads 0 when never set, so no recording start is stored.
     */
    public static int getTSStartRecording(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        return prefs.getInt(RECORDING_STATE_Start, 0);
    }

    /**
     * The start is kept as an int in whatever unit the caller passes; 0 is the value
     * getTSStartRecording treats as unset.
     */
    public static void setTSStartRecording(Context context, int start) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(RECORDING_STATE_Start, start);
        edit.commit();
    }



    /**
     * Any exception is swallowed and 0 returned, for example a null context or a key holding a
     * non-int value (ClassCastException). This differs from Constants.DEF_WORKOUT_TIME, which is
     * returned when the key is simply absent.
     */
    public static int getWorkoutTime(Context context) {
        int time=0;
        try {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        time = prefs.getInt(WORKOUT_TIME, Constants.DEF_WORKOUT_TIME);
        }catch ( Exception e){}
        return time;
    }

    public static void setWorkoutTime(Context context, int workoutTime) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(WORKOUT_TIME, workoutTime);
        edit.commit();
    }

    /**
     * Same pattern as getWorkoutTime: Constants.DEF_CC_TIME when nothing is stored, 0 if reading
     * throws.
     */
    public static int getCCTimeInterval(Context context) {
        int time=0;
        try {
            SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                    Activity.MODE_PRIVATE);
            time = prefs.getInt(CC_TIME, Constants.DEF_CC_TIME);
        }catch ( Exception e){}
        return time;
    }

    public static void setCCTimeInterval(Context context, int interval) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(CC_TIME, interval);
        edit.commit();
    }

    public static int getHeartRateVoice(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // The default is the fifth entry of Constants.VOICE_TIME_PERIOD, so that array needs at
        // least five elements or this read throws ArrayIndexOutOfBoundsException.
        return prefs.getInt(HEART_RATE_VOICE,
                Constants.VOICE_TIME_PERIOD[4]);
    }

    public static void setHeartRateVoice(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(HEART_RATE_VOICE, value);
        edit.commit();
    }

    // ---------------------------User config with dnn user
    // methods---------------
    public static void saveUserData(Context context, User user) {
        // Writes all eleven User fields in one commit. A null string field removes its key, and
        // getUser then reads it back as the empty string.
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(DNN_USER_ID, user.getDnnUserId());
        edit.putString(FIRST_NAME, user.getFirstName());
        edit.putString(LAST_NAME, user.getLastName());
        edit.putString(CHEST_BELT_ID, user.getChestBeltID());
        edit.putInt(MAX_HR, user.getMaxHR());

        edit.putString(BIRTH_DATE, user.getBirthDate());
        edit.putString(GENDER, user.getGender());
        edit.putInt(WEIGHT, user.getWeight());
        edit.putString(GAUGE_ALIAS, user.getGaugeAlias());

        edit.putInt(WATT_FTP, user.getWattFTP());
        edit.putString(TOKEN, user.getToken());

        edit.commit();
    }

    /**
     * Builds a User from whatever is stored, using 0 and "" for missing keys, so the result is
     * non-null even when nobody has logged in. null comes back only when an exception is thrown,
     * such as a null context or a type mismatch. Use isUserLoggedIn to tell a real user from an
     * empty one.
     */
    public static User getUser(Context context) {
        User userLogged = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        int dnnUserId = prefs.getInt(DNN_USER_ID, 0);
        int maxHR = prefs.getInt(MAX_HR, 0);
        int weight = prefs.getInt(WEIGHT, 0);
        int wattFTP = prefs.getInt(WATT_FTP, 0);
        String firstName = prefs.getString(FIRST_NAME, "");
        String lastName = prefs.getString(LAST_NAME, "");
        String chestBeltID = prefs.getString(CHEST_BELT_ID, "");
        String birthDate = prefs.getString(BIRTH_DATE, "");
        String gender = prefs.getString(GENDER, "");
        String gaugeAlias = prefs.getString(GAUGE_ALIAS, "");
        String token = prefs.getString(TOKEN, "");

        // The ints come first and the strings after, in the order the User constructor takes them;
        // keep this order in step with saveUserData's keys.
        userLogged = new User(dnnUserId, maxHR, weight, wattFTP, firstName,
                lastName, chestBeltID, birthDate, gender, gaugeAlias, token);

        }catch ( Exception e){}

        return userLogged;

    }

    /**
     * A stored user id other than 0 means logged in; logout saves an empty User, whose id is 0.
     */
    public static boolean isUserLoggedIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        return prefs.getInt(DNN_USER_ID, 0) != 0;
    }

    /**
     * Advances the stored counter by one and wraps to 0 once it reaches Short.MAX_VALUE, so the
     * value stays within 0 to 32767. For example, nothing stored gives 1, 32766 gives 32767, and
     * 32767 gives 0. Nothing is returned; callers read the new id with getCurrentTrainingId
     * afterwards.
     */
    public static void generateTrainingId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        int trainingId = prefs.getInt(TRANNING_ID, 0);
        // Using >= rather than == also resets any stored value above 32767 to 0.
        if (trainingId >= Short.MAX_VALUE) {
            trainingId = 0;
        }else{
            trainingId++;
        }
        edit.putInt(TRANNING_ID, trainingId);
        edit.commit();
    }

    /**
     * After this, the next generateTrainingId call produces 1.
     */
    public static void ResetTrainingId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt(TRANNING_ID, 0);

        edit.commit();
    }


    public static int getCurrentTrainingId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Returns 0 when no id has been generated yet or after ResetTrainingId.
        return prefs.getInt(TRANNING_ID, 0);
    }


    public static void setTranningInProgressStatus(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(TRANNING_IN_PROGRESS, status);
        edit.commit();
    }


    public static boolean getTranningInProgressStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Defaults to false, so no training is in progress until the setter writes true.
        return prefs.getBoolean(TRANNING_IN_PROGRESS, false);
    }



    public static void setGraphSettings(Context context, boolean showGraphic) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(SHOW_GRAPHIC, showGraphic);
        edit.commit();
    }



    public static boolean getGraphSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Defaults to true, while getGraphVisibiltyInMain below defaults to false for its own key.
        return prefs.getBoolean(SHOW_GRAPHIC, true);
    }


    public static void setCalorieCounterStatus(Context context, boolean showCalorieCounter) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(SHOW_CALORIE_COUNTER, showCalorieCounter);
        edit.commit();
    }


    public static boolean getCalorieCounterStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Defaults to true before setCalorieCounterStatus is called.
        return prefs.getBoolean(SHOW_CALORIE_COUNTER, true);
    }


    public static void setLockScreenStatus(Context context, boolean lockScreen) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(SHOW_LOCK_SCREEN, lockScreen);
        edit.commit();
    }


    public static boolean getLockScreenStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Defaults to true before setLockScreenStatus is called.
        return prefs.getBoolean(SHOW_LOCK_SCREEN, true);
    }

    public static void setGraphVisibiltyInMain(Context context, boolean showGraphic) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(SHOW_GRAPHIC_MAIN, showGraphic);
        edit.commit();
    }


    public static boolean getGraphVisibiltyInMain(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Defaults to false, unlike getGraphSettings.
        return prefs.getBoolean(SHOW_GRAPHIC_MAIN, false);
    }


    public static void setStartButtonDimensions(Context context, int dim) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(START_BUTTON_DIM, dim);
        edit.commit();
    }


    public static int getStartButtonDimensions(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Returns 0 when nothing is stored, which callers cannot tell apart from a stored 0.
        return prefs.getInt(START_BUTTON_DIM, 0);
    }


    public static void setPaused(Context context, boolean pause) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(PAUSED_STATUS, pause);
        edit.commit();
    }


    public static boolean getPauseStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Defaults to false before setPaused is called.
        return prefs.getBoolean(PAUSED_STATUS, false);
    }


    public static void setProgressStarted(Context context, boolean started) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The literal "Proggress_started" is shared with getProgressStarted and lives in
        // ACTIVIO_PREFS, separate from the package-file PROGRESS flag.
        edit.putBoolean("Proggress_started", started);
        edit.commit();
    }


    public static boolean getProgressStarted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        return prefs.getBoolean("Proggress_started", false);
    }



    public static int getGaugeWidth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Returns 0 when no width has been stored.
        return prefs.getInt(GUAGE_WIDTH, 0);
    }


    public static void setGaugeWidth(Context context, int width) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(GUAGE_WIDTH, width);
        edit.commit();
    }

    /**
     * When custom is true, the JSON is stored under the group's id and the id is added to the id
     * set, so getAllClassProfileGroups returns it, and it becomes the selected group. Saving the
     * same id again overwrites the JSON and leaves the set unchanged. When custom is false, the JSON becomes the standard group and id
     * is ignored. That group is never added to the id set and is reached only through
     * getStandardClassProfileGroup or the selected-profile lookups.
     */
    public static void saveClassProfileGroup(Context context, int id,String groupAsJson ,boolean custom) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The custom branch updates three keys in one commit: the group's JSON, the id set and the
        // selected group id.
        if(custom) {
            // copy, the set returned by getStringSet must not be modified
             Set<String> setOfGroupsIds = new HashSet<String>(prefs.getStringSet(CLASS_PROFILE_GROUP_LIST_IDS, new HashSet<String>()));
            setOfGroupsIds.add(String.valueOf(id));

            // For example, id 12 is stored under "VT_GROUP_TAG12"; the id set holds the same id as
            // text, "12".
            edit.putString(CLASS_PROFILE_GROUP_TAG+id,groupAsJson);
            edit.putStringSet(CLASS_PROFILE_GROUP_LIST_IDS, setOfGroupsIds);
            // The selected profile id is left unchanged, so after saving a new group it may refer
            // to a profile in another group.
            edit.putInt(SLECTED_CLASS_PROFILE_GROUP_ID, id);
        }else{
            // The standard branch leaves the id set and the selected group id untouched.
            edit.putString(CLASS_PROFILE_GROUP_TAG+"STANDARD",groupAsJson);
        }
        edit.commit();
    }

    /**
     * Returns one entry per stored custom id in HashSet iteration order, which is unspecified. An
     * entry is null when getClassProfileGroup finds nothing for that id. The standard group is
     * never included, and the list is empty when no custom group has been saved.
     */
    public static List<ClassProfileGroup> getAllClassProfileGroups(Context context) {
        Set<String> allGroupsIds = getIdsOfClassProfileGroups(context);
        List<ClassProfileGroup> allGroups = new ArrayList<>();
        for(String id: allGroupsIds) {
            allGroups.add(getClassProfileGroup(context, id));
        }

        return allGroups;
    }

    private static Set<String> getIdsOfClassProfileGroups(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,Activity.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified by callers, which is why
        // saveClassProfileGroup copies it before adding an id.
        return prefs.getStringSet(CLASS_PROFILE_GROUP_LIST_IDS, new HashSet<String>());

    }

    /**
     * groupId is either a group id in text form or "STANDARD". The result is null when nothing is
     * stored under that key. Otherwise it is whatever HTTPHelper.parseClassProfileGroup yields for
     * the stored JSON.
     */
    public static ClassProfileGroup getClassProfileGroup(Context context,String groupId) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,Activity.MODE_PRIVATE);
        String classGroupAsString =  prefs.getString(CLASS_PROFILE_GROUP_TAG+groupId, "");
        ClassProfileGroup g=null;
        if (classGroupAsString!=""){
            g=HTTPHelper.parseClassProfileGroup(classGroupAsString);
        }
        return  g;

    }

    /**
     * Returns "" for a null context and null when no profile id is selected (default -1).
     * Otherwise it searches the standard group's JSON first and only falls back to the selected
     * custom group's JSON when that search yields null. A profile id present in both therefore
     * resolves to the standard one, the opposite order from getSelectedClassProfile.
     */
    public static String getSelectedClassProfileAsString(Context context) {
        if (context==null) return "";
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,Activity.MODE_PRIVATE);
        int idProfile =getSelectedClassProfileId(context);
        if (idProfile < 0) {
            return null;
        }

        // With no group selected this is -1, so the lookup key is "VT_GROUP_TAG-1" and
        // profileAsString is usually "".
        int idGroup = getSelectedClassProfileGroupId(context);

        String defaultProfileAsString = prefs.getString(CLASS_PROFILE_GROUP_TAG+"STANDARD", "");
        String profileAsString = prefs.getString(CLASS_PROFILE_GROUP_TAG+idGroup, "");


        String selected_profile = null;
        selected_profile = HTTPHelper.getProfileAsStringFromGroup(idProfile, defaultProfileAsString);
        if (selected_profile == null){
            selected_profile = HTTPHelper.getProfileAsStringFromGroup(idProfile, profileAsString);
        }

        return selected_profile;
    }

    public static ClassProfileGroup getStandardClassProfileGroup(Context context){
        return getClassProfileGroup(context,"STANDARD");
    }

    public static int getSelectedClassProfileId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,Activity.MODE_PRIVATE);
        return  prefs.getInt(SLECTED_TRANING_ID,-1);
    }

    /**
     * Changes only the selected profile id; the selected group id is left as it was.
     */
    public static void setSelectedClassProfileId(Context context, int classId) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(SLECTED_TRANING_ID,classId);
        edit.commit();
    }

    public static int getSelectedClassProfileGroupId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,Activity.MODE_PRIVATE);
        return  prefs.getInt(SLECTED_CLASS_PROFILE_GROUP_ID,-1);
    }

    /**
     * The id is stored without checking that a group is saved under it.
     */
    public static void setSelectedClassProfileGroupId(Context context, int groupId) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(SLECTED_CLASS_PROFILE_GROUP_ID,groupId);
        edit.commit();
    }

    /**
     * Matches the selected profile id against getVtpId, searching the selected custom group first
     * and then the standard group; the first match wins. It returns null when neither group is
     * stored or no profile matches.
     */
    public static ClassProfile getSelectedClassProfile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,Activity.MODE_PRIVATE);
        // Reads the same key as getSelectedClassProfileId, with -1 when unset.
        int idProfile =prefs.getInt(SLECTED_TRANING_ID,-1);
        // With no selected group the id is -1 and the key "VT_GROUP_TAG-1" is looked up, which
        // exists only if a custom group was saved with id -1.
        ClassProfileGroup group = getClassProfileGroup(context,String.valueOf(getSelectedClassProfileGroupId(context)));
        if(group!=null && group.getProfiles()!=null) {
            for (ClassProfile prof:group.getProfiles()) {
                if(idProfile == prof.getVtpId()) return prof;
            }
        }
        ClassProfileGroup groupBasic = getStandardClassProfileGroup(context);
        if(groupBasic!=null && groupBasic.getProfiles()!=null){
            for (ClassProfile prof:groupBasic.getProfiles()) {
                if(idProfile == prof.getVtpId()) return prof;
            }
        }

        return null;
    }

    /**
     * Stored separately from saveUserData's fields; getUser does not read this value.
     */
    public static void setUserName(Context applicationContext, String username) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(USERNAME, username);
        edit.commit();

    }

    public static String getUserName(Context applicationContext) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        return prefs.getString(USERNAME, "");
    }


    /**
     * The date string is stored exactly as given, with no parsing or formatting; getStartRecDate
     * returns "" when it was never set.
     */
    public static void setStartRecDate(Context applicationContext, String date) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(START_REC_DATE, date);
        edit.commit();

    }

    public static String getStartRecDate(Context applicationContext) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        return prefs.getString(START_REC_DATE, "");
    }

    /**
     * The end date is stored as given, and getEndRecDate returns "" when unset.
     */
    public static void setEndRecDate(Context applicationContext, String date) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(END_REC_DATE, date);
        edit.commit();

    }

    public static String getEndRecDate(Context applicationContext) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        return prefs.getString(END_REC_DATE, "");
    }


    /**
     * This flag is independent of the DNN_USER_ID check in isUserLoggedIn; the two can disagree if
     * only one is updated.
     */
    public static void setSuccesLoged(Context applicationContext, boolean isSuccess) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(IS_SUCCESS_LOGGED, isSuccess);
        edit.commit();

    }

    public static boolean isSuccesLoged(Context applicationContext) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Defaults to false before setSuccesLoged is called.
        return prefs.getBoolean(IS_SUCCESS_LOGGED, false);
    }


    public static int getHeartRateVoiceType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Returns 0 when no voice type was stored; the matching setter is setHearRateVoiceType.
        return prefs.getInt(HEART_RATE_VOICE_TYPE, 0);
    }

    public static void setHearRateVoiceType(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(HEART_RATE_VOICE_TYPE, value);
        edit.commit();
    }



    public static String getConStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Returns the empty string when no connection status has been stored.
        return prefs.getString(CONNECTION_STATUS, "");
    }




    public static void setConStatus(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(CONNECTION_STATUS, value);
        edit.commit();
    }



    /**
     * apply updates the in-memory values at once, so getCountdownTimer in the same process sees
     * the new value immediately, but the disk write happens later and no success result is
     * reported, unlike the commit used by every other setter here.
     */
    public static void setCountdownTimer(Context context, int timer) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(COUNTDOWN_TIMER, timer);
        edit.apply();
    }


    public static int getCountdownTimer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACTIVIO_PREFS,
                Activity.MODE_PRIVATE);
        // Returns 0 when no countdown has been stored.
        return prefs.getInt(COUNTDOWN_TIMER, 0);
    }


}
