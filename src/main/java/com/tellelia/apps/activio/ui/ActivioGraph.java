/*
 * Custom ImageView that draws a heart-rate workout graph: a target program polyline, a heart-rate
 * line split into segments coloured by percent-of-maximum bands, a progress marker, and percent
 * and zone-time labels. Callers pass the view size to setGraphImageViewWidth, the target program
 * to addTranining and heart-rate samples to pointsToDraw, which averages them into y positions.
 * onDraw then reads progress, workout time and the graph setting from DataCache on each pass and
 * turns the stored values into drawing. Many fields are static, so all instances share the width,
 * the program lists, two paints and globalCanvas. onDraw sets globalCanvas before the static label
 * methods draw on it.
 */
package com.tellelia.apps.activio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tellelia.apps.activio.R;
import com.tellelia.apps.activio.data.DataCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Horizontal layout is in fractions of imageViewWidth: percent marks at 0.006, the line from 0.09
 * and zone labels at 0.86. Vertical positions are fractions of imageViewHeight, with 100% of the
 * maximum heart rate near 0.08 and 50% at the bottom edge.
 */
@SuppressLint("ResourceAsColor")
public class ActivioGraph extends ImageView {
    /**
     * Static, so every instance and the static label methods share it. It is changed only through
     * setGraphImageViewWidth.
     */
    static int imageViewWidth = 0;
    /**
     * Target values as percentages of the maximum heart rate, paired by index with
     * tranningProgramTime. The last time value sets the program's full length.
     */
    static ArrayList<Integer> tranningProgram;
    static ArrayList<Integer> tranningProgramTime;
    /**
     * Zone counters shared across instances. The label methods treat them as seconds, and
     * ResetDataOnStop zeroes them.
     */
    public static int zoneR;
    public static int zoneY;
    public static int zoneB;
    public static int zoneW;
    public static int zoneG;
    /**
     * Added in units of offsetX to the right-limit test in onDraw, so a larger value stops the
     * line earlier.
     */
    public static int nZone;
    static Path mainTraningLine = new Path();
    static ArrayList<Float> xCordTraninning;
    private static Paint text;
    private static Paint mainLine;
    static ArrayList<Float> yCordTraninning;
    /**
     * When non-null, onDraw draws everything onto this canvas instead of the one the view system
     * passes in.
     */
    public Canvas freeMemCanvas;
    /**
     * Left margin where the heart-rate line starts, 9% of the width, recomputed on each draw.
     */
    float offsetWhiteLine;
    /**
     * Horizontal pixels per point: 79% of the width divided by numberOfDots.
     */
    float offsetX;
    /**
     * Endpoints of the last segment whose two y values are not -1. stopX positions the progress
     * marker.
     */
    public float startX, startY, stopX, stopY;
    public boolean drawRect = false;
    /**
     * Copied from DataCache in onDraw. pointsToDraw uses whatever value the last draw read, which
     * is 0 before the first draw.
     */
    int workoutTime;
    /**
     * Canvas of the latest onDraw pass. The static label methods draw on it, so they must run
     * after it is set.
     */
    public static Canvas globalCanvas;
    boolean workout_started = false;
    int imageViewHeight = 0;
    /**
     * Set when the line reaches the right limit. The value carries into the next draw.
     */
    private boolean workout_extanded = false;
    /**
     * Upper bound on points along the line, at most 400. recalculateNumberOfPoints sets it from
     * the workout time.
     */
    int numberOfDots = 400;
    float lineWidth = 0, lastPosition = 0;
    ArrayList<PointF> mainLineCordinates = new ArrayList<>();
    /**
     * One y pixel value per averaged group, filled by pointsToDraw. heartRateList holds one
     * reading per point for its colour, and zones holds the count of non-zero readings behind each
     * point.
     */
    ArrayList<Float> yCord;
    ArrayList<Integer> heartRateList, zones;
    ArrayList<Integer> percentages = new ArrayList<>();
    private Paint verticalTranhingLine, backgroundTraning, additionalBottomLine, tranningLine;

    /**
     * Each construction replaces the shared static lists and the static text and mainLine paints,
     * so a second instance resets the program given to the first. ResetDataOnStop runs before the
     * lists exist, which works because it touches none of them.
     */
    public ActivioGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        ResetDataOnStop();
        yCordTraninning = new ArrayList<>();
        xCordTraninning = new ArrayList<>();
        tranningProgram = new ArrayList<>();
        tranningProgramTime = new ArrayList<>();
        yCord = new ArrayList<>();
        heartRateList = new ArrayList<>();
        zones = new ArrayList<>();

        text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(getResources().getColor(R.color.graph_text));

        mainLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainLine.setStyle(Paint.Style.STROKE);
        mainLine.setStrokeJoin(Paint.Join.ROUND);
        mainLine.setStrokeCap(Paint.Cap.ROUND);

        additionalBottomLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        additionalBottomLine.setDither(true);
        additionalBottomLine.setStyle(Paint.Style.STROKE);
        additionalBottomLine.setStrokeJoin(Paint.Join.ROUND);
        additionalBottomLine.setStrokeCap(Paint.Cap.ROUND);
        // No anti-alias flag. This paint fills the progress rectangle.
        backgroundTraning = new Paint();
        backgroundTraning.setColor(getResources().getColor(R.color.background_tranning));
        verticalTranhingLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        verticalTranhingLine.setDither(true);

        verticalTranhingLine.setColor(getResources().getColor(R.color.graph_progress_tranning_line));
        verticalTranhingLine.setStyle(Paint.Style.STROKE);
        tranningLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        tranningLine.setDither(true);
        tranningLine.setColor(getResources().getColor(R.color.graph_tranning_line));
        tranningLine.setStyle(Paint.Style.STROKE);
    }

    /**
     * Resets values on stop.
     */
    public void ResetDataOnStop() {
        zoneR = 0;
        zoneY = 0;
        zoneB = 0;
        zoneG = 0;
        zoneW = 0;
        nZone = 0;
        startX = 0;
        stopX = 0;
        startY = 0;
        stopY = 0;
        lastPosition = 0;
        numberOfDots = 400;
        offsetWhiteLine = 0;
        offsetX = 0;
        lineWidth = 0;
        // Only scalar counters, positions and spacing go back to their start values. yCord,
        // heartRateList and workout_extanded are left as they are.
        this.setDrawingCacheEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn on the real canvas before any switch to freeMemCanvas.
        super.onDraw(canvas);
        if (freeMemCanvas != null) {
            canvas = freeMemCanvas;
        }
        workout_started = DataCache.isInProgress(getContext());
        // The program line is drawn before lineWidth is recomputed below, so its stroke uses the
        // previous pass's lineWidth. On the first pass that is 0, a hairline.
        drawTranningLine(canvas, imageViewHeight, imageViewWidth);
        globalCanvas = canvas;
        // Example: a 1000 px wide view gives a 7 px line. The progress stroke set below is half
        // that, 3.5 px.
        lineWidth = imageViewWidth * 0.007F;

        mainLine.setStrokeWidth(lineWidth);
        additionalBottomLine.setStrokeWidth(lineWidth);
        backgroundTraning.setStrokeWidth(0);

        workoutTime = DataCache.getWorkoutTime(getContext());
        offsetWhiteLine = imageViewWidth * 0.09F;

        // Once the line has run past the right limit, the normal labels are skipped. The overflow
        // branch of the loop draws faded ones instead. Fewer than two points draw no line, so
        // none has run past.
        if (yCord.size() < 2) {
            workout_extanded = false;
        }
        // Labels are drawn before the line and the progress rectangle, so those paint over any
        // label they overlap.
        if (!workout_extanded) {
            if (!DataCache.isInProgress(getContext())) {
                writeNumbersDisable(imageViewHeight, Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf"));
            } else {
                // Enabled labels need both a running workout and the graph setting on. Otherwise
                // the grey zero labels are shown.
                if (!DataCache.getGraphSettings(getContext())) {
                    writeNumbersDisable(imageViewHeight, Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf"));
                } else {
                    writeNumbersEnabled(imageViewHeight, Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf"), zoneW, zoneB, zoneG, zoneY, zoneR);
                }
            }
        }

        if (DataCache.getGraphSettings(getContext())) {
            if (yCord.size() != 0) {
                // With a single point only the spacing and startY are updated, because no segment
                // can be drawn yet.
                if (yCord.size() == 1 && imageViewHeight != 0) {
                    calculateOffsetX(workoutTime);
                    startY = yCord.get(0);
                } else if (imageViewHeight != 0) {
                    int size = yCord.size();

                    calculateOffsetX(workoutTime);

                    ArrayList<Integer> colorsList = new ArrayList<>();
                    int i;

                    // Builds one colour per point except the last. It also records in
                    // startX..stopY the last segment whose two y values are both not -1, for the
                    // progress marker.
                    for (i = 0; i < size - 1; i++) {
                        if (heartRateList != null && i < heartRateList.size() && heartRateList.size() > 0) {
                            colorsList.add(Color.parseColor(getColor(heartRateList.get(i), true)));
                        }

                        if (yCord.get(i) != -1 && yCord.get(i + 1) != -1) {
                            startX = offsetWhiteLine + i * offsetX;
                            stopX = startX + offsetX;

                            startY = yCord.get(i);
                            stopY = yCord.get(i + 1);
                        }
                    }

                    float width = 0;

                    if (imageViewWidth != 0) {
                        // Right limit for the line. Example: width 1000 gives offsetWhiteLine 90
                        // and a limit of 90 + 750 + 20 = 860 px.
                        width = offsetWhiteLine + imageViewWidth * 0.75F + 20;
                    }

                    float tranningProgressLine = lineWidth * 0.5F;
                    mainTraningLine.reset();
                    mainLine.setStrokeWidth(tranningProgressLine);

                    // draw the heart rate line segment by segment in zone colours
                    mainTraningLine.moveTo(offsetWhiteLine, yCord.get(0));
                    // Each segment gets its own path and drawPath call so it can take its own
                    // colour; segment i joins point i-1 to point i and uses colour i-1. A point at
                    // -1, or one without a colour, is skipped. The path still starts at the last
                    // drawn point, so the next segment bridges the gap.
                    for (i = 1; i < size; i++) {
                        if (yCord.get(i) != -1 && colorsList.size() >= i) {
                            mainLine.setColor(colorsList.get(i - 1));
                            float x = offsetWhiteLine + i * offsetX;

                            // Example: width 1000 and a workoutTime of 30 give 360 dots and
                            // offsetX ≈ 2.194. With nZone 0 the test first passes at i = 350
                            // (2.194 + 90 + 768.06 ≈ 860.25 > 860), so points from there on are
                            // not drawn.
                            if (offsetX + x + offsetX * nZone > width) {
                                workout_extanded = true;
                                ActivioGraph.writeNumbersDisableContinue(imageViewHeight, Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf"), zoneW, zoneB, zoneG, zoneY, zoneR);
                                break;
                            }
                            workout_extanded = false;

                            mainTraningLine.lineTo(x, yCord.get(i));
                            canvas.drawPath(mainTraningLine, mainLine);
                            mainTraningLine.reset();
                            mainTraningLine.moveTo(x, yCord.get(i));
                        }
                    }

                    verticalTranhingLine.setStrokeWidth(tranningProgressLine);

                    // Vertical progress marker just right of the last valid segment end, running
                    // from 3% of the height to 8 px above the bottom. Both x values are clamped to
                    // the right limit.
                    canvas.drawLine(stopX + lineWidth > width ? width : stopX + lineWidth, imageViewHeight * 0.03F, stopX + ((lineWidth * 0.2F) + (tranningProgressLine * 0.2F)) > width ? width : stopX + ((lineWidth * 0.2F) + (tranningProgressLine * 0.2F)), imageViewHeight - 8, verticalTranhingLine);
                    // Drawn after the line, so this rectangle, from the left edge to the progress
                    // position, is painted over what came before it.
                    canvas.drawRect(0, imageViewHeight * 0.03F, stopX + (lineWidth * 0.2F) > width ? width : stopX + (lineWidth * 0.2F), imageViewHeight - 7, backgroundTraning);
                }
            }
        } else {
            // With the setting off no line is drawn and only grey labels appear. Those drawn above
            // may be drawn a second time here.
            writeNumbersDisable(imageViewHeight, Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Light.ttf"));
        }
    }

    /**
     * Formats a second count as HH:mm:ss by treating it as that many seconds after the epoch in
     * GMT, so no zone offset is added. Example: 3725 gives 01:02:05. Hours wrap after 24.
     */
    private static String getTime(int seconds) {
        TimeZone tz = TimeZone.getTimeZone("GMT");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(seconds * 1000));
    }

    /**
     * Calculates offset to X coordinates.
     */
    public void calculateOffsetX(int WTime) {
        // Example: width 1000 and 360 dots give 790 / 360 ≈ 2.194 px per point. With no width yet
        // the spacing is 0, and every point lands on the left margin.
        if (imageViewWidth != 0) {
            recalculateNumberOfPoints(WTime);
            float width = imageViewWidth * 0.79F;
            offsetX = width / numberOfDots;
        } else {
            offsetX = 0;
        }
    }

    /**
     * Depends on workout time gets the correct number of points for HR value.
     *
     * @param WTime the wtime
     */
    public void recalculateNumberOfPoints(int WTime) {
        // Caps the points at 400. Below a total of 400 (WTime × 60) each unit gets one point.
        // Otherwise the total is divided by the smallest whole factor that brings it to 400 or
        // less. Examples: 5 gives 300; 10 gives 600 / 2 = 300; 30 gives 1800 / 5 = 360.
        if (WTime * 60 < 400) {
            numberOfDots = WTime * 60;
        } else {
            numberOfDots = (int) ((WTime * 60) / Math.ceil(((float) WTime * 60) / 400));
        }

    }

    /**
     * When the given box has a width-to-height ratio of 1.886 or less, the height is forced to
     * width / 1.88; wider boxes keep their height. Example: 1000×600 (ratio 1.67) becomes
     * 1000×531, while 1000×500 (ratio 2.0) stays. Because the width is static, this changes it for
     * every instance.
     */
    public void setGraphImageViewWidth(int graphImageViewWidth, int graphImageViewHeight) {
        // recalculate the view proportion
        if (((float) graphImageViewWidth / graphImageViewHeight) <= 1.886F) {
            float recalculatedHeight = graphImageViewWidth / 1.88F;
            graphImageViewHeight = (int) recalculatedHeight;
        }

        if (imageViewWidth != graphImageViewWidth || imageViewHeight != graphImageViewHeight) {
            imageViewWidth = graphImageViewWidth;
            imageViewHeight = graphImageViewHeight;
        }
    }

    /**
     * Fills yCord list to be used in drawing in onDraw method,
     * using the average HR value of each group of samples.
     *
     * @param heartRateList HR values
     * @param percentages   zones
     */
    public void pointsToDraw(ArrayList<Integer> heartRateList, ArrayList<Integer> percentages) {
        this.percentages = percentages;
        recalculateNumberOfPoints(workoutTime);
        int plusInt = 1;
        int maxHeartRate = DataCache.getMaxHeartRate(getContext());
        this.heartRateList.clear();
        float positionOnYinPx;
        yCord.clear();
        zones.clear();
        if (heartRateList != null) {
            // plusInt is the number of samples per point. Example: workoutTime 30 with 360 dots
            // gives ceil(1800 / 360) = 5, so each point averages 5 samples.
            if (workoutTime * 60 <= numberOfDots) {
                plusInt = 1;
            } else {
                plusInt = (int) Math.ceil((float) (workoutTime * 60) / (float) (numberOfDots));
            }
            int sumHeartRate;
            // Only full groups count. With 12 samples and groups of 5, points come from samples
            // 0–4 and 5–9, and the last 2 samples are dropped.
            for (int i = plusInt; i <= heartRateList.size(); i = i + plusInt) {
                sumHeartRate = 0;
                int numberHeartRateForCalculate = 0;
                // Zero readings are left out of the average, and readings above the maximum count
                // as the maximum.
                for (int j = i - plusInt; j < i; j++) {
                    if (heartRateList.get(j) != 0) {
                        if (heartRateList.get(j) > maxHeartRate) {
                            sumHeartRate = sumHeartRate + maxHeartRate;
                        } else {
                            sumHeartRate = sumHeartRate + heartRateList.get(j);
                        }
                        numberHeartRateForCalculate++;
                    }
                }
                // A group made only of zero readings adds a point at 1.1 × height, below the drawn
                // area, with a zero reading for its colour so later segments keep theirs.
                if ((sumHeartRate == 0 && numberHeartRateForCalculate == 0)) {
                    if ((float) sumHeartRate / (float) numberHeartRateForCalculate >= maxHeartRate) {
                        yCord.add(imageViewHeight * 0.08F);
                    } else {
                        yCord.add(imageViewHeight * 1.1F);
                    }
                    this.heartRateList.add(0);
                } else {
                    // Example with maximum 200, whose integer half is 100: an average of 100 maps
                    // to the bottom edge, 150 to 0.54 of the height and 200 to 0.08, matching the
                    // 100% mark.
                    int averageHeartRate = sumHeartRate / numberHeartRateForCalculate;
                    positionOnYinPx = (imageViewHeight) - ((float) (averageHeartRate - (maxHeartRate / 2)) / (maxHeartRate / 2)) * (imageViewHeight * 0.92F);

                    // The colour reading is the sample at index i, the first one after the group,
                    // so a group ending on the last sample adds no point. yCord and heartRateList
                    // grow together here and in the zero-group branch, which adds nothing to
                    // zones.
                    if (heartRateList.size() > i) {
                        this.heartRateList.add(heartRateList.get(i));
                        yCord.add(positionOnYinPx);
                        zones.add(numberHeartRateForCalculate);
                    }
                }
            }
        }
    }

    /**
     * Write in Numbers Enabled.
     *
     * @param height the height
     * @param tp     the tp
     */
    public static void writeNumbersEnabled(float height, Typeface tp, int white, int blue, int green, int yellow, int red) {
        // The left column shows fixed percent-of-maximum marks at about the heights the y mapping
        // gives them. The right column shows each zone's time and share.
        text.setTextSize(height * 0.07F);
        text.setTypeface(tp);
        float x = imageViewWidth * 0.006F;

        text.setColor(Color.parseColor("#ffffff"));
        globalCanvas.drawText("100%  ", x, height * 0.08F, text);
        globalCanvas.drawText(" 90%  ", x, height * 0.25F, text);
        globalCanvas.drawText(" 80%  ", x, height * 0.44F, text);
        globalCanvas.drawText(" 70%  ", x, height * 0.625F, text);
        globalCanvas.drawText(" 60%  ", x, height * 0.81F, text);
        globalCanvas.drawText(" 50%  ", x, height * 0.985F, text);

        // Shares use integer division and may not total 100. Example: 1, 1 and 1 seconds in three
        // zones show 33% each, 99% in all.
        int sum = white + blue + green + yellow + red;
        int white_perc = 0;
        int blue_perc = 0;
        int green_perc = 0;
        int yellow_perc = 0;
        int red_perc = 0;

        // A zero total leaves every share at 0 and avoids dividing by zero.
        if (sum > 0) {
            if (white > 0) {
                white_perc = (white * 100) / sum;
            }
            if (blue > 0) {
                blue_perc = (blue * 100) / sum;
            }
            if (green > 0) {
                green_perc = (green * 100) / sum;
            }
            if (yellow > 0) {
                yellow_perc = (yellow * 100) / sum;
            }
            if (red > 0) {
                red_perc = (red * 100) / sum;
            }
        }
        // Rows run from red at the top to white at the bottom, in the same top-to-bottom order as
        // the percent marks.
        text.setColor(Color.parseColor("#ef3332"));
        globalCanvas.drawText(
                getTime(red) + " " + String.valueOf(red_perc) + "%",
                imageViewWidth * 0.86F, height * 0.15F, text);
        text.setColor(Color.parseColor("#fac341"));
        globalCanvas.drawText(
                getTime(yellow) + " " + String.valueOf(yellow_perc) + "%",
                imageViewWidth * 0.86F, height * 0.35F, text);
        text.setColor(Color.parseColor("#43a74f"));
        globalCanvas.drawText(
                getTime(green) + " " + String.valueOf(green_perc) + "%",
                imageViewWidth * 0.86F, height * 0.54F, text);
        text.setColor(Color.parseColor("#3387b2"));
        globalCanvas.drawText(
                getTime(blue) + " " + String.valueOf(blue_perc) + "%",
                imageViewWidth * 0.86F, height * 0.725F, text);
        text.setColor(Color.parseColor("#e6e6e7"));
        globalCanvas.drawText(
                getTime(white) + " " + String.valueOf(white_perc) + "%",
                imageViewWidth * 0.86F, height * 0.91F, text);
    }

    /**
     * Write in Numbers Disable.
     *
     * @param height the height
     * @param tp     the tp
     */
    public static void writeNumbersDisable(float height, Typeface tp) {
        // Everything here is drawn in one grey colour. The right column shows a zero time and
        // share in each of the five rows.
        text.setTextSize(height * 0.07F);
        text.setTypeface(tp);

        float x = imageViewWidth * 0.006F;

        text.setColor(Color.parseColor("#4d4b4c"));
        globalCanvas.drawText("100%  ", x, height * 0.08F, text);
        globalCanvas.drawText(" 90%  ", x, height * 0.25F, text);
        globalCanvas.drawText(" 80%  ", x, height * 0.44F, text);
        globalCanvas.drawText(" 70%  ", x, height * 0.625F, text);
        globalCanvas.drawText(" 60%  ", x, height * 0.81F, text);
        globalCanvas.drawText(" 50%  ", x, height * 0.985F, text);

        globalCanvas.drawText("00:00:00 0%", imageViewWidth * 0.86F, height * 0.15F, text);

        globalCanvas.drawText("00:00:00 0%", imageViewWidth * 0.86F, height * 0.35F, text);

        globalCanvas.drawText("00:00:00 0%", imageViewWidth * 0.86F, height * 0.54F, text);

        globalCanvas.drawText("00:00:00 0%", imageViewWidth * 0.86F, height * 0.725F, text);

        globalCanvas.drawText("00:00:00 0%", imageViewWidth * 0.86F, height * 0.91F, text);
    }

    /**
     * Draw numbers with faded zone colours when the workout continues past the graph width.
     *
     * @param height the height
     * @param tp     the tp
     */
    public static void writeNumbersDisableContinue(float height, Typeface tp, int white, int blue, int green, int yellow, int red) {
        text.setTextSize(height * 0.07F);
        text.setTypeface(tp);
        float x = imageViewWidth * 0.006F;

        text.setColor(Color.parseColor("#ffffff"));
        globalCanvas.drawText("100%  ", x, height * 0.08F, text);
        globalCanvas.drawText(" 90%  ", x, height * 0.25F, text);
        globalCanvas.drawText(" 80%  ", x, height * 0.44F, text);
        globalCanvas.drawText(" 70%  ", x, height * 0.625F, text);
        globalCanvas.drawText(" 60%  ", x, height * 0.81F, text);
        globalCanvas.drawText(" 50%  ", x, height * 0.985F, text);

        int sum = white + blue + green + yellow + red;
        int white_perc = 0;
        int blue_perc = 0;
        int green_perc = 0;
        int yellow_perc = 0;
        int red_perc = 0;

        if (sum > 0) {
            if (white > 0) {
                white_perc = (white * 100) / sum;
            }
            if (blue > 0) {
                blue_perc = (blue * 100) / sum;
            }
            if (green > 0) {
                green_perc = (green * 100) / sum;
            }
            if (yellow > 0) {
                yellow_perc = (yellow * 100) / sum;
            }
            if (red > 0) {
                red_perc = (red * 100) / sum;
            }
        }

        // Same RGB values as writeNumbersEnabled with an alpha component in front, which draws the
        // zone text faded. The percent marks stay fully white.
        text.setColor(Color.parseColor("#66ef3332"));
        globalCanvas.drawText(
                getTime(red) + " " + String.valueOf(red_perc) + "%",
                imageViewWidth * 0.86F, height * 0.15F, text);

        text.setColor(Color.parseColor("#66fac341"));
        globalCanvas.drawText(
                getTime(yellow) + " " + String.valueOf(yellow_perc) + "%",
                imageViewWidth * 0.86F, height * 0.35F, text);

        text.setColor(Color.parseColor("#6643a74f"));
        globalCanvas.drawText(
                getTime(green) + " " + String.valueOf(green_perc) + "%",
                imageViewWidth * 0.86F, height * 0.54F, text);

        text.setColor(Color.parseColor("#663387b2"));
        globalCanvas.drawText(
                getTime(blue) + " " + String.valueOf(blue_perc) + "%",
                imageViewWidth * 0.86F, height * 0.725F, text);

        text.setColor(Color.parseColor("#66e6e6e7"));
        globalCanvas.drawText(
                getTime(white) + " " + String.valueOf(white_perc) + "%",
                imageViewWidth * 0.86F, height * 0.91F, text);
    }

    /**
     * Draws five minute labels in zone colours at 0.9 of the width on the given canvas, red at the
     * top. The empty string drawn first puts nothing on the canvas.
     */
    private void setLabelColors(Canvas canvas, float height, String zoneRed, String zoneYellow, String zoneGreen, String zoneBlue, String zoneGray) {
        text.setColor(Color.parseColor("#ef3332"));
        canvas.drawText(
                "", imageViewWidth * 0.9F, height * 0.15F, text);
        canvas.drawText(
                zoneRed + " min", imageViewWidth * 0.9F,
                height * 0.15F, text);
        text.setColor(Color.parseColor("#fac341"));
        canvas.drawText(
                zoneYellow + " min", imageViewWidth * 0.9F,
                height * 0.35F, text);
        text.setColor(Color.parseColor("#43a74f"));
        canvas.drawText(
                zoneGreen + " min", imageViewWidth * 0.9F,
                height * 0.54F, text);
        text.setColor(Color.parseColor("#3387b2"));
        canvas.drawText(
                zoneBlue + " min", imageViewWidth * 0.9F,
                height * 0.725F, text);
        text.setColor(Color.parseColor("#e6e6e7"));
        canvas.drawText(
                zoneGray + " min", imageViewWidth * 0.9F,
                height * 0.91F, text);
    }

    /**
     * Also stores the reading in lastPosition. Example: maximum 190 and reading 150 give 78.9,
     * truncated to 78, which picks the green band.
     */
    private String getColor(Integer currentHeartRateNum, boolean last) {
        lastPosition = currentHeartRateNum;
        float peakPositionPercent = (float) (currentHeartRateNum * 100)
                / DataCache.getMaxHeartRate(getContext());
        return calculatePeakPosition((int) peakPositionPercent, last);
    }

    private String calculatePeakPosition(int peakPositionPercent, boolean last) {
        // Bands in percent of maximum are below 60, 60–69, 70–79, 80–89, and 90 and up. A negative
        // percent falls through to the same colour as the lowest band.
        if (peakPositionPercent >= 0 && peakPositionPercent < 60) {
            return "#e6e6e7";
        } else if (60 <= peakPositionPercent && peakPositionPercent < 70) {
            return "#3387b2";
        } else if (peakPositionPercent >= 70 && peakPositionPercent < 80) {
            return "#43a74f";
        } else if (80 <= peakPositionPercent && peakPositionPercent < 90) {
            return "#fac341";
        } else if (90 <= peakPositionPercent) {
            return "#ef3332";
        }
        return "#e6e6e7";
    }

    /**
     * Keeps the caller's list objects in static fields, so every instance draws them. Later
     * changes to those lists show on the next draw.
     */
    public void addTranining(ArrayList<Integer> tranningProgramTime, ArrayList<Integer> tranningProgram) {
        ActivioGraph.tranningProgram = tranningProgram;
        ActivioGraph.tranningProgramTime = tranningProgramTime;
    }

    /**
     * Same mapping as pointsToDraw but in floats. With maximum 200, an entry of 75 becomes 150 and
     * lands at 0.54 of the height.
     */
    private void yPointsToDrawTranningLine(int imageHeight) {
        float positionOnYinPx;
        float maxHeartRate = DataCache.getMaxHeartRate(getContext());
        float heartRate;
        yCordTraninning.clear();
        for (int i = 0; i < tranningProgram.size(); i++) {
            heartRate = tranningProgram.get(i) / 100.0f * maxHeartRate;
            positionOnYinPx = (imageHeight) - ((heartRate - maxHeartRate / 2.0F) / (maxHeartRate / 2.0F)) * (imageHeight * 0.92F);
            yCordTraninning.add(positionOnYinPx);
        }
    }

    /**
     * Spreads the times over the width less 270 px, scaled so the last time reaches the end.
     * Example: width 1000 and a last time of 3600 give 730 / 3600 ≈ 0.203 px per unit, so time
     * 1800 maps to 365. An empty time list leaves the previous x values in place.
     */
    private void xPointsToDrawTranningLine(int imageWidth) {
        if (tranningProgramTime.size() > 0) {
            int tranningTime = tranningProgramTime.get(tranningProgramTime.size() - 1);
            float offsetXperSeconds = (float) (imageWidth - 270) / (float) tranningTime;

            xCordTraninning.clear();
            for (int i = 0; i < tranningProgramTime.size(); i++) {
                float positionOnXinPx = tranningProgramTime.get(i) * offsetXperSeconds;
                xCordTraninning.add(positionOnXinPx);
            }
        }
    }

    /**
     * Draws the program polyline only when both coordinate lists have at least two entries and the
     * same length.
     */
    private void drawTranningLine(Canvas canvas, int imageHeight, int imageWidth) {
        yPointsToDrawTranningLine(imageHeight);
        xPointsToDrawTranningLine(imageWidth);
        // Every x is shifted by the graph_offset dimension divided by the screen density.
        int x = (int) (getResources().getDimension(R.dimen.graph_offset) / getResources().getDisplayMetrics().density);

        if (yCordTraninning.size() >= 2 && xCordTraninning.size() >= 2 && xCordTraninning.size() == yCordTraninning.size()) {
            tranningLine.setStrokeWidth(lineWidth * 0.2F);
            Path polyline = new Path();
            polyline.reset();
            polyline.moveTo(x + xCordTraninning.get(0), yCordTraninning.get(0));
            for (int i = 0; i < xCordTraninning.size(); i++) {
                polyline.lineTo(x + xCordTraninning.get(i), yCordTraninning.get(i));
            }
            canvas.drawPath(polyline, tranningLine);
        }
    }
}
