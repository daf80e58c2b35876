// Stand-in for com.carto.core.ScreenBounds of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.core;

/**
 * A box on the screen.
 */
public class ScreenBounds {
    private final ScreenPos min;
    private final ScreenPos max;

    /**
     * @param min the top-left corner
     * @param max the bottom-right corner
     */
    public ScreenBounds(ScreenPos min, ScreenPos max) {
        this.min = min;
        this.max = max;
    }

    /**
     * @return the top-left corner
     */
    public ScreenPos getMin() {
        return min;
    }

    /**
     * @return the bottom-right corner
     */
    public ScreenPos getMax() {
        return max;
    }
}
