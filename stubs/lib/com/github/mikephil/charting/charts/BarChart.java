// Stand-in for MPAndroidChart's BarChart (2.x style), which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Draws one plain rectangle per entry, in the data set's colours, each in the slot of its x index
 * and scaled to the largest value, with the x labels under the bars. No grid, legend,
 * description, value labels or animation.
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    /**
     * The stand-in draws no description.
     */
    public void setDescription(String description) {
    }

    /**
     * The stand-in draws no grid background.
     */
    public void setDrawGridBackground(boolean draw) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /**
     * Shows the bars at once, without animating them.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        BarDataSet set = data.getDataSet();
        int slots = data.getXVals().size();
        float max = 0;
        for (BarEntry e : set.getEntries()) {
            slots = Math.max(slots, e.getXIndex() + 1);
            if (e.getVal() > max) {
                max = e.getVal();
            }
        }
        if (slots == 0) {
            return;
        }
        float bottom = getHeight() - (xAxis.isEnabled() ? paint.getTextSize() * 1.5f : 0);
        float slot = (float) getWidth() / slots;

        // NaN and values of 0 or less draw no bar.
        for (int i = 0; i < set.getEntries().size(); i++) {
            BarEntry e = set.getEntries().get(i);
            if (max > 0 && e.getVal() > 0) {
                paint.setColor(set.getColor(i));
                float left = slot * e.getXIndex() + slot * 0.15f;
                canvas.drawRect(left, bottom - bottom * e.getVal() / max, left + slot * 0.7f, bottom, paint);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            float y = getHeight() - paint.getTextSize() * 0.4f;
            for (int i = 0; i < data.getXVals().size(); i++) {
                canvas.drawText(data.getXVals().get(i), slot * (i + 0.5f), y, paint);
            }
        }
    }
}
