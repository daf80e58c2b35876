/*
 * Adds to the Google Map a polyline whose only vertex is the given center, and returns the map's
 * handle for that line.
 */
package com.project.gtctracker.Test;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class PolyLineRoute {
    public static Polyline createLine(GoogleMap googleMap, LatLng center) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(center);
        return googleMap.addPolyline(polylineOptions);
    }
}
