/*
 * Stand-in for com.google.android.gms.maps.model.PolylineOptions (play-services-maps), not served
 * for this support-library code. Only the pattern is kept; the stand-in map draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class PolylineOptions {

    List<PatternItem> pattern;

    public PolylineOptions() {
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions pattern(List<PatternItem> pattern) {
        this.pattern = pattern;
        return this;
    }
}
