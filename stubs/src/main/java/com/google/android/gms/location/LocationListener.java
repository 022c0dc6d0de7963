/*
 * Stand-in for com.google.android.gms.location.LocationListener (play-services-location), not
 * served for this support-library code.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
