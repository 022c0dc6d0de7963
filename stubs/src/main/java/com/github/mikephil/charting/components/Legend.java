/*
 * Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart 2.x API), which is
 * not served. The stand-in chart draws no legend; this keeps whether one is wanted.
 */
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public Legend() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
