// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps;

/**
 * Receives the map of a SupportMapFragment.getMapAsync call.
 */
public interface OnMapReadyCallback {
    /**
     * @param googleMap the map, ready to use
     */
    void onMapReady(GoogleMap googleMap);
}
