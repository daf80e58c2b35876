package com.project.gtctracker;

import android.content.Context;
import android.util.AttributeSet;

import com.carto.core.MapPos;
import com.carto.core.ScreenBounds;
import com.carto.vectorelements.VectorElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

import org.neshan.common.model.LatLng;
import org.neshan.common.model.LatLngBounds;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.exceptions.NullProjectionException;
import org.neshan.mapsdk.internal.elements.MapElement;

/**
 * The map view of the Neshan screens, for the app's own elements: MarkerX markers and
 * CircleXenotic circles. Each element gets the map's projection and is kept with the vector
 * element it builds. It observes its markers and shows or hides their info windows.
 */
public class MapViewX extends MapView implements Observer {
    private final LinkedHashMap<MapElement, VectorElement> elements = new LinkedHashMap<>();
    private final ArrayList<MarkerX> markers = new ArrayList<>();
    private MapViewX.OnMarkerClickListener onMarkerClickListener;
    private boolean trafficEnabled;

    /**
     * A map view made in code.
     */
    public MapViewX(Context context) {
        super(context);
    }

    /**
     * A map view inflated from a layout.
     */
    public MapViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the marker and observes its info window; adding it again changes nothing.
     */
    public void addMarker(MarkerX marker) {
        addElement(marker);
        if (!markers.contains(marker)) {
            markers.add(marker);
            marker.addObserver(this);
        }
    }

    /**
     * Removes the marker and closes its info window; null is ignored.
     */
    public void removeMarker(MarkerX marker) {
        if (marker == null) return;
        elements.remove(marker);
        markers.remove(marker);
        hideBalloon(marker);
    }

    /**
     * Adds the circle.
     */
    public void addCircle(CircleXenotic circle) {
        addElement(circle);
    }

    /**
     * Removes the circle; null is ignored.
     */
    public void removeCircle(CircleXenotic circle) {
        if (circle == null) return;
        elements.remove(circle);
    }

    /**
     * Centres the camera on the box and zooms so that it fills the screen box.
     *
     * @param integerZoom    round the zoom down to a whole level
     * @param durationSeconds not animated: the camera moves at once
     */
    public void moveToCameraBounds(LatLngBounds bounds, ScreenBounds screenBounds, boolean integerZoom, float durationSeconds) {
        MapPos sw = getBaseProjection().fromLatLong(bounds.getSouthWest().getLatitude(), bounds.getSouthWest().getLongitude());
        MapPos ne = getBaseProjection().fromLatLong(bounds.getNorthEast().getLatitude(), bounds.getNorthEast().getLongitude());
        MapPos centre = getBaseProjection().toLatLong((sw.getX() + ne.getX()) / 2, (sw.getY() + ne.getY()) / 2);
        float zoom = fitZoom(sw, ne, screenBounds.getMax().getX() - screenBounds.getMin().getX(),
                screenBounds.getMax().getY() - screenBounds.getMin().getY());
        setCamera(new LatLng(centre.getY(), centre.getX()), integerZoom ? (float) Math.floor(zoom) : zoom);
    }

    /**
     * @return the point at the centre of the camera
     */
    public LatLng getCameraTargetPosition() {
        return cameraTarget;
    }

    /**
     * @return whether the traffic layer is on
     */
    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * Turns the traffic layer on or off.
     */
    public void setTrafficEnabled(boolean trafficEnabled) {
        this.trafficEnabled = trafficEnabled;
    }

    /**
     * Called with the MarkerX the user taps.
     */
    public void setOnMarkerClickListener(MapViewX.OnMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }

    /**
     * Receives MarkerX.InfoWindowObservableData: SHOW opens the marker's info window while the
     * marker is on this map, HIDE closes it.
     */
    @Override
    public void update(Observable observable, Object data) {
        MarkerX.InfoWindowObservableData info = (MarkerX.InfoWindowObservableData) data;
        MarkerX marker = info.getMarker();
        if (info.getType() == MarkerX.InfoWindowObservableNotifyType.SHOW && markers.contains(marker)) {
            showBalloon(marker, marker.getTitle(), marker.getDescription());
        } else if (info.getType() == MarkerX.InfoWindowObservableNotifyType.HIDE) {
            hideBalloon(marker);
        }
    }

    /**
     * A tap on one of this map's markers goes to its listener; other taps go on to MapView.
     */
    @Override
    protected boolean onMarkerTap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (isNear(markers.get(i).getLatLng(), x, y)) {
                if (onMarkerClickListener != null) onMarkerClickListener.OnMarkerClicked(markers.get(i));
                return true;
            }
        }
        return super.onMarkerTap(x, y);
    }

    private void addElement(MapElement element) {
        element.setBaseProjection(getBaseProjection());
        try {
            elements.put(element, element.getRealElement());
        } catch (NullProjectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when one of this map's MarkerX markers is tapped.
     */
    public interface OnMarkerClickListener {
        /**
         * @param marker the tapped marker
         */
        void OnMarkerClicked(MarkerX marker);
    }
}
