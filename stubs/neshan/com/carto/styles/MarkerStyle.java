// Stand-in for com.carto.styles.MarkerStyle of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.styles;

import com.carto.graphics.Bitmap;

/**
 * How a marker is drawn; made by MarkerStyleBuilder.
 */
public class MarkerStyle {
    private final float size;
    private final Bitmap bitmap;

    MarkerStyle(float size, Bitmap bitmap) {
        this.size = size;
        this.bitmap = bitmap;
    }
}
