// Stand-in for com.carto.graphics.Color of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.graphics;

/**
 * A colour.
 */
public class Color {
    private final int argb;

    /**
     * @param argb alpha, red, green, blue packed as in android.graphics.Color
     */
    public Color(long argb) {
        this.argb = (int) argb;
    }

    /**
     * @param r red 0-255
     * @param g green 0-255
     * @param b blue 0-255
     * @param a alpha 0-255
     */
    public Color(short r, short g, short b, short a) {
        this.argb = (a & 0xff) << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
    }
}
