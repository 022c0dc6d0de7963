/*
 * Stand-in for com.google.maps.android.clustering.ClusterManager (android-maps-utils 0.4.x API).
 * The served 0.4.4 AAR calls much of the real Play services maps API (projection, visible region,
 * info-window adapters, marker drag listeners, many MarkerOptions getters) and renders through an
 * AsyncTask, a render thread and value animators, which do not settle predictably under
 * Robolectric. This one works synchronously on the stand-in GoogleMap.
 *
 * cluster() groups the items that lie within 100 dp of each other at the map's current zoom and
 * hands the groups to the renderer, which puts the markers on the map. The manager is the map's
 * camera-change listener (it reclusters when the zoom changes), marker-click listener (it calls the
 * cluster or cluster-item click listener) and info-window-click listener, as the app uses it.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    /** Items closer than this on screen, in dp, share a cluster. */
    static final double CLUSTER_DISTANCE_DP = 100.0;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private Float lastClusteredZoom;

    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterInfoWindowClickListener<T> onClusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
        cluster();
    }

    public synchronized void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public synchronized void clearItems() {
        items.clear();
    }

    /** Regroups the items for the current zoom and redraws the markers. */
    public void cluster() {
        float zoom = map.getCameraPosition().zoom;
        List<T> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(items);
            lastClusteredZoom = zoom;
        }
        renderer.onClustersChanged(group(snapshot, zoom));
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        onClusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        onClusterItemInfoWindowClickListener = listener;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        Float last;
        synchronized (this) {
            last = lastClusteredZoom;
        }
        if (last == null || last != position.zoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            if (onClusterInfoWindowClickListener != null) {
                onClusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
            }
            return;
        }
        T item = renderer.getClusterItem(marker);
        if (item != null && onClusterItemInfoWindowClickListener != null) {
            onClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    /**
     * Greedy grouping in item order: each item not yet taken starts a group with every later free
     * item inside a square of CLUSTER_DISTANCE_DP around it, in Web Mercator screen units at the
     * given zoom. A group is placed at the mean of its items.
     */
    private Set<Cluster<T>> group(List<T> items, float zoom) {
        double worldSize = 256.0 * Math.pow(2.0, zoom);
        int n = items.size();
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            LatLng position = items.get(i).getPosition();
            x[i] = (position.longitude + 180.0) / 360.0 * worldSize;
            double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, position.latitude))));
            y[i] = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        }
        boolean[] taken = new boolean[n];
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) {
            if (taken[i]) {
                continue;
            }
            taken[i] = true;
            List<T> members = new ArrayList<>();
            members.add(items.get(i));
            for (int j = i + 1; j < n; j++) {
                if (!taken[j] && Math.abs(x[j] - x[i]) <= CLUSTER_DISTANCE_DP
                        && Math.abs(y[j] - y[i]) <= CLUSTER_DISTANCE_DP) {
                    taken[j] = true;
                    members.add(items.get(j));
                }
            }
            clusters.add(new StaticCluster<>(members));
        }
        return clusters;
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;
        private final LatLng position;

        StaticCluster(List<T> items) {
            this.items = Collections.unmodifiableList(items);
            double lat = 0;
            double lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            this.position = new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof StaticCluster && new LinkedHashSet<>(items).equals(new LinkedHashSet<>(((StaticCluster<?>) o).items));
        }

        @Override
        public int hashCode() {
            return new LinkedHashSet<>(items).hashCode();
        }

        @Override
        public String toString() {
            return "Cluster{" + items.size() + " items at " + position + "}";
        }
    }
}
