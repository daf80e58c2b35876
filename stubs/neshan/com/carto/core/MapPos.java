// Stand-in for com.carto.core.MapPos of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.core;

/**
 * A position in projected map coordinates (for the mercator projection: metres; from
 * Projection.toLatLong: x longitude, y latitude).
 */
public class MapPos {
    private final double x;
    private final double y;

    /**
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public MapPos(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @return the x coordinate
     */
    public double getX() {
        return x;
    }

    /**
     * @return the y coordinate
     */
    public double getY() {
        return y;
    }
}
