/*
 * Stand-in for com.google.maps.android.clustering.view.ClusterRenderer (android-maps-utils): what
 * ClusterManager needs from a renderer. See ClusterManager for why this package is our own.
 */
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {

    /** Draws these clusters, replacing what was drawn before. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** Takes every marker this renderer drew off the map. */
    void onRemove();

    /** The cluster drawn as this marker, or null. */
    Cluster<T> getCluster(Marker marker);

    /** The item drawn as this marker, or null. */
    T getClusterItem(Marker marker);
}
