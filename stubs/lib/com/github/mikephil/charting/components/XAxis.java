// Stand-in for MPAndroidChart's XAxis (2.x style), which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * The axis carrying the bar labels, which the stand-in chart draws below the bars.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Below the bars is the one place the stand-in draws the labels.
     */
    public void setPosition(XAxisPosition position) {
    }
}
