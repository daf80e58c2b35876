// Stand-in for com.carto.vectorelements.VectorElement of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.vectorelements;

import com.carto.core.Variant;

import java.util.HashMap;

/**
 * Something drawn on the map, with metadata.
 */
public class VectorElement {
    private final HashMap<String, Variant> metaData = new HashMap<>();

    /**
     * Stores a metadata value under key.
     */
    public void setMetaDataElement(String key, Variant element) {
        metaData.put(key, element);
    }
}
