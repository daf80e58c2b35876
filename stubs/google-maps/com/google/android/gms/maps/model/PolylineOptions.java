// Stand-in for com.google.android.gms.maps.model.PolylineOptions (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a line to add.
 */
public final class PolylineOptions {
    final ArrayList<LatLng> points = new ArrayList<>();
    float width = 10;
    int color = 0xff000000;
    boolean geodesic;

    /**
     * Empty options.
     */
    public PolylineOptions() {
    }

    /**
     * @return these options
     */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /**
     * @return these options
     */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * @return these options
     */
    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    /**
     * Appends a point.
     *
     * @return these options
     */
    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /**
     * Appends points.
     *
     * @return these options
     */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    /**
     * @return the points, live
     */
    public List<LatLng> getPoints() {
        return points;
    }
}
