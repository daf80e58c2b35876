// Stand-in for com.google.android.gms.maps.model.RoundCap (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

/**
 * A round line end.
 */
public final class RoundCap extends Cap {
    /**
     * A round cap.
     */
    public RoundCap() {
    }
}
