// Stand-in for com.google.android.gms.maps.model.LatLngBounds (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

/**
 * A box between a south-west and a north-east corner.
 */
public final class LatLngBounds {
    /** The south-west corner. */
    public final LatLng southwest;
    /** The north-east corner. */
    public final LatLng northeast;

    /**
     * @param southwest the south-west corner
     * @param northeast the north-east corner
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * @return the point halfway between the corners
     */
    public LatLng getCenter() {
        double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360 : northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + east) / 2);
    }

    /**
     * Grows a box around the points included.
     */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        /**
         * An empty builder.
         */
        public Builder() {
        }

        /**
         * Widens the box to hold point.
         *
         * @return this builder
         */
        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /**
         * @return the smallest box holding every included point
         * @throws IllegalStateException if no point was included
         */
        public LatLngBounds build() {
            if (south > north) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
