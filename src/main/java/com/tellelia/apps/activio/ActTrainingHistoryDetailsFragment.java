/*
 * Shows one training session in detail: a heart-rate graph with time and percent axis labels,
 * summary values, five heart-rate zone bars and locally stored step data, and lets the user send a
 * comment to the server. onCreate takes the session from the host activity and builds helpers.
 * onCreateView inflates a layout chosen by screen size, runs initialize, and then feeds the graph
 * either the raw pulse points or five-sample averages. initialize binds views, finds the local
 * record by start date, fills the zone bars and calls updateUI. A comment goes from the edit
 * dialog through a progress dialog and a PUT request, and is applied when a ServerResponse arrives
 * over EventBus, which is registered only between onStart and onStop.
 */
package com.tellelia.apps.activio;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelia.apps.activio.data.ApiTransactionHelper;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.data.ServerResponse;
import com.tellelia.apps.activio.interfaces.ActEditAlertDialogListener;
import com.tellelia.apps.activio.model.HeartRateDataItem;
import com.tellelia.apps.activio.model.TrainingHistoryItem;
import com.tellelia.apps.activio.sql.SqlController;
import com.tellelia.apps.activio.ui.ActAlertDialog;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.ui.ImageTraningGraph;
import com.tellelia.apps.activio.utils.DateUtils;
import com.tellelia.apps.activio.utils.ResizeAnimation;
import com.tellelia.apps.activio.utils.TimeUtils;
import com.tellelia.apps.activio.utils.TrapezShape;
import com.tellelia.apps.activio.utils.Utilities;
import com.tellelia.apps.activio.utils.WeirdShape;
import com.tellelia.apps.activio.utils.WeirdShapeFirst;
import com.tellelia.apps.activio.utils.WeirdShapeLast;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ActTrainingHistoryDetailsFragment extends Fragment {

    private View view;
    private ImageTraningGraph graph;
    private RelativeLayout bottomHolder,yHolder;

    private TextView trainingTitle, commentText;
    private TextView duration, durationValue, time, timeValue, heartRate, heartRateValue, peakHR, peakHRValue, calories, caloriesValue,steps,distance,jumps,pushups;
    private TextView bar1Text, bar2Text, bar3Text, bar4Text, bar5Text;
    private ImageView bar1, bar2, bar3, bar4, bar5;
    private LinearLayout barsHolder;

    private LinearLayout archLay,MaxLay,CalLay,MTimeLay,StepsLay,DistanceLay;


    private AlertDialog alerDialog;
    /**
     * Last comment text the user confirmed, kept so that onEventMainThread can store and show it
     * after the server reports success.
     */
    private String comment;
    private TextView commentButton;
    private ProgressDialog progressDialog;
    /**
     * The session on screen, taken from the host activity in onCreate and read by initialize,
     * updateUI and the comment flow.
     */
    private TrainingHistoryItem thi;


    Utilities utilities;
    SqlController database;
    /**
     * trainingLocalStorageItem stays null when no stored record matches the session's start date,
     * and it is handed to thi.setDatabaseData in either case.
     */
    HeartRateDataItem hr,trainingLocalStorageItem;
    FontsSetup fs;
    /**
     * Position of this session inside trainingLocalStorage, or -1 when thi is null or no stored
     * record has the same start date.
     */
    public int index_current;
    ArrayList<HeartRateDataItem> trainingLocalStorage;
    /**
     * Filled only by findAvaragePoints, with one color per averaged point, so it exists only for
     * sessions with more than 300 samples.
     */
    ArrayList<Integer> optimalColors;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be ActTrainingHistoryDetailsActivity, and its session must
        // already be set; any other host throws ClassCastException here.
        thi = ((ActTrainingHistoryDetailsActivity) getActivity()).getThi();
        fs = new FontsSetup(getActivity().getApplicationContext());
        database = new SqlController(getActivity().getApplicationContext());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        utilities = new Utilities(display);

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Both layouts must provide the views that initialize dereferences without a null check,
        // such as the shape holders, the graph and the stat text views, or initialize throws
        // NullPointerException.
        if(utilities.isBigDevice()) {
            view = inflater.inflate(R.layout.training_history_details_large, container, false);
        }else{
            view = inflater.inflate(R.layout.training_history_details, container, false);
        }

        initialize(view);

        List<Pair<Integer, Integer>> finalData;
        // Above 300 samples, the graph gets one point per five samples together with the matching
        // optimalColors; for example, 301 samples become 61 points. Smaller sessions are drawn
        // from the raw samples and their own colors.
        if(thi.getHrDataItem().getPulseData().size()>300){
            finalData = findAvaragePoints(thi.getHrDataItem());
            graph.setPointsColor(optimalColors);
        }else{
            graph.setPointsColor(thi.getHrDataItem().getHeartColors());
            finalData = thi.getHrDataItem().getPulseData();}
        graph.convertPoints(null, null, finalData);

        return view;
    }


    /**
     * Walks the samples in groups of five. Each output point keeps the x of the group's first
     * sample and an averaged y; for example, y values 100,102,104,106,108 sum to 520 and give 104.
     * 302 samples give 61 points, the last one the average of the final two. Exactly one color is
     * added per point, so optimalColors stays the same length as the returned list.
     */
    private List<Pair<Integer, Integer>> findAvaragePoints(HeartRateDataItem pointHR){

        List<Pair<Integer, Integer>> local_points = new ArrayList<>();
        List<Pair<Integer, Integer>> points = pointHR.getPulseData();
        optimalColors = new ArrayList<>();

        double avg;
        int sum;

        for(int i = 0; i < points.size(); i+=5){

            sum = 0;
            for(int j = i; j < i+5 && j < points.size(); j++){
                sum += points.get(j).second;
            }

            // The division is done in int before the value widens into avg, so a fraction is
            // dropped: 100,101,102,103,103 sum to 509 and give 101.
            avg = sum / (Math.min(i + 5, points.size()) - i);

            local_points.add(new Pair(points.get(i).first,(int) avg));

            if(i+5 < points.size()) {
                // A full group takes the color of its fourth sample (i+3). The final group takes
                // the last sample's color, and this includes a full group that ends exactly at the
                // list's end, because i+5 then equals the size.
                optimalColors.add(pointHR.getHeartColors().get(i + 3));

            }else{
                optimalColors.add(pointHR.getHeartColors().get(points.size()-1));
            }
        }


        return local_points;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initialize(View view) {
        bottomHolder = (RelativeLayout) view.findViewById(R.id.bottomHolder);
        yHolder = (RelativeLayout) view.findViewById(R.id.yHolder);
        archLay = (LinearLayout)view.findViewById(R.id.Ahr_layout);
        MaxLay = (LinearLayout)view.findViewById(R.id.Max_layout);
        CalLay = (LinearLayout)view.findViewById(R.id.Calories_layout);
        MTimeLay = (LinearLayout)view.findViewById(R.id.MTime_layout);
        StepsLay = (LinearLayout)view.findViewById(R.id.steps_holder);
        DistanceLay = (LinearLayout)view.findViewById(R.id.distance_holder);


        // Each stat holder gets a custom-shaped background drawable in place of its layout
        // background.
        archLay.setBackground(new ShapeDrawable(new WeirdShape()));
        MaxLay.setBackground(new ShapeDrawable(new TrapezShape()));
        CalLay.setBackground(new ShapeDrawable(new TrapezShape()));
        MTimeLay.setBackground(new ShapeDrawable(new WeirdShapeLast()));
        StepsLay.setBackground(new ShapeDrawable(new WeirdShapeFirst()));
        DistanceLay.setBackground(new ShapeDrawable(new WeirdShapeLast()));


        graph = (ImageTraningGraph) view.findViewById(R.id.traningImage);


        commentText = (TextView) view.findViewById(R.id.commentText);
        commentButton = (TextView) view.findViewById(R.id.commentButton);
        fs.setFontMedium(commentButton);
        // Confirming the dialog with non-empty text shows the progress dialog, records the text in
        // comment and sends it. Empty text only shows a warning, and nothing is sent.
        if (commentButton != null) {
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit field starts with the comment currently shown, or with nothing when
                    // commentText is missing.
                    alerDialog = ActAlertDialog.showWithEditText(
                            getActivity(),
                            getString(R.string.training_history_details_comments),
                            (commentText != null) ? commentText.getText().toString() : null,
                            getString(R.string.general_cancel),
                            getString(R.string.general_ok),
                            new ActEditAlertDialogListener() {
                                @Override
                                public void onPositiveClick(String input) {
                                    if ((input != null) && (input.length() > 0)) {
                                        showprogressDialog();
                                        comment = input;
                                        createExerciseCommentRequest(thi.getExerciseID(), input);
                                    } else {
                                        alerDialog = ActAlertDialog.show(getActivity(),
                                                getString(R.string.dialog_title_warning),
                                                getString(R.string.dialog_edit_text_cannot_be_empty),
                                                null, null,
                                                getString(R.string.general_ok),
                                                null);
                                    }
                                }
                                @Override
                                public void onNegativeClick() {
                                }
                            }
                    );
                }
            });
        }

        ViewTreeObserver vto = graph.getViewTreeObserver();
        // The listener is never removed and returns true, so it runs before every draw. The id
        // checks in createAndSetTextViewX and createAndSetTextViewY keep repeated passes from
        // stacking duplicate labels.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public boolean onPreDraw() {

                // Measured sizes exist only after layout, which is why the graph size and the
                // label positions are worked out here and not in initialize.
                graph.setImageWidthHeight(graph.getMeasuredWidth(), graph.getMeasuredHeight());

               List<Pair<Integer, Float>> points = determineXpoints(
                        thi.getHrDataItem().getPulseData(),
                        graph.getMeasuredWidth());
                for (Pair<Integer, Float> pair : points) {
                    TextView tv = createAndSetTextViewX(pair.first + pair.first/5, pair.second);
                    if (tv != null) {
                        bottomHolder.addView(tv);
                    }
                }
                // The percent labels depend only on the graph height, so the same six labels are
                // produced on every pass.
                List<Pair<Integer, Float>> yPoints = determineYpoints(graph.getMeasuredHeight());
                for (Pair<Integer, Float> pair : yPoints) {
                    TextView tv = createAndSetTextViewY(pair.first, pair.second, true);
                    if (tv != null) {
                        yHolder.addView(tv);
                    }
                }
                return true;
            }
        });


        trainingTitle = (TextView) view.findViewById(R.id.trainingTitle);
        // The title stays as the layout sets it when the session has no start date.
        if (thi != null) {
            if (thi.getStart() != null) {
                trainingTitle.setText(DateUtils.getFormattedDate(getActivity(), thi.getStart(), DateUtils.DISPLAY_DATE_FORMAT));
            }
        }

        duration = (TextView) view.findViewById(R.id.duration);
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

        barsHolder = (LinearLayout) view.findViewById(R.id.barsHolder);


        trainingLocalStorage = new ArrayList<>();

        if(thi!=null){
         // trainingLocalStorage has to be assigned before getIndexByDate runs, because that method
         // searches it. It holds every stored date, so the compare screen finds its destination too.
         trainingLocalStorage = database.getFullStorageSummary();
         index_current = getIndexByDate(thi.getStart());
        }else{index_current=-1;}


        ((ActivioApplication) getActivity().getApplication()).setTrainingLocalStorage(trainingLocalStorage);



        // With no local match, steps, jumps, pushups and distance keep their layout text, and
        // trainingLocalStorageItem stays null.
        if(index_current == -1){

            Toast.makeText(getActivity().getApplicationContext(),"Record is not saved locally for that session",Toast.LENGTH_LONG).show();


        }else if(trainingLocalStorage != null ){

            trainingLocalStorageItem = trainingLocalStorage.get(index_current);

            steps.setText(String.valueOf(trainingLocalStorageItem.getSteps()));

            jumps.setText(String.valueOf(trainingLocalStorageItem.getJumps()));

            pushups.setText(String.valueOf(trainingLocalStorageItem.getPushups()));

            // Distance is estimated at 0.7 m per step and truncated to whole metres; for example,
            // 2000 steps give 1400.
            int distance_value = (int)(trainingLocalStorageItem.getSteps()*0.7);
            String unit = " m";

            // Integer division also truncates the kilometre value, so 1400 m shows as "1 km" while
            // 999 m stays "999 m".
            if(distance_value>999){distance_value=distance_value/1000; unit = " km";}

            distance.setText( String.valueOf(distance_value + unit));

            steps.setTextColor(Color.parseColor("#ffffff"));
            distance.setTextColor(Color.parseColor("#ffffff"));

        }else{
            steps.setText(String.valueOf(0));

            distance.setText(String.valueOf(0));

            steps.setTextColor(Color.parseColor("#626262"));
            distance.setTextColor(Color.parseColor("#626262"));
        }

        thi.setDatabaseData(trainingLocalStorageItem);

        fs.setFontExtraLight(durationValue);
        fs.setFontLight(duration);
        fs.setFontRegular(time);
        fs.setFontRegular(timeValue);
        fs.setFontRegular(heartRate);
        fs.setFontRegular(heartRateValue);
        fs.setFontRegular(peakHR);
        fs.setFontRegular(peakHRValue);
        fs.setFontRegular(calories);
        fs.setFontRegular(caloriesValue);
        fs.setFontRegular(steps);
        fs.setFontRegular(distance);


        bar1 = (ImageView) view.findViewById(R.id.bar1);
        bar2 = (ImageView) view.findViewById(R.id.bar2);
        bar3 = (ImageView) view.findViewById(R.id.bar3);
        bar4 = (ImageView) view.findViewById(R.id.bar4);
        bar5 = (ImageView) view.findViewById(R.id.bar5);
        bar1Text = (TextView) view.findViewById(R.id.zone5label);
        bar2Text = (TextView) view.findViewById(R.id.zone4label);
        bar3Text = (TextView) view.findViewById(R.id.zone3label);
        bar4Text = (TextView) view.findViewById(R.id.zone2label);
        bar5Text = (TextView) view.findViewById(R.id.zone1label);


        fs.setFontExtraLight(bar1Text);
        fs.setFontExtraLight(bar2Text);
        fs.setFontExtraLight(bar3Text);
        fs.setFontExtraLight(bar4Text);
        fs.setFontExtraLight(bar5Text);


        // Zone values are seconds spent in each zone. Each share is its seconds times 100, divided
        // by the total, truncated.
        if (thi != null) {
            HeartRateDataItem hrdi = thi.getHrDataItem();

            int zone_1 = hrdi.getZone(HeartRateDataItem.Zones.ZONE_GRAY);
            int zone_2 = hrdi.getZone(HeartRateDataItem.Zones.ZONE_BLUE);
            int zone_3 = hrdi.getZone(HeartRateDataItem.Zones.ZONE_GREEN);
            int zone_4 = hrdi.getZone(HeartRateDataItem.Zones.ZONE_YELLOW);
            int zone_5 = hrdi.getZone(HeartRateDataItem.Zones.ZONE_RED);

            // Example: zones of 30, 60, 90, 120 and 300 s total 600 and give 5, 10, 15, 20 and 50
            // percent. A total of 0 leaves every share at 0 and avoids dividing by zero.
            int all_zones = zone_1+zone_2+zone_3+zone_4+zone_5;

            int zone_1_perc = 0;
            int zone_2_perc = 0;
            int zone_3_perc = 0;
            int zone_4_perc = 0;
            int zone_5_perc = 0;

            if(all_zones>0){
                zone_1_perc = (zone_1*100)/all_zones;
                zone_2_perc = (zone_2*100)/all_zones;
                zone_3_perc = (zone_3*100)/all_zones;
                zone_4_perc = (zone_4*100)/all_zones;
                zone_5_perc = (zone_5*100)/all_zones;
            }

            String z1,z2,z3,z4,z5;

            // Shares below 10 get two leading spaces, so one-digit and two-digit labels line up.
            z1 = (zone_1_perc>9)?String.valueOf(zone_1_perc):("  " + String.valueOf(zone_1_perc));
            z2 = (zone_2_perc>9)?String.valueOf(zone_2_perc):("  " + String.valueOf(zone_2_perc));
            z3 = (zone_3_perc>9)?String.valueOf(zone_3_perc):("  " + String.valueOf(zone_3_perc));
            z4 = (zone_4_perc>9)?String.valueOf(zone_4_perc):("  " + String.valueOf(zone_4_perc));
            z5 = (zone_5_perc>9)?String.valueOf(zone_5_perc):("  " + String.valueOf(zone_5_perc));



            if (thi != null) {
                if (hrdi != null) {
                    // Bars 1 to 5 map to the gray, blue, green, yellow and red zones in that
                    // order. Bar height comes from getZonePercent, and the text from the zone
                    // seconds in HH:MM:SS plus the padded share.
                    animateBar(bar1,hrdi.getZonePercent(HeartRateDataItem.Zones.ZONE_GRAY));
                    if (bar1Text != null) {
                        bar1Text.setText(createtimeFormat(hrdi.getZone(HeartRateDataItem.Zones.ZONE_GRAY)) + " / " + z1 + "%");
                    }

                    animateBar(bar2,hrdi.getZonePercent(HeartRateDataItem.Zones.ZONE_BLUE));
                    if (bar2Text != null) {
                        bar2Text.setText(createtimeFormat(hrdi.getZone(HeartRateDataItem.Zones.ZONE_BLUE)) + " / " + z2 + "%");
                    }

                    animateBar(bar3,hrdi.getZonePercent(HeartRateDataItem.Zones.ZONE_GREEN));
                    if (bar3Text != null) {
                        bar3Text.setText(createtimeFormat(hrdi.getZone(HeartRateDataItem.Zones.ZONE_GREEN)) + " / " + z3 + "%");
                    }

                    animateBar(bar4,hrdi.getZonePercent(HeartRateDataItem.Zones.ZONE_YELLOW));
                    if (bar4Text != null) {
                        bar4Text.setText(createtimeFormat(hrdi.getZone(HeartRateDataItem.Zones.ZONE_YELLOW)) + " / " + z4 + "%");
                    }


                    animateBar(bar5,hrdi.getZonePercent(HeartRateDataItem.Zones.ZONE_RED));
                    if (bar5Text != null) {
                        bar5Text.setText(createtimeFormat(hrdi.getZone(HeartRateDataItem.Zones.ZONE_RED)) + " / " + z5 + "%");
                    }


                }
            }
        }

        // updateUI runs last because it fills the value views that were bound above.
        updateUI(thi);

    }

    /**
     * Builds a reduced copy of a heart-rate item with one point per ten samples, each keeping the
     * group's first x. Duration, pulses, bitmap and zones are copied unchanged from the source.
     */
    private HeartRateDataItem getAvarageheartRate(HeartRateDataItem pointsSource) {
        HeartRateDataItem points = new HeartRateDataItem();

        Map<Pair<Integer, Integer>, Integer> pointsWithColors = new HashMap<Pair<Integer, Integer>, Integer>();
        ArrayList<Integer> colorPoints = new ArrayList<>();
        int pulsS=0;
        int color=0;

        List<Pair<Integer, Integer>> pulseData = new ArrayList<Pair<Integer, Integer>>();
        List<Integer> color_s = new ArrayList<Integer>();

        // A null or empty source returns a new item with none of the fields copied.
        if(pointsSource!= null && pointsSource.getPulseData().size() > 0){
            int puolseSize = pointsSource.getPulseData().size();
            for(int i = 0; i < puolseSize; i += 10) {
                for (int j = i; (j < i +10 && j<puolseSize); j++) {


                    pulsS+=pointsSource.getPulseData().get(j).second;
                    color+= pointsSource.getHeartColors().get(j);
                }
                int pulsF = pointsSource.getPulseData().get(i).first;

                // The sum is divided by 10 for every group.
                Pair<Integer, Integer> newpair = new Pair<>(pulsF,pulsS/10);

                pulseData.add(newpair);
                // Each point's color comes from the color name that calculatePeakPosition returns
                // for the averaged pulse, parsed with Color.parseColor.
                color_s.add(Color.parseColor(points.calculatePeakPosition(newpair.second)));

                // The pulse sum is reset for each group. The color total is not reset and is not
                // used in the result.
                pulsS=0;

            }
            points.setBitmap(pointsSource.getBitmap());
            points.setAvgPulse(pointsSource.getAvgPulse());
            points.setMaxPulse(pointsSource.getMaxPulse());
            points.setDistance(pointsSource.getDistance());
            points.setDuration(pointsSource.getDuration());
            points.setPeakHR(pointsSource.getPeakHR());
            points.SetHeartColors(color_s);
            points.setPulseData(pulseData);
            points.setZones(pointsSource.getZones());

        }

        return points;
    }

    /**
     * Builds at most size/10 points, so a source with fewer than ten samples yields an empty list.
     */
    private List<Pair<Integer, Integer>> getAvaragePoints(List<Pair<Integer, Integer>> pointsSource) {
        List<Pair<Integer, Integer>> points = new ArrayList<Pair<Integer, Integer>>();

        int pointXAVG = 0;
        int pointYAVG = 0;



        if(points!= null && pointsSource.size() > 0){
            for(int i = 0; i < pointsSource.size()/10; i++) {
                for (int j = i; j < i +10; j++) {

                    float pointX = pointsSource.get(j).first;
                    float pointY = pointsSource.get(j).second;
                    pointXAVG += pointX;
                    pointYAVG += pointY;

                }

                Pair<Integer, Integer> pointToDraw = new Pair<Integer, Integer>(pointXAVG/10, pointYAVG/10);
                points.add(pointToDraw);


            }
        }
        return points;
    }

    /**
     * Splits seconds into hours, minutes and seconds without a 24-hour wrap; for example, 3725
     * gives "01:02:05".
     */
    private String createtimeFormat(int totalSecs){

        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int seconds = totalSecs % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);

    }

    private void updateUI(TrainingHistoryItem thi) {

        if (thi != null) {
            HeartRateDataItem hrdi = thi.getHrDataItem();
            if (hrdi != null) {
                durationValue.setText(getTime(hrdi.getDuration()));
                // The average pulse is shown with its percentage of maximum; 140 with a maximum of
                // 200 gives "140/70%". A maximum of 0 is replaced by 1 to avoid dividing by zero.
                heartRateValue.setText(
                        hrdi.getAvgPulse() + "/" + ((hrdi.getAvgPulse() * 100) / ((hrdi.getMaxPulse() != 0) ? hrdi.getMaxPulse() : 1)) + "%");
                timeValue.setText(TimeUtils.getFormattedDuration(hrdi.getTimeInHighMode()));
                // The peak heart rate uses the same percentage rule; a peak of 180 with a maximum
                // of 200 gives "180/90%".
                peakHRValue.setText(
                        hrdi.getPeakHR() + "/" + ((hrdi.getPeakHR() * 100) / ((hrdi.getMaxPulse() != 0) ? hrdi.getMaxPulse() : 1)) + "%");
            }
            caloriesValue.setText(Integer.toString(thi.getCalories()) + " kCal");


            // The button reads "edit" when a non-empty comment exists and "add" otherwise, and it
            // changes after a successful send because onEventMainThread calls updateUI again.
            if (commentButton != null) {
                if ((thi.getComment() != null) && (thi.getComment().length() > 0)) {
                    commentButton.setText(getString(R.string.training_history_edit_comment));
                } else {
                    commentButton.setText(getString(R.string.training_history_add_comment));
                }
            }

            // An empty or null comment hides the text view completely (GONE), so it takes no space
            // in the layout.
            if (commentText != null) {
                if ((thi.getComment() != null) && (thi.getComment().length() > 0)) {
                    commentText.setText(thi.getComment());
                    commentText.setVisibility(View.VISIBLE);
                } else {
                    commentText.setVisibility(View.GONE);
                }
            }


        }
    }


    // Returns -1 when no locally stored record matches the given start date
    private int getIndexByDate(String date){

        // The loop does not stop at a match, so if several records share the start date, the last
        // one's index is returned.
        int index=-1;

        if(trainingLocalStorage!=null) {
            for (int i = 0; i < trainingLocalStorage.size(); i++) {

                HeartRateDataItem item = trainingLocalStorage.get(i);
               String dateHR = item.getStartDate();

               if(dateHR.equals(date)){
                   index=i;
               }
            }


        }

        return index;

    }


    private String getTime(int seconds) {
        // Formatting in UTC makes the seconds read as a plain duration with no local offset.
        // Because this is a time of day, it wraps after 24 hours: 90000 s gives "01:00:00".
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(seconds * 1000));
    }

    private TextView createAndSetTextViewX(int duration, float position) {
        for (int i = 0; i < bottomHolder.getChildCount(); i++) {
            if (bottomHolder.getChildAt(i).getId() == (int) position) { // a label at this position was already added
                return null;
            }
        }
        TextView tv = new TextView(getActivity());
        // The label's id is its rounded x position in pixels. The loop above uses that id to
        // detect a label already placed there.
        tv.setId((int)position);
        tv.setText(TimeUtils.getFormattedDurationForGraph(duration));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tv.setTextColor(Color.parseColor("#838383"));
        FontsSetup fs = new FontsSetup(getActivity().getApplicationContext());
        fs.setFontExtraLight(tv);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.devider_png, 0, 0);
        tv.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label is centred on the tick and shifted by the graph's x. Example: a position of
        // 240, a label 40 px wide and a graph at x 16 give x 236.
        tv.setX(position - tv.getMeasuredWidth() / 2 + graph.getX());
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private TextView createAndSetTextViewY(int percent, float position, boolean checkIfExists) {

        if (checkIfExists) {
            for (int i = 0; i < yHolder.getChildCount(); i++) {
                // A y label is identified by its percent tag. If one with the same percent sits at
                // the same position, nothing is added. If its position has changed, the old label
                // is removed and a new one is made.
                if (yHolder.getChildAt(i).getTag().toString().equals(Integer.toString(percent))) {
                    if (yHolder.getChildAt(i).getId() == (int)position) {
                        return null;
                    }
                    yHolder.removeViewAt(i);
                }
            }
        }


        TextView tv = new TextView(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setId((int)position);
        tv.setTag(Integer.toString(percent));
        tv.setText(Integer.toString(percent) + "%     ");
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11 );
        tv.setTextColor(Color.WHITE);
        FontsSetup fs = new FontsSetup(getActivity().getApplicationContext());
        fs.setFontLight(tv);
        tv.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label is centred vertically on the tick, measured from the graph's top.
        tv.setY(graph.getY()+position - tv.getMeasuredHeight() / 2);
        return tv;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop, so onEventMainThread runs only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Open dialogs are dismissed when the fragment stops. A reply that arrives later finds no
        // progress dialog showing and is ignored.
        if (alerDialog != null) {
            alerDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * One ProgressDialog is reused across sends. The message size is applied as an
     * AbsoluteSizeSpan in pixels, as getDimension returns it, which the false flag selects.
     */
    private void showprogressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        String text = getString(R.string.dialog_sending_comment);
        SpannableString ss1 = new SpannableString(text);
        ss1.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.progress_bar_text_size), false), 0, text.length(), 0);
        progressDialog.setMessage(ss1);
        progressDialog.show();
    }

    private List<Pair<Integer, Float>> determineXpoints(List<Pair<Integer, Integer>> points, int width) {
        List<Pair<Integer, Float>> data = new ArrayList<Pair<Integer, Float>>();

        // Null or empty data gives no x labels.
        if (points != null && points.size() > 0) {
            // The last sample's x is taken as the session length, and offsetX converts time into
            // pixels.
            int trainingDuration = points.get(points.size() - 1).first;
            float offsetX = (float)width / (float)trainingDuration;
            float offsetXAxisTime = 1.0f;
            // Sessions of five or more units get about five evenly spaced labels. Shorter ones get
            // a label every 1 unit.
            if (trainingDuration >= 5) {
                offsetXAxisTime = trainingDuration / 5.0f;
            }

            float tempTime = 0.0f;
            // Example: a length of 600 and a width of 1200 give offsetX 2 and a step of 120.
            // Labels land at times 0, 120, 240, 360 and 480, at pixels 0 to 960, and then the end
            // label (600, 1200) is added.
            while (tempTime < trainingDuration) {
                data.add(new Pair<Integer, Float>((int)tempTime, tempTime * offsetX));
                tempTime += offsetXAxisTime;
            }
            // The loop stops only when tempTime reaches the length, so this condition always holds
            // and the end label is always added. A length of 0 gives just (0, width).
            if (tempTime >= trainingDuration) {
                data.add(new Pair<Integer, Float>(trainingDuration, (float)width));
            }
        }
        return data;
    }

    private List<Pair<Integer, Float>> determineYpoints(int height) {
        List<Pair<Integer, Float>> data = new ArrayList<Pair<Integer, Float>>();

        // Always six labels: tempY 0 to 5 becomes 50, 60, 70, 80, 90 and 100 percent. With a
        // height of 500, 50% sits at y 500 (the bottom) and 100% at y 0 (the top).
        float offsetY = height / 5.0f;
        float offsetYAxisPercent = 20.0f;


            int tempY = 0;
            while (tempY <= 5) {
                data.add(new Pair<Integer, Float>(50 + (int)(tempY * offsetYAxisPercent / 2.0), (5 - tempY) * offsetY));
                tempY += 1;
            }

        return data;
    }


    private void animateBar(View view, float height){


        if(view!=null) {
            // The target height is a share of the bars-holder dimension; a holder of 200 px and 35
            // percent give 70 px.
            ResizeAnimation resizeAnimation = new ResizeAnimation (
                    getActivity(),
                    view,
                    (int) ((getResources().getDimension(R.dimen.training_details_bars_holder_height) * height) / 100)
            );
            resizeAnimation.setDuration(1000);
            view.startAnimation(resizeAnimation);
        }

    }


    public void createExerciseCommentRequest(int exerciseId, String comment) {
        // server connection
        ApiTransactionHelper ath = new ApiTransactionHelper();
        // The user id comes from the cached user of the current activity.
        int dnnUserID = DataCache.getUser(this.getActivity()).getDnnUserId();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("DnnUserID", dnnUserID);
            jObj.put("ExerciseID", exerciseId);
            jObj.put("Comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The body is sent with PUT. The reply is handled in onEventMainThread, and only while the
        // progress dialog is still showing.
        ath.startTask(HTTPHelper.getApiBase() + "/desktopmodules/private/v1/api/UpdateExercise", HTTPHelper.HTTP_METHOD.PUT, jObj.toString());
    }


    /**
     * EventBus delivers this handler on the main thread because of its onEventMainThread name.
     * Both outcomes act only while progressDialog shows, not on the host's delete reply. On success
     * the comment is written to the application's history entry at the activity's index, to thi,
     * and shown through updateUI.
     */
    public void onEventMainThread(ServerResponse response) {
        HTTPHelper.ClassProfileEvent status = response.getStatus();
        if (status == HTTPHelper.ClassProfileEvent.SUCCESSFUL) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Success is applied only when a comment was entered in this fragment. The app's
                // history entry, thi and the screen are updated together.
                if (comment != null) {
                    ((ActivioApplication) getActivity().getApplication()).updateTrainingHistoryItemWithComment(((ActTrainingHistoryDetailsActivity) getActivity()).getIndex(), comment);
                    thi.setComment(comment);
                    updateUI(thi);
                }
            }
        } else {
            String message = getString(R.string.dialog_training_history_comment_server_error);
            // Only a forbidden status gets its own message; every other failure keeps the general
            // server error text.
            switch (status) {

                case FAILED_FORBIDDEN_ERROR:
                    message = getString(R.string.dialog_training_history_comment_error_forbidden);
                    break;
                default:
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                ActAlertDialog.show(getActivity(), getString(R.string.error_title), message, getString(R.string.general_ok), null, null, null);
            }
        }
    }

}
