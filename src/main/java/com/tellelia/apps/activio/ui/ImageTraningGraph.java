/*
 * Draws up to three polylines of (time, value) pairs on top of an ImageView's own image.
 * convertPoints turns the main, destination and history series into pixel coordinates held in
 * fields, and onDraw strokes whatever those fields hold through drawPolyLine. The scale comes from
 * imageWidth and imageHeight, which start from dimension resources and are replaced by
 * setImageWidthHeight. That method therefore has to run before convertPoints for the lines to fit
 * the measured view. Colors set through setPointsColor tint the history line segment by segment.
 */
package com.tellelia.apps.activio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageView;

import com.tellelia.apps.activio.R;
import com.tellelia.apps.activio.data.DataCache;

import java.util.ArrayList;
import java.util.List;

public class ImageTraningGraph extends ImageView {

    /**
     * One color per history point, looked up by point index. A change of color between points i
     * and i+1 starts a new path segment in drawPolyLine.
     */
    private ArrayList<Integer> colors = new ArrayList<>();
    private ArrayList<Pair<Integer, Integer>> points = new ArrayList<>();
    /**
     * Defaults used until setImageWidthHeight replaces them with measured sizes.
     */
    private int imageWidth = (int) getResources().getDimension(R.dimen.training_history_list_item_image_width);
    private int imageHeight = (int) getResources().getDimension(R.dimen.training_history_list_item_image_height);
    private Paint trainingLine2;
    private Paint traningLine;
    /**
     * Pixel coordinates built by convertPoints. Each list stays null until its series is first
     * converted, and a later null or empty series leaves the previous list in place.
     */
    private ArrayList<Pair<Float, Float>> pointsToDraw;
    private ArrayList<Pair<Float, Float>> pointsToDrawDestination;
    private ArrayList<Pair<Float, Float>> pointsToDrawHistory;

    public ImageTraningGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPolyLine(canvas);
    }

    public void setPointsColor(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    public void setPoints(ArrayList<Pair<Integer, Integer>> points) {
        this.points = points;
    }

    public void setImageWidthHeight(int width, int height) {
        // Only 85% of the width is used for x, so the lines stop short of the right edge: a view
        // 200 px wide gives an imageWidth of 170.
        imageWidth = (int) (width * 0.85);
        imageHeight = height;
    }

    public void convertPoints(List<Pair<Integer, Integer>> points, List<Pair<Integer, Integer>> pointsDestination, List<Pair<Integer, Integer>> pointsHistoryDetails) {

        if (points != null && points.size() > 0) {

            if (points == null || points.size() == 0) {
                invalidate();
                return;
            }

            // x is scaled so that the last pair's time lands at the right end of the usable width.
            // For example, imageWidth 170 gives 170 - 170/60 ≈ 167.17 px, and with a last time of
            // 1800, each time unit is about 0.093 px.
            int trainingDuration = points.get(points.size() - 1).first;
            float imageWidthcanvas = imageWidth - (float) imageWidth / 60;
            float offsetX = imageWidthcanvas / trainingDuration;
            // y = imageHeight - (value - 50) * imageHeight / 50. With a height of 100, a value of
            // 75 gives y = 50, a value of 100 gives the top edge (0), and a value of 50 gives the
            // bottom edge (100).
            float offsetY = (float) imageHeight / 50;

            pointsToDraw = new ArrayList<Pair<Float, Float>>();

            // A single point, or a zero width or height, leaves the new list empty, so nothing is
            // drawn for that series.
            if (points.size() > 1 && imageHeight != 0 && imageWidth != 0) {
                for (int i = 0; i < points.size(); i++) {
                    float pointX = points.get(i).first * offsetX;
                    float pointY = (points.get(i).second - 50) * offsetY;
                    Pair<Float, Float> pointToDraw = new Pair<Float, Float>(pointX, imageHeight - pointY);
                    pointsToDraw.add(pointToDraw);
                }
            }

        } else if (points == null || points.size() == 0) {
            invalidate();
        }

        if (pointsHistoryDetails != null && pointsHistoryDetails.size() > 0) {

            if (pointsHistoryDetails == null || pointsHistoryDetails.size() == 0) {
                invalidate();
                return;
            }

            int trainingDuration = pointsHistoryDetails.get(pointsHistoryDetails.size() - 1).first;
            float imageWidthcanvas = imageWidth - (float) imageWidth / 60;
            float offsetX = imageWidthcanvas / trainingDuration;
            float offsetY = (float) imageHeight / 50;

            pointsToDrawHistory = new ArrayList<Pair<Float, Float>>();

            if (pointsHistoryDetails.size() > 1 && imageHeight != 0 && imageWidth != 0) {
                for (int i = 0; i < pointsHistoryDetails.size(); i++) {
                    float pointX = pointsHistoryDetails.get(i).first * offsetX;
                    float pointY;
                    // The history series subtracts 50 when DataCache.isGraphList is true and 20
                    // otherwise. With a height of 100 and a value of 30, that gives y = 140 or y =
                    // 80.
                    if (DataCache.isGraphList(getContext())) {
                        pointY = (pointsHistoryDetails.get(i).second - 50) * offsetY;
                    } else {
                        pointY = (pointsHistoryDetails.get(i).second - 20) * offsetY;
                    }
                    Pair<Float, Float> pointToDraw = new Pair<Float, Float>(pointX, imageHeight - pointY);
                    pointsToDrawHistory.add(pointToDraw);
                }
            }

        } else if (points == null || points.size() == 0) {
            invalidate();
        }

        if (pointsDestination != null && pointsDestination.size() > 0) {

            if (pointsDestination == null || pointsDestination.size() == 0) {
                invalidate();
                return;
            }

            int trainingDuration = pointsDestination.get(pointsDestination.size() - 1).first;
            float imageWidthcanvas = imageWidth - (float) imageWidth / 60;
            float offsetX = imageWidthcanvas / trainingDuration;
            float offsetY = (float) imageHeight / 50;

            pointsToDrawDestination = new ArrayList<Pair<Float, Float>>();

            if (pointsDestination.size() > 1 && imageHeight != 0 && imageWidth != 0) {
                for (int i = 0; i < pointsDestination.size(); i++) {
                    float pointX = pointsDestination.get(i).first * offsetX;
                    float pointY = (pointsDestination.get(i).second - 50) * offsetY;
                    Pair<Float, Float> pointToDraw = new Pair<Float, Float>(pointX, imageHeight - pointY);
                    pointsToDrawDestination.add(pointToDraw);
                }
            }


        } else if (points == null || points.size() == 0) {
            invalidate();
        }
    }

    private void drawPolyLine(Canvas canvas) {
        Path polyline = new Path();
        Path polylineTransparent = new Path();

        if (pointsToDraw != null && pointsToDraw.size() != 0) {
            polyline.reset();
            polylineTransparent.reset();
            traningLine = new Paint(Paint.ANTI_ALIAS_FLAG);
            traningLine.setDither(true);
            traningLine.setColor(Color.WHITE);
            traningLine.setStyle(Paint.Style.STROKE);
            // Stroke width scales with the height: a view 150 px tall gives a 1 px line.
            traningLine.setStrokeWidth((float) imageHeight / 150);
            polylineTransparent.moveTo(pointsToDraw.get(0).first, pointsToDraw.get(0).second);
            for (int i = 1; i < pointsToDraw.size(); i++) {
                // Every point after the first is shifted down by imageHeight / 80, so at a height
                // of 160 the line runs 2 px below its points; the first point is not shifted.
                polylineTransparent.lineTo(pointsToDraw.get(i).first, pointsToDraw.get(i).second + (float) imageHeight / 80);
            }
            canvas.drawPath(polylineTransparent, traningLine);
        }


        if (pointsToDrawDestination != null && pointsToDrawDestination.size() > 0) {

            polyline.reset();
            polylineTransparent.reset();
            traningLine = new Paint(Paint.ANTI_ALIAS_FLAG);
            traningLine.setDither(true);
            traningLine.setColor(Color.WHITE);
            traningLine.setStyle(Paint.Style.STROKE);
            traningLine.setStrokeWidth((float) imageHeight / 150);
            // The destination line uses the main line's width and downward shift but its own
            // color, and is drawn only when pointsToDraw is also non-null.
            traningLine.setColor(Color.parseColor("#de7a10"));

            if (pointsToDraw != null && pointsToDrawDestination.size() != 0) {
                polylineTransparent.moveTo(pointsToDrawDestination.get(0).first, pointsToDrawDestination.get(0).second);
                for (int i = 1; i < pointsToDrawDestination.size(); i++) {

                    polylineTransparent.lineTo(pointsToDrawDestination.get(i).first, pointsToDrawDestination.get(i).second + (float) imageHeight / 80);

                }
                canvas.drawPath(polylineTransparent, traningLine);
            }
        }

        if (pointsToDrawHistory != null && pointsToDrawHistory.size() > 0) {

            polyline.reset();
            polylineTransparent.reset();
            traningLine = new Paint(Paint.ANTI_ALIAS_FLAG);
            traningLine.setDither(true);
            traningLine.setColor(Color.GREEN);
            traningLine.setStyle(Paint.Style.STROKE);
            traningLine.setStrokeWidth((float) imageHeight / 150);

            if (pointsToDrawHistory != null && pointsToDrawHistory.size() != 0) {

                // History coordinates are multiplied by 3 in x and 4 in y at draw time, on top of
                // the scaling done in convertPoints.
                polyline.moveTo(pointsToDrawHistory.get(0).first * 3, pointsToDrawHistory.get(0).second * 4);
                for (int i = 1; i < pointsToDrawHistory.size(); i++) {

                    polyline.lineTo(pointsToDrawHistory.get(i).first * 3, pointsToDrawHistory.get(i).second * 4);

                }
                // The whole history is first stroked in green as one path. The loop below then
                // strokes it again on top, segment by segment, in the per-point colors when any
                // are set.
                canvas.drawPath(polyline, traningLine);

                polylineTransparent.moveTo(pointsToDrawHistory.get(0).first * 3, pointsToDrawHistory.get(0).second * 4);
                for (int i = 1; i < pointsToDrawHistory.size(); i++) {
                    // colors.get(i) colors the segment that ends at point i. The path is redrawn
                    // after each added segment, and it restarts at point i when the next color
                    // differs, so earlier runs are not repainted in the new color.
                    if (colors != null && colors.size() > 0) {
                        traningLine.setColor(colors.get(i));
                    }
                    polylineTransparent.lineTo(pointsToDrawHistory.get(i).first * 3, pointsToDrawHistory.get(i).second * 4);
                    canvas.drawPath(polylineTransparent, traningLine);
                    if (colors != null && i + 1 < colors.size() && !colors.get(i).equals(colors.get(i + 1))) {
                        polylineTransparent.reset();
                        polylineTransparent.moveTo(pointsToDrawHistory.get(i).first * 3, pointsToDrawHistory.get(i).second * 4);
                    }

                }
            }
        }
    }
}
