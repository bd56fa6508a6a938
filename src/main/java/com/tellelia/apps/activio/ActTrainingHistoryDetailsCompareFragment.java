/*
 * Shows two training sessions side by side: the source and destination items come from the
 * application object, and the destination is enriched with a locally stored heart-rate record
 * matched by start date. onCreate must run before onCreateView, because initialize reads both
 * items and the FontsSetup created there. initialize binds the widgets, picks the longer session
 * for the time axis and fills the text values. A pre-draw listener on the graph places the axis
 * labels and hands both pulse series to the graph once sizes are known. Zone bars show the source
 * session only. Server responses reach the fragment through EventBus only between onStart and
 * onStop.
 */
package com.tellelia.apps.activio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelia.apps.activio.data.ApiTransactionHelper;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.data.ServerResponse;
import com.tellelia.apps.activio.model.HeartRateDataItem;
import com.tellelia.apps.activio.model.HeartRateDataItem.Zones;
import com.tellelia.apps.activio.model.TrainingHistoryItem;
import com.tellelia.apps.activio.ui.ActAlertDialog;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.ui.ImageTraningGraph;
import com.tellelia.apps.activio.utils.DateUtils;
import com.tellelia.apps.activio.utils.ResizeAnimation;
import com.tellelia.apps.activio.utils.TimeUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ActTrainingHistoryDetailsCompareFragment extends Fragment {
	private TextView trainingTitle;
	private TextView sourceTrainingStart;
	private TextView destinationTrainingStart;

	private TextView jumps_source;
	private TextView steps_source;
	private TextView jumps_destination;
	private TextView steps_destination;

	private TextView durationSource;
	private TextView durationDestination;

	private TextView heartRateAVGsource;
	private TextView heartRateAVGDestination;

	private TextView heartRateMaxSource;
	private TextView heartRateMaxDestination;
	
	private TextView pushSource;
	private TextView pushDestination;

	private TextView distanceSource;
	private TextView distanceDestination;

	private TextView timePercentageSource;
	private TextView timePercentageDestination;

	private TextView caloriesSource;
	private TextView caloriesDestination;
	
	private ImageTraningGraph graph;
	/**
	 * Both items are read in onCreate and compared throughout; only the destination gets database
	 * data attached here.
	 */
	private TrainingHistoryItem thiSource;
	private TrainingHistoryItem thiDestination;

	private ImageView bar1;
	private ImageView bar2;
	private ImageView bar3;
	private ImageView bar4;
	private ImageView bar5;

	private TextView bar1Text;
	private TextView bar2Text;
	private TextView bar3Text;
	private TextView bar4Text;
	private TextView bar5Text;
	/**
	 * Whichever of the two items has the greater duration; its pulse data sets the x-axis labels.
	 */
	private TrainingHistoryItem mainAxes;
	private RelativeLayout bottomHolder;
	private RelativeLayout yHolder;
	private AlertDialog alerDialog;
	private ProgressDialog progressDialog;


	/**
	 * Locally stored heart-rate records, searched by start date to enrich the destination item.
	 */
	ArrayList<HeartRateDataItem> trainingLocalStorage;
	
	private View view;
	FontsSetup fs;
	
	private String comment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both items are shared through the application object, so this fragment sees whatever was
		// selected before it was created.
		thiSource = ((ActivioApplication) getActivity().getApplication()).getSourceItem();
		thiDestination = ((ActivioApplication) getActivity().getApplication()).getDestinationItem();
		

		// CHECK FROM DB
		trainingLocalStorage = ((ActivioApplication) getActivity().getApplication()).getTrainingLocalStorage();
		// getIndexByDate returns -1 both when the storage list is null and when no record matches,
		// so the first branch covers both cases.
		int index_current = getIndexByDate(thiDestination.getStart());
		
		if (index_current == -1) {
			Toast.makeText(getActivity().getApplicationContext(), "Record is not saved locally for that session", Toast.LENGTH_LONG).show();
		} else if (trainingLocalStorage != null){
			HeartRateDataItem trainingLocalStorageItem = trainingLocalStorage.get(index_current);
			thiDestination.setDatabaseData(trainingLocalStorageItem);
		} else {
			Toast.makeText(getActivity().getApplicationContext(), "Record is not saved locally for that session", Toast.LENGTH_LONG).show();
		}
		
		// Kept as a field because initialize, which runs later in onCreateView, styles every label
		// through it.
		fs = new FontsSetup(getActivity().getApplicationContext());
	}

	/**
	 * Linear scan by exact string equality with no early exit, so with duplicate start dates the
	 * last match wins; for records starting a, b, a and a search for a, the result is 2.
	 */
	private int getIndexByDate(String date) {
		int index = -1;
		if (trainingLocalStorage != null) {
			for (int i=0; i < trainingLocalStorage.size(); i++) {
				HeartRateDataItem item = trainingLocalStorage.get(i);
				String dateHR = item.getStartDate();
				if (dateHR.equals(date)) {
					index = i;
				}
			}
		}
		return index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is not attached to the container here; the fragment manager adds the returned
		// view itself.
		view = inflater.inflate(R.layout.training_history_details_comparation, container, false);
		initialize(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * Binds all widgets, chooses the axis item, registers the graph's pre-draw work, fills the
	 * source zone bars, then fills both columns via updateUI.
	 */
	private void initialize(View view) {
		
		bottomHolder = (RelativeLayout)view.findViewById(R.id.bottomHolder);
		yHolder = (RelativeLayout)view.findViewById(R.id.yHolder);
		
		// Compares by duration; on a tie the destination supplies the axis.
		if (thiSource.getHrDataItem().getDuration() > thiDestination.getHrDataItem().getDuration() ) {
			mainAxes = thiSource;
		} else {
			mainAxes = thiDestination;
		}
		
				
		graph = (ImageTraningGraph) view.findViewById(R.id.traningImage);
		
		// Measured width and height are zero until layout, so axis labels and point conversion
		// wait for the pre-draw pass. The listener is never removed and returns true, so it runs
		// before every draw; the label helpers skip or replace existing labels to avoid
		// duplicates.
		ViewTreeObserver vto = graph.getViewTreeObserver(); 
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		    @Override
		    public boolean onPreDraw() {
		    	// The graph must know its pixel size before convertPoints maps the pulse data onto
		    	// it.
		    	graph.setImageWidthHeight(graph.getMeasuredWidth(), graph.getMeasuredHeight());
		    	
		    	// Each pair is a time value and its x pixel; null means a label with that pixel id
		    	// already exists.
		    	List<Pair<Integer, Float>> points = determineXpoints(mainAxes.getHrDataItem().getPulseData(), graph.getMeasuredWidth());
		    	for (Pair<Integer, Float> pair : points) {
		    		View view = createAndSetTextViewX(pair.first, pair.second);
		    		if (view != null) {
		    			bottomHolder.addView(view);
		    		}
		    	}
		    	
		    	// Each pair is a percent and its y pixel; the true flag turns on the
		    	// existing-label check.
		    	List<Pair<Integer, Float>> yPoints = determineYpoints(graph.getMeasuredHeight());
		    	for (Pair<Integer, Float> pair : yPoints) {
		    		View view = createAndSetTextViewY(pair.first, pair.second, true);
		    		if (view != null) {
		    			yHolder.addView(view);
		    		}
		    	}
		    	
		    	// Source is passed first and destination second; the third argument is left null
		    	// here.
		    	graph.convertPoints(thiSource.getHrDataItem().getPulseData(), thiDestination.getHrDataItem().getPulseData(), null);
		    	return true;
		        }
		    });
		
		trainingTitle = (TextView) view.findViewById(R.id.trainingTitle);
		// The title uses the source start, formatted with the display date pattern.
		if (thiSource != null && thiSource.getStart() != null)
			trainingTitle.setText(DateUtils.getFormattedDate(getActivity(), thiSource.getStart(), DateUtils.DISPLAY_DATE_FORMAT));

		sourceTrainingStart = (TextView) view.findViewById(R.id.sourceTrTime);
		fs.setFontRegular(sourceTrainingStart);
		destinationTrainingStart = (TextView) view.findViewById(R.id.DestTrTime);
		fs.setFontRegular(destinationTrainingStart);
		
		durationSource = (TextView) view.findViewById(R.id.durationValueSource);
		durationDestination = (TextView) view.findViewById(R.id.durationValueDestination);
		fs.setFontExtraLight(durationSource);
		fs.setFontExtraLight(durationDestination);
		
		steps_source = (TextView) view.findViewById(R.id.stepsValueSource);
		steps_destination = (TextView) view.findViewById(R.id.stepsValueDestination);
		
		jumps_source = (TextView) view.findViewById(R.id.jumpsValueSource);
		jumps_destination = (TextView) view.findViewById(R.id.jumpsValueDestination);
		
		
		heartRateAVGsource = (TextView) view.findViewById(R.id.avarageHRValueSource);
		heartRateAVGDestination = (TextView) view.findViewById(R.id.avarageHRDestination);

		heartRateMaxSource = (TextView) view.findViewById(R.id.MaxHrValueSource);
		heartRateMaxDestination = (TextView) view.findViewById(R.id.MaxHrDestination);
		
		pushSource = (TextView) view.findViewById(R.id.pushupsValueSource);
		pushDestination = (TextView) view.findViewById(R.id.pushupsValueDestination);
		

		distanceSource = (TextView) view.findViewById(R.id.distanceValueSource);
		distanceDestination = (TextView) view.findViewById(R.id.distanceValueDestination);

		timePercentageSource = (TextView) view.findViewById(R.id.TimePercentageValueSource);
		timePercentageDestination = (TextView) view.findViewById(R.id.TimePercentageDestination);

		caloriesSource = (TextView) view.findViewById(R.id.CaloriesValueSource);
		caloriesDestination = (TextView) view.findViewById(R.id.CaloriesValueDestination);

		fs.setFontRegular(steps_source);
		fs.setFontRegular(steps_destination);
		fs.setFontRegular(jumps_source);
		fs.setFontRegular(jumps_destination);
		fs.setFontRegular(heartRateAVGsource);
		fs.setFontRegular(heartRateAVGDestination);
		fs.setFontRegular(heartRateMaxSource);
		fs.setFontRegular(heartRateMaxDestination);
		fs.setFontRegular(pushSource);
		fs.setFontRegular(pushDestination);
		fs.setFontRegular(distanceSource);
		fs.setFontRegular(distanceDestination);
		fs.setFontRegular(timePercentageSource);
		fs.setFontRegular(timePercentageDestination);
		fs.setFontRegular(caloriesSource);
		fs.setFontRegular(caloriesDestination);
		
		bar1 = (ImageView) view.findViewById(R.id.bar1);
		bar2 = (ImageView) view.findViewById(R.id.bar2);
		bar3 = (ImageView) view.findViewById(R.id.bar3);
		bar4 = (ImageView) view.findViewById(R.id.bar4);
		bar5 = (ImageView) view.findViewById(R.id.bar5);
		
		// bar1 is paired with the zone5label view, and the following bars pair in reverse order;
		// bar1 receives the gray zone values below.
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
		
		if (thiSource != null){
			// ZONES
			HeartRateDataItem hrdi = thiSource.getHrDataItem();
			// Zone values are treated as seconds by createtimeFormat below.
			int zone_1 = hrdi.getZone(Zones.ZONE_GRAY);
			int zone_2 = hrdi.getZone(Zones.ZONE_BLUE);
			int zone_3 = hrdi.getZone(Zones.ZONE_GREEN);
			int zone_4 = hrdi.getZone(Zones.ZONE_YELLOW);
			int zone_5 = hrdi.getZone(Zones.ZONE_RED);
			// At least 1, so a source without samples shows 0% shares instead of dividing by zero.
			int all_zones = Math.max(1, zone_1+zone_2+zone_3+zone_4+zone_5);
			// Integer shares round down, so they may total less than 100; zones of 30, 60, 90, 120
			// and 300 seconds (600 in all) give 5, 10, 15, 20 and 50.
			int zone_1_perc = zone_1 * 100 / all_zones;
			int zone_2_perc = zone_2 * 100 / all_zones;
			int zone_3_perc = zone_3 * 100 / all_zones;
			int zone_4_perc = zone_4 * 100 / all_zones;
			int zone_5_perc = zone_5 * 100 / all_zones;
			
			if (thiSource != null && hrdi != null) {

				// Bar height comes from the item's getZonePercent, while the label text uses the
				// integer share computed above.
				animateBar(bar1, hrdi.getZonePercent(Zones.ZONE_GRAY));
				if (bar1Text != null) {
					bar1Text.setText(createtimeFormat(hrdi.getZone(Zones.ZONE_GRAY)) + " / " + zone_1_perc + "%");
				}
	
				animateBar(bar2, hrdi.getZonePercent(Zones.ZONE_BLUE));
				if (bar2Text != null) {
					bar2Text.setText(createtimeFormat(hrdi.getZone(Zones.ZONE_BLUE)) + " / " + zone_2_perc + "%");
				}
	
				animateBar(bar3, hrdi.getZonePercent(Zones.ZONE_GREEN));
				if (bar3Text != null) {
					bar3Text.setText(createtimeFormat(hrdi.getZone(Zones.ZONE_GREEN)) + " / " + zone_3_perc + "%");
				}
	
				animateBar(bar4, hrdi.getZonePercent(Zones.ZONE_YELLOW));
				if (bar4Text != null) {
					bar4Text.setText(createtimeFormat(hrdi.getZone(Zones.ZONE_YELLOW)) + " / " + zone_4_perc + "%");
				}
	
				animateBar(bar5, hrdi.getZonePercent(Zones.ZONE_RED));
				if (bar5Text != null) {
					bar5Text.setText(createtimeFormat(hrdi.getZone(Zones.ZONE_RED)) + " / " + zone_5_perc + "%");
				}
			}
		}
		
		updateUI(thiSource);

	}
	
	/**
	 * Splits seconds into hours, minutes and seconds without a 24-hour cap; 3725 gives 01:02:05
	 * and 90000 gives 25:00:00.
	 */
	private String createtimeFormat(int totalSecs) {
		int hours = totalSecs / 3600;
		int minutes = (totalSecs % 3600) / 60;
		int seconds = totalSecs % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
	
	/**
	 * Fills the source and destination views with the values of both trainings.
	 */
	@SuppressLint("DefaultLocale")
	private void updateUI(TrainingHistoryItem thi) {
		
		
		// Step, jump, push-up and distance values come only from the attached database record.
		// Without one, those labels keep their layout text and steps and distance are dimmed to
		// gray; white marks real values.
		if (thiSource != null){
			HeartRateDataItem hrdiSource = thiSource.getHrDataItem();
			HeartRateDataItem hrdiSourceDatabase = thiSource.getDatabaseData();
			if (hrdiSource != null) {
				if (hrdiSourceDatabase != null) {
					steps_source.setText(String.valueOf(hrdiSourceDatabase.getSteps()));
					jumps_source.setText(String.valueOf(hrdiSourceDatabase.getJumps()));
					pushSource.setText(String.valueOf(hrdiSourceDatabase.getPushups()));
					distanceSource.setText(String.valueOf(hrdiSourceDatabase.getDistance()));
					
					steps_source.setTextColor(Color.parseColor("#ffffff"));
					distanceSource.setTextColor(Color.parseColor("#ffffff"));
				} else {
					steps_source.setTextColor(Color.parseColor("#626262"));
					distanceSource.setTextColor(Color.parseColor("#626262"));
				}
				// Duration, pulse, high-mode time and calories come from the heart-rate item
				// itself, so they are shown whether or not database data exists.
				sourceTrainingStart.setText(thiSource.getStart());
				durationSource.setText(getTime(hrdiSource.getDuration()));
				heartRateAVGsource.setText(String.valueOf(hrdiSource.getAvgPulse()));
				heartRateMaxSource.setText(String.valueOf(hrdiSource.getMaxPulse()));
				timePercentageSource.setText(String.valueOf(hrdiSource.getTimeInHighMode()));
				caloriesSource.setText(String.valueOf(thiSource.getCalories()));
				
				

			}
		}
		
		// Mirrors the source branch for the destination column; here the database record is the
		// one attached in onCreate.
		if (thiDestination != null){
			HeartRateDataItem hrdiDestionation = thiDestination.getHrDataItem();
			HeartRateDataItem hrdiDestionationDatabase = thiDestination.getDatabaseData();
			if (hrdiDestionation != null) {
				if (hrdiDestionationDatabase != null) {
					jumps_destination.setText(String.valueOf(hrdiDestionationDatabase.getJumps()));
					steps_destination.setText(String.valueOf(hrdiDestionationDatabase.getSteps()));
					pushDestination.setText(String.valueOf(hrdiDestionationDatabase.getPushups()));
					distanceDestination.setText(String.valueOf(hrdiDestionationDatabase.getDistance()));
					steps_destination.setTextColor(Color.parseColor("#ffffff"));
					distanceDestination.setTextColor(Color.parseColor("#ffffff"));
				} else {
					steps_destination.setTextColor(Color.parseColor("#626262"));
					distanceDestination.setTextColor(Color.parseColor("#626262"));
				}
				destinationTrainingStart.setText(thiDestination.getStart());
				
				durationDestination.setText(getTime(hrdiDestionation.getDuration()));
				heartRateAVGDestination.setText(String.valueOf(hrdiDestionation.getAvgPulse()));
				heartRateMaxDestination.setText(String.valueOf(hrdiDestionation.getMaxPulse()));
				timePercentageDestination.setText(String.valueOf(hrdiDestionation.getTimeInHighMode()));
				caloriesDestination.setText(String.valueOf(thiDestination.getCalories()));
				
			}
		}
	}

	/**
	 * Formats the duration as a time of day in UTC, so the result is HH:mm:ss. Values of a day or
	 * more wrap around; 3725 gives 01:02:05 but 90000 gives 01:00:00.
	 */
	private String getTime(int seconds) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		df.setTimeZone(tz);
		return df.format(new Date(seconds * 1000));
	}

	/**
	 * The truncated pixel position doubles as the view id, so a label already present at that
	 * pixel makes the method return null, which the caller skips.
	 */
	private TextView createAndSetTextViewX(int duration, float position) {
		
		TextView tv = null;
		for (int i = 0; i < bottomHolder.getChildCount(); i++) {
			if (bottomHolder.getChildAt(i).getId() == (int)position) {
				return tv;
			}
		}
		
		
		
	    	// Text size uses raw pixels because getDimension already returns pixels.
	    	tv = new TextView(getActivity());
	    	tv.setId((int)position);
	    	tv.setText(TimeUtils.getFormattedDurationForGraph(duration));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.training_item_text_size_mini));
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.devider_png, 0, 0);
			tv.measure(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Centres the label on its tick, shifted by the graph's own x offset within the
			// parent.
			tv.setX(position
					- tv.getMeasuredWidth() / 2 + graph.getX());
	
			tv.setGravity(Gravity.CENTER);
	    return tv;
	}
 
	/**
	 * The percent is stored as the tag and the pixel position as the id. An existing label with
	 * the same tag at the same pixel means nothing to do. At a different pixel, after a size
	 * change, the old label is removed so the new one replaces it.
	 */
	private TextView createAndSetTextViewY(int percent, float position, boolean checkIfExists) {
		
		if (checkIfExists) {
			for (int i = 0; i < yHolder.getChildCount(); i++) {
				if (yHolder.getChildAt(i).getTag().toString().equals(Integer.toString(percent))) {
					if (yHolder.getChildAt(i).getId() == (int)position){
						return null;
					} else {
						yHolder.removeViewAt(i);
					}
				}
			}
		}
	    	TextView tv = new TextView(getActivity());

	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    	tv.setLayoutParams(lp);
	    	tv.setId((int)position);
	    	tv.setTag(Integer.toString(percent));
	    	tv.setText(Integer.toString(percent) + "%    ");
	    	tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	    	tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
	    	tv.setTextColor(Color.WHITE);
	    	FontsSetup fs = new FontsSetup(getActivity().getApplicationContext());
	    	fs.setFontLight(tv);
	    	tv.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	// Centres the label vertically on its grid line, measured from the graph's top.
	    	tv.setY(graph.getY() + position - tv.getMeasuredHeight()/2);
	    	
	    return tv;
	}
 

	
	public void onResume() {
		super.onResume();

	}

	/**
	 * Registering here and unregistering in onStop limits onEventMainThread to the time the
	 * fragment is started.
	 */
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		
		// Dialogs are dismissed on stop so they do not stay on screen after the fragment stops.
		if (alerDialog != null) {
			alerDialog.dismiss();
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Reuses one ProgressDialog instance, which onStop and onEventMainThread dismiss.
	 */
	private void showprogressDialog() {
		if (progressDialog == null) { 
			progressDialog = new ProgressDialog(getActivity());
		}
		String text = getString(R.string.dialog_sending_comment);
		// The span covers the whole message text so every character gets the configured size.
		SpannableString ss1 = new SpannableString(text);
		// The last argument to AbsoluteSizeSpan keeps the size in raw pixels, as getDimension
		// returns it, rather than dip.
		ss1.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.progress_bar_text_size),false), 0, text.length(), 0); 
		
	    progressDialog.setMessage(ss1);
	    progressDialog.show();	
	}

	/**
	 * Takes the first value of the last pair as the training length and places about five evenly
	 * spaced ticks, one unit apart when the length is under 5. The final tick is always pinned to
	 * the full width. Example: length 100 and width 500 give step 20, ticks 0, 20, 40, 60 and 80
	 * at pixels 0 to 400, then 100 at 500.
	 */
	private List<Pair<Integer, Float>> determineXpoints(List<Pair<Integer, Integer>> points, int width) {
		
		List<Pair<Integer, Float>> data = new ArrayList<Pair<Integer, Float>>();
		
		if (points != null) {
			int trainingDuration = points.get(points.size()-1).first; 
			float offsetX = (float)width / (float)trainingDuration;
			float tempTime = 0;
			float offsetXAxisTime = 1;
			if (trainingDuration >= 5) {
				offsetXAxisTime = (float)trainingDuration / 5;
			}
			while(tempTime < trainingDuration) {
				data.add(new Pair<Integer,Float>((int)tempTime, tempTime*offsetX));
				tempTime += offsetXAxisTime; 
			} 
			
			if (tempTime >= trainingDuration) {
				data.add(new Pair<Integer,Float>(trainingDuration, (float)width));
			}
			
		}
		
		return data;
		
	}
	
	/**
	 * Produces six labels from 50% at the bottom to 100% at the top in steps of 10. With height
	 * 250, tempY 0 gives 50 at 250, tempY 1 gives 60 at 200, and tempY 5 gives 100 at 0.
	 */
	private List<Pair<Integer, Float>> determineYpoints(int height) {
		List<Pair<Integer, Float>> data = new ArrayList<Pair<Integer, Float>>();
		
		float offsetY = (float)height / 5;
		float offsetYAxisPercent = (float)100 / 5;
		int tempY = 0;
		while(tempY <= 5) {
			data.add(new Pair<Integer,Float>((int)(tempY*offsetYAxisPercent/2 + 50), (5-tempY)*offsetY));
			tempY++; 
		} 
		
		return data;
	}
	
	/**
	 * The target height is the bars holder height scaled by percent; with a 200-pixel holder and
	 * 25 percent the bar grows to 50 pixels over one second.
	 */
	private void animateBar(View view, float percent) {
		if (view != null) {
			ResizeAnimation resizeAnimation = new ResizeAnimation(getActivity(), view, (int)(getResources().getDimension(R.dimen.training_details_bars_holder_height)*percent/100));
			resizeAnimation.setDuration(1000);
			view.startAnimation(resizeAnimation);
		}
	}
	
	/**
	 * Builds a JSON body with the user id from DataCache, the exercise id and the comment, and
	 * sends it as a PUT. A JSONException is only logged, and the request is still sent with
	 * whatever fields were added.
	 */
	public void createExerciseCommentRequest(int exerciseId, String comment) {
		ApiTransactionHelper ath = new ApiTransactionHelper();
		int dnnUserID = DataCache.getUser(getActivity()).getDnnUserId();
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("DnnUserID", dnnUserID);
			jObj.put("ExerciseID", exerciseId);
			jObj.put("Comment", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ath.startTask(HTTPHelper.getApiBase() + "/desktopmodules/private/v1/api/UpdateExercise", HTTPHelper.HTTP_METHOD.PUT, jObj.toString());
	}
	
	/**
	 * EventBus calls this method on the main thread for each ServerResponse. On success it only
	 * dismisses the progress dialog.
	 */
	public void onEventMainThread(ServerResponse response) {
		
		HTTPHelper.ClassProfileEvent status = response.getStatus();
		if (status == HTTPHelper.ClassProfileEvent.SUCCESSFUL) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			// Any failure gets the general server error message unless the status is forbidden,
			// which has its own text.
			String message = getString(R.string.dialog_training_history_comment_server_error);
			
			switch (status) {
				case FAILED_FORBIDDEN_ERROR:
					message = getString(R.string.dialog_training_history_comment_error_forbidden);
					break;
				
				default:
					break;
			}
			// The error dialog only appears once a progress dialog has been created. The field
			// stays set after dismiss, so later failures still show it.
			if (progressDialog != null) {
				progressDialog.dismiss();
				
				ActAlertDialog.show(getActivity(), getString(R.string.error_title), message ,getString(R.string.general_ok), null, null, null);
			}
		}
	}
}
