/*
 * Stand-in for com.github.mikephil.charting.data.PieData (MPAndroidChart 2.x API), which is not
 * served: the x labels and the one data set of a pie chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class PieData {

    private final List<String> xVals;
    private final PieDataSet dataSet;
    private ValueFormatter valueFormatter;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The sum of the values, the whole of the pie. */
    public float getYValueSum() {
        float sum = 0f;
        for (Entry entry : dataSet.getYVals()) {
            sum += entry.getVal();
        }
        return sum;
    }
}
