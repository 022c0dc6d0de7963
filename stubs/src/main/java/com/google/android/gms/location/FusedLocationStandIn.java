/*
 * Part of the stand-in for play-services-location (not served for this support-library code, and
 * no fused provider exists under Robolectric): the fused location provider behind
 * LocationServices.FusedLocationApi. There is no real library class of this name.
 *
 * The device position is a setting: the Java system properties "primespot.location.lat" and
 * "primespot.location.lng" (decimal degrees; default a point in Vitória, ES). A request gets the
 * current position once, on the main looper; later positions come only when a driver calls
 * pushLocation. A request ends after its LocationRequest's number of updates, on
 * removeLocationUpdates, or when its client disconnects.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationStandIn implements FusedLocationProviderApi {

    public static final String LATITUDE_PROPERTY = "primespot.location.lat";
    public static final String LONGITUDE_PROPERTY = "primespot.location.lng";

    /** Vitória, ES (city centre). */
    public static final double DEFAULT_LATITUDE = -20.3155;
    public static final double DEFAULT_LONGITUDE = -40.3128;

    private static final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final GoogleApiClient client;
        final LocationListener listener;
        int remaining;

        Registration(GoogleApiClient client, LocationListener listener, int remaining) {
            this.client = client;
            this.listener = listener;
            this.remaining = remaining;
        }
    }

    FusedLocationStandIn() {
    }

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        return currentLocation();
    }

    @Override
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        final Registration registration = new Registration(client, listener, request.getNumUpdates());
        synchronized (registrations) {
            Context app = client.getContext();
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                // A listener asking again replaces its earlier request. Requests left by an
                // earlier application instance (an earlier test) are dropped.
                if (r.listener == listener || r.client.getContext() != app) {
                    registrations.remove(i);
                }
            }
            registrations.add(registration);
        }
        final Location location = currentLocation();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(registration, location);
            }
        });
    }

    @Override
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).listener == listener) {
                    registrations.remove(i);
                }
            }
        }
    }

    /** Called by GoogleApiClient.disconnect(). */
    public static void removeAll(GoogleApiClient client) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).client == client) {
                    registrations.remove(i);
                }
            }
        }
    }

    /**
     * For a driver: moves the device to (latitude, longitude). It sets the two system properties
     * and hands the new position to every active request on the main looper (idle the main looper
     * to deliver it).
     */
    public static void pushLocation(double latitude, double longitude) {
        System.setProperty(LATITUDE_PROPERTY, String.valueOf(latitude));
        System.setProperty(LONGITUDE_PROPERTY, String.valueOf(longitude));
        final Location location = currentLocation();
        final List<Registration> active;
        synchronized (registrations) {
            active = new ArrayList<>(registrations);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : active) {
                    deliver(registration, location);
                }
            }
        });
    }

    /** The position the settings give now, as a fresh fix from the "fused" provider. */
    public static Location currentLocation() {
        double latitude = Double.parseDouble(System.getProperty(LATITUDE_PROPERTY, String.valueOf(DEFAULT_LATITUDE)));
        double longitude = Double.parseDouble(System.getProperty(LONGITUDE_PROPERTY, String.valueOf(DEFAULT_LONGITUDE)));
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void deliver(Registration registration, Location location) {
        synchronized (registrations) {
            // Removed or disconnected in the meantime.
            if (!registrations.contains(registration) || !registration.client.isConnected()) {
                return;
            }
            registration.remaining--;
            if (registration.remaining <= 0) {
                registrations.remove(registration);
            }
        }
        registration.listener.onLocationChanged(location);
    }
}
