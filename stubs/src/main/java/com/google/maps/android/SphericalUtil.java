/*
 * Stand-in for com.google.maps.android.SphericalUtil (android-maps-utils). The served 0.4.4 AAR
 * needs much of the real Play services maps API and renders on extra threads (see ClusterManager),
 * so this package is our own: great-circle distance on a sphere of the Earth's mean radius.
 */
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public final class SphericalUtil {

    /** Mean Earth radius, in metres. */
    static final double EARTH_RADIUS = 6371009.0;

    private SphericalUtil() {
    }

    /** Distance between two points in metres (haversine formula). */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
