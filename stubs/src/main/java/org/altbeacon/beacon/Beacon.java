/*
 * Stand-in for org.altbeacon.beacon.Beacon (android-beacon-library, not served; there is no
 * Bluetooth under Robolectric). A driver builds ranged beacons with Beacon.Builder and reports them
 * through BeaconManager.reportRangedBeacons. The distance comes from the signal strength with a
 * free-space path-loss model: 10^((txPower - rssi) / 20) metres, so rssi equal to txPower (the
 * measured power at 1 m) is 1 m and every 20 dB weaker is ten times as far.
 */
package org.altbeacon.beacon;

public class Beacon {

    private final Identifier id1;
    private final Identifier id2;
    private final Identifier id3;
    private final int rssi;
    private final int txPower;

    Beacon(Identifier id1, Identifier id2, Identifier id3, int rssi, int txPower) {
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.rssi = rssi;
        this.txPower = txPower;
    }

    public Identifier getId1() {
        return id1;
    }

    public Identifier getId2() {
        return id2;
    }

    public Identifier getId3() {
        return id3;
    }

    /** Estimated distance in metres. */
    public double getDistance() {
        return Math.pow(10.0, (txPower - rssi) / 20.0);
    }

    @Override
    public String toString() {
        return "id1: " + id1 + " id2: " + id2 + " id3: " + id3;
    }

    public static class Builder {
        private Identifier id1;
        private Identifier id2;
        private Identifier id3;
        private int rssi = -59;
        private int txPower = -59;

        public Builder setId1(String id1String) {
            id1 = Identifier.parse(id1String);
            return this;
        }

        public Builder setId2(String id2String) {
            id2 = Identifier.parse(id2String);
            return this;
        }

        public Builder setId3(String id3String) {
            id3 = Identifier.parse(id3String);
            return this;
        }

        public Builder setRssi(int rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder setTxPower(int txPower) {
            this.txPower = txPower;
            return this;
        }

        public Beacon build() {
            return new Beacon(id1, id2, id3, rssi, txPower);
        }
    }
}
