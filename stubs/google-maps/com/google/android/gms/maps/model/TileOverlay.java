// Stand-in for com.google.android.gms.maps.model.TileOverlay (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

/**
 * A tile layer over a map. The app only names the type.
 */
public final class TileOverlay {
    private TileOverlay() {
    }
}
