// Stand-in for MPAndroidChart's BarDataSet (2.x style), which no registry here serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * The bars of one series and the colours they are drawn in; entry i takes colour i, wrapping round.
 * The label names the series in a legend, which the stand-in does not draw.
 */
public class BarDataSet {
    private final List<BarEntry> entries;
    private int[] colors = {Color.GRAY};

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    /**
     * The stand-in chart draws no value labels, so the colour is not used.
     */
    public void setValueTextColor(int color) {
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
