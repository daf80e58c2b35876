// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps, whose map needs the Play services app); not the library itself.
// It draws no map: it keeps markers, lines, camera, type, style, traffic and listeners, shows a
// plain background per map type and one info window, and calls the app's listeners.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Observer;

/**
 * A map. moveCamera calls the camera move listener, then the camera change listener;
 * animateCamera does the same, with the change listener and the callback's onFinish posted to the
 * main thread (a newer camera change first cancels a pending one). A tap on a marker calls the
 * marker click listener and, unless it returns true, opens the marker's info window and centres
 * the camera on it; a tap elsewhere calls the map click listener; a drag moves the camera.
 * The user's location comes from LocationManager while my-location is on.
 */
public final class GoogleMap {
    /** A road map. */
    public static final int MAP_TYPE_NORMAL = 1;
    /** Satellite images with roads. */
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Observer infoWindows = (observable, data) -> onInfoWindowChanged((Marker) data);
    private final LocationListener myLocationListener = this::onMyLocation;
    private FrameLayout view;
    private View infoWindow;
    private Marker infoWindowMarker;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private CancelableCallback pendingCallback;
    /** Counts camera changes, so a posted animation end knows whether it was overtaken. */
    private int animations;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    GoogleMap(Context context) {
        this.context = context;
    }

    /**
     * Sets the map type, e.g. MAP_TYPE_NORMAL or MAP_TYPE_HYBRID; each has its own background.
     */
    public void setMapType(int type) {
        mapType = type;
        if (view != null) view.setBackgroundColor(type == MAP_TYPE_HYBRID ? 0xFF4E6B3A : 0xFFF2EFE9);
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
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /**
     * Moves the camera at once and calls the move and change listeners.
     */
    public void moveCamera(CameraUpdate update) {
        cancelPending();
        setCamera(update.apply(camera));
        if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
    }

    /**
     * Moves the camera; the change listener is called on the main thread afterwards.
     */
    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Moves the camera; the change listener and callback.onFinish are called on the main thread
     * afterwards, or callback.onCancel if another camera change comes first.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cancelPending();
        setCamera(update.apply(camera));
        int animation = animations;
        pendingCallback = callback;
        mainHandler.post(() -> {
            if (animation != animations) return;
            pendingCallback = null;
            animations++;
            if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
            if (callback != null) callback.onFinish();
        });
    }

    /**
     * Adds a line.
     */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Adds a marker.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, infoWindows);
        markers.add(marker);
        return marker;
    }

    /**
     * Removes every marker and line.
     */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) marker.remove();
        polylines.clear();
    }

    /**
     * Turns the user's location on or off.
     *
     * @throws SecurityException if turned on without a location permission
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        followLocation();
    }

    /**
     * @return the switches of controls and gestures
     */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Sets what draws info windows; null draws the title and snippet.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Sets the style; null restores the default.
     *
     * @return true: a map without a renderer applies every style
     */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    /**
     * Called with the marker the user taps.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Called with each new location of the user while my-location is on.
     */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
        followLocation();
    }

    /**
     * Called when the camera has changed.
     */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * Called with the point the user taps where there is no marker.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * Called while the camera moves.
     */
    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    /**
     * Called on the main thread once the map is loaded (at once: there are no tiles to load).
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) mainHandler.post(callback::onMapLoaded);
    }

    /**
     * Shows the map in view (the fragment's view).
     */
    void attach(FrameLayout view) {
        this.view = view;
        setMapType(mapType);
        view.setOnTouchListener(this::onTouch);
        if (infoWindowMarker != null) onInfoWindowChanged(infoWindowMarker);
    }

    /**
     * Forgets the fragment's view and stops following the user's location.
     */
    void detach() {
        view = null;
        infoWindow = null;
        locationManager().removeUpdates(myLocationListener);
    }

    private void setCamera(CameraPosition position) {
        camera = CameraPosition.fromLatLngZoom(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
    }

    private void cancelPending() {
        animations++;
        CancelableCallback pending = pendingCallback;
        pendingCallback = null;
        if (pending != null) pending.onCancel();
    }

    private void onInfoWindowChanged(Marker marker) {
        if (!marker.isInfoWindowShown()) {
            if (marker != infoWindowMarker) return;
            infoWindowMarker = null;
        } else {
            if (infoWindowMarker != null && infoWindowMarker != marker) infoWindowMarker.hideInfoWindow();
            infoWindowMarker = marker;
        }
        if (view == null) return;
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = infoWindowMarker == null ? null : infoWindowView(infoWindowMarker);
        if (infoWindow == null) return;
        if (infoWindow.getParent() != null) ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
        view.addView(infoWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    private View infoWindowView(Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(context);
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        return window;
    }

    private void followLocation() {
        LocationManager manager = locationManager();
        manager.removeUpdates(myLocationListener);
        if (!myLocationEnabled || onMyLocationChangeListener == null) return;
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.getAllProviders().contains(provider)) continue;
            manager.requestLocationUpdates(provider, 1000, 0, myLocationListener, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
        }
        if (newest != null) {
            Location known = newest;
            mainHandler.post(() -> onMyLocation(known));
        }
    }

    private void onMyLocation(Location location) {
        if (myLocationEnabled && onMyLocationChangeListener != null) onMyLocationChangeListener.onMyLocationChange(location);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                    cancelPending();
                    dragging = true;
                }
                if (dragging) {
                    setCamera(CameraPosition.fromLatLngZoom(toLatLng(v, v.getWidth() / 2f - (x - lastX), v.getHeight() / 2f - (y - lastY)), camera.zoom));
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
                } else {
                    onTap(v, x, y);
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void onTap(View v, float x, float y) {
        double scale = CameraUpdate.TILE_PIXELS * Math.pow(2, camera.zoom);
        float reach = 24 * context.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            double dx = v.getWidth() / 2.0 + (CameraUpdate.worldX(marker.getPosition()) - CameraUpdate.worldX(camera.target)) * scale - x;
            double dy = v.getHeight() / 2.0 + (CameraUpdate.worldY(marker.getPosition()) - CameraUpdate.worldY(camera.target)) * scale - y;
            if (Math.hypot(dx, dy) > reach) continue;
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
                animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
            }
            return;
        }
        if (onMapClickListener != null) onMapClickListener.onMapClick(toLatLng(v, x, y));
    }

    private LatLng toLatLng(View v, float x, float y) {
        double scale = CameraUpdate.TILE_PIXELS * Math.pow(2, camera.zoom);
        return CameraUpdate.fromWorld(CameraUpdate.worldX(camera.target) + (x - v.getWidth() / 2.0) / scale,
                CameraUpdate.worldY(camera.target) + (y - v.getHeight() / 2.0) / scale);
    }

    /**
     * Told when a camera animation ends or is cut short.
     */
    public interface CancelableCallback {
        /**
         * The animation ended.
         */
        void onFinish();

        /**
         * Another camera change came first.
         */
        void onCancel();
    }

    /**
     * Draws info windows.
     */
    public interface InfoWindowAdapter {
        /**
         * @return the whole window for marker, or null to use getInfoContents
         */
        View getInfoWindow(Marker marker);

        /**
         * @return the inside of the window for marker, or null for the default
         */
        View getInfoContents(Marker marker);
    }

    /**
     * Called when a marker is tapped.
     */
    public interface OnMarkerClickListener {
        /**
         * @return true to skip the default (open the info window, centre the camera)
         */
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Called with each new location of the user.
     */
    public interface OnMyLocationChangeListener {
        /**
         * @param location the user's location
         */
        void onMyLocationChange(Location location);
    }

    /**
     * Called when the camera has changed.
     */
    public interface OnCameraChangeListener {
        /**
         * @param position the new camera
         */
        void onCameraChange(CameraPosition position);
    }

    /**
     * Called when the map is tapped where there is no marker.
     */
    public interface OnMapClickListener {
        /**
         * @param point the tapped point
         */
        void onMapClick(LatLng point);
    }

    /**
     * Called while the camera moves.
     */
    public interface OnCameraMoveListener {
        /**
         * The camera moved.
         */
        void onCameraMove();
    }

    /**
     * Called once the map is loaded.
     */
    public interface OnMapLoadedCallback {
        /**
         * The map is loaded.
         */
        void onMapLoaded();
    }
}
