/*
 * Groups the app's shared constants: gauge pointer angles and the value bands each angle range
 * pairs with, limits and defaults for settings pickers, bundle keys, activity request codes,
 * preference item ids, and option lists for voice and countdown choices. SettingsHelper builds its
 * heart-rate, workout and CC picker lists from the limits here, so changing a limit changes those
 * lists.
 */
package com.tellelia.apps.activio.utils;

@SuppressWarnings("unused")
public class Constants {
    //custom animation pointer properties
    public static final int    GAUGE_POINTER_MIN_POSITION_DEGREES               = -123;
    /**
     * The pointer sweeps between the min and max angles, and GAUGE_POINTER_MAX_DEGREE_OFFSET holds
     * that span (104 - (-123) = 227), so moving either end means updating the offset as well.
     */
    public static final int   GAUGE_POINTER_MAX_POSITION_DEGREES               = 104;
    public static final int    GAUGE_POINTER_MAX_DEGREE_OFFSET    = 227; // offset between -123 & 104

    /**
     * Value bands on a 0 to 100 scale, one per colour, each ending one below the next band's
     * start, with red closing at 100 inclusive and white covering 0 to 59 below blue.
     */
    public static final int    GAUGE_SECTION_BLUE_START           = 60;
    public static final int    GAUGE_SECTION_BLUE_END             = 69;

    public static final int    GAUGE_SECTION_GREEN_START          = 70;
    public static final int    GAUGE_SECTION_GREEN_END            = 79;

    public static final int    GAUGE_SECTION_YELLOW_START         = 80;
    public static final int    GAUGE_SECTION_YELLOW_END           = 89;

    public static final int    GAUGE_SECTION_RED_START            = 90;
    public static final int    GAUGE_SECTION_RED_END              = 100;

    public static final int    GAUGE_SECTION_WHITE_START          = 0;
    public static final int    GAUGE_SECTION_WHITE_END            = 59;

    /**
     * Degree ranges matched to the bands by colour: white -123 to -78, blue -75 to -27, green -24
     * to 24, yellow 27 to 75, red 78 to 104, leaving a 3 degree gap between neighbours; blue,
     * green and yellow each spread 10 band values over 48 degrees.
     */
    public static final int    GAUGE_POINTER_START_POSITION_BLUE_DEGREES  = -75;
    public static final int    GAUGE_POINTER_END_POSITION_BLUE_DEGREES    = -27;

    public static final int    GAUGE_POINTER_START_POSITION_GREEN_DEGREES = -24;
    public static final int    GAUGE_POINTER_END_POSITION_GREEN_DEGREES   = 24;

    public static final int    GAUGE_POINTER_START_POSITION_YELLOW_DEGREES = 27;
    public static final int    GAUGE_POINTER_END_POSITION_YELLOW_DEGREES   = 75;

    public static final int    GAUGE_POINTER_START_POSITION_RED_DEGREES = 78;
    public static final int    GAUGE_POINTER_END_POSITION_RED_DEGREES   = 104;

    public static final int    GAUGE_POINTER_START_POSITION_WHITE_DEGREES = -123;
    public static final int    GAUGE_POINTER_END_POSITION_WHITE_DEGREES   = -78;

    public static final int    GAUGE_POINTER_SPEED                = 500;

    //setting limits and defaults
    public static final int    MAX_HEART_RATE                      = 235;
    /**
     * These bound the list from SettingsHelper.getHeartRateValues, which holds every value from
     * 100 to 235 inclusive, 136 entries.
     */
    public static final int    MIN_HEART_RATE                      = 100;
    /**
     * These bound the stepped list built by SettingsHelper.getWorkoutDuration.
     */
    public static final int    MAX_WORKOUT_TIME                    = 600;
    public static final int    MIN_WORKOUT_TIME                    = 1;
    /**
     * SettingsHelper.getCCDuration yields every whole value from 5 to 10 from these two.
     */
    public static final int    MAX_CC_TIME                         = 10;
    public static final int    MIN_CC_TIME                         = 5;
    /**
     * Both defaults lie inside their limits and appear in the generated lists, so a picker can
     * select them.
     */
    public static final int    DEF_WORKOUT_TIME                    = 60;
    public static final int    DEF_CC_TIME                         = 5;
    public static final int    MAX_ABSOLUTE_HR_DIFFERENCE_IN_SECOND= 20;
    public static final int    GAUGE_PEAK_MAX_DIFERENCE_IN_SECOND  = 20;
    public static final String DEF_VOICE_TYPE                      = "Heart Rate";

    /**
     * A sender and its receiver must use the same key string to pass a value through a Bundle.
     */
    public static final String BUNDLE_PARAM_TRAINING_HISTORY_ITEM  = "training_history_item";
    public static final String BUNDLE_PARAM_INDEX                  = "index";
    public static final String BUNDLE_PARAM_CLOSE_AFTER_LOGIN      = "close_after_login";

    /**
     * Drawer actions, one per navigation drawer item, plus ND_NONE_CLICKED.
     */
    public static enum NavigationDrawerActions {
        ND_NONE_CLICKED,
        ND_LOGIN_CLICKED,
        ND_TRAINING_HISTORY_CLICKED,
        ND_CLASS_PROFILE_CLICKED,
        ND_TRAINING_SUMMARY_CLICKED,
        ND_SETTINGS_CLICKED
    }

    public static final float  GAUGE_HEART_RATE_NUMBER_START_POSITION_FACTOR        = (float) 0.58; // 58 %
    public static final float  GAUGE_HEART_RATE_PERCENT_START_POSITION_FACTOR       = (float) 0.72; // 72 %

    /**
     * Codes that incoming activity results are compared against to tell them apart.
     */
    public static final int    REQUEST_CODE_SETINGS                                 = 2001;
    public static final int    REQUEST_CODE_PERMISSION_LOCATION                     = 2002;
    public static final int    REQUEST_CODE_LOGIN                                   = 2003;
    public static final int    REQUEST_CODE_APP_SETTINGS                            = 2004;
    public static final int    REQUEST_CODE_TRAINING_HISTORY                        = 2005;
    public static final int    REQUEST_CODE_TRAINING_HISTORY_SUMMARY                = 2005;
    public static final int    REQUEST_CODE_LIVE_SESSION_AFTER_COUNTDOWN            = 2006;
    public static final int    REQUEST_CODE_TRANIN_PLAN                             = 2021;

    public static final float ALPHA_FACTOR_PRESSED_STATE_START_BTN = (float) 0.8;

    //ID for preference view
    public static final int    SETTINGS_ITEM_HEART_RATE_SENSOR    = 1001;
    public static final int    SETTINGS_ITEM_MAX_HEART_RATE       = 1002;
    public static final int    SETTINGS_ITEM_WORKOUT_TIME         = 1003;
    public static final int    SETTINGS_ITEM_HEART_RATE_VOICE     = 1004;
    public static final int    SETTINGS_ITEM_HR_VOICE_TYPE        = 1005;
    public static final int    SETTINGS_ITEM_ABOUT                = 1006;
    public static final int    SETTINGS_ITEM_GRAPHIC              = 1007;
    public static final int    SETTINGS_ITEM_CALORIE_COUNTER      = 1008;
    public static final int    SETTINGS_ITEM_LOCK_SCREEN          = 1009;
    public static final int    SETTINGS_ITEM_NOTIFY               = 1010;
    public static final int    SETTINGS_ITEMCC                    = 1011;
    public static final int    SETTING_COUNTDOWN_TIMER            = 1012;

    //voice type intervals
    public static final Integer[] VOICE_TIME_PERIOD  = new Integer[] { 0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 2 * 60, 3 * 60, 4 * 60, 5 * 60, 6 * 60, 7 * 60, 8 * 60, 9 * 60, 10 * 60};
    public static final Integer[] VOICE_TYPE_VALUE   = new Integer[]{ 0,1};
    /**
     * Countdown options are 0 or 3 to 10; 1 and 2 are not offered.
     */
    public static final Integer[] COUNTDOWN_INTERVALS = new Integer[] { 0, 3, 4, 5, 6, 7, 8, 9, 10};


    /**
     * Lies inside the MIN_HEART_RATE to MAX_HEART_RATE range, so it appears in the heart-rate
     * picker list.
     */
    public static final int DEFAULT_HEART_RATE = 195;
}
