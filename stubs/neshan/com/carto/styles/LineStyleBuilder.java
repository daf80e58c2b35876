// Stand-in for com.carto.styles.LineStyleBuilder of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.styles;

import com.carto.graphics.Color;

/**
 * Collects the settings of a line style.
 */
public class LineStyleBuilder {
    private Color color = new Color(0xff000000L);
    private float width = 1;
    private float stretchFactor = 1;

    /**
     * Sets the line colour.
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Sets the width in density-independent pixels.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Sets how far the line's ends stretch.
     */
    public void setStretchFactor(float stretchFactor) {
        this.stretchFactor = stretchFactor;
    }

    /**
     * @return a style with the current settings
     */
    public LineStyle buildStyle() {
        return new LineStyle(color, width, stretchFactor);
    }
}
