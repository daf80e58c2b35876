// Stand-in for org.neshan.mapsdk.model.Circle of the Neshan map SDK (not served); not the library itself.
package org.neshan.mapsdk.model;

/**
 * A circle on the map. The app only names the type (its circles are CircleXenotic).
 */
public class Circle {
}
