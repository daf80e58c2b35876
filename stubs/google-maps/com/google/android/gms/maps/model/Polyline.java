// Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a map; made by GoogleMap.addPolyline.
 */
public final class Polyline {
    private final List<Polyline> owner;
    private List<LatLng> points;
    private float width;
    private int color;
    private int jointType = JointType.DEFAULT;
    private Cap endCap;

    /**
     * Made by GoogleMap: the line lives in owner.
     */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }

    /**
     * Takes the line off the map.
     */
    public void remove() {
        owner.remove(this);
    }

    /**
     * Sets the shape of the line's end.
     */
    public void setEndCap(Cap endCap) {
        this.endCap = endCap;
    }

    /**
     * Sets the width in pixels.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Sets the colour (ARGB).
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Sets how segments join, one of JointType's values.
     */
    public void setJointType(int jointType) {
        this.jointType = jointType;
    }

    /**
     * @return a copy of the points
     */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /**
     * Replaces the points with a copy of points.
     */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
