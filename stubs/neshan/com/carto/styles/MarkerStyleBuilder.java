// Stand-in for com.carto.styles.MarkerStyleBuilder of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.styles;

import com.carto.graphics.Bitmap;

/**
 * Collects the settings of a marker style.
 */
public class MarkerStyleBuilder {
    private float size = 20;
    private Bitmap bitmap;

    /**
     * Sets the size in density-independent pixels.
     */
    public void setSize(float size) {
        this.size = size;
    }

    /**
     * Sets the image; null leaves the marker without one.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * @return a style with the current settings
     */
    public MarkerStyle buildStyle() {
        return new MarkerStyle(size, bitmap);
    }
}
