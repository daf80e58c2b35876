// Stand-in for org.neshan.common.model.LatLngBounds of the Neshan map SDK (not served); not the library itself.
package org.neshan.common.model;

/**
 * A box between two corners.
 */
public class LatLngBounds {
    private final LatLng southWest;
    private final LatLng northEast;

    /**
     * @param southWest the corner with the smallest latitude and longitude
     * @param northEast the corner with the largest latitude and longitude
     */
    public LatLngBounds(LatLng southWest, LatLng northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    /**
     * @return the south-west corner (read by the map view)
     */
    public LatLng getSouthWest() {
        return southWest;
    }

    /**
     * @return the north-east corner (read by the map view)
     */
    public LatLng getNorthEast() {
        return northEast;
    }
}
