/*
 * Stand-in for com.github.mikephil.charting.utils.PercentFormatter (MPAndroidChart 2.x API), which
 * is not served: a value as a percentage with one decimal, e.g. "42.5 %".
 */
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public PercentFormatter() {
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
