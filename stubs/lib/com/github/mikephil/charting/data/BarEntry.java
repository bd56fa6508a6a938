// Stand-in for MPAndroidChart's BarEntry (2.x style), which no registry here serves.
package com.github.mikephil.charting.data;

/**
 * One bar: its value and the index of the x label it stands above.
 */
public class BarEntry {
    private final float val;
    private final int xIndex;

    public BarEntry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
