// Stand-in for com.carto.core.ScreenPos of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.core;

/**
 * A point on the screen in pixels.
 */
public class ScreenPos {
    private final float x;
    private final float y;

    /**
     * @param x pixels from the left
     * @param y pixels from the top
     */
    public ScreenPos(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @return pixels from the left
     */
    public float getX() {
        return x;
    }

    /**
     * @return pixels from the top
     */
    public float getY() {
        return y;
    }
}
