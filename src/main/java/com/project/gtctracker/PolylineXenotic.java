package com.project.gtctracker;

import com.carto.styles.LineStyle;

import java.util.ArrayList;
import java.util.List;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.model.Polyline;

/**
 * A Polyline that keeps its own reference to the point list it was built with.
 */
public class PolylineXenotic extends Polyline {

    private List<LatLng> pathPoints;
    private ArrayList<LatLng> points;
    public PolylineXenotic(ArrayList<LatLng> points, LineStyle style) {
        super(points, style);
        pathPoints=points;
    }

    /**
     * The line draws the list it was built with, so the new points take the place of its contents.
     */
    public void setPoints(ArrayList<LatLng> points) {

        this.points= points;
        if (points != pathPoints) {
            pathPoints.clear();
            pathPoints.addAll(points);
        }
    }

    /**
     * Appends to the list passed to the constructor. After remove() that reference is null, and
     * this throws NullPointerException.
     */
    public final PolylineXenotic addAll(Iterable<LatLng> latLngs) {
        for ( LatLng latLng : latLngs){
            pathPoints.add(latLng);
        }
        return this;
    }


    public void remove(){
        pathPoints=null;
    }
}
