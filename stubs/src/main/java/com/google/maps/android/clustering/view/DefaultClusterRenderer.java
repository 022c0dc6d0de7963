/*
 * Stand-in for com.google.maps.android.clustering.view.DefaultClusterRenderer (android-maps-utils
 * 0.4.x API). See ClusterManager for why this package is our own.
 *
 * It draws each cluster that shouldRenderAsCluster accepts as one marker (by default a round icon
 * with the bucketed item count) and every other item as a marker of its own, with the
 * onBefore...Rendered / on...Rendered hooks around each new marker. Markers of items and clusters
 * that are drawn again keep their marker (and any icon or alpha set on it since), even one that
 * GoogleMap.clear() took off the map, as the library's marker cache does; the rest are removed.
 * Work is done at once on the calling thread.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private static final int[] BUCKETS = {10, 20, 50, 100, 200, 500, 1000};
    private static final int MIN_CLUSTER_SIZE = 4;

    private final Context context;
    private final GoogleMap map;
    private final ClusterManager<T> clusterManager;

    private final Map<T, Marker> itemMarkers = new HashMap<>();
    private final Map<Marker, T> markerItems = new HashMap<>();
    private final Map<Cluster<T>, Marker> clusterMarkers = new HashMap<>();
    private final Map<Marker, Cluster<T>> markerClusters = new HashMap<>();

    private final SparseArray<BitmapDescriptor> bucketIcons = new SparseArray<>();
    private IconGenerator iconGenerator;
    private ShapeDrawable iconBackground;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.map = map;
        this.clusterManager = clusterManager;
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        Map<T, Marker> oldItemMarkers = new HashMap<>(itemMarkers);
        Map<Cluster<T>, Marker> oldClusterMarkers = new HashMap<>(clusterMarkers);
        itemMarkers.clear();
        markerItems.clear();
        clusterMarkers.clear();
        markerClusters.clear();

        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                Marker marker = oldClusterMarkers.remove(cluster);
                boolean isNew = marker == null;
                if (isNew) {
                    MarkerOptions markerOptions = new MarkerOptions().position(cluster.getPosition());
                    onBeforeClusterRendered(cluster, markerOptions);
                    marker = map.addMarker(markerOptions);
                }
                clusterMarkers.put(cluster, marker);
                markerClusters.put(marker, cluster);
                if (isNew) {
                    onClusterRendered(cluster, marker);
                }
            } else {
                for (T item : cluster.getItems()) {
                    Marker marker = oldItemMarkers.remove(item);
                    boolean isNew = marker == null;
                    if (isNew) {
                        MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
                        onBeforeClusterItemRendered(item, markerOptions);
                        marker = map.addMarker(markerOptions);
                    } else {
                        marker.setPosition(item.getPosition());
                    }
                    itemMarkers.put(item, marker);
                    markerItems.put(marker, item);
                    if (isNew) {
                        onClusterItemRendered(item, marker);
                    }
                }
            }
        }
        for (Marker marker : oldItemMarkers.values()) {
            marker.remove();
        }
        for (Marker marker : oldClusterMarkers.values()) {
            marker.remove();
        }
    }

    @Override
    public void onRemove() {
        for (Marker marker : markerItems.keySet()) {
            marker.remove();
        }
        for (Marker marker : markerClusters.keySet()) {
            marker.remove();
        }
        itemMarkers.clear();
        markerItems.clear();
        clusterMarkers.clear();
        markerClusters.clear();
    }

    /** The marker drawn for this item, or null while the item is inside a cluster marker. */
    public Marker getMarker(T item) {
        return itemMarkers.get(item);
    }

    @Override
    public T getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }

    @Override
    public Cluster<T> getCluster(Marker marker) {
        return markerClusters.get(marker);
    }

    /** By default, groups of more than four items. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** By default, a round icon with the bucketed count (cached per bucket). */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        int bucket = getBucket(cluster);
        BitmapDescriptor descriptor = bucketIcons.get(bucket);
        if (descriptor == null) {
            if (iconGenerator == null) {
                float density = context.getResources().getDisplayMetrics().density;
                SquareTextView textView = new SquareTextView(context);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                int padding = (int) (12 * density);
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextColor(Color.WHITE);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                iconBackground = new ShapeDrawable(new OvalShape());
                iconGenerator = new IconGenerator(context);
                iconGenerator.setContentView(textView);
                iconGenerator.setBackground(iconBackground);
            }
            iconBackground.getPaint().setColor(getColor(bucket));
            descriptor = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(getClusterText(bucket)));
            bucketIcons.put(bucket, descriptor);
        }
        markerOptions.icon(descriptor);
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    /** The cluster size rounded down to a bucket (10, 20, 50...); sizes under 10 are exact. */
    protected int getBucket(Cluster<T> cluster) {
        int size = cluster.getSize();
        if (size < BUCKETS[0]) {
            return size;
        }
        for (int i = 0; i < BUCKETS.length - 1; i++) {
            if (size < BUCKETS[i + 1]) {
                return BUCKETS[i];
            }
        }
        return BUCKETS[BUCKETS.length - 1];
    }

    /** "7" for a bucket under 10, otherwise "20+". */
    protected String getClusterText(int bucket) {
        if (bucket < BUCKETS[0]) {
            return String.valueOf(bucket);
        }
        return bucket + "+";
    }

    /** From blue for small clusters to red for big ones. */
    private int getColor(int bucket) {
        float hueRange = 220f;
        float size = Math.min(bucket, 300f);
        float hue = (300f - size) * (300f - size) / (300f * 300f) * hueRange;
        return Color.HSVToColor(new float[]{hue, 1f, .6f});
    }
}
