/*
 * Stand-in for org.altbeacon.beacon.BeaconParser (android-beacon-library, not served). No radio
 * packets exist under Robolectric, so the layout is only kept.
 */
package org.altbeacon.beacon;

public class BeaconParser {

    private String beaconLayout;

    public BeaconParser() {
    }

    public BeaconParser setBeaconLayout(String beaconLayout) {
        this.beaconLayout = beaconLayout;
        return this;
    }

    @Override
    public String toString() {
        return "BeaconParser{" + beaconLayout + "}";
    }
}
