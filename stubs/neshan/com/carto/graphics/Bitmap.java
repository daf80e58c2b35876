// Stand-in for com.carto.graphics.Bitmap of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.graphics;

/**
 * An image for map styles.
 */
public class Bitmap {
    private final android.graphics.Bitmap androidBitmap;

    /**
     * Wraps an Android bitmap (made by BitmapUtils).
     */
    public Bitmap(android.graphics.Bitmap androidBitmap) {
        this.androidBitmap = androidBitmap;
    }
}
