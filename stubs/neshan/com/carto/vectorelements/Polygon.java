// Stand-in for com.carto.vectorelements.Polygon of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.vectorelements;

import com.carto.core.MapPosVector;
import com.carto.styles.PolygonStyle;

/**
 * A filled polygon through projected positions.
 */
public class Polygon extends VectorElement {
    private final MapPosVector poses;
    private final PolygonStyle style;

    /**
     * @param poses the corners, in order
     * @param style how it is drawn
     */
    public Polygon(MapPosVector poses, PolygonStyle style) {
        this.poses = poses;
        this.style = style;
    }
}
