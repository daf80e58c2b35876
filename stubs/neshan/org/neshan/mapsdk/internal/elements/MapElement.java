// Stand-in for org.neshan.mapsdk.internal.elements.MapElement of the Neshan map SDK (not served); not the library itself.
package org.neshan.mapsdk.internal.elements;

import com.carto.projections.Projection;
import com.carto.vectorelements.VectorElement;

import java.util.UUID;

import org.neshan.mapsdk.exceptions.NullProjectionException;

/**
 * Base of the elements a map view draws. A map gives the element its projection, then asks it for
 * the vector element to draw.
 */
public abstract class MapElement {
    /**
     * Identifies this element; set once when it is created.
     */
    protected UUID uuid = UUID.randomUUID();

    /**
     * Gives the element the projection of the map it is added to.
     *
     * @return this element
     */
    public abstract MapElement setBaseProjection(Projection baseProjection);

    /**
     * @return the vector element to draw
     * @throws NullProjectionException if no projection was set yet
     */
    public abstract VectorElement getRealElement() throws NullProjectionException;

    /**
     * @return the id set at creation
     */
    public UUID getUuid() {
        return uuid;
    }
}
