/*
 * Stand-in for com.google.maps.android.clustering.ClusterItem (android-maps-utils 0.4.x: the app's
 * items implement getPosition() only). See ClusterManager for why this package is our own.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
