/*
 * Stand-in for com.google.android.gms.maps.model.PatternItem (play-services-maps), not served for
 * this support-library code: one element of a polyline stroke pattern.
 */
package com.google.android.gms.maps.model;

public class PatternItem {

    final String type;
    final Float length;

    PatternItem(String type, Float length) {
        this.type = type;
        this.length = length;
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}
