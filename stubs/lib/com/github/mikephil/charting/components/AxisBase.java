// Stand-in for MPAndroidChart's axis settings (2.x style), which no registry here serves.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Settings shared by the axes. The stand-in chart draws no grid, so the grid calls change nothing.
 */
public class AxisBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void disableGridDashedLine() {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
