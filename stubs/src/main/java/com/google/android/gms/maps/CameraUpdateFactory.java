/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps), not served for
 * this support-library code. newLatLngBounds fits the box in the given view size with Web
 * Mercator zoom levels (the world is 256 dp wide at zoom 0).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * These factory methods work at any time in this stub, while the real CameraUpdateFactory throws
 * until the maps library has been initialized.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, float density) {
                return cameraPosition;
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, float density) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, float density) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, float density) {
                double westX = GoogleMap.worldX(bounds.southwest.longitude);
                double eastX = GoogleMap.worldX(bounds.northeast.longitude);
                if (eastX < westX) {
                    eastX += 1.0;
                }
                double northY = GoogleMap.worldY(bounds.northeast.latitude);
                double southY = GoogleMap.worldY(bounds.southwest.latitude);
                LatLng center = new LatLng(GoogleMap.latitudeOf((northY + southY) / 2.0),
                        (((westX + eastX) / 2.0) * 360.0) - 180.0);

                double availableWidth = (width - 2.0 * padding) / density;
                double availableHeight = (height - 2.0 * padding) / density;
                double zoom = GoogleMap.MAX_ZOOM;
                if (eastX - westX > 0) {
                    zoom = Math.min(zoom, log2(availableWidth / (256.0 * (eastX - westX))));
                }
                if (southY - northY > 0) {
                    zoom = Math.min(zoom, log2(availableHeight / (256.0 * (southY - northY))));
                }
                if (availableWidth <= 0 || availableHeight <= 0 || Double.isNaN(zoom)) {
                    zoom = GoogleMap.MIN_ZOOM;
                }
                // The fitted position keeps the current tilt and bearing, whereas the real library
                // gives a bounds update a tilt and bearing of 0.
                return new CameraPosition(center, (float) zoom, current.tilt, current.bearing);
            }
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
