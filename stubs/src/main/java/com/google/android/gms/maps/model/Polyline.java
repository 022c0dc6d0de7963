/*
 * Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps), not served for this
 * support-library code. A line on the stand-in GoogleMap, which draws nothing: it keeps its pattern
 * and whether it is clickable and visible.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final String id;
    private final List<PatternItem> pattern;
    private boolean clickable;
    private boolean visible = true;

    public Polyline(String id, PolylineOptions options) {
        this.id = id;
        this.pattern = options.pattern == null ? null : new ArrayList<>(options.pattern);
    }

    public String getId() {
        return id;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    @Override
    public String toString() {
        return "Polyline{" + id + "}";
    }
}
