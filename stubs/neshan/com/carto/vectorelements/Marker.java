// Stand-in for com.carto.vectorelements.Marker of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.vectorelements;

import com.carto.core.MapPos;
import com.carto.styles.MarkerStyle;

/**
 * A marker at a projected position.
 */
public class Marker extends VectorElement {
    private MapPos pos;
    private MarkerStyle style;

    /**
     * @param pos   the projected position
     * @param style how it is drawn
     */
    public Marker(MapPos pos, MarkerStyle style) {
        this.pos = pos;
        this.style = style;
    }

    /**
     * Moves the marker.
     */
    public void setPos(MapPos pos) {
        this.pos = pos;
    }

    /**
     * Replaces the style.
     */
    public void setStyle(MarkerStyle style) {
        this.style = style;
    }
}
