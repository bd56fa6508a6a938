/*
 * Shows the app's settings as a list of section/entry pairs and stores the chosen values in
 * DataCache. A click on an entry fills the shared values and displayValues arrays with matching
 * values and labels. showPickerDialog then opens a PickerDialog whose Set callback copies the
 * chosen label into the entry and stores the value. The heart rate sensor entry either unpairs the
 * cached device or starts a BluetoothLeScan. onScanFinished feeds the devices it finds into the
 * same picker path, and onScanError offers a rescan. BluetoothDataManager callbacks, registered in
 * onResume, rewrite the sensor row when the connection changes.
 */
package com.tellelia.apps.activio;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelia.apps.activio.adapter.EntryAdapter;
import com.tellelia.apps.activio.bluetooth.BluetoothDataManager;
import com.tellelia.apps.activio.bluetooth.BluetoothLeScan;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.fragments.PickerDialog;
import com.tellelia.apps.activio.interfaces.ActAlertDialogListener;
import com.tellelia.apps.activio.interfaces.BluetoothDataListener;
import com.tellelia.apps.activio.interfaces.BluetoothScanListener;
import com.tellelia.apps.activio.interfaces.SetPickerValueCallback;
import com.tellelia.apps.activio.model.EntryItem;
import com.tellelia.apps.activio.model.Item;
import com.tellelia.apps.activio.model.SectionItem;
import com.tellelia.apps.activio.model.SwitchItem;
import com.tellelia.apps.activio.ui.ActAlertDialog;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.utils.Constants;
import com.tellelia.apps.activio.utils.SettingsHelper;
import com.tellelia.apps.activio.utils.TimeUtils;

import java.util.ArrayList;

/**
 * Class for settings view
 * It manage all settings related to Activio App
 */
public class ActSettingsActivity extends BackgroundAwareActivity implements AdapterView.OnItemClickListener, BluetoothScanListener, BluetoothDataListener {

    /**
     * Tag name for logger
     */
    protected static final String TAG = "Activio Settings";


    /**
     * Font family
     */
    FontsSetup fs;

    /**
     * List for all items
     */
    private ListView listview;

    /**
     * Adapter that handle elements
     */
    private EntryAdapter adapter;

    /**
     * Current Selected value of Dialog List
     */
    private int currentSelected = 0;

    /**
     * List that holds all items
     */
    private ArrayList<Item> items = new ArrayList<Item>();

    /**
     * Picker labels, parallel to values: displayValues[i] is what the picker shows for values[i].
     * Both arrays are rebuilt on each entry click or scan result, and the Set callback reads them
     * later, so the last array built wins.
     */
    private String[] displayValues;
    /**
     * Values written to DataCache when Set is pressed, indexed by currentSelected. For the sensor
     * picker they are only positions in the scan list, not settings values.
     */
    private Integer[] values;


    /**
     * Created lazily by showprogressDialog and set back to null by dismisProgressDailog, so a
     * shown dialog is reused until it is dismissed.
     */
    private ProgressDialog progressDialog;

    /**
     * Array that contains hours and minutes
     */
    private int[] hhmm =null;

    /**
     * Scanner for Bluetooth LE devices
     */
    private BluetoothLeScan ble;

    /**
     * Builds the layout, fonts, action bar and list in that order. setUpActionBar uses fs, so the
     * FontsSetup must exist before it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first, so the activity is set up before any view work.
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, because initialize looks up R.id.listView_main
        // in it.
        setContentView(R.layout.settings_activity_layout);
        // FontsSetup gets the application context, not the activity.
        fs=new FontsSetup(getApplicationContext());

        // Replaces the default action bar content with a custom title and back button.
        setUpActionBar();
        // Builds every list row from the values DataCache holds now, so the list only reflects
        // changes that happen while the activity is open.
        initialize();

    }

    /**
     * Method that set up action bar title and back button
     */
    private void setUpActionBar() {


        // Customize the Action bar
        ActionBar mActionBar = getActionBar();
        // The home icon and the built-in title are hidden so that only the custom view shows.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The template is inflated with no parent, because it is attached through setCustomView
        // below.
        View mCustomView = mInflater.inflate(R.layout.action_bar_template, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.TitleId);
        // The title text is fixed here, not taken from a string resource.
        mTitleTextView.setText("Settings");
        //Font style regular
        fs.setFontRegular(mTitleTextView);
        // The back image leaves through close(), like the system back key, so both paths set
        // RESULT_OK.
        ImageView imageButton = (ImageView) mCustomView.findViewById(R.id.back_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
        // setDisplayShowCustomEnabled must also be true, or the custom view set here stays hidden.
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Init method
     */
    private void initialize() {

        // Initialize list
        listview = (ListView) findViewById(R.id.listView_main);


        // Heart rate sensor
        String nameAndState = getString(R.string.settings_heart_rate_sensor_entry_value_1);
        // An empty or null cached name keeps the plain "entry_value_1" label. Any other name gets
        // the fuller "name - state" label.
        String deviceName = DataCache.getDeviceName(this);

        if (deviceName != null && deviceName.length() > 0) {
            // The state comes from BluetoothDataManager.isConnected() at build time. The label
            // only changes later through onConnected, onDisconnected or the unpair flow.
            String state = getString(BluetoothDataManager.isConnected() ?
                    R.string.settings_heart_rate_sensor_connected : R.string.settings_heart_rate_sensor_disconnected);
            nameAndState = getString(R.string.settings_heart_rate_sensor_entry_value_2) + " : " + deviceName + " - " + state;
        }
        // Items are added as section/entry pairs, so entries sit at odd indexes: 1 sensor, 3 max
        // heart rate, 5 workout time, 7 CC interval, 9 voice, 11 voice type, 13 countdown. The click handler,
        // showPickerDialog, setDevice and the Bluetooth callbacks use these indexes directly.
        // Reordering or inserting a pair here shifts them all.
        items.add(new SectionItem(getString(R.string.settings_heart_rate_sensor_header_title)));
        // The Constants settings codes are what onItemClick and showPickerDialog switch on.
        items.add(new EntryItem(nameAndState, Constants.SETTINGS_ITEM_HEART_RATE_SENSOR));

        //Max heart rate
        items.add(new SectionItem(getString(R.string.settings_max_heart_rate_header_title)));
        // Each entry title uses exactly the format its picker labels use in onItemClick.
        // showPickerDialog's initial index is looked up from the current title, so changing one
        // format without the other breaks that lookup. For example, a stored 180 shows as "180 "
        // plus the bpm string.
        items.add(new EntryItem(Integer.toString(DataCache.getMaxHeartRate(this)) + " " + getString(R.string.settings_bpm), Constants.SETTINGS_ITEM_MAX_HEART_RATE));

        //Workout time
        items.add(new SectionItem(getString(R.string.settings_workout_time_header_title)));
        // Stored workout time is in minutes. It is formatted with timeToDisplayValue, as the
        // workout picker labels are.
        String workoutIntervalDisplay = timeToDisplayValue(DataCache.getWorkoutTime(this));
        items.add(new EntryItem(workoutIntervalDisplay, Constants.SETTINGS_ITEM_WORKOUT_TIME));

        //CC Time interval
        items.add(new SectionItem(getString(R.string.settings_cc_time_header_title)));
        // The CC interval label is the stored number plus the literal " seconds", the same format
        // as the CC picker labels.
        String ccIntervalDisplay = DataCache.getCCTimeInterval(this) + " seconds";
        items.add(new EntryItem(ccIntervalDisplay, Constants.SETTINGS_ITEMCC));

        //Heart rate voice
        items.add(new SectionItem(getString(R.string.settings_heart_rate_voice_header_title)));
        // The voice interval is in seconds, and 0 means off. For example, 30 shows as "30
        // seconds", 60 as "1 min" and 120 as "2 mins". A negative value matches no branch and
        // leaves the label empty.
        int voiceInterval = DataCache.getHeartRateVoice(this);
        String voiceIntervalDisplay ="";
        if (voiceInterval == 0) {
            voiceIntervalDisplay = "Voice turned off";
        } else if (voiceInterval < 60) {
            voiceIntervalDisplay = new StringBuilder().append(voiceInterval).append(" ").append(getString(R.string.settings_seconds)).toString();
        } else if (voiceInterval == 60) {
            voiceIntervalDisplay = voiceInterval/60 + " " + getString(R.string.settings_min);
        } else if(voiceInterval > 60){
            voiceIntervalDisplay = voiceInterval/60 + " " + getString(R.string.settings_mins);
        }
        items.add(new EntryItem(voiceIntervalDisplay , Constants.SETTINGS_ITEM_HEART_RATE_VOICE));

        //HEart rate voice type
        String heartRateVoiceType = "Percent (Relative Heart Rate)";
        // Voice type 0 shows as BPM, and any other stored value falls through to the Percent
        // label.
        if (DataCache.getHeartRateVoiceType(getApplicationContext()) == 0) {
            heartRateVoiceType = "BPM (Absolute Heart Rate)";
        }
        items.add(new SectionItem(getString(R.string.settings_heart_rate_voice_hr_per_header_title)));
        items.add(new EntryItem(heartRateVoiceType ,Constants.SETTINGS_ITEM_HR_VOICE_TYPE));

        //Countdown before a live session, in seconds (0 = none)
        items.add(new SectionItem(getString(R.string.settings_countdown_header_title)));
        // Countdown label, in seconds with no unit conversion. For example, 5 shows as "5" plus
        // the seconds string.
        items.add(new EntryItem(DataCache.getCountdownTimer(this) + " " + getString(R.string.settings_seconds), Constants.SETTING_COUNTDOWN_TIMER));

        // The remaining settings are SwitchItems built from stored booleans. onItemClick does
        // nothing for them.
        items.add(new SectionItem(getString(R.string.notify_of_worktime_overriden)));
        boolean notify = DataCache.isWork_overtime(this);
        // SwitchItem takes the current state and the settings code that identifies the row.
        items.add(new SwitchItem(notify , Constants.SETTINGS_ITEM_NOTIFY));


        items.add(new SectionItem(getString(R.string.settings_graph_header_title)));
        boolean graphicStatus = DataCache.getGraphSettings(this);
        items.add(new SwitchItem(graphicStatus , Constants.SETTINGS_ITEM_GRAPHIC));

        //Calories graph header
        items.add(new SectionItem(getString(R.string.settings_calorie_counter_header_title)));
        boolean calorieCounterStatus = DataCache.getCalorieCounterStatus(this);
        items.add(new SwitchItem(calorieCounterStatus , Constants.SETTINGS_ITEM_CALORIE_COUNTER));

        //Lock screen header
        items.add(new SectionItem(getString(R.string.settings_lock_screen_header_title)));
        // The lock screen state comes from DataCache like the other switches. The doubled
        // semicolon is only an empty statement.
        boolean lockScreenStatus = DataCache.getLockScreenStatus(this);;
        items.add(new SwitchItem(lockScreenStatus , Constants.SETTINGS_ITEM_LOCK_SCREEN));

        //About
        items.add(new SectionItem(getString(R.string.settings_about_header_title)));
        // The About entry shows the installed versionName from the package manager.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            items.add(new EntryItem("Version: " + version, Constants.SETTINGS_ITEM_ABOUT));
        } catch (PackageManager.NameNotFoundException e) {
            // Used only when the package manager cannot find this app's own package. A fixed label
            // is shown instead.
            items.add(new EntryItem("Version: 1.1.0", Constants.SETTINGS_ITEM_ABOUT));
        }

        //Set up adapter
        adapter = new EntryAdapter(this, items);
        // The adapter wraps the same items list that onItemClick and the callbacks change. Each
        // setTitle must be followed by notifyDataSetChanged before the row redraws.
        listview.setAdapter(adapter);
        // This activity handles every row click itself.
        listview.setOnItemClickListener(this);

    }

    /**
     * Each resume registers this activity for connection callbacks, so onConnected and
     * onDisconnected can update the sensor row. It also asks the service to start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BluetoothDataManager bdm = BluetoothDataManager.getInstance(getApplicationContext());
        bdm.addBleDataListener(this);
        bdm.startService();
    }

    /**
     * OnItemClick listener for list items
     *
     * @param parent   Parent view for list
     * @param view     View that contains listview
     * @param position Position of clicked item
     * @param id       Id of clicked item in list
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps a list position to the entry of that position's section/entry pair. For example,
        // position 2 gives index 5, the workout time entry, and position 11 gives index 23, the
        // About entry, which falls to default.
        final Item item = items.get((position * 2) + 1);
        // SwitchItems also sit at odd indexes. They fail this check and reach the empty branch at
        // the end.
        if (item instanceof EntryItem) {
            final EntryItem entryItem = (EntryItem) item;
            // The entry's settings code chooses the branch, not the list position.
            switch (entryItem.getType()) {
                case Constants.SETTINGS_ITEM_HEART_RATE_SENSOR: //Heart rate
                    // A non-empty cached address means a sensor is paired, so the click offers to
                    // unpair. Otherwise it starts a scan, and the result arrives later in
                    // onScanFinished or onScanError.
                    if (DataCache.getDeviceAddress(this) != null && DataCache.getDeviceAddress(this).length() > 0) {
                        ActAlertDialog.show(this, getString(R.string.dialog_title_unpair),
                                getString(R.string.dialog_body_unpair),
                                getString(R.string.general_cancel), getString(R.string.general_unpair), null,
                                new ActAlertDialogListener() {

                                    @Override
                                    public void onPositiveClick() {
                                        // The cache and the row are reset before the Bluetooth
                                        // calls. If those calls throw, the caught exception only
                                        // prints, and the UI already shows the device as unpaired.
                                        DataCache.setDevice(ActSettingsActivity.this, null, null);
                                        ((EntryItem) items.get(1)).setTitle(getString(R.string.settings_heart_rate_sensor_entry_value_1));
                                        adapter.notifyDataSetChanged();
                                        // disconnect from the device and remove the device address
                                        BluetoothDataManager bdm = BluetoothDataManager.getInstance(getApplicationContext());
                                        if (bdm != null) {
                                            try {
                                                // The stored address is removed before the
                                                // disconnect and the service stop.
                                                bdm.removeDeviceAddress();
                                                bdm.disconnect();
                                                // The padded status string is stored as it is.
                                                // onConnected writes "Paired    " with the same
                                                // padding.
                                                DataCache.setConStatus(getApplicationContext(), "Unpaired    ");
                                                bdm.stopService(true);
                                            } catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        // unpair cancelled
                                    }

                                    @Override
                                    public void onNeutralClick() {  //NA

                                    }
                                });
                    } else {
                        // The progress dialog stays up until onScanFinished, onScanError or
                        // onPause dismisses it.
                        showprogressDialog();
                        // A new scanner is created for each scan, so ble always holds the most
                        // recent scan and its device list.
                        ble = new BluetoothLeScan(this, this);
                        ble.startDiscovery();
                    }
                    break;
                case Constants.SETTINGS_ITEM_MAX_HEART_RATE: //Max Heart Rate
                    {

                        //Get values
                        values = SettingsHelper.getHeartRateValues(this);
                        displayValues = new String[values.length];
                        for (int i = 0; i < values.length; i++) {
                            displayValues[i] = values[i] + " " + getString(R.string.settings_bpm);
                        }


                        // Index 3 is the max heart rate entry. Its current title is matched
                        // against the new labels to pick the wheel's starting position.
                        showPickerDialog(3, entryItem.getType(), getString(R.string.settings_max_heart_rate_header_title),
                               SettingsHelper.getIdByStringValue(((EntryItem) items.get(3)).getTitle(), displayValues));

                }

                    break;
                case Constants.SETTINGS_ITEM_WORKOUT_TIME: //Work out time interval
                    // The arrays are rebuilt before the training check. A blocked click still
                    // replaces values, but no picker opens to use them.
                    values = SettingsHelper.getWorkoutDuration(this);
                    displayValues = new String[values.length];
                    // While training is in progress and a class profile is selected, the workout
                    // time cannot change. The user sees a warning, and no picker opens.
                    if(DataCache.getTranningInProgressStatus(getApplication()) &&
                            DataCache.getSelectedClassProfile(getApplication()) != null){
                        ActAlertDialog.show(this, getString(R.string.dialog_title_warning),
                                getString(R.string.dialog_body_traning_in_progress_time),
                                    getString(R.string.general_ok), null, null, null);
                        break;
                    }

                    for (int i = 0; i < values.length; i++) {
                        // The labels use timeToDisplayValue, as the entry title at index 5 does,
                        // so the initial index lookup can match.
                        displayValues[i] = timeToDisplayValue(values[i]);
                    }
                    showPickerDialog(5, entryItem.getType(), getString(R.string.settings_workout_time_header_title),
                            SettingsHelper.getIdByStringValue(((EntryItem) items.get(5)).getTitle(), displayValues));
                    break;
                case Constants.SETTINGS_ITEM_HEART_RATE_VOICE: //Heart Rate Voice
                    // Voice periods come from Constants, in seconds. The label rules repeat the
                    // ones in initialize so that the title at index 9 matches one of them.
                    values = Constants.VOICE_TIME_PERIOD;
                    displayValues = new String[values.length];
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] == 0) {
                            displayValues[i] = "Voice turned off";
                        } else if (values[i] < 60) {
                            displayValues[i] = values[i] + " " + getString(R.string.settings_seconds);
                        } else if (values[i] == 60) {
                            displayValues[i] = values[i]/60 + " " + getString(R.string.settings_min);
                        } else {
                            displayValues[i] = values[i]/60 + " " + getString(R.string.settings_mins);
                        }
                    }
                    showPickerDialog(9, entryItem.getType(), getString(R.string.settings_heart_rate_voice_header_title),
                            SettingsHelper.getIdByStringValue(((EntryItem) items.get(9)).getTitle(), displayValues));
                    break;

                case Constants.SETTINGS_ITEM_HR_VOICE_TYPE: //Heart Rate Voice type
                    // A voice type value other than 0 or 1 leaves its label null.
                    values = Constants.VOICE_TYPE_VALUE;
                    displayValues = new String[values.length];
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] == 0) {
                            displayValues[i] = "BPM (Absolute Heart Rate)";

                        }
                        if (values[i] == 1)
                            displayValues[i] = "Percent (Relative Heart Rate)";

                    }
                    showPickerDialog(11, entryItem.getType(), getString(R.string.settings_heart_rate_voice_hr_per_header_title),
                            SettingsHelper.getIdByStringValue(((EntryItem) items.get(11)).getTitle(), displayValues));
                    break;
                case Constants.SETTINGS_ITEMCC: //CC Interval
                    // Two guards come before the picker opens. First, an active cast blocks the
                    // change with a toast. Second, training with a selected class profile shows
                    // the same warning as the workout time.
                    values = SettingsHelper.getCCDuration(this);
                    displayValues = new String[values.length];
                    if(DataCache.isCastStarted(getApplicationContext())){
                        Toast.makeText(getApplicationContext(),"Cast interval can not be changed during the casting" , Toast.LENGTH_LONG).show();
                        break;
                    }
                    if(DataCache.getTranningInProgressStatus(getApplication()) &&
                            DataCache.getSelectedClassProfile(getApplication()) != null){
                        ActAlertDialog.show(this, getString(R.string.dialog_title_warning),
                                getString(R.string.dialog_body_traning_in_progress_time),
                                    getString(R.string.general_ok), null, null, null);
                        break;
                    }
                    for (int i = 0; i < values.length; i++) {
                        // Labels use the literal " seconds", matching the CC title built in
                        // initialize.
                        displayValues[i] = values[i] + " seconds" ;
                    }
                    // The picker title here is a fixed string rather than a resource.
                    showPickerDialog(7, entryItem.getType(), "Chromecast time interval",
                            SettingsHelper.getIdByStringValue(((EntryItem) items.get(7)).getTitle(), displayValues));

                    break;
                case Constants.SETTING_COUNTDOWN_TIMER: //Countdown timer
                    // Countdown choices come from Constants. Each label is the value plus the
                    // seconds string, matching the title at index 13.
                    values = Constants.COUNTDOWN_INTERVALS;
                    displayValues = new String[values.length];
                    for (int i = 0; i < values.length; i++) {
                        displayValues[i] = values[i] + " " + getString(R.string.settings_seconds);
                    }
                    showPickerDialog(13, entryItem.getType(), getString(R.string.settings_countdown_header_title),
                            SettingsHelper.getIdByStringValue(((EntryItem) items.get(13)).getTitle(), displayValues));
                    break;
                // The About entry and any other code do nothing when clicked.
                default:
                    break;
            }
        } else if (item instanceof SwitchItem) { // Switch

        }
    }

    /**
     * Formats a duration in minutes for the workout entry and its picker. For example, 1 becomes
     * "1 min", 45 becomes "45 mins" and 60 becomes "1 hour". Longer values use hhmm[0] as hours
     * and hhmm[1] as minutes from TimeUtils.
     */
    private String timeToDisplayValue(int minutes) {
        String dispVal;
        if (minutes == 1){
            dispVal = minutes + " " + getString(R.string.settings_min);
        }else if(minutes < 60) {
            dispVal = minutes + " " + getString(R.string.settings_mins);
        } else if(minutes == 60) {
            dispVal = "1 " + getString(R.string.settings_hour);
        } else {
            // The hhmm field is overwritten on every call above 60 minutes. Nothing else in this
            // activity reads it.
            hhmm = TimeUtils.minToHhMmConversion(minutes);
            String s = hhmm[1] == 0? "ours" : " " + hhmm[1] +" "+ getString(R.string.settings_min_short);
            dispVal = hhmm[0] + " " + getString(R.string.settings_hours_short) + s;
        }
        return dispVal;
    }

    /**
     * Method that start dialog for setting specific item values
     *
     * @param index        Index of item
     * @param itemType     Type of the item being edited
     * @param title        Title of dialog
     * @param initialValue Initially selected value index
     */
    public void showPickerDialog(final int index, final int itemType,  String title, int initialValue) {
        // currentSelected starts at the initial index and changes only through the picker's change
        // listener.
        currentSelected = initialValue;

        // This listener is passed to PickerDialog.show as its last argument. For every item type
        // except the sensor it stays null.
        DialogInterface.OnClickListener doneButtonClickListener = null;
        // For the sensor picker, the extra button shows the progress dialog again and starts a
        // fresh scan with a new scanner.
        if (itemType == Constants.SETTINGS_ITEM_HEART_RATE_SENSOR){ //Heart rate, bluetooth
            doneButtonClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showprogressDialog();
                    //initializing it again
                    ble = new BluetoothLeScan(getApplicationContext(), ActSettingsActivity.this);
                    // start the scan
                    ble.startDiscovery();
                }
            };
        }

        // The picker starts at initialValue, the entry that Set stores when the wheel is not turned.
        PickerDialog.show(this, title, displayValues, initialValue,
                new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Records the latest wheel position. The Set callback reads it later as an
                        // index into both arrays.
                        currentSelected = newVal;
                    }
                }, new SetPickerValueCallback() {
                    @Override
                    public void onSetValue() {
                        // The index passed in must point at an EntryItem, such as 1, 3, 5, 7, 9,
                        // 11 or 13.
                        if (items.get(index) instanceof EntryItem) {
                            // The value is only applied when currentSelected is inside values. The
                            // title is set from displayValues first, and then the value is stored
                            // by item type.
                            if (values != null && currentSelected < values.length) {
                                ((EntryItem) items.get(index)).setTitle(displayValues[currentSelected]);
                                adapter.notifyDataSetChanged();
                                switch(itemType){
                                    case Constants.SETTINGS_ITEM_HEART_RATE_SENSOR: //Pairing bluetooth device
                                        // For the sensor, currentSelected is a position in the
                                        // scan list, because values were filled with 0..n-1 in
                                        // onScanFinished.
                                        if (ble.getListOfDevices().get(currentSelected) != null) {
                                            BluetoothDevice device = ble.getListOfDevices().get(currentSelected);
                                            // sets the device in application object
                                            ActivioApplication app = (ActivioApplication) getApplication();
                                            // The device is stored only when it has an address.
                                            // setDevice then replaces the generic title set just
                                            // above with the device name.
                                            if (device.getAddress() != null) {
                                                app.setDeviceData(device);
                                                // set device data
                                                setDevice(device.getAddress(), device.getName());
                                            }

                                        }
                                        // The progress dialog is closed after any sensor
                                        // selection, whether or not a device was stored.
                                        dismisProgressDailog();
                                        break;
                                    case Constants.SETTINGS_ITEM_MAX_HEART_RATE:
                                        // values holds boxed Integers, so each store here unboxes
                                        // the chosen entry.
                                        DataCache.setMaxHeartRate(ActSettingsActivity.this, values[currentSelected]);
                                        break;
                                    case Constants.SETTINGS_ITEM_WORKOUT_TIME://Work out interval
                                        // intValue makes this a numeric comparison. For example,
                                        // if 45 is stored and 45 is chosen, nothing is written and
                                        // the selected class profile stays.
                                        if(DataCache.getWorkoutTime(ActSettingsActivity.this) != values[currentSelected].intValue()) //The value was changed
                                        {
                                            //Reset selected class profile id
                                            DataCache.setSelectedClassProfileId(ActSettingsActivity.this , -1);
                                            // The class profile id is set to -1 before the new
                                            // time is stored, so a changed workout time always
                                            // clears the selection.
                                            DataCache.setWorkoutTime(ActSettingsActivity.this, values[currentSelected]);
                                        }

                                        break;
                                    case Constants.SETTINGS_ITEM_HEART_RATE_VOICE: //Heart rate voice
                                        DataCache.setHeartRateVoice(ActSettingsActivity.this, values[currentSelected]);

                                        break;
                                    case Constants.SETTINGS_ITEM_HR_VOICE_TYPE: //Heart rate voice type
                                        DataCache.setHearRateVoiceType(ActSettingsActivity.this, values[currentSelected]);
                                        break;
                                    case Constants.SETTINGS_ITEMCC: //CC Interval
                                        // The CC interval is stored only when it differs from the
                                        // cached one, compared as numbers.
                                        if(DataCache.getCCTimeInterval(ActSettingsActivity.this) != values[currentSelected].intValue()) //The value was changed
                                            DataCache.setCCTimeInterval(ActSettingsActivity.this, values[currentSelected]);
                                        break;
                                    case Constants.SETTING_COUNTDOWN_TIMER: //Countdown timer
                                        // The countdown is stored without comparing it to the
                                        // current value.
                                        DataCache.setCountdownTimer(ActSettingsActivity.this, values[currentSelected]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }, doneButtonClickListener);

    }

    /**
     * Method that set device address for bluetooth
     *
     * @param name Device name
     * @param mac  Device address
     */
    private void setDevice(String mac, String name) {
        // Stores the address and name, then shows the bare name in the sensor row. onConnected
        // later replaces that with the full connected label.
        DataCache.setDevice(this, mac, name);
        ((EntryItem) items.get(1)).setTitle(name);
        adapter.notifyDataSetChanged();
        BluetoothDataManager bdm = BluetoothDataManager.getInstance(getApplicationContext());
        // startService is asked to start with the new device data. It is also called from onResume
        // and onConnected.
        bdm.startService();

    }

    /**
     * Method that dismisses the progress dialog when the activity goes to the background
     */
    @Override
    protected void onPause() {
        // The progress dialog is dismissed only if a scan was started in this activity instance.
        super.onPause();

        if (ble != null) {
            dismisProgressDailog();
        }
    }


    /**
     * Back goes through close(), so the caller always gets RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    private void close(){
        // The result is set before finish so that it reaches the activity that started this one.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onScanFinished() {
        // The progress dialog closes whether or not devices were found.
        dismisProgressDailog();
        // The count comes from the scanner held in ble, the one started most recently.
        int numOfDevices = ble.getListOfDevices().size();


        // With no devices found, the handling is the same as a scan error.
        if (numOfDevices > 0) {
            displayValues = new String[numOfDevices];
            values = new Integer[numOfDevices];


            int i = 0;
            for (BluetoothDevice device : ble.getListOfDevices()) {
                // Values are just positions 0..n-1 in the scan list. Display labels are the device
                // names, or the address of a device without one.
                values[i] = i;
                displayValues[i++] = device.getName() != null ? device.getName() : device.getAddress();
            }
            // Opens the picker for entry index 1, starting at the first device. Its Set callback
            // then goes through the sensor case above.
            showPickerDialog(1, Constants.SETTINGS_ITEM_HEART_RATE_SENSOR,
                    getString( R.string.settings_max_heart_rate_search_title),  0);
        } else {
            onScanError();
        }
    }

    @Override
    public void onScanError() {

        // A failed or empty scan closes the progress dialog and clears any cached device before it
        // offers a rescan.
        dismisProgressDailog();
        if (this != null) {
            DataCache.setDevice(this, null, null);
            // The rescan label is passed in the slot that takes the cancel label in the unpair
            // dialog, and onNegativeClick is the handler that rescans.
            ActAlertDialog.show(this, getString(R.string.dialog_title_heart_rate_sensor_error),
                    getString(R.string.dialog_body_heart_rate_sensor_error),
                    getString(R.string.dialog_button_rescan), null, getString(R.string.general_cancel),
                    new ActAlertDialogListener() {

                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {
                            // A rescan shows the progress dialog again and replaces ble with a new
                            // scanner.
                            showprogressDialog();
                            //initializing it again
                            ble = new BluetoothLeScan(getApplicationContext(), ActSettingsActivity.this);
                            // start the scan
                            ble.startDiscovery();

                        }

                        @Override
                        public void onNeutralClick() {

                        }
                    });
        }
    }

    /**
     * Method that creates progress dialog
     * */
    public void showprogressDialog() {
        // An undismissed dialog is reused, so repeated calls show the same instance rather than
        // stacking dialogs.
        if(progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
        }
        // Touching outside the dialog does not close it. It stays until scan handling or onPause
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.settings_heart_rate_sensor_pairing));
        progressDialog.show();

    }

    /**
     * Method that dismiss progress dialog
     * */
    public void dismisProgressDailog() {
        // An exception from dismiss is caught and printed, so callers such as onPause and the scan
        // callbacks can always call this.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Setting the field to null makes the next showprogressDialog build a new dialog.
                progressDialog = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataDownloadedRecording() {

    }

    @Override
    public void onDataDownloadedRecordingPreviousSession() {

    }

    @Override
    public void onDataReceived(String[] data) {

    }

    @Override
    public void onDataReceived(String data) {

    }

    @Override
    public void onDisconnected() {
        // The sensor row is only rewritten when an address is cached. The label uses the cached
        // name with the disconnected state.
        if (DataCache.getDeviceAddress(this) != null) {
            ((EntryItem) items.get(1)).setTitle(getString(R.string.settings_heart_rate_sensor_entry_value_2) + " : " + DataCache.getDeviceName(this) + " - " + getString(R.string.settings_heart_rate_sensor_disconnected));
            adapter.notifyDataSetChanged();
            //Update status connection
            ActivioApplication app = (ActivioApplication) getApplication();
            // The application-wide connection status becomes "Unpaired" here. The DataCache status
            // string is not changed.
            app.setStatusConnection("Unpaired");
        }
    }

    @Override
    public void onConnected() {
        if (DataCache.getDeviceAddress(this) != null) {
            // setDevice stores the same cached values again and calls startService. The next line
            // then replaces the bare name it set with the full connected label.
            setDevice(DataCache.getDeviceAddress(this), DataCache.getDeviceName(this));
            ((EntryItem) items.get(1)).setTitle(getString(R.string.settings_heart_rate_sensor_entry_value_2) + " : " + DataCache.getDeviceName(this) + " - " + getString(R.string.settings_heart_rate_sensor_connected));
            adapter.notifyDataSetChanged();

            //Update status connection
            ActivioApplication app = (ActivioApplication) getApplication();
            // Both the application status and the padded DataCache status are set to paired.
            app.setStatusConnection("Paired");
            DataCache.setConStatus(getApplicationContext(), "Paired    ");
        }
    }
}
