// Stand-in for com.carto.core.Variant of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.core;

/**
 * A metadata value.
 */
public class Variant {
    private final String string;

    /**
     * A text value.
     */
    public Variant(String string) {
        this.string = string;
    }
}
