// Stand-in for org.neshan.mapsdk.exceptions.NullProjectionException of the Neshan map SDK (not served); not the library itself.
package org.neshan.mapsdk.exceptions;

/**
 * Thrown when a map element is asked for its drawn form before a map gave it a projection.
 */
public class NullProjectionException extends Exception {

    /**
     * An exception without a message.
     */
    public NullProjectionException() {
        super("the element has no projection yet; add it to a map first");
    }
}
