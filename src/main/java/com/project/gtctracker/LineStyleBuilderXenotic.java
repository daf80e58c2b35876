/*
 * Extends the Carto line style builder with a list of coordinates that callers can add to, remove
 * from and read back. remove drops only the first equal entry, and nothing here passes the list
 * into a built style.
 */
package com.project.gtctracker;

import com.carto.styles.LineStyleBuilder;

import java.util.ArrayList;

import org.neshan.common.model.LatLng;

public class LineStyleBuilderXenotic extends LineStyleBuilder {
    ArrayList<LatLng> points = new ArrayList<LatLng>();

    public void add(LatLng latLng) {
        points.add(latLng);
    }

    public void remove(LatLng latLng) {
        points.remove(latLng);
    }

    public ArrayList<LatLng> getPointsLineStyle() {
        return points;
    }
}
