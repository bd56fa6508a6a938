package com.tellelia.apps.activio;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tellelia.apps.activio.bluetooth.BluetoothDataManager;
import com.tellelia.apps.activio.bluetooth.BluetoothLeService;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.interfaces.ActAlertDialogListener;
import com.tellelia.apps.activio.interfaces.BluetoothDataListener;
import com.tellelia.apps.activio.interfaces.UpdateBeltVersion;
import com.tellelia.apps.activio.model.ClassProfile;
import com.tellelia.apps.activio.model.HeartRateDataItem;
import com.tellelia.apps.activio.model.HeartRateItem;
import com.tellelia.apps.activio.model.User;
import com.tellelia.apps.activio.sql.SqlController;
import com.tellelia.apps.activio.ui.ActAlertDialog;
import com.tellelia.apps.activio.ui.ActivioGraph;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.ui.MyMediaRouterCallback;
import com.tellelia.apps.activio.ui.PieProgressView;
import com.tellelia.apps.activio.utils.CalorieCounter;
import com.tellelia.apps.activio.utils.Constants;
import com.tellelia.apps.activio.utils.CustomAnimationUtils;
import com.tellelia.apps.activio.utils.ToastActivio;
import com.tellelia.apps.activio.utils.TrapezShape;
import com.tellelia.apps.activio.utils.Utilities;
import com.tellelia.apps.activio.utils.WeirdShape;
import com.tellelia.apps.activio.utils.WeirdShapeLeft;
import com.tellelia.apps.activio.utils.WeirdShapeRight;
import com.tellelia.apps.activio.utils.webserver;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class ActMainActivity extends BackgroundAwareActivity implements UpdateBeltVersion,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener,
        TextToSpeech.OnInitListener, BluetoothDataListener {

    public static int REQUEST_CODE_LOGIN = 100;
    private static final String TAG = ActMainActivity.class.getSimpleName();

    private static final int INTENT_REQUEST_CODE_ENABLE_BT = 1; // Bluetooth enable request ID
    private static final int INTENT_REQUEST_CODE_ACT_SETTINGS_ACT = 2001; // Settings request ID

    private static final int REQUEST_CODE_PERMISSION_ACCESS_COARSE_LOCATION = 2002; // Grant location permission to be able to use BLE

    private static final String[] requiredPermissions = new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }; // Permissions needed to be able to discover Bluetooth devices from Android 6

    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them, and it
     * only acts when the result is RESULT_OK. INTENT_REQUEST_TRAINING_HISTORY is the code used
     * when the login screen is opened from the drawer, so its OK result continues to the history
     * or summary screen.
     */
    private static final int INTENT_REQUEST_CODE_SELECT_TRAINING = 2021;
    private static final int INTENT_REQUEST_CODE_ACT_MANUAL_SUMMARY = 2005;
    private static final int INTENT_REQUEST_COUNTDOWN_TIMER = 2006;
    private static final int INTENT_REQUEST_TRAINING_HISTORY = 2003;
    private static final long ANIMATION_DURATION = 700L;
    public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
    DrawerLayout drawerLayout;
    private RelativeLayout graph;

    /**
     * Tap toggles for the info bubbles of the battery, posture, steps and distance tiles. A click
     * shows the bubble and sets the flag, and hideMessageBox hides the bubble again after three
     * seconds; a click while the flag is set hides the bubble and clears the flag.
     */
    boolean on_battery_click;
    boolean on_posture_click;
    boolean on_jumps_click;
    boolean on_steps_click;
    boolean on_distance_click;
    boolean on_pushups_click;

    /**
     * Step counting baseline. While steps_flag is false, the next motion packet's step counter
     * becomes steps_value, and currentSteps is then counted relative to it. The stop paths clear
     * steps_flag so the next workout takes a fresh baseline.
     */
    boolean steps_flag;
    int steps_value;
    protected static final boolean DEBUG_MODE = false;
    private static final String TAG1 = "MAIN ACTIVIO ACTIVITY";

    private final String REMOTE_DISPLAY_APP_ID;
    String bas64Casting; // Used to convert bitmap in Base64

    MediaRouteButton ChromeCast;

    private webserver mediaServer;

    /**
     * Created in onCreate. ActivioUpdate reposts itself on this handler at the cast interval, and
     * closeUpdateSS removes it from the same handler, so both must use this instance.
     */
    private Handler mHandler;
    /**
     * Handles of the periodic tasks. heartRateDataHandle is the gauge tick that runs for the whole
     * life of the activity; the voice handle runs on its own executor; workoutTimeHandle and
     * heartRateStoreHandle share scheduleWorkoutTaskExecutor and run only during a live session.
     * The stop paths and onDestroy cancel them, each guarded by a null check because a task may
     * never have been scheduled.
     */
    private ScheduledFuture<?> heartRateDataHandle;
    private ScheduledFuture<?> heartRateVoiceHandle;
    private ScheduledFuture<?> workoutTimeHandle;
    private ScheduledFuture<?> heartRateStoreHandle;
    private ScheduledExecutorService scheduleTaskExecutor;
    private ScheduledExecutorService scheduleVoiceTaskExecutor;
    private ScheduledExecutorService scheduleWorkoutTaskExecutor;
    /**
     * Flipped by isStarted() on every cast button click, so clicks alternate between starting the
     * screenshot loop and stopping it.
     */
    private boolean isStarted = false;

    /**
     * The screenshot folder on external storage, set by createImage. The cast button deletes it
     * when casting is stopped.
     */
    private File file;
    private File mFile;

    private Bitmap mBitmap;

    String[] data_global;
    BluetoothDataManager bdm;

    private final static String ENDED_SESSION = "Session has ended";
    private final static String WORKOUT_TIME_EXCEEDED = "Workout time is exceeded";

    private BluetoothLeService leService;
    /**
     * Mode of the pie button: true is live mode, where a touch starts or stops a live session;
     * false is recording mode, where a touch goes to GoToRecord. It is written by the switch
     * listener, by onResume from the recording state, and reset to true two seconds after a
     * previous recording is uploaded.
     */
    public boolean live_or_recording = true;

    /**
     * Heart rate the gauge showed on the previous tick; the tick limits how far the shown value
     * can move from it. While a workout runs, ClaculateZones also writes the raw heart rate here
     * before the limit is applied.
     */
    private float lastPosition = 0f;
    /**
     * Seconds elapsed in the current live session. The workout tick increments it only while not
     * paused, and it also feeds the zone interpolation in highliteZoneFlag and the max, average
     * and calorie refresh in AsyncCalculations.
     */
    private int currentWorkoutProgress = 0;

    /**
     * Seconds between voice announcements. It is read from DataCache in ClickListeners and
     * compared with DataCache after the settings or training screens return, so a change can
     * restart the voice executor.
     */
    private int heartRateVoiceDelay = Constants.VOICE_TIME_PERIOD[0];

    /**
     * Check if workout is started
     */
    private boolean workoutStarted;
    /**
     * Latest values from the belt, written by onDataReceived and read by the once-a-second tasks;
     * currentHeartRateNum is 0 until a heart rate packet arrives, and a 0 there blocks starting a
     * session.
     */
    private int currentHeartRateNum = 0;
    private int currentStrides = 0;
    private int currentSteps = 0;
    private int currentPosture = 0;
    private int previousPosture = 0;
    private int currentJumps = 0;
    private int currentPushups = 0;

    float animStartPosition = 0f; // The value where pointer animation will start (the last position)

    float tranningStartPosition = 0f; // The value where pointer animation will start (the last position)

    /**
     * Bluetooth
     */
    private BluetoothAdapter mBluetoothAdapter;
    private ImageView gaugeBackground;
    private ImageView gaugePointer;
    private ImageView tranningGaugePointer;
    /**
     * Pointer animators created once in startHeartRateThread and reused every tick by setting new
     * start and end angles and starting them again.
     */
    private ValueAnimator mRotateAnimation;
    private ValueAnimator tranningRotateAnimation;
    private TextView heartRateNumberField;
    private TextView heartRatePercentField;
    private PieProgressView pieProgress;

    private TextView distance;

    private TextView steps;

    private TextView stride;

    private TextView jumps;

    private TextView pushups;

    private TextView textTimer;

    private TextView countdownTimer;
    private TextView text_timer_full;

    private TextView textLabel;

    private Utilities utilities;

    CastContext mCastContext;

    private CastSession mCastSession;

    private TextView status_connection;

    private TextView posture;
    private TextView batery_level;

    private Button castButton;

    FrameLayout buttonStartFrame;

    private static final int REQUEST_CODE_VOICE_RECOGNITION = 1;
    private TextToSpeech mTts;
    private TextToSpeech textToSpeech;
    private ImageView settingsIcon;

    ImageView sensorStatus;

    private TextView max_value;
    private TextView avarage_value;

    /**
     * Calories tile component
     */
    private TextView calories_value;

    FrameLayout leftDrawer;
    FrameLayout frame_steps;
    FrameLayout frame_jumps;
    FrameLayout frame_pushups;

    FrameLayout frame_distance;

    RelativeLayout first_lay;

    /**
     * Training tile components
     */
    private TextView timeAverage_hr;
    private TextView hearRate_max;
    private TextView peakCalories;

    /**
     * graph section relative components
     */
    public List<Pair<Integer, Integer>> points = new ArrayList<>();
    /**
     * X coordinate for the next entry in points; it grows by one for each single-value heart rate
     * packet.
     */
    int index = 0;
    public int chartWidth;
    public int chartHeight;

    /**
     * Timestamps in the getTimeAndDate format; StartSessionDate is set when a live session starts.
     */
    public String StartSessionDate;
    public String EndSessionDate;

    /**
     * previous_active is true after all five zone views were faded in together, so the first tick
     * of a profile-driven workout knows to fade them all out before showing only the target zone.
     */
    private boolean activate_all_zones = false;
    private boolean previous_active = false;

    ViewGroup viewGroup;

    Context context;

    private int imageNumber = 1;

    /**
     * Counters of how often calculatePeakPosition landed in each gauge colour section. Both the
     * heart rate pointer and the training pointer go through that method, so each tick can count
     * twice.
     */
    public int global_blue;

    public int global_yellow;

    public int global_green;

    public int global_red;

    public int global_white;

    /**
     * Set when all zones were faded in for a workout without a class profile, so they fade in only
     * once; each stop path clears it so the next call fades them in again.
     */
    public boolean once_active;

    MyMediaRouterCallback mMediaRouterCallback;

    HeartRateItem heartRateItem;

    /**
     * Highest pulse of the session in bpm, shown with its percentage on the max tile.
     */
    int maxCurrent = 0;

    /**
     * Id that ties together the heart-rate rows, the summary row, the deletion after upload and
     * the upload itself. A live session makes a new one in startWorkoutTimeThread, GoToRecord
     * makes one for recording mode, and SystemCalls restores the stored recording id at startup.
     */
    int tranningId;

    Button batery_level_indicator;
    Button steps_indicator;
    Button jumps_indicator;
    Button pushups_indicator;
    Button distance_indicator;
    Button posture_indicator;

    /**
     * Session distance in metres, steps times 0.70, kept in step with the distance tile by the
     * gauge tick and stored in the summary row when the session is saved.
     */
    public int distance_datatabase = 0;

    ArrayList<Integer> postures = new ArrayList<>();

    /**
     * Maintain curently active traning zones
     */
    ArrayList<Integer> percentagesTraining;
    /**
     * Parallel lists of the selected class profile: timeTraining.get(i) is a time in seconds and
     * percentagesTraining.get(i) the target percentage of maximum heart rate at that time.
     * showSelectedTrainingOnGraph fills them, highliteZoneFlag interpolates between neighbouring
     * entries, and the graph draws them.
     */
    ArrayList<Integer> timeTraining;
    /**
     * Zone number 1 to 5 lit on the previous tick. lastActiveZone decides whether a new zone must
     * fade in; lastActiveZoneFlag names the zone view that switchLastActive fades out.
     */
    int lastActiveZone = 0;
    int lastActiveZoneFlag = 0;
    /**
     * Target percentage interpolated by highliteZoneFlag for the current second, 0 when there is
     * no profile point ahead; currentTraningPrecentZone holds the profile percentage at the start
     * of the current segment.
     */
    int currentTraningPrecent = 0;
    int currentTraningPrecentZone = 0;

    /**
     * Array of points for graph
     */
    ArrayList<Integer> allPulses;

    /**
     * Adapter for access to SQLite database
     */
    SqlController database;

    /**
     * Drawer item chosen by the user. Item clicks set it and close the drawer; onDrawerClosed acts
     * on it, and onDrawerOpened resets it so closing the drawer without a choice does nothing.
     */
    Constants.NavigationDrawerActions ndAction = Constants.NavigationDrawerActions.ND_NONE_CLICKED;

    /**
     * Last computed calories and the max and average as percentages of the maximum heart rate,
     * written by setMaxAvgHR and shown by its posted UI update.
     */
    int calories;
    int maxInPercentage;
    int avgInPercentage;

    boolean posture_flag;

    boolean updates;


    /**
     * The database adapter and the lists are created with the instance, so allPulses and the
     * profile lists exist before onCreate and any callback use them.
     */
    public ActMainActivity() {
        /**
         * Application ID of the Remote Display receiver, not set.
         */
        REMOTE_DISPLAY_APP_ID = "";

        database = new SqlController(this);

        allPulses = new ArrayList<>();
        percentagesTraining = new ArrayList<>();
        timeTraining = new ArrayList<>();
    }

    /**
     * Order matters: initializeComponents binds the views and the DataCache flags that initialize
     * and ClickListeners use, SystemCalls then starts the gauge tick which animates the pointers
     * bound in initialize, and setGraphCanvasWidth hooks the graph size once the layout exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Marshmallow+: a request made while another is pending is dropped, so both go in one,
            // and none once granted, which leaves room for the location request below.
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
        }
        Display display = getWindowManager().getDefaultDisplay();
        utilities = new Utilities(display);

        // Large displays get a separate layout; both layouts must provide every view id looked up
        // below.
        if (utilities.isBigDevice()) {
            setContentView(R.layout.main_activity_layout_1_6);
        } else {
            setContentView(R.layout.main_activity_layout);
        }

        initializeComponents();

        initialize();

        ClickListeners();

        SystemCalls();

        setGraphCanvasWidth();


    }

    /**
     * True only when Google Play services report SUCCESS; the cast button is bound and set up only
     * in that case.
     */
    public boolean IsCastReady() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Static so the static methods backSwitchToLive and DisableLockButton can reach them from
     * other screens; they point to the views of the most recently created instance.
     */
    static ImageView lockButton;
    private static ToggleButton switchButton;

    private void initializeComponents() {
        fontsSetup = new FontsSetup(getApplicationContext());
        // The first child of the drawer layout is the main content, used later as the root view
        // for the cast screenshot.
        viewGroup = (ViewGroup) ((ViewGroup) findViewById(R.id.drawer_layout)).getChildAt(0);

        graph_properties = (ActivioGraph) findViewById(R.id.chart_cnavas);
        leftDrawer = (FrameLayout) findViewById(R.id.left_drawer);
        first_lay = (RelativeLayout) findViewById(R.id.first_lay);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        context = getBaseContext();

        pieProgress = (PieProgressView) findViewById(R.id.pieProgress);

        graph = (RelativeLayout) findViewById(R.id.graph);

        // A new screen starts with no training in progress and the graph not shown, whatever was
        // stored earlier.
        DataCache.setTranningInProgressStatus(context, false);
        DataCache.setGraphVisibiltyInMain(context,false);

        bdm = BluetoothDataManager.getInstance(getApplicationContext());

        sensorStatus = (ImageView) findViewById(R.id.sensorStatusIcon);

        switchButton = (ToggleButton) findViewById(R.id.switchButton);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    }

    ActivioGraph graph_properties;

    private void ClickListeners() {
        /**
         * Chrome Cast Button
         */
        if (IsCastReady()) {
            // Without Play services ChromeCast stays null and no click listener is set.
            ChromeCast = (MediaRouteButton) findViewById(R.id.media_route_button);
        }
        if (ChromeCast != null) {
            ChromeCast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only acts when a cast session exists; isStarted() flips on every
                    // such click, so the first click starts the screenshot loop and the next stops
                    // it and deletes the screenshot folder.
                    if (CastContext.getSharedInstance(getApplicationContext()).getSessionManager().getCurrentCastSession() != null) {


                        if (isStarted()) {

                            startUpdateSS();

                        } else {
                            try {

                                FileUtils.deleteDirectory(file);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            closeUpdateSS();

                        }

                    }
                }
            });
        }

        /*
        Pin known drawerActions to DrawerLayout's listener callback as an event occurs eg.: opened.
        this is necessary to pin user interaction based UI changes on navigation drawer
        to keep the app in an uncorrupted state
         */
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // Clearing the choice here means only an item clicked while this drawer was open is
            // acted on when it closes.
            @Override
            public void onDrawerOpened(View drawerView) {
                ndAction = Constants.NavigationDrawerActions.ND_NONE_CLICKED;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                switch (ndAction) {
                    case ND_LOGIN_CLICKED:
                        if (!DataCache.isInProgress(getApplicationContext())) {
                            // The button reads "LOG OUT" when onResume found a user with a gender,
                            // so the stored user and name are cleared before the login screen
                            // opens.
                            if (login.getText().toString().contains("OUT")) {
                                DataCache.saveUserData(getApplicationContext(), new User());
                                DataCache.setUserName(context, "");
                            }
                            Intent intent = new Intent(ActMainActivity.this, ActLoginActivity.class);
                            startActivity(intent, null);
                        } else {
                            Toast.makeText(getApplicationContext(), "You can not leave the session that is In Progress",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case ND_TRAINING_HISTORY_CLICKED:
                        if (!DataCache.isInProgress(getApplicationContext())) {
                            // With no user name the login screen opens for a result; an OK result
                            // returns here as INTENT_REQUEST_TRAINING_HISTORY and onActivityResult
                            // opens this item's screen.
                            if ("".equals(DataCache.getUserName(getApplicationContext()))) {
                                openLoginActivityForResult();
                            } else {
                                Intent intentHistory = new Intent(ActMainActivity.this, ActTranningHistoryActivity.class);
                                startActivity(intentHistory);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "You can not leave the session that is In Progress",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case ND_CLASS_PROFILE_CLICKED:
                        if (!DataCache.isInProgress(getApplicationContext())) {
                            Intent intentClassProfile = new Intent(ActMainActivity.this, ActTranningActivity.class);
                            startActivityForResult(intentClassProfile, INTENT_REQUEST_CODE_SELECT_TRAINING);
                        } else {
                            Toast.makeText(getApplicationContext(), "You can not leave the session that is In Progress",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case ND_SETTINGS_CLICKED:
                        Intent intentSettings = new Intent(ActMainActivity.this, ActSettingsActivity.class);
                        startActivityForResult(intentSettings, INTENT_REQUEST_CODE_ACT_SETTINGS_ACT);
                        break;

                    case ND_TRAINING_SUMMARY_CLICKED:
                        if (!DataCache.isInProgress(getApplicationContext())) {
                            if ("".equals(DataCache.getUserName(getApplicationContext()))) {
                                openLoginActivityForResult();
                            } else {
                                Intent intentSummary = new Intent(ActMainActivity.this, ActTrainingSummaryDetailsActivity.class);
                                startActivityForResult(intentSummary, INTENT_REQUEST_CODE_ACT_MANUAL_SUMMARY);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "You can not leave the session that is In Progress",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case ND_NONE_CLICKED:
                    default:

                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

        });

        /**
         * This is switchButton
         */
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    /*
                    Switched to Recording mode
                     */
                    live_or_recording = false;
                } else {
                    /**
                     * switched back to Live mode
                     */
                    live_or_recording = true;
                }
            }
        });

        /* Ensures Bluetooth is available on the device and it is enabled. If not,
         * displays a dialog requesting user permission to enable Bluetooth.
         */
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            toastMessage(getString(R.string.ble_not_supported));
        }

        //Verifies the device supports Bluetooth.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            toastMessage(getString(R.string.error_bluetooth_not_supported));
        }

        // On the first start on Android 6 or later an explanation dialog comes first and its OK
        // button asks for the location permission; on later starts the check runs directly.
        if (DataCache.isFirstStart(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DataCache.setFirstStart(this, false);

            ActAlertDialog.show(this,
                    getString(R.string.location_permission_info_dialog_title),
                    getString(R.string.location_permission_info_dialog_text),
                    null,
                    null,
                    getString(R.string.general_ok),
                    new ActAlertDialogListener() {

                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onNeutralClick() {
                            checkBluetoothAndLocationPermission();
                        }
                    });
        } else {
            checkBluetoothAndLocationPermission();
        }

        // The voice interval is read after the listeners are set; onActivityResult compares it
        // with DataCache to notice a change in settings.
        heartRateVoiceDelay = DataCache.getHeartRateVoice(this);
        DataCache.setTranningInProgressStatus(context, false);
    }
    /**
     * Method contains various system related calls
     */
    private void SystemCalls() {
        // A missing or empty connection status becomes "Unpaired " so the status text never shows
        // blank; the trailing spaces are part of the stored text.
        if(DataCache.getConStatus(getApplicationContext())== null || DataCache.getConStatus(getApplicationContext()).equals(""))
        {
            DataCache.setConStatus(getApplicationContext(), "Unpaired ");
        }
        DataCache.setInPorgress(getApplicationContext(),false);
        HeartRateDataItem ed = new HeartRateDataItem(this, new JSONObject());
        // A recording that outlived the process is finished and uploaded under its stored id.
        tranningId = DataCache.getTrIdRecroding(getApplicationContext());
        // Two speech engines: mTts speaks heart rates and the overtime warning and is configured
        // in onInit, while textToSpeech speaks the session-ended message and is configured in
        // sessionEndedVoice. Both report to onInit.
        mTts = new TextToSpeech(this, this);
        textToSpeech = new TextToSpeech(this, this);
        // The gauge tick starts here and keeps running until onDestroy, whether or not a workout
        // is running.
        startHeartRateThread();
        clearHeartRateList();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On the UI thread runOnUiThread runs the block at once, so the drawer views are bound
        // before onResume sets their texts and listeners.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                realignUIComponents();
                navigationButtonsInitialize();
            }
        });
    }

    /**
     * Hides the given bubble after three seconds; the one-second ticks do nothing and only
     * onFinish acts.
     */
    private void hideMessageBox(final Button indicator) {
        long startTime = 3000;
        long interval = 1000;

        new CountDownTimer(startTime, interval) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                indicator.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    ProgressDialog pDialog;

    /**
     * Starts a recording mode session, optionally downloading the last recorded one
     */
    private void GoToRecord() {

        // Prepares the progress dialog that the belt manager uses while downloading or erasing,
        // then makes a new training id, stores it as the recording id and stores the start time in
        // seconds since the epoch.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Downloading items...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        DataCache.generateTrainingId(context);
        tranningId = DataCache.getCurrentTrainingId(context);
        DataCache.setTrIdRecroding(getApplicationContext(), tranningId);
        DataCache.setTSStartRecording(getApplicationContext(), getRecStartTS());

        DataCache.setAppDestroyed(getApplicationContext(), true);


        // When the recording state is false the user is asked first: "Yes" downloads the last
        // recorded session into the new training id, "New session" starts a fresh recording.
        // Otherwise a fresh recording starts without asking.
        if (!DataCache.isRecordingState(getApplicationContext())) {
            ActAlertDialog.show(this,
                    "Recording mode training session",
                    "Do you want to download last recorded session?",
                    null,
                    "Yes",
                    "New session",
                    new ActAlertDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggleswitch));
                            switchButton.setChecked(false);
                            switchButton.setClickable(true);

                            bdm.downloadOldSession(tranningId, pDialog);
                            textTimer.setTextColor(Color.parseColor("#4f4f4f"));
                            steps.setTextColor(Color.parseColor("#4f4f4f"));
                            distance.setTextColor(Color.parseColor("#4f4f4f"));
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onNeutralClick() {
                            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggleswitch));
                            switchButton.setChecked(false);
                            switchButton.setClickable(true);

                            StartNewSession(pDialog);
                        }
                    });
        } else {
            StartNewSession(pDialog);
        }
    }

    /**
     * Sets the recording state before talking to the belt. The recording screen opens only when
     * the belt service runs and erasing the belt's data succeeds; both failure cases mark the
     * status as disconnected and show the same not-connected dialog.
     */
    private void StartNewSession(final ProgressDialog pDialog) {
        DataCache.setFRecordingState(getApplicationContext(), true);

        if(bdm.IsServiceStarted()) {
            if (bdm.eraseData(tranningId, pDialog)) {
                startRecScreenActivity();

            } else {
                DataCache.setConStatus(getApplicationContext(), "Disconnected    ");
                status_connection.setText(DataCache.getConStatus(getApplicationContext()));
                ActAlertDialog.show(this,
                        getString(R.string.dialog_title_not_connected),
                        getString(R.string.dialog_body_not_connected),
                        getString(R.string.general_ok),
                        null,
                        null,
                        null);

            }
        }else {
            DataCache.setConStatus(getApplicationContext(), "Disconnected    ");
            status_connection.setText(DataCache.getConStatus(getApplicationContext()));
            ActAlertDialog.show(this,
                    getString(R.string.dialog_title_not_connected),
                    getString(R.string.dialog_body_not_connected),
                    getString(R.string.general_ok),
                    null,
                    null,
                    null);
        }
    }

    /**
     * Dialog shown when a recorded workout has been downloaded
     */
    private void previewStopDialog() {
        // Shown when a recorded session has finished downloading. "Don't save" deletes the
        // downloaded rows for tranningId; "Save" stops the session tasks, resets the progress,
        // sets the upload dates from the downloaded rows and starts the upload.
        ActAlertDialog.show(this,
                getString(R.string.dialog_title_stop_workout_recording),
                null,
                null,
                getString(R.string.general_dont_save),
                getString(R.string.general_save),
                new ActAlertDialogListener() {

                    @Override
                    public void onPositiveClick() {
                        DataCache.setPaused(context, false);
                        database.deleteWhereId(tranningId);
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onNeutralClick() {
                        switchButton.setChecked(false);

                        DataCache.setProgressStarted(getApplicationContext(), false);
                        steps_flag = false;
                        if (heartRateVoiceHandle != null) {
                            heartRateVoiceHandle.cancel(true);
                        }

                        if (workoutTimeHandle != null) {
                            workoutTimeHandle.cancel(true);
                        }

                        if (heartRateStoreHandle != null) {
                            heartRateStoreHandle.cancel(true);
                        }

                        if (mTts != null) {
                            mTts.stop();
                        }

                        currentWorkoutProgress = 0;
                        pieProgress.setProgress(0);
                        pieProgress.setStarted(false);
                        workoutStarted = false;
                        DataCache.setTranningInProgressStatus(context, false);
                        // The dates must be stored before the upload task starts, since
                        // sendDataToServer reads them from DataCache and returns early on an empty
                        // start date.
                        setRecordingUploadDates();
                        new SendDataToServerTask().execute();
                        // Max and average are set before clearHeartRateList empties the list they
                        // read.
                        setMaxAvgHR(allPulses, true);
                        clearHeartRateList();
                        once_active = false;
                        highliteZoneFlag(currentWorkoutProgress, timeTraining, percentagesTraining);
                        lastActiveZone = 0;


                    }
                }
        );
    }

    /**
     * On Android 6 and later the location permission is asked on every call. If the adapter exists
     * but is off, the enable-Bluetooth request is started, and its OK result reconnects to the
     * saved belt in onActivityResult.
     */
    public void checkBluetoothAndLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(requiredPermissions, REQUEST_CODE_PERMISSION_ACCESS_COARSE_LOCATION);
        }
        /**
         * Ensures Bluetooth is available on the device and it is enabled. If not,
         * displays a dialog requesting user permission to enable Bluetooth.
         */
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, INTENT_REQUEST_CODE_ENABLE_BT);
                }
            }
        }
    }

    /**
     * Convert bitmap into a Base 64 string
     */
    private String GetBase64FromBitmap(Bitmap bmp) {
        // JPEG at quality 100, then Base64 with the DEFAULT flag, which inserts line breaks into
        // long output.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    /**
     * Opens this app's page in the system settings; FLAG_ACTIVITY_NEW_TASK starts it as its own
     * task.
     */
    private void goToSettings() {

        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myAppSettings);
    }

    /**
     * Same action as the settings icon: opens the drawer and refreshes the device info in it.
     */
    public void onLeft(View view) {
        openNavigationMenu();
    }

    /**
     * Refreshes everything that other screens may have changed: connection text, workout length,
     * belt listener, login state, lock tint, mode switch and cast button, then reapplies zones and
     * the profile on the graph.
     */
    @Override
    protected void onResume() {
        super.onResume();
        status_connection.setText(DataCache.getConStatus(getApplicationContext()));

        // The stored workout time is in minutes; times 60 gives seconds for the formatter, e.g. 45
        // becomes 2700 and is shown as 00:45:00.
        text_timer_full.setText(secondsToTime(DataCache.getWorkoutTime(this) * 60));
        // With a saved belt address this activity registers as data listener and the service is
        // started on every resume; the sensor icon shows green only when the manager reports a
        // connection.
        if (DataCache.getDeviceAddress(this) != null) {
            BluetoothDataManager bdm = BluetoothDataManager.getInstance(getApplicationContext());
            bdm.addBleDataListener(this);
            bdm.startService();

            if (BluetoothDataManager.isConnected()) {
                sensorStatus.setImageResource(R.drawable.sensor_status_green_icon);

            } else {
                sensorStatus.setImageResource(R.drawable.sensor_status_red_icon);
            }

        } else {
            sensorStatus.setImageResource(R.drawable.sensor_status_red_icon);

        }

        // The static lockButton is rebound to this screen's view and reset to the unlocked image,
        // since the lock screen changes it.
        lockButton = (ImageView) findViewById(R.id.lockButton);
        lockButton.setImageResource(R.drawable.unlock_button);


        // Without a training in progress the last zone is forgotten, so the next workout fades in
        // its first zone.
        if (!DataCache.getTranningInProgressStatus(context)) {
            lastActiveZone = 0;

        }

        /*
        Information about user
         */
        String uriMan = "drawable/profile_image_png";
        String uriWoman = "drawable/female_icon";

        User user_data = DataCache.getUser(getApplicationContext());

        // A stored user with a non-empty gender counts as logged in; "M" shows the male picture
        // and any other gender value the female one.
        if (user_data != null && !user_data.getGender().equals("")) {
            login.setText("    LOG OUT    ");

            if (user_data.getGender().equals("M")) {
                int imageResource =
                        getResources().getIdentifier(uriMan, null, getPackageName());
                Drawable res = getResources().getDrawable(imageResource);
                profileImage.setVisibility(View.VISIBLE);
                profileImage.setImageDrawable(res);

            } else {
                int imageResource =
                        getResources().getIdentifier(uriWoman, null, getPackageName());
                Drawable res = getResources().getDrawable(imageResource);
                profileImage.setVisibility(View.VISIBLE);
                profileImage.setImageDrawable(res);
            }

        } else {
            login.setText("  LOGIN  ");
            iv_x.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.GONE);
        }

        // Drawer listeners are set on every resume; each call replaces the listener set before.
        createListeners();
        /*
        Lock button is tinted orange when the lock screen is enabled,
        grey otherwise
         */
        if (DataCache.getLockScreenStatus(getApplicationContext())) {
            DrawableCompat.setTint(lockButton.getDrawable(), Color.parseColor("#e77707"));
        } else {
            DrawableCompat.setTint(lockButton.getDrawable(), Color.parseColor("#4f4f4f"));
        }

        /**
         * Trigger once on application start
         */
        if (!DataCache.isNotifTriggered(getApplicationContext()) && !DataCache.isRecordingState(getApplicationContext()) && DataCache.getTSStartRecording(getApplicationContext()) > 0) {
            startRecScreenActivity();
            DataCache.setONotifTrigered(getApplicationContext(), true);


        } else {


            switchButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.toggleswitch));
            if (!DataCache.isRecordingState(getApplicationContext())) {
                switchButton.setChecked(true);
            } else {
                switchButton.setChecked(false);
            }

            switchButton.setClickable(true);

            DataCache.setONotifTrigered(getApplicationContext(), true);
        }

        // The blocks below run in order and later ones overwrite earlier ones. A false recording
        // state locks the switch in the checked position and puts the pie button into recording
        // mode; otherwise live mode is used and the switch is enabled unless the belt is an old
        // one.
        if (!DataCache.isRecordingState(getApplicationContext())) {

            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_disabled));
            switchButton.setChecked(true);
            switchButton.setClickable(false);

            live_or_recording = false;

        } else {

            if (DataCache.isOldBelt(getApplicationContext())) {
                switchButton.setEnabled(false);

                switchButton.setChecked(false);
                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_disabled));

            } else {
                switchButton.setEnabled(true);

                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggleswitch));
                switchButton.setClickable(true);

            }

            live_or_recording = true;


        }

        // A session in progress shows the disabled switch background; otherwise an old belt
        // disables and unchecks the switch.
        if (DataCache.isInProgress(getApplicationContext())) {
            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_disabled));

        } else {
            if (DataCache.isOldBelt(getApplicationContext())) {
                switchButton.setEnabled(false);

                switchButton.setChecked(false);
                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_disabled));

            } else {
                switchButton.setEnabled(true);

                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggleswitch));
                switchButton.setClickable(true);

            }
        }

        /*
        dismiss notification once back in app
         */
        ActivioApplication application = (ActivioApplication) getApplication();
        application.dissmissNotification();


        // Cast button setup needs Play services; getSharedInstance also creates the cast context
        // on first use.
        if (IsCastReady() == true) {
            ChromeCast = (MediaRouteButton) findViewById(R.id.media_route_button);
            CastButtonFactory.setUpMediaRouteButton(this, ChromeCast);

            CastContext.getSharedInstance(this);
        }

        // Zones, layout and the profile on the graph are refreshed after the cached settings above
        // have been read.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                highliteZoneFlag(currentWorkoutProgress, timeTraining, percentagesTraining);
                realignUIComponents();
                showSelectedTrainingOnGraph();

            }
        });

    }

    /**
     * Bind view ids to its object in programatic model
     *
     * @return void
     */

    FontsSetup fontsSetup;

    /**
     * Binds the gauge, tile and zone views, sets their shapes and fonts, positions the gauge
     * labels from the gauge's measured height and installs the pie touch handler, which is the
     * start and stop control for both modes.
     */
    private void initialize() {


        LinearLayout archLay = (LinearLayout) findViewById(R.id.Ahr_layout);
        LinearLayout MaxLay = (LinearLayout) findViewById(R.id.Max_layout);
        LinearLayout CalLay = (LinearLayout) findViewById(R.id.Calories_layout);

        archLay.setBackground(new ShapeDrawable(new WeirdShape()));
        MaxLay.setBackground(new ShapeDrawable(new TrapezShape()));
        CalLay.setBackground(new ShapeDrawable(new TrapezShape()));

        // Fills the profile lists before any tick reads them.
        showSelectedTrainingOnGraph();

        settingsIcon = (ImageView) findViewById(R.id.settingsIcon);

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNavigationMenu();
            }
        });

        gaugeBackground = (ImageView) findViewById(R.id.gaugeBackground);
        gaugePointer = (ImageView) findViewById(R.id.gaugePointer);
        tranningGaugePointer = (ImageView) findViewById(R.id.tranningGaugePointer);


        // A local copy of the lock view; the click does something only when the lock screen is
        // enabled in settings.
        final ImageView lockButton = (ImageView) findViewById(R.id.lockButton);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(DataCache.getLockScreenStatus(getApplicationContext()))
                {

                    lockButton.setImageResource(R.drawable.lock_button);
                    startLockScreenActivity();
                }
            }
        });


        // Measured before layout so its measured height can place the labels and set the gauge
        // width below.
        gaugeBackground.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        heartRateNumberField = (TextView) findViewById(R.id.heartRateNumberField);
        heartRatePercentField = (TextView) findViewById(R.id.heartRatePercentField);
        posture = (TextView) findViewById(R.id.posture);

        textTimer = (TextView) findViewById(R.id.textTimer);

        text_timer_full = (TextView) findViewById(R.id.textTimerFull);

        textLabel = (TextView) findViewById(R.id.textLabel);

        batery_level = (TextView) findViewById(R.id.batery_level);

        steps = (TextView) findViewById(R.id.steps);

        jumps = (TextView) findViewById(R.id.jumps);

        pushups = (TextView) findViewById(R.id.pushups);

        distance = (TextView) findViewById(R.id.distance);

        max_value = (TextView) findViewById(R.id.MaxValue);
        avarage_value = (TextView) findViewById(R.id.avarageValue);

        calories_value = (TextView) findViewById(R.id.CaloriesValue);

        timeAverage_hr = (TextView) findViewById(R.id.time);
        hearRate_max = (TextView) findViewById(R.id.heartRate);
        peakCalories = (TextView) findViewById(R.id.peakHR);

        status_connection = (TextView) findViewById(R.id.status_connection);

        frame_steps = (FrameLayout) findViewById(R.id.frame_steps);
        frame_jumps = (FrameLayout) findViewById(R.id.frame_jumps);
        frame_pushups = (FrameLayout) findViewById(R.id.frame_pushups);
        frame_distance = (FrameLayout) findViewById(R.id.frame_distance);

        frame_steps.setBackground(new ShapeDrawable(new WeirdShapeLeft()));
        frame_distance.setBackground(new ShapeDrawable(new WeirdShapeRight()));

        fontsSetup.setFontRegular(heartRateNumberField);
        fontsSetup.setFontRegular(heartRatePercentField);
        fontsSetup.setFontRegular(posture);
        fontsSetup.setFontRegular(jumps);
        fontsSetup.setFontRegular(steps);
        fontsSetup.setFontRegular(pushups);
        fontsSetup.setFontRegular(distance);
        fontsSetup.setFontRegular(max_value);
        fontsSetup.setFontRegular(avarage_value);
        fontsSetup.setFontRegular(calories_value);
        fontsSetup.setFontRegular(timeAverage_hr);
        fontsSetup.setFontRegular(hearRate_max);
        fontsSetup.setFontRegular(peakCalories);
        fontsSetup.setFontRegular(status_connection);
        fontsSetup.setFontRegular(batery_level);

        fontsSetup.setFontExtraLight(text_timer_full);
        fontsSetup.setFontExtraLight(textTimer);
        fontsSetup.setFontExtraLight(textLabel);

        batery_level_indicator = (Button) findViewById(R.id.batery_level_indicator);

        steps_indicator = (Button) findViewById(R.id.steps_indicator);
        jumps_indicator = (Button) findViewById(R.id.jumps_indicator);
        pushups_indicator = (Button) findViewById(R.id.pushups_indicator);
        distance_indicator = (Button) findViewById(R.id.distance_indicator);
        posture_indicator = (Button) findViewById(R.id.posture_indicator);

        batery_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!on_battery_click) {
                    batery_level_indicator.setVisibility(View.VISIBLE);
                    hideMessageBox(batery_level_indicator);
                    on_battery_click = true;
                } else {
                    batery_level_indicator.setVisibility(View.INVISIBLE);
                    on_battery_click = false;
                }
            }
        });

        posture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!on_posture_click) {
                    posture_indicator.setVisibility(View.VISIBLE);
                    hideMessageBox(posture_indicator);
                    on_posture_click = true;
                } else {
                    posture_indicator.setVisibility(View.INVISIBLE);
                    on_posture_click = false;
                }
            }
        });

        steps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!on_steps_click) {
                    steps_indicator.setVisibility(View.VISIBLE);
                    hideMessageBox(steps_indicator);
                    on_steps_click = true;
                } else {
                    steps_indicator.setVisibility(View.INVISIBLE);
                    on_steps_click = false;
                }
            }
        });

        distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!on_distance_click) {
                    distance_indicator.setVisibility(View.VISIBLE);
                    hideMessageBox(distance_indicator);
                    on_distance_click = true;
                } else {
                    distance_indicator.setVisibility(View.INVISIBLE);
                    on_distance_click = false;
                }
            }
        });


        zone1 = (ImageView) findViewById(R.id.zone1);
        zone2 = (ImageView) findViewById(R.id.zone2);
        zone3 = (ImageView) findViewById(R.id.zone3);
        zone4 = (ImageView) findViewById(R.id.zone4);
        zone5 = (ImageView) findViewById(R.id.zone5);

        Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        zone1.setAnimation(animationFadeOut);
        zone2.setAnimation(animationFadeOut);
        zone3.setAnimation(animationFadeOut);
        zone4.setAnimation(animationFadeOut);
        zone5.setAnimation(animationFadeOut);

        // The labels are placed at fixed fractions of the gauge height taken from Constants.
        heartRateNumberField.setY(gaugeBackground.getMeasuredHeight() * Constants.GAUGE_HEART_RATE_NUMBER_START_POSITION_FACTOR);
        heartRatePercentField.setY(gaugeBackground.getMeasuredHeight() * Constants.GAUGE_HEART_RATE_PERCENT_START_POSITION_FACTOR);

        // The stored gauge width is 90 percent of the measured gauge height, e.g. 400 px gives
        // 360.
        DataCache.setGaugeWidth(context, (int) (gaugeBackground.getMeasuredHeight() * 0.9f));

        // The pie maximum is the workout time in seconds, e.g. 30 minutes gives 1800.
        pieProgress.setMax_value(DataCache.getWorkoutTime(this) * 60);
        pieProgress.setProgress(0);

        /*
        Press on WorkoutButton
         */
        pieProgress.setOnTouchListener(new View.OnTouchListener() {
            // ACTION_DOWN starts the pressed highlight and ACTION_UP performs the action; both
            // return true so the view keeps receiving the gesture, while other actions return
            // false.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Live mode: a running session opens the stop dialog with Don't save, Resume
                    // and Save; a stopped one starts a new session if a heart rate is present.
                    if (live_or_recording) {

                        if (pieProgress.isStarted()) {
                            ActAlertDialog.show(ActMainActivity.this,
                                    getString(R.string.dialog_title_stop_workout),
                                    null,
                                    getString(R.string.general_dont_save),
                                    getString(R.string.general_resume),
                                    getString(R.string.general_save),
                                    new ActAlertDialogListener() {

                                        // Resume only clears the pause flag; the session tasks
                                        // keep running.
                                        @Override
                                        public void onPositiveClick() {
                                            DataCache.setPaused(context, false);
                                        }

                                        @Override
                                        public void onNegativeClick() {

                                            // Don't save asks again; both Resume buttons there
                                            // only clear the pause flag.
                                            ActAlertDialog.show(ActMainActivity.this,
                                                    getString(R.string.dialog_title_stop_workout_dont_save),
                                                    null,
                                                    getString(R.string.general_dont_save),
                                                    null,
                                                    getString(R.string.general_resume),
                                                    new ActAlertDialogListener() {
                                                        @Override
                                                        public void onPositiveClick() {
                                                            DataCache.setPaused(context, false);
                                                        }

                                                        @Override
                                                        public void onNeutralClick() {
                                                            DataCache.setPaused(context, false);
                                                        }

                                                        // Discard: announce the end, restore the switch for
                                                        // the belt type, cancel the session tasks, reset the
                                                        // progress and delete every stored row for
                                                        // tranningId so nothing is uploaded.
                                                        @Override
                                                        public void onNegativeClick() {
                                                            sessionEndedVoice();

                                                            DataCache.setInPorgress(getApplicationContext(), false);
                                                            Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                                                            switchLastActive(animationFadeOut);

                                                            textTimer.setTextColor(Color.parseColor("#4f4f4f"));
                                                            steps.setTextColor(Color.parseColor("#4f4f4f"));
                                                            distance.setTextColor(Color.parseColor("#4f4f4f"));
                                                            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggleswitch));

                                                            DataCache.setInPorgress(getApplicationContext(), false);

                                                            if (DataCache.isOldBelt(getApplicationContext())) {
                                                                switchButton.setEnabled(false);

                                                                switchButton.setChecked(false);
                                                                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_disabled));

                                                            } else {
                                                                switchButton.setEnabled(true);

                                                                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggleswitch));
                                                                switchButton.setClickable(true);
                                                                switchButton.setChecked(false);
                                                            }

                                                            steps_flag = false;

                                                            if (heartRateVoiceHandle != null) {
                                                                heartRateVoiceHandle.cancel(true);
                                                            }
                                                            if (workoutTimeHandle != null) {
                                                                workoutTimeHandle.cancel(true);
                                                            }

                                                            if (heartRateStoreHandle != null) {
                                                                heartRateStoreHandle.cancel(true);
                                                            }

                                                            if (mTts != null) {
                                                                mTts.stop();
                                                            }

                                                            currentWorkoutProgress = 0;
                                                            pieProgress.setProgress(0);
                                                            pieProgress.setStarted(false);
                                                            workoutStarted = false;
                                                            database.deleteWhereId(tranningId);
                                                            database.closeDatabase();
                                                            clearHeartRateList();
                                                            DataCache.setTranningInProgressStatus(context, false);
                                                            once_active = false;
                                                            highliteZoneFlag(currentWorkoutProgress, timeTraining, percentagesTraining);
                                                            lastActiveZone = 0;


                                                        }
                                                    }
                                            );
                                        }

                                        // Save: announce the end, restore the switch, cancel the
                                        // session tasks, then store the end date, the max and
                                        // average, a summary row, and start the upload.
                                        @Override
                                        public void onNeutralClick() {
                                            sessionEndedVoice();

                                            if (DataCache.isOldBelt(getApplicationContext())) {
                                                switchButton.setEnabled(false);

                                                switchButton.setChecked(false);
                                                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_disabled));

                                            } else {
                                                switchButton.setEnabled(true);

                                                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggleswitch));
                                                switchButton.setClickable(true);
                                                switchButton.setChecked(false);
                                            }
                                            DataCache.setInPorgress(getApplicationContext(), false);

                                            textTimer.setTextColor(Color.parseColor("#4f4f4f"));
                                            steps.setTextColor(Color.parseColor("#4f4f4f"));
                                            distance.setTextColor(Color.parseColor("#4f4f4f"));
                                            Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                                            switchLastActive(animationFadeOut);

                                            switchButton.setChecked(false);

                                            steps_flag = false;
                                            if (heartRateVoiceHandle != null) {
                                                heartRateVoiceHandle.cancel(true);
                                            }
                                            if (workoutTimeHandle != null) {
                                                workoutTimeHandle.cancel(true);
                                            }

                                            if (heartRateStoreHandle != null) {
                                                heartRateStoreHandle.cancel(true);
                                            }

                                            if (mTts != null) {
                                                mTts.stop();
                                            }

                                            currentWorkoutProgress = 0;
                                            pieProgress.setProgress(0);
                                            pieProgress.setStarted(false);
                                            workoutStarted = false;
                                            DataCache.setTranningInProgressStatus(context, false);
                                            DataCache.setEndRecDate(getApplicationContext(), getTimeAndDate());
                                            // Runs while allPulses still holds the session's
                                            // pulses; clearHeartRateList below empties it.
                                            setMaxAvgHR(allPulses, true);

                                            // Fallback distance from the steps tile text, e.g.
                                            // "1200" steps gives 840 metres.
                                            if (distance_datatabase == 0) {
                                                distance_datatabase = (int) (Integer.valueOf(steps.getText().toString()) * 0.7);
                                            }

                                            // The upload's Start and the stored summary's key are both the first row's date,
                                            // as the login's upload of stored workouts sends it.
                                            String firstDate = database.getFirstRecordDateForTraningId(tranningId);
                                            DataCache.setStartRecDate(getApplicationContext(), firstDate);
                                            database.insertFullStorage(Integer.valueOf(steps.getText().toString()), 0, 0, distance_datatabase, firstDate, tranningId);
                                            // The upload starts last: on success it deletes the rows read above.
                                            new SendDataToServerTask().execute();
                                            clearHeartRateList();
                                            once_active = false;
                                            highliteZoneFlag(currentWorkoutProgress, timeTraining, percentagesTraining);
                                            lastActiveZone = 0;

                                        }
                                    }
                            );
                        } else {
                            // No heart rate yet: a connected belt gets the "heart rate not
                            // detected" dialog, otherwise the status is set to disconnected and
                            // the not-connected dialog shows.
                            if (currentHeartRateNum == 0) {
                                if (BluetoothDataManager.isConnected()) {
                                    ActAlertDialog.show(ActMainActivity.this,
                                            getString(R.string.dialog_title_not_connected),
                                            getString(R.string.dialog_body_connected_hr_not_detected),
                                            getString(R.string.general_ok),
                                            null,
                                            null,
                                            null);
                                } else {
                                    DataCache.setConStatus(getApplicationContext(), "Disconnected    ");
                                    status_connection.setText(DataCache.getConStatus(getApplicationContext()));
                                    ActAlertDialog.show(ActMainActivity.this,
                                            getString(R.string.dialog_title_not_connected),
                                            getString(R.string.dialog_body_not_connected),
                                            getString(R.string.general_ok),
                                            null,
                                            null,
                                            null);
                                }

                            } else {
                                // A non-zero countdown opens the countdown screen first; its OK
                                // result starts the session in onActivityResult.
                                if (DataCache.getCountdownTimer(ActMainActivity.this) != 0) {
                                    startActivityForResult(new Intent(ActMainActivity.this, CountDownActivity.class), INTENT_REQUEST_COUNTDOWN_TIMER);

                                } else {
                                    startLiveSession();
                                }
                            }
                        }
                        // Ends the pressed look set on ACTION_DOWN.
                        pieProgress.pressed = false;

                    } else {

                        // Recording mode sets the pause flag before anything else and starts
                        // recording only when a heart rate is present.
                        DataCache.setPaused(context, true);

                        if (currentHeartRateNum == 0) {
                            ActAlertDialog.show(ActMainActivity.this,
                                    "Recording mode can not be started",
                                    "Please connect your activio device",
                                    getString(R.string.general_ok),
                                    null,
                                    null,
                                    null);
                            DataCache.setConStatus(getApplicationContext(), "Disconnected    ");
                            status_connection.setText(DataCache.getConStatus(getApplicationContext()));
                        } else {
                            GoToRecord();
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pieProgress.increaseAlpha = true;
                    pieProgress.colorAlpha = "00";
                    pieProgress.animFinished = false;
                    pieProgress.pressed = true;
                    pieProgress.invalidate();
                } else {
                    return false;
                }
                return true;
            }
        });

        currentWorkoutProgress = 0;


    }

    /**
     * Starts a live session: marks it in progress, stores the start date, locks the mode switch,
     * clears the tiles and the graph, and starts the voice task (only for a non-zero interval) and
     * the workout task with a new training id before marking the pie as started.
     */
    private void startLiveSession() {
        DataCache.setInPorgress(getApplicationContext(), true);
        StartSessionDate = getTimeAndDate();
        DataCache.setStartRecDate(getApplicationContext(), StartSessionDate);

        if (!DataCache.getGraphSettings(getApplicationContext())) {
            graph_properties.setBackground(getResources().getDrawable(R.drawable.disabled_graph));
        } else {
            graph_properties.setBackground(getResources().getDrawable(R.drawable.enabled_graph));
        }
        switchButton.setEnabled(false);
        switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_disabled));

        DataCache.setTranningInProgressStatus(context, true);
        resetLabelStates();
        graph_properties.ResetDataOnStop();
        DataCache.setPaused(context, false);
        setMaxAvgHR(allPulses, false);

        if (DataCache.getHeartRateVoice(context) != 0) {
            startHeartRateVoiceThread();
        }
        startWorkoutTimeThread(true);
        pieProgress.setStarted(true);
        workoutStarted = true;
    }

    /**
     * Resets tiles and counters to zero at the start of a session; steps_value is left alone
     * because steps_flag, cleared at every stop, makes the next packet set a new baseline.
     */
    private void resetLabelStates() {
        steps.setText("0");
        distance.setText("0");
        distance_datatabase =0;
        posture.setText("");
        textTimer.setText("00:00:00");
        currentStrides = 0;
        currentSteps = 0;
        currentPosture = 0;
        previousPosture = 0;
        currentJumps = 0;
        currentPushups = 0;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (calories != -1) {
                    calories_value.setText(String.valueOf(0) + " kCal");
                }

                max_value.setText(getString(R.string.max_label, 0, 0));
                avarage_value.setText(getString(R.string.avg_label, 0, 0));
            }
        });
    }

    @Override
    public void onBeltVesionUpdate(String belt_version) {
        String belt_version_text = "";

        if (belt_version == null || belt_version.equals("") || belt_version.equals(" ")) {
            belt_version_text = "xx";
        } else {
            belt_version_text = belt_version;
        }
        belt_version_value.setText("Firmware version: " + belt_version_text);


    }

    private void startLockScreenActivity() {
        Intent intent = new Intent(this, ActLockScreenActivity.class);
        startActivityForResult(intent, 0);
    }


    private void startRecScreenActivity() {
        Intent intent = new Intent(this, ActRecordingScreenActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == INTENT_REQUEST_CODE_ACT_SETTINGS_ACT || requestCode == INTENT_REQUEST_CODE_SELECT_TRAINING) {
                if (DataCache.getWorkoutTime(this) * 60 != pieProgress.getMax_value()) {
                    pieProgress.setMax_value(DataCache.getWorkoutTime(this) * 60);
                }
                if (DataCache.getHeartRateVoice(this) != heartRateVoiceDelay) {
                    heartRateVoiceDelay = DataCache.getHeartRateVoice(this);
                    if (workoutStarted) {
                        if (DataCache.getHeartRateVoice(context) != 0) {
                            startHeartRateVoiceThread();
                        } else {
                            scheduleVoiceTaskExecutor.shutdown();
                        }
                    }
                }

            } else if (requestCode == INTENT_REQUEST_CODE_ENABLE_BT) {
                // Bluetooth was just enabled, so the manager reconnects to the saved belt address.
                if (DataCache.getDeviceAddress(this) != null) {
                    BluetoothDataManager bdm = BluetoothDataManager.getInstance(getApplicationContext());
                    bdm.reconnect(DataCache.getDeviceAddress(this));
                }
            } else if (requestCode == INTENT_REQUEST_TRAINING_HISTORY) {
                // ndAction still holds the drawer item that asked for the login.
                startActivity(new Intent(this, ndAction == Constants.NavigationDrawerActions.ND_TRAINING_SUMMARY_CLICKED
                        ? ActTrainingSummaryDetailsActivity.class : ActTranningHistoryActivity.class));
            } else if (requestCode == INTENT_REQUEST_COUNTDOWN_TIMER) {
                startLiveSession();
            }
        }
    }

    /**
     * Called from other screens to put the shared switch back into its live position and make it
     * clickable again.
     */
    public static void backSwitchToLive(Context context) {
        switchButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.toggleswitch));
        switchButton.setChecked(false);
        switchButton.setClickable(true);
    }

    /**
     * Resets the shared lock button to the unlocked image from another screen.
     */
    public static void DisableLockButton() {
        lockButton.setImageResource(R.drawable.unlock_button);
    }

    @Override
    public void onDisconnected() {
        sensorStatus.setImageResource(R.drawable.sensor_status_red_icon);
    }

    @Override
    public void onConnected() {

        sensorStatus.setImageResource(R.drawable.sensor_status_green_icon);
    }

    @Override
    public void onDataDownloadedRecording() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewStopDialog();
            }
        });
    }

    @Override
    public void onDataDownloadedRecordingPreviousSession() {
        if (HTTPHelper.getContext() == null) {
            HTTPHelper.setContext(getApplicationContext());
        }
        setRecordingUploadDates();
        new ActMainActivity.SendDataToServerTask().execute();
        DataCache.setFRecordingState(getApplicationContext(), true);

        pieProgress.invalidate();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Created on the UI thread, so the delayed switch reset runs on the UI thread too.
                final Handler mHandler = new Handler();

                Runnable r = new Runnable() {
                    public void run() {
                        switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggleswitch));
                        switchButton.setChecked(false);
                        live_or_recording = true;
                    }
                };

                mHandler.postDelayed(r, 2000);
            }
        });

    }

    /**
     * Stub methods for animation handling.
     **/
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }

    /**
     * Stops every scheduled task and its executor; heartRateStoreHandle shares
     * scheduleWorkoutTaskExecutor, so only its handle is cancelled. Both speech engines are shut
     * down to release them.
     */
    @Override
    protected void onDestroy() {
        if (heartRateDataHandle != null) {
            heartRateDataHandle.cancel(true);
            scheduleTaskExecutor.shutdown();
        }
        if (heartRateVoiceHandle != null) {
            heartRateVoiceHandle.cancel(true);
            scheduleVoiceTaskExecutor.shutdown();
        }
        if (workoutTimeHandle != null) {
            workoutTimeHandle.cancel(true);
            scheduleWorkoutTaskExecutor.shutdown();
        }

        if (heartRateStoreHandle != null) {
            heartRateStoreHandle.cancel(true);
        }

        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        DataCache.setAppDestroyed(getApplicationContext(), false);
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            mTts.setLanguage(Locale.US);
            mTts.setSpeechRate(0.8f);
        }
    }

    /**
     * Creates both pointer animators at the minimum angle and schedules the gauge tick: every
     * second, starting at once, the work is posted to the UI thread, where it reads
     * currentHeartRateNum, limits the pointer step, updates the number, percent, steps and
     * distance, and animates both pointers from their previous angles.
     */
    private void startHeartRateThread() {
        mRotateAnimation = CustomAnimationUtils.createRotateAnim(Constants.GAUGE_POINTER_MIN_POSITION_DEGREES, Constants.GAUGE_POINTER_MIN_POSITION_DEGREES, Constants.GAUGE_POINTER_SPEED,
                gaugePointer, this);
        mRotateAnimation.start();

        tranningRotateAnimation = CustomAnimationUtils.createRotateAnim(Constants.GAUGE_POINTER_MIN_POSITION_DEGREES, Constants.GAUGE_POINTER_MIN_POSITION_DEGREES, Constants.GAUGE_POINTER_SPEED,
                tranningGaugePointer, this);
        tranningRotateAnimation.start();

        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);

        heartRateDataHandle = scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {

            public void run() {
                // Call this method to update UI elements
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        float peakPosition = currentHeartRateNum;
                        // Zone seconds are counted only during a workout; ClaculateZones also sets
                        // lastPosition to the raw heart rate.
                        if (workoutStarted) {
                            ClaculateZones(currentHeartRateNum);
                        }

                        // A jump of more than 20 between two ticks is applied
                        // gradually, 20 per tick
                        if (Math.abs(peakPosition - lastPosition) > Constants.GAUGE_PEAK_MAX_DIFERENCE_IN_SECOND) {
                            // Example of the step limit of 20: shown 80, new 130 gives 100, then
                            // 120, then 130. Going up, a step that would pass the maximum heart
                            // rate shows the raw value instead; going down, the value is floored
                            // at 0.
                            if (peakPosition > lastPosition) {
                                peakPosition = lastPosition + Constants.GAUGE_PEAK_MAX_DIFERENCE_IN_SECOND;
                                if (peakPosition > DataCache.getMaxHeartRate(ActMainActivity.this)) {
                                    peakPosition = currentHeartRateNum;
                                }
                            } else {
                                peakPosition = lastPosition - Constants.GAUGE_PEAK_MAX_DIFERENCE_IN_SECOND;
                                if (peakPosition < 0) {
                                    peakPosition = 0;
                                }
                            }
                        }

                        // Float percentage of the maximum heart rate for the pointer angle, e.g.
                        // 150 of 190 gives about 78.9.
                        float peakPositionPercent = (100f * peakPosition / DataCache.getMaxHeartRate(ActMainActivity.this));
                        heartRateNumberField.setText(Integer.toString((int) (peakPosition)));

                        // Distance is steps times 0.70 metres, e.g. 1500 steps gives 1050 m, shown
                        // as 1.05 km; below 1000 m it is shown in metres. Numbers are sized 20 and
                        // units 12, scaled by display density to pixels.
                        double new_distance = (currentSteps * 0.70);
                        int newDistance = (int) new_distance;

                        String text = Integer.toString(currentSteps);
                        SpannableString ss = new SpannableString(text);
                        ss.setSpan(new AbsoluteSizeSpan((int) (20 * context.getResources().getDisplayMetrics().density)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        CharSequence finalTextScope = TextUtils.concat(ss);

                        steps.setText(finalTextScope);

                        if (newDistance < 1000) {
                            String text1 = String.valueOf(newDistance);
                            SpannableString ss1 = new SpannableString(text1);
                            ss1.setSpan(new AbsoluteSizeSpan((int) (20 * context.getResources().getDisplayMetrics().density)), 0, text1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            String text2 = "m";
                            SpannableString ss2 = new SpannableString(text2);
                            ss2.setSpan(new AbsoluteSizeSpan((int) (12 * context.getResources().getDisplayMetrics().density)), 0, text2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


                            finalTextScope = TextUtils.concat(ss1, " ", ss2);
                            distance.setText(finalTextScope);


                        } else {
                            new_distance /= 1000;
                            String text1 = String.valueOf(roundTwoDecimals(new_distance));

                            SpannableString ss1 = new SpannableString(text1);
                            ss1.setSpan(new AbsoluteSizeSpan((int) (20 * context.getResources().getDisplayMetrics().density)), 0, text1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            String text2 = " km";
                            SpannableString ss2 = new SpannableString(text2);
                            ss2.setSpan(new AbsoluteSizeSpan((int) (12 * context.getResources().getDisplayMetrics().density)), 0, text2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            CharSequence finalTextScope1 = TextUtils.concat(ss1, " ", ss2);
                            distance.setText(finalTextScope1);

                        }

                        // Stored in metres, as Save's fallback stores it.
                        distance_datatabase = (int) (currentSteps * 0.70);

                        // The cast applies to peakPosition before the multiplication, so this is
                        // integer division, e.g. 150 * 100 / 190 gives 78; values above 100 are
                        // shown as 100.
                        int percentage = (int) peakPosition * 100 / DataCache.getMaxHeartRate(ActMainActivity.this);
                        if (percentage > 100) {
                            percentage = 100;
                        }
                        heartRatePercentField.setText(Integer.toString(percentage));

                        // The training pointer uses the target percentage from highliteZoneFlag, 0
                        // when there is no profile point ahead.
                        float animEndPosition = calculatePeakPosition(peakPositionPercent);
                        /*
                        Calculate triangle position for traning zone progress
                         */
                        float tranningEndPosition = calculatePeakPosition(currentTraningPrecent);

                        // Each animation runs from the previous end angle to the new one; the ends
                        // are stored for the next tick.
                        mRotateAnimation.setFloatValues(animStartPosition, animEndPosition);

                        tranningRotateAnimation.setFloatValues(tranningStartPosition, tranningEndPosition);

                        lastPosition = peakPosition;
                        animStartPosition = animEndPosition;
                        tranningStartPosition = tranningEndPosition;
                        mRotateAnimation.start();
                        tranningRotateAnimation.start();

                    }
                });
            }
        }, 0, 1, TimeUnit.SECONDS);
    }


    /**
     * Formats with at most two decimals and parses the text back, e.g. 1.0504 gives "1.05" and
     * then 1.05.
     */
    double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Double.valueOf(twoDForm.format(d));
    }

    /**
     * Replaces any earlier voice task with a new single-thread executor that first speaks after
     * heartRateVoiceDelay seconds and then every heartRateVoiceDelay seconds. The class profile is
     * read once here, so a later profile change needs a restart.
     */
    private void startHeartRateVoiceThread() {
        if (heartRateVoiceHandle != null) {
            scheduleVoiceTaskExecutor.shutdown();
        }
        final ClassProfile selectedProfile = DataCache.getSelectedClassProfile(context);

        scheduleVoiceTaskExecutor = Executors.newScheduledThreadPool(1);

        heartRateVoiceHandle = scheduleVoiceTaskExecutor.scheduleAtFixedRate(new Runnable() {

            public void run() {
                // Call this method to update UI elements
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is said while paused. The spoken value is the shown gauge number
                        // or percent, not the raw reading.
                        if (!DataCache.getPauseStatus(context)) {
                            String pronounce;

                            // A target of 0 means the plan has no point at this time: no hint.
                            if (selectedProfile != null && currentTraningPrecent > 0) {
                                // Target in bpm from the target percentage, e.g. 70 percent of 190
                                // gives 133. A shown rate more than 5 above the target says
                                // "Decrease to", more than 5 below says "Increase to", and within
                                // 5 only the rate is read. Voice type 0 speaks bpm, any other type
                                // speaks percent.
                                int currentTranningBpm = (int) ((currentTraningPrecent / 100f) * DataCache.getMaxHeartRate(context));
                                int differenceHr = currentTranningBpm - Integer.parseInt(heartRateNumberField.getText().toString());
                                if (differenceHr < -5) {
                                    /*
                                    Decrease
                                     *  */
                                    if (DataCache.getHeartRateVoiceType(context) == 0) {
                                        pronounce = getString(R.string.heart_rate_voice).replace("[number]", heartRateNumberField.getText().toString()) + ". Decrease to " + String.valueOf(currentTranningBpm);
                                    } else {
                                        pronounce = getString(R.string.heart_rate_voice_percent).replace("[number]", heartRatePercentField.getText().toString()) + ". Decrease to " + String.valueOf(currentTraningPrecent);
                                    }
                                } else if (differenceHr > 5) {
                                    /*
                                    Increase
                                     */
                                    if (DataCache.getHeartRateVoiceType(context) == 0) {
                                        pronounce = getString(R.string.heart_rate_voice).replace("[number]", heartRateNumberField.getText().toString()) + ". Increase to " + String.valueOf(currentTranningBpm);
                                    } else {
                                        pronounce = getString(R.string.heart_rate_voice_percent).replace("[number]", heartRatePercentField.getText().toString()) + ". Increase to " + String.valueOf(currentTraningPrecent);
                                    }
                                } else {
                                    /*
                                    Normal state
                                     */
                                    if (DataCache.getHeartRateVoiceType(context) == 0) {
                                        pronounce = getString(R.string.heart_rate_voice).replace("[number]", heartRateNumberField.getText().toString());
                                    } else {
                                        pronounce = getString(R.string.heart_rate_voice_percent).replace("[number]", heartRatePercentField.getText().toString());
                                    }
                                }


                            } else {
                                if (DataCache.getHeartRateVoiceType(context) == 0) {
                                    pronounce = getString(R.string.heart_rate_voice).replace("[number]", heartRateNumberField.getText().toString());
                                } else {
                                    pronounce = getString(R.string.heart_rate_voice_percent).replace("[number]", heartRatePercentField.getText().toString());
                                }

                            }

                            // With no heart rate the no-heart-rate phrase replaces any text built
                            // above.
                            if (currentHeartRateNum == 0) {
                                pronounce = getString(R.string.no_heart_rate_voice);
                            }
                            // Speaks only while the belt is connected; QUEUE_FLUSH drops speech
                            // still queued from earlier announcements.
                            if (BluetoothDataManager.getInstance(getApplicationContext()) != null) {
                                if (BluetoothDataManager.isConnected()) {
                                    mTts.speak(pronounce, TextToSpeech.QUEUE_FLUSH, null);
                                }
                            }
                        }
                    }
                });
            }
        }, heartRateVoiceDelay, heartRateVoiceDelay, TimeUnit.SECONDS);
    }


    /**
     * A first start makes a new training id and stores it as the recording id; otherwise the
     * current id is reused. Any previous workout executor is shut down before a new one with two
     * threads runs the store task and the timer task, both every second starting at once.
     */
    private void startWorkoutTimeThread(boolean first_start) {
        activate_all_zones = false;

        if (first_start) {
            DataCache.generateTrainingId(context);
            tranningId = DataCache.getCurrentTrainingId(context);
            DataCache.setTrIdRecroding(getApplicationContext(), tranningId);


        } else {
         tranningId = DataCache.getCurrentTrainingId(context);
        }

        DataCache.setTranningInProgressStatus(getApplicationContext(), true);
        switchButton.setClickable(false);

        if (scheduleWorkoutTaskExecutor != null) {
            scheduleWorkoutTaskExecutor.shutdown();
        }
        scheduleWorkoutTaskExecutor = Executors.newScheduledThreadPool(2);
        heartRateStoreHandle = scheduleWorkoutTaskExecutor.scheduleAtFixedRate(new Runnable() {

            // Each second a new AsyncCalculations stores the current heart rate under tranningId
            // and adds it to allPulses.
            public void run() {
                new AsyncCalculations().execute();
            }
        }, 0, 1, TimeUnit.SECONDS);

        workoutTimeHandle = scheduleWorkoutTaskExecutor.scheduleAtFixedRate(new Runnable() {

            public void run() {
                // Call this method to update UI elements
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!DataCache.getPauseStatus(context)) {
                            // The post-increment gives the pie the old count while the timer text
                            // shows the new one, e.g. the first tick sets progress 0 and shows
                            // 00:00:01.
                            pieProgress.setProgress(currentWorkoutProgress++);
                            textTimer.setText(secondsToTime(currentWorkoutProgress));
                            // Told once, in the first second past the set workout time.
                            if (DataCache.isWork_overtime(context) && currentWorkoutProgress == DataCache.getWorkoutTime(context) * 60 + 1) {
                                mTts.speak(WORKOUT_TIME_EXCEEDED, TextToSpeech.QUEUE_FLUSH, null);
                            }

                            // Zones and the graph are refreshed from the pulses collected so far
                            // and the profile lists.
                            highliteZoneFlag(currentWorkoutProgress, timeTraining, percentagesTraining);


                            ((ActivioGraph) graph.getChildAt(0)).pointsToDraw(allPulses, percentagesTraining);
                            ((ActivioGraph) graph.getChildAt(0)).invalidate();


                        }
                    }
                });
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * The latest packet, read by the runnable posted below; by the time it runs it may hold a
     * newer packet than the one that posted it.
     */
    String[] dataGlobal;

    /**
     * DataReceived Method from BTDM
     */
    @Override
    public void onDataReceived(final String[] data) {
        // A one-element packet is a heart rate; a longer one carries motion data, with the stride
        // count at index 0, the step counter at 1 and the posture value at 2. Any exception, e.g.
        // from a non-numeric value, is caught and printed so one bad packet does not end the
        // callback.
        dataGlobal = data;

        try {
            if (data != null && data.length == 1) {
                textTimer.setTextColor(Color.WHITE);

                currentHeartRateNum = Integer.valueOf(data[0]);

                text_timer_full.setVisibility(View.VISIBLE);
                textLabel.setVisibility(View.VISIBLE);

                // Each heart rate is also added to points, with the running index as x.
                points.add(new Pair<Integer, Integer>(index++, currentHeartRateNum));


                // A non-zero rate marks the belt as connected in the application and DataCache; 0
                // marks it disconnected.
                if (currentHeartRateNum != 0) {
                    ActivioApplication application = (ActivioApplication) getApplication();
                    application.setStatusConnection("Connected    ");
                    DataCache.setConStatus(getApplicationContext(), "Connected    ");

                    if (application.getStatusConnection() != null) {
                        status_connection.setText(application.getStatusConnection());
                    }

                } else {
                    DataCache.setConStatus(getApplicationContext(), "Disconnected    ");
                    status_connection.setText(DataCache.getConStatus(getApplicationContext()));
                }
            } else if (data != null && data.length > 1) {
                // During a workout the motion data is handled on the UI thread, where the tiles
                // are also switched to their active look.
                if (workoutStarted) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            steps.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.step_png, 0, 0);
                            distance.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.distance_png, 0, 0);

                            textTimer.setTextColor(Color.WHITE);
                            steps.setTextColor(Color.WHITE);
                            distance.setTextColor(Color.WHITE);
                            text_timer_full.setText(secondsToTime(DataCache.getWorkoutTime(getApplicationContext()) * 60));

                            switchButton.setEnabled(false);

                            text_timer_full.setVisibility(View.VISIBLE);
                            textLabel.setVisibility(View.VISIBLE);

                            posture.setBackground(getResources().getDrawable(R.drawable.body_position_png));
                            batery_level.setVisibility(View.VISIBLE);

                            batery_level.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.battery_frame_png_full, 0);

                            currentStrides = Integer.valueOf(dataGlobal[0]);
                            currentPosture = Integer.valueOf(dataGlobal[2]);
                            /**
                             *Algorithm for parsing Jumps, to be improved
                             */
                            int differenceJumps = previousPosture - currentPosture;

                            /**
                             *Algorithm for parsing Pushup down, to be improved
                             */
                            if (currentPosture >= 94 && currentPosture <= 97 || currentPosture >= 103 && currentPosture <= 105) {
                                posture.setBackground(getResources().getDrawable(R.drawable.pushup));

                            } else {
                                posture.setBackground(getResources().getDrawable(R.drawable.body_position_png));
                            }

                            // The first packet's counter becomes the baseline, e.g. baseline 500
                            // and counter 620 give 120 steps. When the counter falls below the
                            // baseline, currentSteps grows by one and the negative difference
                            // becomes the new baseline.
                            if (!steps_flag) {
                                steps_value = Integer.valueOf(dataGlobal[1]);
                                steps_flag = true;
                            }

                            int count_steps = Integer.valueOf(dataGlobal[1]) - steps_value;

                            if (count_steps < 0) {
                                currentSteps++;

                                steps_value = count_steps;
                            } else {
                                currentSteps = count_steps;
                            }

                            previousPosture = currentPosture;

                            if (differenceJumps > 20) {
                                currentJumps++;
                            }
                        }
                    });
                } else
                // if workout is not started
                {
                    // Before a workout only the posture is stored, and the step and distance tiles
                    // show their disabled icons.
                    posture.setVisibility(View.VISIBLE);
                    batery_level.setVisibility(View.VISIBLE);

                    currentPosture = Integer.valueOf(data[2]);

                    steps.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.step_png_disable, 0, 0);
                    distance.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.distance_png_disable, 0, 0);
                    batery_level.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.battery_frame_png_full, 0);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A recording's upload dates are its first and last downloaded rows; with no rows both are
     * empty and the upload sends nothing.
     */
    private void setRecordingUploadDates() {
        String firstDate = database.getFirstRecordDateForTraningId(tranningId);
        DataCache.setStartRecDate(getApplicationContext(), firstDate);
        DataCache.setEndRecDate(getApplicationContext(), "".equals(firstDate) ? firstDate : database.getLastRecordDateForTraningId(tranningId));
    }

    /**
     * Formats seconds as HH:mm:ss by treating them as a UTC epoch time, e.g. 3725 gives 01:02:05;
     * a day or more wraps around, e.g. 90000 gives 01:00:00.
     */
    private String secondsToTime(int seconds) {
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(TimeUnit.SECONDS.toMillis(seconds)));
    }

    @Override
    public void onDataReceived(String data) {
    }

    /**
     * Converts the raw rate to a whole percent of the maximum heart rate and counts one second in
     * the matching zone, e.g. 150 of 190 gives 78, a green second.
     */
    private void ClaculateZones(Integer currentHeartRateNum) {
        float peakPosition = currentHeartRateNum;
        lastPosition = peakPosition;
        float peakPositionPercent = (100f * peakPosition / DataCache.getMaxHeartRate(getApplicationContext()));

        calculatePeakPositionZones((int) peakPositionPercent);

    }

    /**
     * Bands: below 60 white, 60 to 69 blue, 70 to 79 green, 80 to 89 yellow, 90 and above red; the
     * counters are static on ActivioGraph, and a negative percent goes to nZone.
     */
    private void calculatePeakPositionZones(int peakPositionPercent) {
        /*
        Graph Related
         */
        if ((peakPositionPercent >= 0) && (peakPositionPercent < 60)) {
            ActivioGraph.zoneW++;
        } else if ((60 <= peakPositionPercent) && (peakPositionPercent < 70)) {
            ActivioGraph.zoneB++;
        } else if ((70 <= peakPositionPercent) && (peakPositionPercent < 80)) {
            ActivioGraph.zoneG++;
        } else if ((80 <= peakPositionPercent) && (peakPositionPercent < 90)) {
            ActivioGraph.zoneY++;
        } else if ((90 <= peakPositionPercent)) {
            ActivioGraph.zoneR++;
        } else {
            ActivioGraph.nZone++;
        }

    }

    /**
     * Maps a percentage to a pointer angle, piecewise linear: each coloured section from Constants
     * has its own slope and offset, the gaps between sections use slope 3, and anything above the
     * red end is pinned to the maximum angle. A percentage that matches no branch returns 0f.
     */
    private float calculatePeakPosition(float peakPositionPercent) {
        float animEndPosition = 0f;

        if ((peakPositionPercent >= Constants.GAUGE_SECTION_WHITE_START) && (peakPositionPercent <= Constants.GAUGE_SECTION_WHITE_END)) {
            global_white++;
            animEndPosition = Constants.GAUGE_POINTER_MIN_POSITION_DEGREES + 0.763f * peakPositionPercent;
        } else if ((Constants.GAUGE_SECTION_BLUE_START <= peakPositionPercent) && (peakPositionPercent <= Constants.GAUGE_SECTION_BLUE_END)) {
            global_blue++;

            animEndPosition = Constants.GAUGE_POINTER_MIN_POSITION_DEGREES + 5.33f * peakPositionPercent - 271.8f;
        } else if ((Constants.GAUGE_SECTION_GREEN_START <= peakPositionPercent) && (peakPositionPercent <= Constants.GAUGE_SECTION_GREEN_END)) {
            global_green++;

            animEndPosition = Constants.GAUGE_POINTER_MIN_POSITION_DEGREES + 5.33f * peakPositionPercent - 274.1f;
        } else if ((Constants.GAUGE_SECTION_YELLOW_START <= peakPositionPercent) && (peakPositionPercent <= Constants.GAUGE_SECTION_YELLOW_END)) {
            global_yellow++;

            animEndPosition = Constants.GAUGE_POINTER_MIN_POSITION_DEGREES + 5.33f * peakPositionPercent - 276.4f;
        } else if ((Constants.GAUGE_SECTION_RED_START <= peakPositionPercent)) {
            global_red++;

            animEndPosition = Constants.GAUGE_POINTER_MIN_POSITION_DEGREES + 2.6f * peakPositionPercent - 33.0f;

        } else if ((Constants.GAUGE_SECTION_WHITE_END < peakPositionPercent) && (peakPositionPercent < Constants.GAUGE_SECTION_BLUE_START)) {
            animEndPosition = Constants.GAUGE_POINTER_MIN_POSITION_DEGREES + 3 * peakPositionPercent - 132.0f;
        } else if ((Constants.GAUGE_SECTION_BLUE_END < peakPositionPercent) && (peakPositionPercent < Constants.GAUGE_SECTION_GREEN_START)) {
            animEndPosition = Constants.GAUGE_POINTER_MIN_POSITION_DEGREES + 3 * peakPositionPercent - 111.0f;
        } else if ((Constants.GAUGE_SECTION_GREEN_END < peakPositionPercent) && (peakPositionPercent < Constants.GAUGE_SECTION_YELLOW_START)) {
            animEndPosition = Constants.GAUGE_POINTER_MIN_POSITION_DEGREES + 3 * peakPositionPercent - 90.0f;
        } else if ((Constants.GAUGE_SECTION_YELLOW_END < peakPositionPercent) && (peakPositionPercent < Constants.GAUGE_SECTION_RED_START)) {
            animEndPosition = Constants.GAUGE_POINTER_MIN_POSITION_DEGREES + 3 * peakPositionPercent - 69.0f;
        }

        if (peakPositionPercent > Constants.GAUGE_SECTION_RED_END) {
            animEndPosition = Constants.GAUGE_POINTER_MAX_POSITION_DEGREES;
        }

        return animEndPosition;
    }

    /**
     * Add heart data into SQLITE DATABASE
     */
    public void addHeartRateToSQL(int currentHR) {
        // Stores one row with the current local time, the rate, tranningId and DataCache's current
        // training id. It is called from AsyncCalculations on a background thread.
        heartRateItem = new HeartRateItem(getTimeAndDate(), currentHR, tranningId, DataCache.getCurrentTrainingId(this));
        database.insertHeartRate(heartRateItem);
    }

    /**
     * Get current Phonetime, and parse it to ISO standard time
     */
    public String getTimeAndDate() {

        // Local time with milliseconds and no zone offset; stringToDate reads it back with the
        // same pattern in the default zone, so the two round trip on one device.
        TimeZone tz = TimeZone.getDefault();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        df.setTimeZone(tz);
        return df.format(new Date());
    }

    private String getTime(int seconds) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new java.util.Date(seconds * 1000));
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public Date stringToDate(String text) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date date = null;
        try {
            date = sdf.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Calculate total training time in seconds
     */
    public long totalTriningInSeconds(String startTime, String endTime) {

        // The difference is rounded up to whole seconds, e.g. 1500 ms gives 2.
        long diff = stringToDate(endTime).getTime() - stringToDate(startTime).getTime();

        return (int) Math.ceil(diff / 1000.0);

    }

    /**
     * Runs on the SendDataToServerTask thread. Without a user id or token the login screen opens
     * instead. An empty start date ends the upload silently; with dates set, the average,
     * duration, pulse text and pulse list come from the rows of tranningId, and an empty pulse
     * text or missing list ends it with an error toast.
     */
    public void sendDataToServer() throws IOException {

        User user = DataCache.getUser(getApplicationContext());

        String token = user.getToken();

        if (user.getDnnUserId() == 0 || "".equals(token)) {
            Intent myIntent = new Intent(this, ActLoginActivity.class);
            startActivity(myIntent);

        } else {
            String startDate = DataCache.getStartRecDate(getApplicationContext());
            String endDate = DataCache.getEndRecDate(getApplicationContext());

            if (startDate == null || "".compareTo(startDate) == 0) {
                return;
            }

            int avgPulse = database.averagePulse(tranningId);

            long duration = totalTriningInSeconds(startDate, endDate);
            String pulseData = database.getPulsesForId(tranningId);
            ArrayList<Integer> allPulseData = database.getPulseArrayListForId(tranningId);

            if ("".compareTo(pulseData) == 0 || allPulseData == null) {
                // If no pulseData is sent then cancel the operation
                toastMessage(getString(R.string.workout_status_error));

                return;
            }

            // Calories are computed from the stored pulses, 0 when the user has no birth date.
            int calories = calculateCalorie(allPulseData, user);

            HttpClient httpClient = new DefaultHttpClient();
            StringEntity se = null;
            try {
                // The JSON body is built by HTTPHelper.makeJSON from the average, duration,
                // pulses, start date and calories.
                se = new StringEntity(
                        HTTPHelper.makeJSON(avgPulse, duration, pulseData, startDate, calories));
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // POST to the API base with the stored token as a Basic Authorization header.
            HttpPost request = new HttpPost(HTTPHelper.getApiBase() + "/desktopmodules/private/v1/api/UploadExercise/");
            request.setHeader("Accept-Encoding", "gzip,deflate");
            request.setHeader("Content-type", "application/json");
            request.setEntity(se);
            request.setHeader("Authorization", "Basic " + token);
            BufferedReader r = null;
            try {
                r = new BufferedReader(new InputStreamReader(request.getEntity().getContent()));
            } catch (IllegalStateException e) {
                // DO NOTHING
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            StringBuilder total = new StringBuilder();
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
            } catch (IOException e) {
                // DO NOTHING
                e.printStackTrace();
            }

            int responseCode = 0;

            try {
                responseCode = httpClient.execute(request).getStatusLine().getStatusCode();
            } catch (ClientProtocolException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
            // Releases the connection, whose reply is not read.
            httpClient.getConnectionManager().shutdown();

            try {
                // Only 201 Created counts as success; then the rows of tranningId are deleted. Any
                // other code, including 0 when execute threw, leaves the rows and shows the error
                // toast.
                if (responseCode == HttpStatus.SC_CREATED) {
                    database.deleteWhereId(tranningId);

                    toastMessage(getString(R.string.workout_status_successfully));
                } else {
                    toastMessage(getString(R.string.workout_status_error));
                }
                database.closeDatabase();
            } catch (Exception e) {
                toastMessage(getString(R.string.workout_status_error));
            }
        }
    }

    /**
     * Posts to the UI thread so background code such as sendDataToServer can call it; a new
     * ToastActivio is built for each message and not kept.
     */
    public void toastMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastActivio toast = new ToastActivio(getApplicationContext(), message, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Returns 0 unless there is a user with a non-empty birth date and a pulse list; the list is
     * copied into an int array for CalorieCounter together with birth date, weight and gender.
     */
    private int calculateCalorie(ArrayList<Integer> pulseDataList, User user) {
        int calories = 0;

        if (user != null && user.getBirthDate() != null && !"".equals(user.getBirthDate()) && pulseDataList != null) {

            int[] pulseData = new int[pulseDataList.size()];
            for (int i = 0, len = pulseDataList.size(); i < len; i++) {
                pulseData[i] = pulseDataList.get(i);
            }

            if (user.getBirthDate() != null && !"".equals(user.getBirthDate())) {
                Date formatedDate = CalorieCounter.stringToDateCalories(user.getBirthDate());
                calories = CalorieCounter.calculateApproxCalories(formatedDate, user.getWeight(), user.getGender(), pulseData);

            }
        }

        return calories;
    }

    private void setCalorie(String calorie) {
        calories_value.setText(calorie + "kCal");
    }

    /**
     * Sets the graph background: enabled only when the graph setting is on and a session is in
     * progress, otherwise disabled. With the setting on, the graph-visible flag is set during a
     * session or for a profile with a vtp id other than -1, and cleared when there is no profile.
     * The calorie tile is white when counting is on, otherwise it shows 0 kCal in grey.
     */
    public void realignUIComponents() {
        /**
         * Get selected profile from Cache
         */
        ClassProfile selectedProfile = DataCache.getSelectedClassProfile(context);

        int displayWidth = utilities.getDisplayWidth();
        int deviceDensity = (int) (5 * context.getResources().getDisplayMetrics().density);

        if (!DataCache.getGraphSettings(context)) {
            if (!DataCache.isInProgress(getApplicationContext()))
            {
                graph_properties.setBackground(getResources().getDrawable(R.drawable.disabled_graph));
            }else
                {
                if (!DataCache.getGraphSettings(getApplicationContext())) {
                    graph_properties.setBackground(getResources().getDrawable(R.drawable.disabled_graph));
                }else {
                    graph_properties.setBackground(getResources().getDrawable(R.drawable.enabled_graph));
                }

            }
            DataCache.setGraphVisibiltyInMain(context, false);
            graph.setVisibility(View.VISIBLE);

            int middleWidth = (int) (displayWidth / 1.7);

            if (isTabletDevice(context) && utilities.getDisplayHeight() > 1920 && displayWidth > 1080) {
                int middleOffset = deviceDensity + 270;
            }


        } else {

            if (!DataCache.isInProgress(getApplicationContext()))
            {
                graph_properties.setBackground(getResources().getDrawable(R.drawable.disabled_graph));
            }else
            {
                if (!DataCache.getGraphSettings(getApplicationContext())) {
                    graph_properties.setBackground(getResources().getDrawable(R.drawable.disabled_graph));
                }else {
                    graph_properties.setBackground(getResources().getDrawable(R.drawable.enabled_graph));
                }

            }

            if (!pieProgress.isStarted() && !DataCache.getGraphVisibiltyInMain(context)) {
                if (selectedProfile != null) {
                    if (selectedProfile.getVtpId() != -1) {
                        DataCache.setGraphVisibiltyInMain(context, true);
                        graph.setVisibility(View.VISIBLE);
                        int endWidth = displayWidth / 4;
                        int startWidth = -displayWidth / 11;

                        if (isTabletDevice(context)) {
                            int endWidthTablet = -displayWidth / 12;
                            if (displayWidth > 1080) {
                                int endWidthLarge = (displayWidth - 1080) / 2 + deviceDensity;
                            }
                            if (utilities.getDisplayHeight() > 1920) {
                            }
                        }
                    }
                } else {
                    DataCache.setGraphVisibiltyInMain(context, false);
                    int middleWidth = (int) (displayWidth / 1.7);

                    if (isTabletDevice(context) && utilities.getDisplayHeight() > 1920 && displayWidth > 1080) {
                        int middleOffset = deviceDensity + 270;
                    }
                }

            } else {
                DataCache.setGraphVisibiltyInMain(context, true);
                graph.setVisibility(View.VISIBLE);
                int startWidth = -displayWidth / 11;
                int endWidth = displayWidth / 4;

                if (isTabletDevice(context)) {
                    int endWidthTablet = -displayWidth / 12;
                    if (displayWidth > 1080) {
                        int endWidthLarge = (displayWidth - 1080) / 2 + deviceDensity;
                    }
                    if (utilities.getDisplayHeight() > 1920) {
                    }
                }

            }
        }

        if (DataCache.getLockScreenStatus(context)) {

            int endWidth = displayWidth / 4;
            int startWidth = -displayWidth / 11;

            if (isTabletDevice(context)) {
                int endWidthTablet = -displayWidth / 12;
                if (displayWidth > 1080) {
                    int endWidthLarge = (displayWidth - 1080) / 2 + deviceDensity;
                }
                if (utilities.getDisplayHeight() > 1920) {
                }
            }
        }

        if (DataCache.getCalorieCounterStatus(context)) {
            calories_value.setTextColor(Color.parseColor("#ffffff"));

        } else {
            calories_value.setText("0 kCal");
            calories_value.setTextColor(Color.parseColor("#4f4f4f"));
        }

        graph.invalidate();
        pieProgress.invalidate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the cast session reference when the screen leaves the foreground.
        mCastSession = null;
    }

    private void clearHeartRateList() {
        allPulses.clear();
    }

    /**
     * Returns the highest pulse via Collections.max, which throws on an empty list; setMaxAvgHR
     * calls it only after checking the size.
     */
    private int maxValueArrayList(ArrayList<Integer> pulseDataList) {
        Iterator<Integer> it = pulseDataList.iterator();
        while (it.hasNext()) {
            it.next();
            if (pulseDataList == null || pulseDataList.isEmpty()) {
                it.remove();
                return 0;
            }
        }

        return Collections.max(pulseDataList);
    }

    /**
     * Float division truncated to a whole percent, e.g. 150 of 190 gives 78.
     */
    private int heartRateToPercentageOfMaxHR(int maxHR, int currentHR) {
        return (int) ((float) currentHR / maxHR * 100.0f);
    }

    /**
     * Does nothing for an empty list. The average comes from the stored rows of tranningId and the
     * max from the in-memory list, then calories from the stored pulses; the labels are updated on
     * the UI thread. The method ends by allowing all operations in the StrictMode thread policy of
     * the calling thread.
     */
    private void setMaxAvgHR(ArrayList<Integer> pulseDataList, boolean save) {
        if (pulseDataList.size() != 0) {
            int avg = database.averagePulse(tranningId);
            avgInPercentage = heartRateToPercentageOfMaxHR(DataCache.getMaxHeartRate(context), avg);
            maxCurrent = maxValueArrayList(pulseDataList);
            maxInPercentage = heartRateToPercentageOfMaxHR(DataCache.getMaxHeartRate(context), maxCurrent);

            final User user = DataCache.getUser(getApplicationContext());
            String pulseData = database.getPulsesForId(tranningId);
            ArrayList<Integer> allPulseData = database.getPulseArrayListForId(tranningId);

            if ("".compareTo(pulseData) == 0 || allPulseData == null) {
                // If no pulseData is stored then cancel the operation
                return;
            }

            calories = calculateCalorie(allPulseData, user);


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (calories != -1) {
                        calories_value.setText(String.valueOf(calories) + " kCal");
                    }

                    max_value.setText(getString(R.string.max_label, maxInPercentage, maxCurrent));
                    avarage_value.setText(getString(R.string.avg_label, String.valueOf(avgInPercentage), avg));
                }
            });


            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        }
    }

    /**
     * The pre-draw listener stays registered and runs before every draw, passing the container's
     * measured size to the graph view; returning true lets the draw go ahead.
     */
    private void setGraphCanvasWidth() {

        ViewTreeObserver vto = graph.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                chartWidth = graph.getMeasuredWidth();
                chartHeight = graph.getMeasuredHeight();

                int newWidthForGraph = (int) (chartWidth * 0.9f);
                ((ActivioGraph) graph.getChildAt(0)).setGraphImageViewWidth(chartWidth, chartHeight);
                return true;
            }
        });
    }

    /**
     * Returns the height stored by the last pre-draw pass, 0 before the first; each call adds
     * another listener.
     */
    private float GetGraphCanvasHeight() {

        ViewTreeObserver vto = graph.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                chartWidth = graph.getMeasuredWidth();
                chartHeight = graph.getMeasuredHeight();
                return true;
            }
        });
        return chartHeight;
    }


    ImageView zone1;
    ImageView zone2;
    ImageView zone3;
    ImageView zone4;
    ImageView zone5;

    /**
     * Interpolates the target percentage for currentTime, e.g. times 0, 300, 600 with targets 50,
     * 70, 60 at second 450 give 70 + 150 * (-10 / 300) = 65. Past the last time, or with no
     * profile points, the target is 0.
     */
    private void highliteZoneFlag(int currentTime, ArrayList<Integer> tranningProfileTime, ArrayList<Integer> tranningProfilePercen) {


        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        int i;
        int size = tranningProfileTime.size();
        currentTraningPrecent = 0;

        Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        ImageView traningLine = (ImageView) findViewById(R.id.tranningGaugePointer);

        currentTraningPrecent = 0;
        // Interpolate the target percentage between the two profile points around currentTime
        for (i = 0; i < size - 1; i++) {
            if (currentTime < tranningProfileTime.get(i + 1)) {
                float t1 = tranningProfilePercen.get(i);
                float k = ((float) (tranningProfilePercen.get(i + 1) - tranningProfilePercen.get(i))) / (tranningProfileTime.get(i + 1) - tranningProfileTime.get(i));

                currentTraningPrecent = (int) (t1 + (currentTime - tranningProfileTime.get(i)) * k);
                currentTraningPrecentZone = tranningProfilePercen.get(i);
                break;
            }
        }

        // Profile id -1 means no class profile: the training pointer is hidden and all zones fade
        // in once.
        if (DataCache.getSelectedClassProfileId(context) == -1) {
            traningLine.setVisibility(View.INVISIBLE);
        } else {
            traningLine.setVisibility(View.VISIBLE);
        }

        if (DataCache.getSelectedClassProfileId(context) == -1) {
            if (!once_active) {
                zone1.startAnimation(animationFadeIn);
                zone2.startAnimation(animationFadeIn);
                zone3.startAnimation(animationFadeIn);
                zone4.startAnimation(animationFadeIn);
                zone5.startAnimation(animationFadeIn);

                once_active = true;
                previous_active = true;
                activate_all_zones = true;
            }
        } else {
            if (workoutStarted) {
                activate_all_zones = false;
                if (previous_active) {
                    zone1.startAnimation(animationFadeOut);
                    zone2.startAnimation(animationFadeOut);
                    zone3.startAnimation(animationFadeOut);
                    zone4.startAnimation(animationFadeOut);
                    zone5.startAnimation(animationFadeOut);
                    previous_active = false;

                }
                // Zone number from the target, e.g. 65 gives 6 - 4 = 2; 50 gives 1 and 90 gives 5.
                // A target below 50 gives 0 or less and lights no zone.
                int newZone = (currentTraningPrecent / 10) - 4;

                if (lastActiveZone != newZone) {
                    switch (newZone) {
                        case 1:
                            zone1.startAnimation(animationFadeIn);
                            break;
                        case 2:
                            zone2.startAnimation(animationFadeIn);
                            break;
                        case 3:
                            zone3.startAnimation(animationFadeIn);
                            break;
                        case 4:
                            zone4.startAnimation(animationFadeIn);
                            break;
                        case 5:
                            zone5.startAnimation(animationFadeIn);
                            break;
                    }

                    // The zone lit before is faded out after the new one fades in.
                    if (lastActiveZoneFlag != newZone) {
                        switchLastActive(animationFadeOut);
                    }
                }
                lastActiveZone = newZone;
                lastActiveZoneFlag = newZone;
            } else {
                // With a profile but no workout running, all zones fade in on every call.
                zone1.startAnimation(animationFadeIn);
                zone2.startAnimation(animationFadeIn);
                zone3.startAnimation(animationFadeIn);
                zone4.startAnimation(animationFadeIn);
                zone5.startAnimation(animationFadeIn);

                previous_active = true;
                activate_all_zones = true;

            }

        }
    }

    /**
     * Without a profile all zones fade out; otherwise only the zone named by lastActiveZoneFlag,
     * and a value outside 1 to 5 fades none.
     */
    private void switchLastActive(Animation animationFadeOut) {
        if (DataCache.getSelectedClassProfileId(context) == -1) {
            zone1.startAnimation(animationFadeOut);
            zone2.startAnimation(animationFadeOut);
            zone3.startAnimation(animationFadeOut);
            zone4.startAnimation(animationFadeOut);
            zone5.startAnimation(animationFadeOut);
        } else {
            switch (lastActiveZoneFlag) {
                case 1:
                    zone1.startAnimation(animationFadeOut);
                    break;
                case 2:
                    zone2.startAnimation(animationFadeOut);
                    break;
                case 3:
                    zone3.startAnimation(animationFadeOut);
                    break;
                case 4:
                    zone4.startAnimation(animationFadeOut);
                    break;
                case 5:
                    zone5.startAnimation(animationFadeOut);
                    break;
            }
        }
    }


    private void showSelectedTrainingOnGraph() {
        // Copies the profile's time and percentage pairs into the parallel lists and hands them to
        // the graph. With no profile or a vtp id of -1 the lists are emptied, so highliteZoneFlag
        // finds no target.
        ClassProfile selectedProfile = DataCache.getSelectedClassProfile(context);

         if (selectedProfile != null) {
            if (selectedProfile.getVtpId() != -1) {
                percentagesTraining.clear();
                timeTraining.clear();

                for (int i = 0; i < selectedProfile.getVtpData().size(); i++) {
                    percentagesTraining.add(selectedProfile.getVtpData().get(i).second);
                    timeTraining.add(selectedProfile.getVtpData().get(i).first);
                    ((ActivioGraph) graph.getChildAt(0)).addTranining(timeTraining, percentagesTraining);
                    ((ActivioGraph) graph.getChildAt(0)).invalidate();
                }
            } else {
                percentagesTraining.clear();
                timeTraining.clear();
                ((ActivioGraph) graph.getChildAt(0)).addTranining(timeTraining, percentagesTraining);
                ((ActivioGraph) graph.getChildAt(0)).invalidate();
            }

        } else {
            percentagesTraining.clear();
            timeTraining.clear();
            ((ActivioGraph) graph.getChildAt(0)).addTranining(timeTraining, percentagesTraining);
            ((ActivioGraph) graph.getChildAt(0)).invalidate();
        }
    }

    //OPEN SETTINGS ACTIVITY
    private void openSettingsActivity() {

        // Like the other drawer item handlers, this only closes the drawer and records the choice;
        // onDrawerClosed opens the screen.
        drawerLayout.closeDrawers();
        ndAction = Constants.NavigationDrawerActions.ND_SETTINGS_CLICKED;
    }

    //OPEN SUMMARY ACTIVITY
    private void openSummaryActivity() {
        drawerLayout.closeDrawers();
        ndAction = Constants.NavigationDrawerActions.ND_TRAINING_SUMMARY_CLICKED;
    }

    //OPEN LOGIN ACTIVITY
    private void openLoginActivity() {

        drawerLayout.closeDrawers();
        ndAction = Constants.NavigationDrawerActions.ND_LOGIN_CLICKED;
    }

    /**
     * close_after_login asks the login screen to finish after success. Its OK result arrives as
     * INTENT_REQUEST_TRAINING_HISTORY and opens the history or the summary, as chosen in ndAction.
     */
    private void openLoginActivityForResult() {
        // Opened for a result so the OK result can continue to the screen chosen in the drawer.
        drawerLayout.closeDrawers();
        Intent intent = new Intent(this, ActLoginActivity.class);
        intent.putExtra(Constants.BUNDLE_PARAM_CLOSE_AFTER_LOGIN,true);
        startActivityForResult(intent, INTENT_REQUEST_TRAINING_HISTORY);

    }

    private void openTrainingActivity() {
        drawerLayout.closeDrawers();
        ndAction = Constants.NavigationDrawerActions.ND_CLASS_PROFILE_CLICKED;
    }


    /**
     * Seconds since the epoch, truncated from milliseconds, e.g. 1,700,000,000,123 ms gives
     * 1,700,000,000.
     */
    private int getRecStartTS() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private void openTrainingHistoryActivity() {

        drawerLayout.closeDrawers();
        ndAction = Constants.NavigationDrawerActions.ND_TRAINING_HISTORY_CLICKED;
    }


    // OPEN IN BROWSER
    private void openHelpClick() {
        // Opens the support page in whichever app handles web links.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fitness-vendor.example/support/contact-support/"));
        startActivity(browserIntent);
    }

    // OPEN IN BROWSER
    private void openPrivacyClick() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fitness-portal.example/Privacy/"));
        startActivity(browserIntent);
    }

    /**
     * Opens the drawer on the UI thread and refreshes the device info shown in it.
     */
    public void openNavigationMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                drawerLayout.openDrawer(leftDrawer);

            }
        });

        PopulateLiveMenuData();
    }


    public void closeNavigationMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                drawerLayout.closeDrawer(leftDrawer);
            }
        });


    }

    LinearLayout settings;
    Button login;
    LinearLayout summary;
    LinearLayout training;
    LinearLayout history;
    TextView connextion_info;
    TextView serial_number_value;
    TextView app_version_value;
    TextView belt_version_value;
    TextView model_number_value;
    TextView serial_label;
    TextView application_version;
    TextView belt_version;
    TextView beltCh;
    TextView model_label;
    TextView settings_text;
    TextView training_summary;
    TextView training_h;
    TextView class_profiles;
    TextView help;
    TextView privacy;

    LinearLayout help_id;
    LinearLayout privacy_id;

    ImageView profileImage;
    ImageView iv_x;
    ImageView iv_x1;


    // NAVIGATION DRAWER LISTENERS
    private void createListeners() {

// CREATE CLICK LISTENERS
        View.OnClickListener settingsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsActivity();
            }
        };

        View.OnClickListener summaryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSummaryActivity();
            }
        };

        // Help and privacy open web pages directly; settings, summary, login, training and history
        // only record the choice and close the drawer. The drawer views must already be bound by
        // navigationButtonsInitialize.
        help_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpClick();
            }
        });

        privacy_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyClick();
            }
        });


        settings.setOnClickListener(settingsClickListener);
        summary.setOnClickListener(summaryListener);


        /*
        Login for main activity from configure (open close)
         */
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginActivity();

            }
        });

        View.OnClickListener tranningClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrainingActivity();
            }
        };
        training = (LinearLayout) findViewById(R.id.class_profiles_lay);
        training.setOnClickListener(tranningClickListener);

        iv_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNavigationMenu();
            }
        });

        View.OnClickListener tranningHistoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrainingHistoryActivity();
            }
        };

        history.setOnClickListener(tranningHistoryClickListener);

    }

    /**
     * Binds the drawer views and their fonts, then fills the device info; it has to run before
     * createListeners, which uses several of these fields.
     */
    private void navigationButtonsInitialize() {

        /**
         * Left Navigation Buttons
         */
        settings = (LinearLayout) findViewById(R.id.settings_lay);

        profileImage = (ImageView) findViewById(R.id.profileImage);
        iv_x = (ImageView) findViewById(R.id.login_text);
        summary = (LinearLayout) findViewById(R.id.tr_summ_lay);

        help_id = (LinearLayout) findViewById(R.id.help_id);
        privacy_id = (LinearLayout) findViewById(R.id.privacy_id);
        login = (Button) findViewById(R.id.login_button);
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
        login.setTypeface(face);
        history = (LinearLayout) findViewById(R.id.tranning_button);
        model_number_value = (TextView) findViewById(R.id.model_number_value);
        fontsSetup.setFontMedium(model_number_value);
        belt_version_value = (TextView) findViewById(R.id.belt_version_value);
        fontsSetup.setFontMedium(belt_version_value);
        serial_number_value = (TextView) findViewById(R.id.serial_number_value);
        fontsSetup.setFontRegular(serial_number_value);
        training_h = (TextView) findViewById(R.id.tranning_text);
        fontsSetup.setFontMedium(training_h);
        class_profiles = (TextView) findViewById(R.id.class_profiles_text);
        fontsSetup.setFontMedium(class_profiles);
        training_summary = (TextView) findViewById(R.id.summary_text);
        fontsSetup.setFontMedium(training_summary);
        settings_text = (TextView) findViewById(R.id.settings_text);
        fontsSetup.setFontMedium(settings_text);
        help = (TextView) findViewById(R.id.help_text);
        privacy = (TextView) findViewById(R.id.privacy_text);
        fontsSetup.setFontMedium(help);
        fontsSetup.setFontMedium(privacy);
        connextion_info = (TextView) findViewById(R.id.connected_belt_info);
        fontsSetup.setFontRegular(connextion_info);
        serial_label = (TextView) findViewById(R.id.serial_number_label);
        fontsSetup.setFontRegular(serial_label);
        model_label = (TextView) findViewById(R.id.model_number_label);
        fontsSetup.setFontRegular(model_label);
        belt_version = (TextView) findViewById(R.id.version_label);
        fontsSetup.setFontRegular(belt_version);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopulateLiveMenuData();
            }
        });
    }


    /**
     * The device name is split by position: the first 3 characters are the model and everything
     * from index 5 is the serial. A name shorter than 5 characters leaves both empty.
     */
    private void PopulateLiveMenuData() {
        // The version view first holds "Serial number" and is overwritten with the app version
        // name at the end.
        app_version_value = (TextView) findViewById(R.id.app_version_value);

        app_version_value.setText("Serial number");

        String device_name = DataCache.getDeviceName(context);
        if (device_name != null && device_name.length() >= 5) {

            model_number_value.setText(device_name.substring(0, 3));
            serial_number_value.setText(device_name.substring(5));

        } else {

            model_number_value.setText("");
            serial_number_value.setText("");
        }

        String belt_info = "Firmware version:";
        String belt_version = "";
        // An old belt disables and unchecks the mode switch. A missing, empty or single-space
        // firmware version is shown as "- -".
        if (DataCache.isOldBelt(getApplicationContext())) {
            belt_version = DataCache.getFirmVersion(getApplicationContext());
            if (belt_version == null || belt_version.equals("") || belt_version.equals(" ")) {
                belt_version = "- -";
            }
            belt_version_value.setText(belt_info + " " + belt_version);

            switchButton.setEnabled(false);
            switchButton.setChecked(false);
            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_disabled));


        } else {
            belt_version = DataCache.getFirmVersion(getApplicationContext());

            if (belt_version == null || belt_version.equals("") || belt_version.equals(" ")) {
                belt_version = "- -";
            }

            switchButton.setEnabled(true);

            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggleswitch));
            belt_version_value.setText(belt_info + " " + belt_version);

        }

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = pInfo.versionName;

        app_version_value.setText(version);

    }


    /**
     * While a training is in progress the task only moves to the back so the session tasks keep
     * running; otherwise System.exit ends the whole process.
     */
    @Override
    public void onBackPressed() {
        if (DataCache.getTranningInProgressStatus(context)) {
            moveTaskToBack(true);

        } else {
            System.exit(0);
            return;
        }
    }

    /**
     * Large and extra-large screen size classes count as tablets.
     */
    private static boolean isTabletDevice(Context activityContext) {
        // A device with a LARGE or XLARGE screen size is considered a tablet
        boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        if (xlarge || large) {
            return true;
        } else {
            return false;
        }
    }

    private Bitmap getBitmapOFRootView(View v) {
        return screenShot(v);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, so the view must already be
     * laid out with a non-zero size.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * JPEG quality 40. The counter imageNumber gives every screenshot a new name (activio1.jpg,
     * activio2.jpg, ...) inside the activio folder on external storage.
     */
    private File createImage(Bitmap btm) {

        final org.apache.commons.io.output.ByteArrayOutputStream bytes = new org.apache.commons.io.output.ByteArrayOutputStream();
        btm.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
        // The folder is created if missing; write errors are printed and the file object is
        // returned anyway.
        file = new File(Environment.getExternalStorageDirectory(), "activio");
        file.mkdir();
        File output = new File(file, "activio" + imageNumber++ + ".jpg");

        try {
            output.createNewFile();
            FileOutputStream fo = new FileOutputStream(output);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Screenshots the content root, saves it as a JPEG and builds the server address from the
     * Wi-Fi IPv4 address, whose lowest byte holds the first octet, so the shifts by 0, 8, 16 and
     * 24 give the octets in order, on port 4555. A running server is stopped and replaced, so each
     * cast serves the new file.
     */
    private void startCasting() {
        mBitmap = getBitmapOFRootView(viewGroup);
        mFile = createImage(mBitmap);
        String realPath = mFile.getAbsolutePath();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ipdevice = String.format("http://%d.%d.%d.%d:4555", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));

        if (mediaServer != null) {
            mediaServer.stop();
            mediaServer = new webserver();

        } else {
            mediaServer = new webserver();

        }
        mediaServer.setpath(realPath);
        try {
            mediaServer.start();
            cast(ipdevice, realPath);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads only when a cast session with a remote media client exists. The content type passed is
     * the file's MIME type, the one the web server sends.
     */
    private void cast(String ip, String realPath) {
        // Loads only when a cast session with a remote media client exists. The URL is the server
        // address followed by the file's absolute path, and autoplay starts at position 0.
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance
                (this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            DataCache.setCastStarted(getApplicationContext(), true);

            RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
            String mimeType = webserver.getMimeTypeForFile(realPath);
            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);

            MediaInfo mediaInfo = new MediaInfo.Builder(ip + realPath)
                    .setContentType(mimeType)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(metadata)
                    .build();
            remoteMediaClient.load(mediaInfo, true, 0);

        }

    }

    /**
     * Runs the first update at once; ActivioUpdate then reposts itself.
     */
    private void startUpdateSS() {
        ActivioUpdate.run();

    }

    /**
     * Clears the cast flag, removes the pending update and stops the server, ending the loop.
     */
    private void closeUpdateSS() {
        DataCache.setCastStarted(getApplicationContext(), false);
        mHandler.removeCallbacks(ActivioUpdate);
        if (mediaServer != null) {
            mediaServer.stop();
        }
    }

    /**
     * Flips isStarted and returns the new value, so the first call returns true.
     */
    private Boolean isStarted() {

        if (isStarted == false) {
            isStarted = true;
        } else isStarted = false;

        return isStarted;
    }

    /**
     * The stored interval is in seconds. Example: 10 gives 10000 ms.
     */
    private int CalculateCastInterval() {
        return DataCache.getCCTimeInterval(getApplicationContext()) * 1000;
    }


    /* Periodically casts a screenshot of the main screen */
    Runnable ActivioUpdate = new Runnable() {
        // Each run stops any running server, casts a new screenshot and schedules itself again
        // after CalculateCastInterval.
        public void run() {
            if (mediaServer == null) {
                startCasting();
                mHandler.postDelayed(this, CalculateCastInterval());
            } else {
                mediaServer.stop();
                startCasting();
                mHandler.postDelayed(this, CalculateCastInterval());
            }
        }
    };

    /**
     * Stores the current heart rate every second
     */

    private class AsyncCalculations extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // This runs on an AsyncTask thread. The UI thread reads and clears allPulses, so the
            // value stored here is added to it in onPostExecute, on the UI thread.
            int pulse = currentHeartRateNum;
            addHeartRateToSQL(pulse);

            return String.valueOf(pulse);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Adds the stored pulse on the UI thread. Max, average and calories are refreshed at
            // seconds 20 and 120 and at every multiple of 600, including 0.
            allPulses.add(Integer.valueOf(result));

            // Periodically update max, average and calories
            if (currentWorkoutProgress == 20 || currentWorkoutProgress == 120 || currentWorkoutProgress % 600 == 0) {
                setMaxAvgHR(allPulses, true);


            }
        }
    }

    /** Uploads the finished workout in the background
     **/
    private class SendDataToServerTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Always returns true; an IOException only leads to an error toast, and the other outcomes
         * are reported by sendDataToServer itself.
         */
        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                sendDataToServer();
            } catch (IOException e) {
                toastMessage(getString(R.string.workout_status_error));
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

    /**
     * Configures the second speech engine on each call and speaks the session-ended message,
     * flushing anything still queued on it.
     */
    private void sessionEndedVoice() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeech.setSpeechRate(0.8f);
                textToSpeech.setLanguage(Locale.US);
                textToSpeech.speak(ENDED_SESSION, TextToSpeech.QUEUE_FLUSH, null);
            }
        });
    }


}
