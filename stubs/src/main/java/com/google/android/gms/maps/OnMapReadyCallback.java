/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps), not served for
 * this support-library code.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
