/*
 * Stand-in for com.google.android.gms.maps.model.LatLngBounds (play-services-maps), not served for
 * this support-library code. The builder grows the box to include each point; across the
 * antimeridian it takes the narrower way round, as the map does.
 */
package com.google.android.gms.maps.model;

/**
 * Unlike the Play services class, this one has no equals or hashCode, so two bounds with the same
 * corners compare unequal.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Any pair is accepted here, while the Play services constructor throws when either corner is
     * null or southwest lies north of northeast.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder() {
        }

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!contains(lng)) {
                // Widen towards whichever side adds less.
                if (westwardDistance(lng) < eastwardDistance(lng)) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }

        private boolean contains(double lng) {
            if (west <= east) {
                return west <= lng && lng <= east;
            }
            return west <= lng || lng <= east;
        }

        private double westwardDistance(double lng) {
            return ((west - lng) % 360.0 + 360.0) % 360.0;
        }

        private double eastwardDistance(double lng) {
            return ((lng - east) % 360.0 + 360.0) % 360.0;
        }
    }
}
