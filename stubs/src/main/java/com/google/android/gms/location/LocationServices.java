/*
 * Stand-in for com.google.android.gms.location.LocationServices (play-services-location), not
 * served for this support-library code. FusedLocationApi is backed by FusedLocationStandIn, which
 * takes the device position from a setting.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationStandIn();

    private LocationServices() {
    }
}
