// Stand-in for MPAndroidChart's XAxis (2.x style), which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * The axis carrying the bar labels, drawn above or below the bars.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
