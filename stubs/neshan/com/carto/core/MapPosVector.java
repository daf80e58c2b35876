// Stand-in for com.carto.core.MapPosVector of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.core;

import java.util.ArrayList;

/**
 * An ordered list of map positions.
 */
public class MapPosVector {
    private final ArrayList<MapPos> positions = new ArrayList<>();

    /**
     * Appends a position.
     */
    public void add(MapPos pos) {
        positions.add(pos);
    }
}
