/*
 * Holds one workout's pulse summary read from a JSON object and derives display data from it. Each
 * JSON constructor reads average pulse, max pulse and duration, then parses the newline-separated
 * pulse readings. Each reading becomes a point of sample index and percent of max pulse, and
 * parsing also collects one color per point, a count per zone and the highest raw reading. The
 * constructor then draws those points off-screen into a bitmap. MaxPulse must be set before
 * parsing because every percent divides by it, and the graph must be drawn after parsing so it has
 * points to show.
 */
package com.tellelia.apps.activio.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellelia.apps.activio.R;
import com.tellelia.apps.activio.ui.ImageTraningGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HeartRateDataItem {

    /**
     * Neither constructor reads this from JSON; only the setter fills it.
     */
    private String startDate;
    private int AvgPulse;
    private int MaxPulse;
    private int Duration;

    private int distance;
    private int steps;
    private int jumps;
    private int pushups;

    private Bitmap bitmap;
    private int peakHR;

    /**
     * Zones follow the same bands as calculatePeakPosition: gray below 60 percent, then blue,
     * green and yellow in 10-point steps, and red from 90 up.
     */
    public enum Zones {
        ZONE_GRAY, ZONE_BLUE, ZONE_GREEN, ZONE_YELLOW, ZONE_RED
    }

    /**
     * Holds the number of parsed points per zone. A zone with no points has no key, so readers
     * treat a missing entry as 0.
     */
    private HashMap<Zones, Integer> zones = new HashMap();

    /**
     * Each pair holds the reading's line index in the source text and its value as a whole percent
     * of MaxPulse. It stays null when the item is built without JSON.
     */
    private List<Pair<Integer, Integer>> PulseData;

    public HeartRateDataItem() {
    }

    /**
     * A null object leaves every field at its default and skips parsing and the graph, so
     * PulseData and bitmap stay null.
     */
    public HeartRateDataItem(Context context, JSONObject jObj) {
        if (jObj != null) {
            AvgPulse = jObj.optInt("AvgPulse");
            MaxPulse = jObj.optInt("MaxPulse");
            Duration = jObj.optInt("Duration");

            // This has to come after MaxPulse is read, since each percent is divided by it.
            PulseData  = parsePulseData(jObj.optString("PulseData"));

            pushups = 0;
            jumps = 0;
            steps = 0;
            distance = 0;

            // This runs last so the graph is drawn from the points just parsed.
            createGraph(context);
        }
    }

    /**
     * Parsing is the same as in the other constructor; the four activity counts are stored only
     * when jObj is non-null.
     */
    public HeartRateDataItem(Context context, JSONObject jObj, int pushups, int jumps, int steps, int distance) {
        if (jObj != null) {
            AvgPulse = jObj.optInt("AvgPulse");
            MaxPulse = jObj.optInt("MaxPulse");
            Duration = jObj.optInt("Duration");

            PulseData = parsePulseData(jObj.optString("PulseData"));

            this.pushups = pushups;
            this.jumps = jumps;
            this.steps = steps;
            this.distance = distance;

            createGraph(context);
        }
    }

    public HashMap<Zones, Integer> getZones() {
        return zones;
    }

    public void setZones(HashMap<Zones, Integer> zones) {
        this.zones = zones;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Off-screen graph view, kept after createGraph has rendered it into bitmap.
     */
    ImageTraningGraph itemImage;

    /**
     * Splits on LF or CRLF, and an empty line counts as 0, so a missing key (optString gives "")
     * yields one point at 0 percent. A line that is not an integer throws inside the try and is
     * logged and skipped, but its index is still used up, so later points keep their line numbers.
     * Example: a reading of 150 with MaxPulse 180 gives 15000 / 180 = 83 percent (integer division
     * rounds down), a yellow-band color and one more ZONE_YELLOW count.
     */
    private List<Pair<Integer, Integer>> parsePulseData(String pulseData) {
        List<Pair<Integer, Integer>> data = new ArrayList<Pair<Integer, Integer>>();

        if (pulseData != null) {
            String[] hr = pulseData.split("\\r?\\n");
            if (hr != null) {
                for (int i = 0; i < hr.length; i++) {
                    try {
                        if (hr[i].isEmpty())
                            hr[i] = "0";
                        // peakHR keeps the largest raw reading, not a percent. It starts at 0, so
                        // negative readings never raise it.
                        if (Integer.valueOf(hr[i]) > peakHR)
                            peakHR = Integer.valueOf(hr[i]);

                        if (hr[i].length() != 0) {
                            // When MaxPulse is 0 the code divides by 1, so the percent is the raw
                            // reading times 100.
                            int percent = (Integer.valueOf(hr[i]) * 100) / (getMaxPulse() == 0 ? 1 : getMaxPulse());
                            // HeartColors gets one entry per point added to data, in the same
                            // order.
                            HeartColors.add(Color.parseColor(calculatePeakPosition(percent)));
                            data.add(new Pair<Integer, Integer>(i, percent));
                            addZone(percent);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return data;
    }

    /**
     * Field initializers run before any constructor body, so this list and zones already exist
     * when parsePulseData fills them.
     */
    public ArrayList<Integer> HeartColors = new ArrayList<Integer>();

    public ArrayList<Integer> getHeartColors() {
        return HeartColors;
    }

    /**
     * The argument is cast, so passing anything other than an ArrayList throws ClassCastException.
     */
    public void SetHeartColors(List<Integer> HeartColors) {
        this.HeartColors = (ArrayList) HeartColors;
    }

    /**
     * Builds the graph view outside any window at a fixed size taken from dimension resources. It
     * forces measure and layout so the view takes that size, then captures what it draws through
     * the drawing cache into bitmap.
     */
    public void createGraph(Context context){

        itemImage = new ImageTraningGraph(context, null);
        itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
        itemImage.setImageResource(R.drawable.training_list_graph_history);

        ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams((int)context.getResources().getDimension(R.dimen.training_history_list_item_image_width), (int)context.getResources().getDimension(R.dimen.training_history_list_item_image_height));
        itemImage.setLayoutParams(parms);

        if(getPulseData() != null) {
            // Points are passed only when PulseData is non-null, meaning a constructor parsed JSON
            // or the setter filled it.
            itemImage.convertPoints(getPulseData(), null, null);
        }

        // A view that is not attached to a window is never measured or laid out, so without these
        // calls it would have no size to draw into the cache.
        itemImage.measure(View.MeasureSpec.makeMeasureSpec(itemImage.getLayoutParams().width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(itemImage.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        itemImage.layout(0, 0, itemImage.getMeasuredWidth(), itemImage.getMeasuredHeight());
        itemImage.setDrawingCacheEnabled(true);

        // The bitmap is taken before the next line disables the cache, because disabling it drops
        // the cached image.
        bitmap = Bitmap.createBitmap(itemImage.getDrawingCache());
        itemImage.setDrawingCacheEnabled(false);
    }

    /**
     * Maps a percent of max pulse to a color: below 60 gray, then 10-point bands of blue, green
     * and yellow, and red from 90 up, as addZone counts them. A negative value gets the first
     * color.
     */
    public String calculatePeakPosition(float peakPositionPercent) {

        if(0 <= peakPositionPercent && peakPositionPercent < 60) {
            return "#e6e6e7";
        }
        else if(60 <= peakPositionPercent && peakPositionPercent < 70) {
            return "#3387b2";
        }
        else if(70 <= peakPositionPercent && peakPositionPercent < 80) {
            return "#43a74f";
        }
        else if(80 <= peakPositionPercent && peakPositionPercent < 90) {
            return "#fac341";
        }
        else if(90 <= peakPositionPercent) {
            return "#ef3332";
        }

        // Reached for negative input, and also for NaN, which fails every comparison above.
        return "#e6e6e7";
    }

    /**
     * Counts points above 85 percent, so the result is a number of samples: 86 counts and 85 does
     * not. Null data gives 0.
     */
    public int getTimeInHighMode() {
        int HighModeTime = 0;

        if(getPulseData() == null)
            return HighModeTime;

        for(int i = 0; i < getPulseData().size(); i++) {
            if(getPulseData().get(i).second > 85)
                HighModeTime++;
        }

        return HighModeTime;
    }

    public int getAvgPulse() {
        return AvgPulse;
    }

    public void setAvgPulse(int avgPulse) {
        AvgPulse = avgPulse;
    }

    public int getMaxPulse() {
        return MaxPulse;
    }

    public void setMaxPulse(int maxPulse) {
        MaxPulse = maxPulse;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public List<Pair<Integer, Integer>> getPulseData() {
        return PulseData;
    }

    public void setPulseData(List<Pair<Integer, Integer>> pulseData) {
        PulseData = pulseData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getPeakHR() {
        return peakHR;
    }

    public void setPeakHR(int peakHR) {
        this.peakHR = peakHR;
    }

    /**
     * A negative percent is counted in no zone, although parsing still gives it a color and a
     * point.
     */
    private void addZone(int percent) {
        if(percent >= 0 && percent < 60) {
            zones.put(Zones.ZONE_GRAY, zones.get(Zones.ZONE_GRAY) == null ? 1 : zones.get(Zones.ZONE_GRAY) + 1);
        }
        else if(percent >= 60 && percent < 70) {
            zones.put(Zones.ZONE_BLUE, zones.get(Zones.ZONE_BLUE) == null ? 1 : zones.get(Zones.ZONE_BLUE) + 1);
        }
        else if(percent >= 70 && percent < 80) {
            zones.put(Zones.ZONE_GREEN, zones.get(Zones.ZONE_GREEN) == null ? 1 : zones.get(Zones.ZONE_GREEN) + 1);
        }
        else if(percent >= 80 && percent < 90) {
            zones.put(Zones.ZONE_YELLOW, zones.get(Zones.ZONE_YELLOW) == null ? 1 : zones.get(Zones.ZONE_YELLOW) + 1);
        }
        else if(percent >= 90) {
            zones.put(Zones.ZONE_RED, zones.get(Zones.ZONE_RED) == null ? 1 : zones.get(Zones.ZONE_RED) + 1);
        }
    }

    /**
     * Returns the zone's share of all points: 30 of 120 points gives 30 * 100 / 120 = 25. A zone
     * with no count gives 0. If zones holds a count but PulseData is null, as after setZones on an
     * item built without JSON, the result is 100.
     */
    public float getZonePercent(Zones zone) {
        float percent = 0f;
        if(zones.get(zone) != null) {
            if(getPulseData() != null)
                percent = (zones.get(zone) * 100f) / getPulseData().size();
            else
                percent = 100f;
        }

        return percent;
    }

    /**
     * A missing zone gives 0, which keeps a null from being unboxed.
     */
    public int getZone(Zones zone) {
        return zones.get(zone) != null ? zones.get(zone) : 0;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getJumps() {
        return jumps;
    }

    public void setJumps(int jumps) {
        this.jumps = jumps;
    }

    public int getPushups() {
        return pushups;
    }

    public void setPushups(int pushups) {
        this.pushups = pushups;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
