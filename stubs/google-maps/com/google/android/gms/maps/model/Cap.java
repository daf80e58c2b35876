// Stand-in for com.google.android.gms.maps.model.Cap (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

/**
 * The shape of a line's end.
 */
public class Cap {
    Cap() {
    }
}
