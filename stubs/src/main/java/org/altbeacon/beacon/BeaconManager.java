/*
 * Stand-in for org.altbeacon.beacon.BeaconManager (android-beacon-library), which is not served and
 * would scan over Bluetooth, which Robolectric does not have.
 *
 * One manager per application. bind() calls the consumer's onBeaconServiceConnect back on the main
 * looper; unbind() of the last consumer stops ranging. The manager keeps its range notifier,
 * parsers, scan periods and the regions being ranged. A driver reports what a scan found with the
 * static reportRangedBeacons: for every region being ranged, the notifier gets the reported
 * beacons that match the region (possibly none, as after a real scan cycle), on the caller's
 * thread.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {

    private static BeaconManager instance;

    private final Context context;
    private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<>();
    private final List<BeaconConsumer> consumers = new CopyOnWriteArrayList<>();
    private final List<Region> rangedRegions = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile RangeNotifier rangeNotifier;
    private long foregroundScanPeriod = 1100;
    private long foregroundBetweenScanPeriod = 0;
    private long backgroundScanPeriod = 10000;

    private BeaconManager(Context context) {
        this.context = context;
    }

    /** The manager of this context's application (a new application gets a new manager). */
    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new BeaconManager(app);
        }
        return instance;
    }

    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }

    public void setForegroundScanPeriod(long p) {
        foregroundScanPeriod = p;
    }

    public void setForegroundBetweenScanPeriod(long p) {
        foregroundBetweenScanPeriod = p;
    }

    public void setBackgroundScanPeriod(long p) {
        backgroundScanPeriod = p;
    }

    /** Does nothing for a consumer already bound. */
    public void bind(final BeaconConsumer consumer) {
        if (consumers.contains(consumer)) {
            return;
        }
        consumers.add(consumer);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (consumers.contains(consumer)) {
                    consumer.onBeaconServiceConnect();
                }
            }
        });
    }

    /** The consumer is no longer connected; with no consumer left, ranging stops. */
    public void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
        if (consumers.isEmpty()) {
            rangedRegions.clear();
        }
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    /** A region with the unique id of one already ranged replaces it. */
    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region);
        rangedRegions.add(region);
    }

    /**
     * For a driver: a scan of the current application's manager found these beacons. Each region
     * being ranged gets those that match it, through the range notifier.
     */
    public static void reportRangedBeacons(Collection<Beacon> beacons) {
        BeaconManager manager;
        synchronized (BeaconManager.class) {
            manager = instance;
        }
        if (manager == null) {
            return;
        }
        RangeNotifier notifier = manager.rangeNotifier;
        if (notifier == null) {
            return;
        }
        for (Region region : manager.rangedRegions) {
            List<Beacon> matching = new ArrayList<>();
            for (Beacon beacon : beacons) {
                if (region.matchesBeacon(beacon)) {
                    matching.add(beacon);
                }
            }
            notifier.didRangeBeaconsInRegion(matching, region);
        }
    }
}
