// Stand-in for MPAndroidChart's Legend (2.x style), which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * The legend switch. The stand-in chart draws no legend, so it changes nothing.
 */
public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
