// Stand-in for org.neshan.mapsdk.model.Polyline of the Neshan map SDK (not served); not the library itself.
package org.neshan.mapsdk.model;

import com.carto.styles.LineStyle;

import java.util.ArrayList;

import org.neshan.common.model.LatLng;

/**
 * A line through points, drawn with a line style.
 */
public class Polyline {
    private final ArrayList<LatLng> points;
    private final LineStyle style;

    /**
     * @param points the points, in order; the list is kept, not copied
     * @param style  how the line is drawn
     */
    public Polyline(ArrayList<LatLng> points, LineStyle style) {
        this.points = points;
        this.style = style;
    }

    /**
     * @return the list given to the constructor
     */
    public ArrayList<LatLng> getPoints() {
        return points;
    }
}
