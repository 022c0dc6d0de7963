/*
 * Stand-in for org.altbeacon.beacon.BeaconConsumer (android-beacon-library, not served).
 */
package org.altbeacon.beacon;

public interface BeaconConsumer {
    void onBeaconServiceConnect();
}
