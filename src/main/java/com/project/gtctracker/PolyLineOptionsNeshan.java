/*
 * Pairs a line style builder with a list of map points so that one polyline's style and path can
 * be passed around together.
 */
package com.project.gtctracker;

import com.carto.styles.LineStyleBuilder;

import java.util.ArrayList;

import org.neshan.common.model.LatLng;

public class PolyLineOptionsNeshan {
    private LineStyleBuilder lineStyleBuilder;
    private ArrayList<LatLng> points;

    public PolyLineOptionsNeshan(LineStyleBuilder lineStyleBuilder, ArrayList<LatLng> points) {
        this.lineStyleBuilder = lineStyleBuilder;
        this.points = points;
    }

    public LineStyleBuilder getLineStyleBuilder() {
        return lineStyleBuilder;
    }

    public void setLineStyleBuilder(LineStyleBuilder lineStyleBuilder) {
        this.lineStyleBuilder = lineStyleBuilder;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public ArrayList<LatLng> getPoints() {
        return points;
    }

    /**
     * Appends to the existing list instead of replacing it; two stored points plus three given
     * leave five.
     */
    public void setPoints(ArrayList<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
    }
}
