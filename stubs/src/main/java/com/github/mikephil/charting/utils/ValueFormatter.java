/*
 * Stand-in for com.github.mikephil.charting.utils.ValueFormatter (MPAndroidChart 2.x API), which is
 * not served: turns a drawn value into its label.
 */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
