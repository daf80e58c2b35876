// Stand-in for com.carto.styles.PolygonStyleBuilder of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.styles;

import com.carto.graphics.Color;

/**
 * Collects the settings of a polygon style.
 */
public class PolygonStyleBuilder {
    private Color color = new Color(0xff000000L);
    private LineStyle lineStyle;

    /**
     * Sets the fill colour.
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Sets the outline style.
     */
    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * @return a style with the current settings
     */
    public PolygonStyle buildStyle() {
        return new PolygonStyle(color, lineStyle);
    }
}
