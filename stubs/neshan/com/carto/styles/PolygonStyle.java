// Stand-in for com.carto.styles.PolygonStyle of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.styles;

import com.carto.graphics.Color;

/**
 * How a polygon is drawn; made by PolygonStyleBuilder.
 */
public class PolygonStyle {
    private final Color color;
    private final LineStyle lineStyle;

    PolygonStyle(Color color, LineStyle lineStyle) {
        this.color = color;
        this.lineStyle = lineStyle;
    }
}
