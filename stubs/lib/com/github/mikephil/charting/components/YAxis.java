// Stand-in for MPAndroidChart's YAxis (2.x style), which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * A value axis. The stand-in chart draws none; bars scale to the largest value.
 */
public class YAxis extends AxisBase {
}
