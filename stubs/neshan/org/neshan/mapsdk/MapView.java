// Stand-in for org.neshan.mapsdk.MapView of the Neshan map SDK (not served); not the library itself.
// It draws no map: it keeps the elements, camera and settings the app gives it, shows a plain
// background per map style and one info window, and calls the app's listeners.
package org.neshan.mapsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.carto.core.MapPos;
import com.carto.projections.Projection;

import java.util.ArrayList;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.model.Marker;
import org.neshan.mapsdk.model.Polyline;

/**
 * A map view. Camera changes made through its methods or by dragging call the camera move
 * listener, then the camera idle listener; a tap calls the marker click listener for a marker
 * under the finger, else the map click listener.
 */
public class MapView extends FrameLayout {
    private static final float MIN_ZOOM = 0f;
    private static final float MAX_ZOOM = 22f;
    /** Width of the world in projected metres (spherical mercator). */
    private static final double WORLD_METERS = 2 * Math.PI * 6378137.0;
    /** Width of the world in pixels at zoom 0. */
    private static final double TILE_PIXELS = 256;
    private static final int TAP_RADIUS_DP = 24;

    private final Projection baseProjection = new Projection();
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Polyline> polylines = new ArrayList<>();
    private final MapSettings settings = new MapSettings();
    private final TextView balloon;
    private Object balloonOwner;
    /** Centre of the camera. */
    protected LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 3f;
    private int mapStyle;
    private boolean myLocationEnabled;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    /**
     * A map view made in code.
     */
    public MapView(Context context) {
        this(context, null);
    }

    /**
     * A map view inflated from a layout.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        balloon = new TextView(context);
        balloon.setBackgroundColor(Color.WHITE);
        balloon.setTextColor(Color.BLACK);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        balloon.setPadding(padding, padding, padding, padding);
        balloon.setVisibility(GONE);
        addView(balloon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setMapStyle(1);
    }

    /**
     * Adds a marker; adding it again changes nothing.
     */
    public void addMarker(Marker marker) {
        if (!markers.contains(marker)) markers.add(marker);
        marker.setMap(this);
    }

    /**
     * Removes a marker and closes its info window; null or a marker not on the map is ignored.
     */
    public void removeMarker(Marker marker) {
        if (marker != null && markers.remove(marker)) marker.setMap(null);
    }

    /**
     * Adds a line.
     */
    public void addPolyline(Polyline polyline) {
        if (!polylines.contains(polyline)) polylines.add(polyline);
    }

    /**
     * Removes a line; null or a line not on the map is ignored.
     */
    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    /**
     * Centres the camera on target at once (the duration is not animated).
     */
    public void moveCamera(LatLng target, float durationSeconds) {
        setCamera(target, zoom);
    }

    /**
     * Sets the zoom level, kept between 0 and 22, at once (the duration is not animated).
     */
    public void setZoom(float zoom, float durationSeconds) {
        setCamera(cameraTarget, zoom);
    }

    /**
     * @return the zoom level
     */
    public float getZoom() {
        return zoom;
    }

    /**
     * @return the switches of controls and gestures
     */
    public MapSettings getSettings() {
        return settings;
    }

    /**
     * Shows or hides the user's location.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Sets the map style: 1 day, 2 night, 4 satellite; each has its own background colour.
     */
    public void setMapStyle(int style) {
        mapStyle = style;
        setBackgroundColor(style == 2 ? 0xFF263238 : style == 4 ? 0xFF4E6B3A : 0xFFF2EFE9);
    }

    /**
     * Called with the marker the user taps.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Called after each camera change.
     */
    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /**
     * Called while the camera changes.
     */
    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    /**
     * Called with the point the user taps where there is no marker.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * Opens the info window for owner with its title and description.
     */
    public void showBalloon(Object owner, String title, String description) {
        balloonOwner = owner;
        balloon.setText(description == null ? title : title + "\n" + description);
        balloon.setVisibility(VISIBLE);
        balloon.bringToFront();
    }

    /**
     * Closes the info window if it belongs to owner.
     */
    public void hideBalloon(Object owner) {
        if (balloonOwner != owner) return;
        balloonOwner = null;
        balloon.setVisibility(GONE);
    }

    /**
     * @return the projection the map's elements use (spherical mercator)
     */
    protected Projection getBaseProjection() {
        return baseProjection;
    }

    /**
     * Sets the camera, then calls the move and idle listeners.
     */
    protected void setCamera(LatLng target, float zoom) {
        cameraTarget = target;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    }

    /**
     * @return the zoom at which the box between the projected corners a and b fills
     * widthPx x heightPx
     */
    protected float fitZoom(MapPos a, MapPos b, double widthPx, double heightPx) {
        double scale = Math.min(widthPx / Math.abs(a.getX() - b.getX()), heightPx / Math.abs(a.getY() - b.getY()));
        return (float) (Math.log(scale * WORLD_METERS / TILE_PIXELS) / Math.log(2));
    }

    /**
     * @return whether point p is drawn within a finger's reach of the screen point (x, y)
     */
    protected boolean isNear(LatLng p, float x, float y) {
        MapPos m = baseProjection.fromLatLong(p.getLatitude(), p.getLongitude());
        MapPos c = baseProjection.fromLatLong(cameraTarget.getLatitude(), cameraTarget.getLongitude());
        double scale = pixelsPerMeter();
        double dx = getWidth() / 2.0 + (m.getX() - c.getX()) * scale - x;
        double dy = getHeight() / 2.0 - (m.getY() - c.getY()) * scale - y;
        return Math.hypot(dx, dy) <= TAP_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    /**
     * Calls the marker click listener for the topmost marker near (x, y).
     *
     * @return whether a marker was there
     */
    protected boolean onMarkerTap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (isNear(markers.get(i).getLatLng(), x, y)) {
                if (onMarkerClickListener != null) onMarkerClickListener.OnMarkerClicked(markers.get(i));
                return true;
            }
        }
        return false;
    }

    /**
     * A drag moves the camera; a tap picks a marker or the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    cameraTarget = toLatLng(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
                    lastX = x;
                    lastY = y;
                    if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
                } else if (!onMarkerTap(x, y) && onMapClickListener != null) {
                    onMapClickListener.onMapClick(toLatLng(x, y));
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging && onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private double pixelsPerMeter() {
        return TILE_PIXELS * Math.pow(2, zoom) / WORLD_METERS;
    }

    private LatLng toLatLng(float x, float y) {
        MapPos c = baseProjection.fromLatLong(cameraTarget.getLatitude(), cameraTarget.getLongitude());
        double scale = pixelsPerMeter();
        MapPos p = baseProjection.toLatLong(c.getX() + (x - getWidth() / 2.0) / scale, c.getY() - (y - getHeight() / 2.0) / scale);
        return new LatLng(p.getY(), p.getX());
    }

    /**
     * Called when the camera stops changing.
     */
    public interface OnCameraIdleListener {
        /**
         * The camera stopped.
         */
        void onCameraIdle();
    }

    /**
     * Called while the camera changes.
     */
    public interface OnCameraMoveListener {
        /**
         * The camera moved.
         */
        void onCameraMove();
    }

    /**
     * Called when the map is tapped where there is no marker.
     */
    public interface OnMapClickListener {
        /**
         * @param latLng the tapped point
         */
        void onMapClick(LatLng latLng);
    }

    /**
     * Called when a marker is tapped.
     */
    public interface OnMarkerClickListener {
        /**
         * @param marker the tapped marker
         */
        void OnMarkerClicked(Marker marker);
    }
}
