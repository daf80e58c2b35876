// Stand-in for com.carto.styles.LineStyle of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.styles;

import com.carto.graphics.Color;

/**
 * How a line is drawn; made by LineStyleBuilder.
 */
public class LineStyle {
    private final Color color;
    private final float width;
    private final float stretchFactor;

    LineStyle(Color color, float width, float stretchFactor) {
        this.color = color;
        this.width = width;
        this.stretchFactor = stretchFactor;
    }
}
