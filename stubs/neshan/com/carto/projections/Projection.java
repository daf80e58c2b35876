// Stand-in for com.carto.projections.Projection of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.projections;

import com.carto.core.MapPos;

/**
 * The spherical mercator projection (EPSG:3857): positions in metres.
 */
public class Projection {
    private static final double RADIUS = 6378137.0;

    /**
     * @return the projected position of a latitude and longitude in degrees
     */
    public MapPos fromLatLong(double lat, double lng) {
        double x = Math.toRadians(lng) * RADIUS;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * RADIUS;
        return new MapPos(x, y);
    }

    /**
     * @return the latitude and longitude of a projected position, as x longitude and y latitude
     */
    public MapPos toLatLong(double x, double y) {
        double lng = Math.toDegrees(x / RADIUS);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / RADIUS)) - Math.PI / 2);
        return new MapPos(lng, lat);
    }
}
