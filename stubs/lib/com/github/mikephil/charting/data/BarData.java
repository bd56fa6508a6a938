// Stand-in for MPAndroidChart's BarData (2.x style), which no registry here serves.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x labels and the one data set a BarChart shows.
 */
public class BarData {
    private final List<String> xVals;
    private final BarDataSet dataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }
}
