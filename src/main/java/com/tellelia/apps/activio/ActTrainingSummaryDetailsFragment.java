/*
 * Shows averaged training statistics and a heart-rate-zone bar chart for a chosen day, week, month
 * or year. A horizontal picker built by fill_with_data lists the start of each period, and tapping
 * an entry calls createTrainingHistoryRequest. That method stores the date in DateForSummary,
 * reloads local storage rows and starts a download whose ServerResponse arrives through EventBus
 * in onEventMainThread. parseResponse turns the JSON into TrainingHistoryItem objects. updateList
 * then stores them in the application, zeroes the shared accumulator fields, fills the text views
 * and rebuilds the chart. The summary and chart steps filter items through GetPeriodValues using
 * period and DateForSummary, and EventBus delivery only happens between onStart and onStop.
 */
package com.tellelia.apps.activio;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellelia.apps.activio.adapter.TrainingHistoryListAdapter;
import com.tellelia.apps.activio.data.ApiTransactionHelper;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.data.ServerResponse;
import com.tellelia.apps.activio.model.Data;
import com.tellelia.apps.activio.model.HeartRateDataItem;
import com.tellelia.apps.activio.model.Paging;
import com.tellelia.apps.activio.model.TrainingHistoryItem;
import com.tellelia.apps.activio.sql.SqlController;
import com.tellelia.apps.activio.ui.ActAlertDialog;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.utils.Constants;
import com.tellelia.apps.activio.utils.TrapezShape;
import com.tellelia.apps.activio.utils.Utilities;
import com.tellelia.apps.activio.utils.WeirdShape;
import com.tellelia.apps.activio.utils.WeirdShapeFirst;
import com.tellelia.apps.activio.utils.WeirdShapeLast;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import de.greenrobot.event.EventBus;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds view references, picker state and numeric accumulators shared between methods. onCreate
 * must run before onCreateView, because onCreateView uses utilities and its first request uses
 * database.
 */
public class ActTrainingSummaryDetailsFragment extends Fragment {

    /**
     * Entries of the picker list now shown; fill_with_data replaces it on each period switch, and
     * onCreateView reads its first entry for the initial request.
     */
    private List<Data> data;
    private LinearLayout archLay;
    private LinearLayout MaxLay;
    private LinearLayout CalLay;
    private LinearLayout MTimeLay;
    private LinearLayout steps_holder;
    private LinearLayout distance_holder;
    private TextView duration;
    private TextView time;
    private TextView heartRate;
    private TextView heartRateValue;
    private TextView peakHR;
    private TextView calories;
    private TextView caloriesValue;
    private TextView steps;
    private TextView jumps;
    private TextView pushups;
    private TextView distance;
    /**
     * Date in yyyy-M-dd form that is sent as FromDate. createTrainingHistoryRequest sets it before
     * each download, so GetPeriodValues filters the response by the same start; an empty string
     * turns the filter off.
     */
    public String DateForSummary;
    /** The picker list shown ("day", "week", "month" or "year"); it sets the length of the period. */
    private String period = "day";
    FontsSetup fs;
    private TextView onDayChooseClick;
    private TextView onWeekChooseClick;
    private TextView onMonthChooseClick;
    private TextView onYearChooseClick;

    private TextView durationValue;
    private TextView timeValue;
    private TextView peakHRValue;
    private TextView label_database;
    private TextView NumberOfSessions;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeLayout;
    private TextView trainingTitle;
    HorizontalAdapter horizontalAdapter;
    /**
     * Stays false until the first onResume, so the re-download in onResume only happens on later
     * resumes.
     */
    public boolean resumedBefore = false;
    /**
     * Next page number taken from the last response's Paging; parseResponse clears the stored
     * items only while this equals 1.
     */
    private int page;
    private TrainingHistoryListAdapter adapter;
    /**
     * Sent as PageSize in every download URL.
     */
    private static final int PAGE_SIZE = 100;
    RecyclerView horizontal_recycler_view;
    LinearLayout dayLayout, weekLayout, monthLayout, yearLayout;
    /**
     * Picker position drawn in white; HorizontalAdapter reads and writes it, and switching period
     * does not reset it.
     */
    int row_index = 0;
    SqlController database;
    /**
     * Position last returned by the summary activity; -1 means none.
     */
    int indexToDelete = -1;
    private boolean firstTimeNext = false;
    /**
     * Rows from database.getFullStorageSummary, reloaded on each request; setDatabaseValues
     * averages all of them whatever the period.
     */
    ArrayList<HeartRateDataItem> trainingLocalStorage;
    BarChart chart;
    /**
     * Chart data, created anew by InitiateGraph on every response.
     */
    ArrayList<BarEntry> BARENTRY;
    ArrayList<String> BarEntryLabels;
    BarDataSet Bardataset;
    BarData BARDATA;
    Drawable img;
    View view;
    Utilities utilities;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter gets the application-held list as it is at this moment.
        adapter = new TrainingHistoryListAdapter(getActivity(), getItems());
        database = new SqlController(getActivity().getApplicationContext());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Utilities keeps the display so onCreateView can pick the large layout on big devices.
        utilities = new Utilities(display);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (utilities.isBigDevice())
            view = inflater
                    .inflate(R.layout.tranning_history_fragment_summary_large, container, false);
        else
            view = inflater
                    .inflate(R.layout.tranning_history_fragment_summary, container, false);

        fs = new FontsSetup(getActivity().getApplicationContext()
        );
        // initialize applies fonts through fs, so fs must be created first.
        initialize(view);
        horizontal_recycler_view = (RecyclerView) view.findViewById(R.id.horizontal_recycler_view);
        // Starts with the day list; fill_with_data also sets period to "day", which
        // GetPeriodValues reads.
        data = fill_with_data("day");
        horizontalAdapter = new HorizontalAdapter(data, getActivity().getApplication());
        // The first day entry is today, so the first download starts from today in yyyy-M-dd form.
        createTrainingHistoryRequest(1, data.get(0).getTextForApi());
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);
        horizontal_recycler_view.setAdapter(horizontalAdapter);
        onDayChooseClick = (TextView) view.findViewById(R.id.onDayChooseClick);
        onWeekChooseClick = (TextView) view.findViewById(R.id.onWeekChooseClick);
        onMonthChooseClick = (TextView) view.findViewById(R.id.onMonthChooseClick);
        onYearChooseClick = (TextView) view.findViewById(R.id.onYearChooseClick);
        dayLayout = (LinearLayout) view.findViewById(R.id.dayClick);
        weekLayout = (LinearLayout) view.findViewById(R.id.WeekClick);
        monthLayout = (LinearLayout) view.findViewById(R.id.monthClick);
        yearLayout = (LinearLayout) view.findViewById(R.id.yearClick);
        // This selector drawable marks the selected period tab; every handler below gives it to
        // exactly one tab and clears the other three.
        img = getResources().getDrawable(R.drawable.selector_down);
        onWeekChooseClick.setBackground(null);
        onDayChooseClick.setBackground(img);
        onMonthChooseClick.setBackground(null);
        onYearChooseClick.setBackground(null);

        // Each tab handler moves the marker, zeroes the accumulators and swaps in a new picker
        // list. No download starts until an entry is tapped, and because row_index carries over,
        // the same position stays highlighted in the new list.
        dayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeekChooseClick.setBackground(null);
                onDayChooseClick.setBackground(img);
                onMonthChooseClick.setBackground(null);
                onYearChooseClick.setBackground(null);
                ResetFields();
                data = fill_with_data("day");
                horizontalAdapter = new HorizontalAdapter(data, getActivity().getApplication());
                horizontal_recycler_view.setAdapter(horizontalAdapter);
            }
        });
        weekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeekChooseClick.setBackground(img);
                onDayChooseClick.setBackground(null);
                onMonthChooseClick.setBackground(null);
                onYearChooseClick.setBackground(null);
                ResetFields();
                data = fill_with_data("week");
                horizontalAdapter = new HorizontalAdapter(data, getActivity().getApplication());
                horizontal_recycler_view.setAdapter(horizontalAdapter);
            }
        });
        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeekChooseClick.setBackground(null);
                onDayChooseClick.setBackground(null);
                onMonthChooseClick.setBackground(img);
                onYearChooseClick.setBackground(null);
                ResetFields();
                data = fill_with_data("month");
                horizontalAdapter = new HorizontalAdapter(data, getActivity().getApplication());
                horizontal_recycler_view.setAdapter(horizontalAdapter);
            }
        });
        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeekChooseClick.setBackground(null);
                onDayChooseClick.setBackground(null);
                onMonthChooseClick.setBackground(null);
                onYearChooseClick.setBackground(img);
                ResetFields();
                data = fill_with_data("year");
                horizontalAdapter = new HorizontalAdapter(data, getActivity().getApplication());
                horizontal_recycler_view.setAdapter(horizontalAdapter);
            }
        });

        // The chart is only configured in InitiateGraph, which runs after a response, by which
        // time this reference is set.
        chart = (BarChart) view.findViewById(R.id.chart_drawing);
        return view;
    }

    /**
     * Zeroes the accumulators shared by SetAproxValues, setDatabaseValues and AddValuesToBARENTRY.
     * They are fields, so updateList calls this before each response's values are summed.
     */
    private void ResetFields() {
        avarageHr = 0;
        MaxHr = 0;
        Calories = 0;
        Time = 0;
        totalDuration = 0;
        steps_avg = 0;
        jumps_avg = 0;
        distance_avg = 0;
        pushups_avg = 0;
    }

    /**
     * Binds the views and gives the six stat blocks their shaped backgrounds: first, middle and
     * last shapes by position in the row.
     */
    private void initialize(View view) {



        archLay = (LinearLayout) view.findViewById(R.id.Ahr_layout);
        MaxLay = (LinearLayout) view.findViewById(R.id.Max_layout);
        CalLay = (LinearLayout) view.findViewById(R.id.Calories_layout);
        MTimeLay = (LinearLayout) view.findViewById(R.id.MTime_layout);
        steps_holder = (LinearLayout) view.findViewById(R.id.steps_holder);
        distance_holder = (LinearLayout) view.findViewById(R.id.distance_holder);
        archLay.setBackground(new ShapeDrawable(new WeirdShape()));
        MaxLay.setBackground(new ShapeDrawable(new TrapezShape()));
        CalLay.setBackground(new ShapeDrawable(new TrapezShape()));
        MTimeLay.setBackground(new ShapeDrawable(new WeirdShapeLast()));
        steps_holder.setBackground(new ShapeDrawable(new WeirdShapeFirst()));
        distance_holder.setBackground(new ShapeDrawable(new WeirdShapeLast()));
        duration = (TextView) view.findViewById(R.id.totalTrainingTimeLabel);
        durationValue = (TextView) view.findViewById(R.id.durationValue);
        time = (TextView) view.findViewById(R.id.time);
        timeValue = (TextView) view.findViewById(R.id.timeValue);

        heartRate = (TextView) view.findViewById(R.id.heartRate);
        heartRateValue = (TextView) view.findViewById(R.id.heartRateValue);
        peakHR = (TextView) view.findViewById(R.id.peakHR);
        peakHRValue = (TextView) view.findViewById(R.id.peakHRValue);
        calories = (TextView) view.findViewById(R.id.calories);
        caloriesValue = (TextView) view.findViewById(R.id.caloriesValue);

        steps = (TextView) view.findViewById(R.id.steps);
        jumps = (TextView) view.findViewById(R.id.jumps);
        pushups = (TextView) view.findViewById(R.id.pushups);
        distance = (TextView) view.findViewById(R.id.distance);
        label_database = (TextView) view.findViewById(R.id.label_database);
        NumberOfSessions = (TextView) view.findViewById(R.id.NumberOfSessions);


        fs.setFontExtraLight(durationValue);
        fs.setFontExtraLight(label_database);

        fs.setFontLight(duration);
        fs.setFontLight(NumberOfSessions);

        fs.setFontRegular(time);
        fs.setFontRegular(timeValue);
        fs.setFontRegular(heartRate);
        fs.setFontRegular(heartRateValue);
        fs.setFontRegular(peakHR);
        fs.setFontRegular(peakHRValue);
        fs.setFontRegular(calories);
        fs.setFontRegular(caloriesValue);
        fs.setFontRegular(steps);
        fs.setFontRegular(jumps);
        fs.setFontRegular(pushups);
        fs.setFontRegular(distance);
    }

    /**
     * Rebuilds the zone chart from scratch on each response: it fills fresh entry and label lists,
     * wraps them in a BarDataSet and a BarData, and sets them on the chart. AddValuesToBARENTRY
     * reads the averages left by SetAproxValues, so updateList calls this last.
     */
    private void InitiateGraph() {
        chart.setDescription("");
        chart.setBackgroundColor(Color.BLACK);
        chart.setDrawGridBackground(false);

        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getLegend().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextColor(Color.WHITE);

        chart.getAxisLeft().disableGridDashedLine();
        chart.getAxisRight().disableGridDashedLine();
        // New lists on each call keep bars from an earlier response from piling up in the chart.
        BARENTRY = new ArrayList<>();
        BarEntryLabels = new ArrayList<>();
        AddValuesToBARENTRY();
        AddValuesToBarEntryLabels();
        Bardataset = new BarDataSet(BARENTRY, "Projects");
        // BarData pairs labels with entries by x-index; the entries use indices 0 to 4, matching
        // the five labels.
        BARDATA = new BarData(BarEntryLabels, Bardataset);
        Bardataset.setValueTextColor(Color.WHITE);

        // Both value axes are hidden; each bar shows its value in white above it instead.
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        // one color per heart rate zone
        Bardataset.setColors(new int[]{Color.parseColor("#a1a1a1"), Color.parseColor("#428dbc"), Color.parseColor("#43a74f"), Color.parseColor("#eec514"), Color.parseColor("#cb2f2f")});
        // This overrides the black background set at the start, so the chart ends up transparent.
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setData(BARDATA);

        // The bars grow vertically over 1000 ms.
        chart.animateY(1000);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Overrides the onResume method to try getting the
     * items kept by the application
     */
    @Override
    public void onResume() {
        super.onResume();
        //if there isn't data then show loading dialog
        //and create a transaction to download the history items
        if ((getItems() == null || getItems().size() == 0)
                && resumedBefore) {
            // An empty date makes GetPeriodValues keep all sessions. showprogressDialog reuses the
            // single dialog that createTrainingHistoryRequest has already shown.
            createTrainingHistoryRequest(1, "");
            showprogressDialog();
        } else {
            resumedBefore = true;
        }

    }

    /**
     * Registers to the event bus for network response messages
     */
    @Override
    public void onStart() {
        super.onStart();
        // greenrobot EventBus finds onEventMainThread by its name and calls it on the main thread,
        // so responses posted while the fragment is stopped are not handled here.
        EventBus.getDefault().register(this);

    }

    /**
     * Unregisters from the event bus
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroy() {
        ((ActivioApplication) getActivity().getApplication()).clearTrainingHistoryItems();
        super.onDestroy();

    }

    /**
     * void onEventMainThread(ServerResponse response)
     *
     * @param response the HTTP response from the server
     */
    public void onEventMainThread(ServerResponse response) {
        HTTPHelper.ClassProfileEvent status = response.getStatus();

        if (status == HTTPHelper.ClassProfileEvent.SUCCESSFUL) {

            // Parsing only happens when a dialog exists. createTrainingHistoryRequest always
            // creates one before a download and it is never set back to null, so responses to this
            // fragment's requests pass this check.
            if (progressDialog != null) {
                parseResponse(response.getMessage());
                progressDialog.dismiss();
            }
            //if there is an error show it as alert
        } else {
            // The server-error text is the fallback for any failure status not listed in the
            // switch.
            String message = getString(R.string.dialog_downloading_training_history_error_server_error);
            //switch on all error responses and get the corresponding message
            switch (status) {
                case FAILED_FORBIDDEN_ERROR:
                    message = getString(R.string.dialog_downloading_training_history_error_forbidden);
                    break;
                case FAILED_UNKNOWN_GROUP:
                    message = getString(R.string.dialog_downloading_training_history_error_uknown_group);
                    break;
                case FAILED_NO_CONTENT_ERROR:
                    message = getString(R.string.dialog_downloading_training_history_error_no_content);
                    break;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                //show a dialog displaying the error message
                ActAlertDialog.show(getActivity(),
                        getString(R.string.dialog_title_warning),
                        message,
                        getString(R.string.general_ok),
                        null,
                        null,
                        null);
            }
        }
    }

    /**
     * Creates a training history item for each response json encoded string
     * and adds it / them to the list view
     *
     * @param response the json encoded string
     */
    public void parseResponse(String response) {
        try {
            // The expected shape is an object with an ExerciseData array of sessions and a Paging
            // object. A missing key gives an empty item list or no paging.
            JSONObject jObj = new JSONObject(response);
            ArrayList<TrainingHistoryItem> items = new ArrayList<>();

            if (jObj != null) {
                JSONArray jArrItems = jObj.optJSONArray("ExerciseData");

                // Checking jArrItems in the loop condition makes a missing array yield zero items
                // instead of an exception.
                for (int i = 0; jArrItems != null && i < jArrItems.length(); i++)
                    items.add(new TrainingHistoryItem(getActivity(), jArrItems.optJSONObject(i)));

                JSONObject jsonPaging = jObj.optJSONObject("Paging");
                Paging paging = null;
                if (jsonPaging != null)
                    paging = new Paging(jsonPaging);

                if (paging != null) {
                    //if we are on page 1 and we have new response
                    //it means we are refreshing the list
                    //so the current items should be removed
                    if (page == 1)
                        getItems().clear();
                    // Stores the following page number; with PageNo 1 in the response, page
                    // becomes 2.
                    page = paging.getPageNo() + 1;
                }
                // Runs even with zero items, so an empty period shows zeros and empty bars.
                updateList(items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the list view with the new items
     *
     * @param items a list of items to add to the
     *              list view items list
     */
    private void updateList(ArrayList<TrainingHistoryItem> items) {
        // Dismisses the dialog without a null check; the only caller in this class, parseResponse,
        // runs only when the dialog exists.
        progressDialog.dismiss();
        if (getItems() != null && items != null) {
            // Replaces the application list with this response's items rather than appending them.
            setItems(items);
            adapter.notifyDataSetChanged();
            // The order matters: the accumulators are fields, so they are zeroed, then averaged by
            // SetAproxValues, then read again by AddValuesToBARENTRY inside InitiateGraph.
            ResetFields();
            SetAproxValues();
            // Without local storage rows the step, jump, pushup and distance labels keep their
            // earlier text, unless AddValuesToBARENTRY zeroes them for an empty period.
            if (trainingLocalStorage != null)
                setDatabaseValues();

            InitiateGraph();
        }
    }

    /**
     * Returns the sessions of the picked period: Start (yyyy-MM-dd'T'...) from DateForSummary
     * (yyyy-M-dd) up to one day, week, month or year later, by period. An empty DateForSummary
     * keeps every session.
     */
    private ArrayList<TrainingHistoryItem> GetPeriodValues() {
        ArrayList<TrainingHistoryItem> backValues = new ArrayList<>();
        String from = "", to = "\uffff";
        try {
            SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            // Parsing with yyyy-M-dd accepts the picker's unpadded month, and reformatting with
            // yyyy-MM-dd pads it, so month 3 day 05 becomes -03-05 and matches the zero-padded
            // Start strings.
            cal.setTime(new SimpleDateFormat("yyyy-M-dd").parse(DateForSummary));
            from = startFormat.format(cal.getTime());
            // Any period other than day, week or month counts as a year. For the month list, a
            // first-of-March start gives a first-of-April end, and that end is excluded.
            cal.add(period.equals("day") ? Calendar.DAY_OF_YEAR : period.equals("week") ? Calendar.WEEK_OF_YEAR
                    : period.equals("month") ? Calendar.MONTH : Calendar.YEAR, 1);
            to = startFormat.format(cal.getTime());
        } catch (Exception e) {
            // no date given: the open bounds keep every session
        }

        ArrayList<TrainingHistoryItem> allItems = getItems();
        for (int i = 0; i < allItems.size(); i++) {
            // This is plain string comparison. A Start of the from date plus a 'T' and time shares
            // from as a prefix and is longer, so it compares greater and is kept; a Start on the
            // to date is dropped.
            if (allItems.get(i).getStart().compareTo(from) >= 0 && allItems.get(i).getStart().compareTo(to) < 0) {

                backValues.add(allItems.get(i));

            }
        }
        return backValues;

    }

    /**
     * Shows the loading dialog
     */
    private void showprogressDialog() {
        // One dialog is created lazily and reused for every later download.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());

        String text = getString(R.string.dialog_downloading_training_history);
        SpannableString ss1 = new SpannableString(text);
        // The span sets the text size in pixels from the dimension resource, because its second
        // argument, false, means not dip.
        ss1.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.progress_bar_text_size), false), 0, text.length(), 0);
        progressDialog.setMessage(ss1);
        progressDialog.show();
    }

    /**
     * Creates a network transaction
     * and shows a loading dialog
     */
    private void createTrainingHistoryRequest(int page, String dateFrom) {
        // The page parameter shadows the page field; only parseResponse updates the field.
        showprogressDialog();
        // Set before the request so the response is filtered by this same start date.
        DateForSummary = dateFrom;
        // The database read happens on every request, on the calling thread.
        trainingLocalStorage = database.getFullStorageSummary();
        ApiTransactionHelper ath = new ApiTransactionHelper();
        int dnnUserID = DataCache.getUser(getActivity()).getDnnUserId();

        // dateFrom is appended unencoded; an empty value sends an empty FromDate.
        ath.startTask(HTTPHelper.getApiBase() + "/desktopmodules/private/v1/api/DownloadExercise" + "?DnnUserID=" + dnnUserID + "&PageSize=" + PAGE_SIZE + "&PageNo=" + page + "&FromDate=" + dateFrom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code returns the position of the item to remove in the "index" extra.
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == Constants.REQUEST_CODE_TRAINING_HISTORY_SUMMARY) {
                if (data != null) {
                    indexToDelete = data.getIntExtra("index", -1);
                    // The bounds check skips the default -1 and any position past the end of the
                    // list.
                    if (getItems() != null && indexToDelete >= 0 && getItems().size() > indexToDelete) {
                        getItems().remove(indexToDelete);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
    }

    /**
     * Returns the TrainingHistory items saved
     * in the application
     *
     * @return a list of TrainingHistoryItem
     */
    private ArrayList<TrainingHistoryItem> getItems() {
        // The list lives in the application object, so it outlives this fragment's view; onDestroy
        // clears it.
        return ((ActivioApplication) getActivity().getApplication()).getTrainingHistoryItemsSummary();
    }

    /**
     * Sets the items of the training histroy to
     * the application
     *
     * @param items a list of TrainingHistoryItems
     */
    private void setItems(ArrayList<TrainingHistoryItem> items) {
        ((ActivioApplication) getActivity().getApplication()).setTrainingHistoryItemsSummary(items);
    }

    /**
     * These hold sums that are turned into averages in place. ResetFields zeroes them,
     * SetAproxValues and setDatabaseValues add to them, and AddValuesToBARENTRY reads the divided
     * values. totalDuration stays a plain total.
     */
    int avarageHr, MaxHr, Calories, Time, totalDuration;
    int steps_avg, jumps_avg, distance_avg, pushups_avg;

    /**
     * Averages average pulse, peak pulse, calories and high-mode time over the period's sessions
     * and writes them to the labels. It adds onto the field values, so they must be zero before it
     * runs.
     */
    private void SetAproxValues() {
        ArrayList<TrainingHistoryItem> SessionsList = GetPeriodValues();

        for (int i = 0; i < SessionsList.size(); i++) {
            HeartRateDataItem hrdi = SessionsList.get(i).getHrDataItem();
            avarageHr += hrdi.getAvgPulse();
            MaxHr += hrdi.getMaxPulse();
            Calories += SessionsList.get(i).getCalories();
            Time += hrdi.getTimeInHighMode();
        }

        // The count is shown even when it is zero; the averages then stay 0 because the division
        // below is skipped.
        NumberOfSessions.setText("Sessions:  " + String.valueOf(SessionsList.size()));

        if (SessionsList != null && SessionsList.size() > 0) {
            // Integer division truncates: average pulses of 120 and 131 sum to 251, and 251 / 2
            // gives 125.
            avarageHr /= SessionsList.size();
            MaxHr /= SessionsList.size();
            Calories /= SessionsList.size();
            Time /= SessionsList.size();
        }


        int avg = avarageHr;
        // Percentages use the maximum heart rate from DataCache; an average of 125 against a
        // maximum of 190 gives 65.
        int avgInPercentage = heartRateToPercentageOfMaxHR(DataCache.getMaxHeartRate(getActivity().getApplicationContext()), avg);
        heartRateValue.setText(getString(R.string.avg_label, String.valueOf(avgInPercentage), avg));
        int max = MaxHr;
        int maxInPercentage = heartRateToPercentageOfMaxHR(DataCache.getMaxHeartRate(getActivity().getApplicationContext()), max);
        peakHRValue.setText(getString(R.string.max_label, maxInPercentage, max));
        caloriesValue.setText(String.valueOf(Calories) + " kCal");
        timeValue.setText(String.valueOf(Time) + " s");
    }

    /**
     * Converts a heart rate to a percentage of the maximum heart rate
     *
     * @param maxValue     the maximum heart rate
     * @param currentValue the heart rate to convert
     * @return the percentage of maxValue
     */
    private int heartRateToPercentageOfMaxHR(int maxValue, int currentValue) {
        // The float division keeps the fraction until the final truncation: 152 of 190 gives 0.8 ×
        // 100, which is 80. A maximum of 0 yields Integer.MAX_VALUE, or 0 when the current value
        // is also 0, because of how Java casts Infinity and NaN.
        return (int) ((float) currentValue / (float) maxValue * 100);
    }

    /**
     * Averages jumps, steps, pushups and distance over every local storage row. Like
     * SetAproxValues, it adds onto field values that ResetFields must have zeroed first.
     */
    private void setDatabaseValues() {
        for (int i = 0; i < trainingLocalStorage.size(); i++) {
            HeartRateDataItem data = trainingLocalStorage.get(i);
            jumps_avg += data.getJumps();
            steps_avg += data.getSteps();
            pushups_avg += data.getPushups();
            distance_avg += data.getDistance();
        }

        if (trainingLocalStorage.size() > 0) {
            // Integer division truncates here as well; 7 jumps over 2 rows shows 3.
            jumps_avg /= trainingLocalStorage.size();
            steps_avg /= trainingLocalStorage.size();
            pushups_avg /= trainingLocalStorage.size();
            distance_avg /= trainingLocalStorage.size();
        }

        jumps.setText(String.valueOf(jumps_avg));
        steps.setText(String.valueOf(steps_avg));
        pushups.setText(String.valueOf(pushups_avg));

        // distance estimated from the average step count
        int distance_value = (int) (steps_avg * 0.7);

        String unit = " m";
        if (distance_value > 999) {
            distance_value /= 1000;
            unit = " km";
        }

        distance.setText(String.valueOf(distance_value + unit));

    }

    /**
     * Adds five bars to BARENTRY, one per zone, each the mean zone percentage across the period's
     * sessions. It also rewrites the summary labels and the total duration. In this class only
     * InitiateGraph calls it, after creating BARENTRY.
     */
    public void AddValuesToBARENTRY() {
        ArrayList<TrainingHistoryItem> SessionsList = GetPeriodValues();

        if (SessionsList.size() > 0) {
            float zone_gray = 0, zone_blue = 0, zone_green = 0, zone_yellow = 0, zone_red = 0;
            totalDuration = 0;
            for (int i = 0; i < SessionsList.size(); i++) {
                HeartRateDataItem hrdi = SessionsList.get(i).getHrDataItem();
                zone_gray += hrdi.getZonePercent(HeartRateDataItem.Zones.ZONE_GRAY);
                zone_blue += hrdi.getZonePercent(HeartRateDataItem.Zones.ZONE_BLUE);
                zone_green += hrdi.getZonePercent(HeartRateDataItem.Zones.ZONE_GREEN);
                zone_yellow += hrdi.getZonePercent(HeartRateDataItem.Zones.ZONE_YELLOW);
                zone_red += hrdi.getZonePercent(HeartRateDataItem.Zones.ZONE_RED);
                // The duration is summed, not averaged, so durationValue shows the period's total
                // training time.
                totalDuration += hrdi.getDuration();
            }

            // The averages were already computed by SetAproxValues.
            int avg = avarageHr;
            int avgInPercentage = heartRateToPercentageOfMaxHR(DataCache.getMaxHeartRate(getActivity().getApplicationContext()), avg);
            heartRateValue.setText(getString(R.string.avg_label, String.valueOf(avgInPercentage), avg));
            int max = MaxHr;
            int maxInPercentage = heartRateToPercentageOfMaxHR(DataCache.getMaxHeartRate(getActivity().getApplicationContext()), max);
            peakHRValue.setText(getString(R.string.max_label, maxInPercentage, max));
            caloriesValue.setText(String.valueOf(Calories) + " kCal");
            timeValue.setText(String.valueOf(Time) + " s");
            durationValue.setText(getTime(totalDuration));

            // Each bar is that zone's percentage averaged over sessions; zone shares of 20 and 30
            // give a bar of 25.
            BARENTRY.add(new BarEntry(zone_gray / SessionsList.size(), 0));
            BARENTRY.add(new BarEntry(zone_blue / SessionsList.size(), 1));
            BARENTRY.add(new BarEntry(zone_green / SessionsList.size(), 2));
            BARENTRY.add(new BarEntry(zone_yellow / SessionsList.size(), 3));
            BARENTRY.add(new BarEntry(zone_red / SessionsList.size(), 4));
        } else {
            // With no sessions in the period, every label shows zero, which overwrites what
            // setDatabaseValues wrote just before. Five zero bars keep positions 0 to 4 filled so
            // the labels still line up.
            float zone_gray = 0, zone_blue = 0, zone_green = 0, zone_yellow = 0, zone_red = 0;
            totalDuration = 0;
            for (int i = 0; i < SessionsList.size(); i++) {
                HeartRateDataItem hrdi = SessionsList.get(i).getHrDataItem();
                zone_gray = 0;
                zone_blue = 0;
                zone_green = 0;
                zone_yellow = 0;
                zone_red = 0;

            }


            heartRateValue.setText(getString(R.string.avg_label, String.valueOf(0), String.valueOf(0)));
            peakHRValue.setText(getString(R.string.max_label, String.valueOf(0), String.valueOf(0)));
            caloriesValue.setText(String.valueOf(0) + " kCal");
            timeValue.setText(String.valueOf(0) + " s");
            jumps.setText(String.valueOf(0));
            steps.setText(String.valueOf(0));
            pushups.setText(String.valueOf(0));
            distance.setText(String.valueOf(0) + " m");
            // getTime(0) gives 00:00:00.
            durationValue.setText(getTime(0));

            BARENTRY.add(new BarEntry(zone_gray, 0));
            BARENTRY.add(new BarEntry(zone_blue, 1));
            BARENTRY.add(new BarEntry(zone_green, 2));
            BARENTRY.add(new BarEntry(zone_yellow, 3));
            BARENTRY.add(new BarEntry(zone_red, 4));
        }

    }

    /**
     * Turns a number of seconds into HH:mm:ss by formatting that many seconds after the epoch in
     * UTC, so no local offset shifts the hours. For example, 3725 s gives 01:02:05; the
     * milliseconds are computed in int.
     */
    private String getTime(int seconds) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(seconds * 1000));
    }

    /**
     * The label order follows x-indices 0 to 4 and the five colours set in InitiateGraph, from
     * grey for 50-60% to red for 90-100%.
     */
    public void AddValuesToBarEntryLabels() {

        BarEntryLabels.add("50-60%");
        BarEntryLabels.add("60-70%");
        BarEntryLabels.add("70-80%");
        BarEntryLabels.add("80-90%");
        BarEntryLabels.add("90-100%");
    }

    /**
     * Binds picker entries, an image and a text each, and starts a download when an entry's text
     * is tapped. Highlight state lives in the fragment's row_index, which every adapter instance
     * shares.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

        /**
         * This empty default is always replaced by the list passed to the constructor.
         */
        List<Data> horizontalList = Collections.emptyList();
        Context context;


        public HorizontalAdapter(List<Data> horizontalList, Context context) {
            this.horizontalList = horizontalList;
            this.context = context;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vertical_menu, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            holder.imageView.setImageResource(horizontalList.get(position).getImageId());
            holder.txtview.setText(horizontalList.get(position).getTextToShow());
            holder.txtview.setOnClickListener(new View.OnClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.M)
                public void onClick(View v) {
                    // RecyclerView rebinds on a later layout pass, so setting row_index after
                    // notifyDataSetChanged still recolours every row with the new choice.
                    notifyDataSetChanged();
                    row_index = position;
                    // position is the value captured when this holder was bound.
                    createTrainingHistoryRequest(1, horizontalList.get(position).getTextForApi());

                }
            });
            // Both branches set the colour because holders are recycled, and a reused holder would
            // otherwise keep the white of an earlier row.
            if (row_index == position) {
                holder.txtview.setTextColor(Color.parseColor("#ffffff"));

            } else {
                holder.txtview.setTextColor(Color.parseColor("#4f4f4f"));

            }
        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtview;
            ImageView imageView;

            public MyViewHolder(View view) {
                super(view);

                imageView = (ImageView) view.findViewById(R.id.image_picker);
                txtview = (TextView) view.findViewById(R.id.picker_text);

            }

        }

    }

    /**
     * Builds the picker list for a period and stores the period for GetPeriodValues. Only the year
     * list is reversed to put the newest first; the day and week lists already run backwards from
     * today, and the month list runs from January to the current month.
     */
    public List<Data> fill_with_data(String value) {

        List<Data> dataDates;
        period = value;
        if (value.equals("day"))
            dataDates = getEveryDay();
        else if (value.equals("week"))
            dataDates = getEveryMonday();
        else if (value.equals("month"))
            dataDates = getEveryFirstInMonth();
        else {
            dataDates = GetYears();
            dataDates = reverseElements(dataDates);
        }
        return dataDates;
    }

    /**
     * Returns a new list with the elements in reverse order; the input list is left unchanged.
     */
    private List reverseElements(List data) {
        List resourceData = new ArrayList();
        for (int i = data.size() - 1; i > -1; i--) {
            resourceData.add(data.get(i));
        }
        return resourceData;
    }

    /**
     * Lists today first, then earlier days. Display text is dd-M-yyyy and API text is yyyy-M-dd,
     * which GetPeriodValues parses.
     */
    private List<Data> getEveryDay() {
        List<Data> arrList = new ArrayList<>();
        SimpleDateFormat format1 = new SimpleDateFormat("dd-M-yyyy");
        Calendar cal = Calendar.getInstance();
        String first = format1.format(cal.getTime());
        Data d = new Data();
        d.setTextToShow(first);
        String year = first.substring(first.lastIndexOf("-") + 1);
        String day = first.substring(0, first.indexOf("-"));
        // The month is the text between the first dash and the final five characters, the dash and
        // the year; for display text 05-3- followed by the year, this gives day 05 and month 3.
        String month = first.substring(first.indexOf("-") + 1, first.length() - 5);
        d.setTextForApi(year + "-" + month + "-" + day);
        d.setImageId(R.drawable.profile_image_png);
        arrList.add(d);
        // The bound is re-read from cal, which moves back a day on each pass. On day-of-year 10
        // the loop stops when i reaches 5, so today and five earlier days are listed.
        for (int i = 0; i < cal.get(Calendar.DAY_OF_YEAR); i++) {
            System.out.print(cal.getTime());
            cal.add(Calendar.DAY_OF_YEAR, -1);
            Data d1 = new Data();
            String formatted = format1.format(cal.getTime());
            d1.setTextToShow(formatted);
            year = formatted.substring(formatted.lastIndexOf("-") + 1);
            day = formatted.substring(0, formatted.indexOf("-"));
            month = formatted.substring(formatted.indexOf("-") + 1, formatted.length() - 5);
            d1.setTextForApi(year + "-" + month + "-" + day);
            d1.setImageId(R.drawable.profile_image_png);
            arrList.add(d1);
        }
        return arrList;

    }


    /**
     * Lists Mondays going back week by week, starting one week before the current one. The loop
     * bound is re-read from cal, which moves back a week each pass.
     */
    private List<Data> getEveryMonday() {
        List<Data> arrList = new ArrayList<>();
        SimpleDateFormat format1 = new SimpleDateFormat("dd-M-yyyy");
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i <= cal.get(Calendar.DAY_OF_YEAR); i++) {
            try {
                // step back one week to that week's monday
                cal.add(Calendar.WEEK_OF_YEAR, -1);
                // Calendar.set with DAY_OF_WEEK moves within the calendar's current week, whose
                // first day depends on the default locale.
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

                String formatted = format1.format(cal.getTime());
                Data d = new Data();
                d.setTextToShow(formatted);
                String year = formatted.substring(formatted.lastIndexOf("-") + 1);
                String day = formatted.substring(0, formatted.indexOf("-"));
                String month = formatted.substring(formatted.indexOf("-") + 1, formatted.length() - 5);
                d.setTextForApi(year + "-" + month + "-" + day);
                d.setImageId(R.drawable.profile_image_png);
                arrList.add(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrList;
    }

    /**
     * Lists the current year's months from January up to the current month. Each entry's API text
     * is the first of that month in yyyy-M-dd form.
     */
    private List<Data> getEveryFirstInMonth() {
        List<Data> arrList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();

        // Month names come from DateFormatSymbols for the default locale, and index 0 is January,
        // so i + 1 is the month number.
        String[] months = new DateFormatSymbols().getMonths();
        for (int i = 0; i < cal.get(Calendar.MONTH) + 1; i++) {

            Data d = new Data();
            String month = months[i];
            d.setImageId(R.drawable.profile_image_png);
            d.setTextToShow(month);
            d.setTextForApi(cal.get(Calendar.YEAR) + "-" + String.valueOf(i + 1) + "-01");
            arrList.add(d);

        }
        return arrList;
    }

    /**
     * Lists one entry per year, from 2014 through the current year. Each entry's API text starts
     * on the first of January in yyyy-M-dd form, and fill_with_data reverses the list.
     */
    private List<Data> GetYears() {
        List<Data> arrList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();

        for (int i = 2014; i < cal.get(Calendar.YEAR) + 1; i++) {
            Data d = new Data();
            d.setTextToShow(String.valueOf(i));
            d.setImageId(R.drawable.profile_image_png);
            d.setTextForApi(String.valueOf(i) + "-1-01");
            arrList.add(d);

        }
        return arrList;
    }

}
