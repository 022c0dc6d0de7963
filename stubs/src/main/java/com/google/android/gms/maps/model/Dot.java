/*
 * Stand-in for com.google.android.gms.maps.model.Dot (play-services-maps), not served for this
 * support-library code: a dot in a polyline pattern.
 */
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {

    public Dot() {
        super("DOT", null);
    }
}
