/*
 * Replays a recorded route on a Neshan MapView. A translucent background polyline shows the whole
 * path, and a foreground polyline grows by one point per timer tick while a marker with a speed
 * and date popup moves to that point. animateRoute draws the lines and the first marker, installs
 * camera listeners and starts the timer. Each tick runs on the java.util.Timer thread but posts
 * its map work to the current activity's UI thread, so currentIndex is shared between both threads
 * and also with restart, repeat and restartAll, which redraw the foreground line from the path.
 * One instance is shared through getInstance, and the listener hears onNextPolyLine on each step
 * and onEnd when the last point is reached.
 */
package com.project.gtctracker.Test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.carto.styles.BalloonPopupStyle;
import com.carto.styles.BalloonPopupStyleBuilder;
import com.carto.styles.LineStyleBuilder;
import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.utils.BitmapUtils;
import com.google.android.gms.maps.model.LatLng;
import com.project.gtctracker.App;
import com.project.gtctracker.LineStyleBuilderXenotic;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.ReplayModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;
import org.neshan.mapsdk.model.Polyline;

public class MapAnimatorNeshan {

    private Timer timer;

    /**
     * Index into path of the point the marker shows now. It is read on the Timer thread and
     * advanced on the UI thread, and it equals totalSizeLocation - 1 once the replay has reached
     * its end.
     */
    private int currentIndex = 0;
    private int totalSizeLocation = 0;
    @SuppressLint("StaticFieldLeak")
    private static Activity activity;
    public String mPersianDate;
    public Integer mSpeed;
    private LineStyleBuilder optionsBackground, optionsForeground;
    private int colorBackground = Color.parseColor("#66000000");
    private int colorLine = 0;

    private int TIME_DELAY = 1000;// default time delay in Milli seconds

    private ArrayList<org.neshan.common.model.LatLng> points;
    private Polyline backgroundPolyline;
    private Polyline foregroundPolyline;

    private static MapAnimatorNeshan mapAnimator = null;
    private List<ReplayModel> informations;
    private List<org.neshan.common.model.LatLng> path;
    private MapView mapView;
    /**
     * Zoom reapplied after each camera move. onCameraIdle copies the map's zoom here only while it
     * is 18 or less, so zooming in past 18 keeps the last value at or below it.
     */
    private float zoom = 8;
    /**
     * Set by any camera move. A step that finds it true skips its look-ahead camera move once and
     * clears it, so the replay follows the route again on the step after that.
     */
    private boolean isZoomTouch = false;
    /**
     * Also set by camera moves, but nothing here clears it, so once it is set the steps stop
     * recentering on the previous marker position.
     */
    private boolean isZoomTouch1 = false;


    private Marker trackingMarker;
    private Bitmap image;
    public LatLng mLatLng;
    private Handler handler = new Handler();


    private Polyline polylinef;


    /**
     * onNextPolyLine is called on the UI thread before each point is added. onEnd is called on the
     * Timer thread when the last point is reached.
     */
    public interface OnMapAnimatorListener {
        void onEnd();

        void onNextPolyLine();
    }

    public OnMapAnimatorListener onMapAnimatorListener;

    /**
     * Builds the single balloon popup style that every info window in this class uses, with fixed
     * offsets from its marker.
     */
    private MapAnimatorNeshan() {
        builder = new BalloonPopupStyleBuilder();
        builder.setVerticalOffset(70f);
        builder.setHorizontalOffset(5f);
        style = builder.buildStyle();
    }

    /**
     * Every call returns the same animator and stores the caller's activity, the one that shows
     * the replay now.
     */
    public static MapAnimatorNeshan getInstance(Activity activity) {
        if (mapAnimator == null) {
            mapAnimator = new MapAnimatorNeshan();
        }
        MapAnimatorNeshan.activity = activity;
        return mapAnimator;
    }

    public void setOnMapAnimatorListener(OnMapAnimatorListener onMapAnimatorListener) {
        this.onMapAnimatorListener = onMapAnimatorListener;
    }

    /**
     * allLatLng must not be empty, and informations needs an entry for each of its indexes,
     * because the points and the speed and date labels are read with the same index.
     */
    public void animateRoute(MapView map, List<org.neshan.common.model.LatLng> allLatLng, List<ReplayModel> informations, Bitmap marker, int colorLine) {
        mapView = map;
        // A new route stops the previous one's timer, takes its lines and markers off the map and
        // starts from its first point.
        if (timer != null) timer.cancel();
        currentIndex = 0;
        map.removePolyline(backgroundPolyline);
        map.removePolyline(foregroundPolyline);
        map.removeMarker(trackingMarker);
        map.removeMarker(stopMarker);
        this.informations = informations;
        this.image = marker;
        this.colorLine = colorLine;
        map.setOnCameraIdleListener(new MapView.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                if (mapView.getZoom() <= 18.0f) {
                    zoom = mapView.getZoom();
                } else {
                    mapView.getSettings().setZoomControlsEnabled(false);
                }
            }
        });
        map.setOnMapClickListener(new MapView.OnMapClickListener() {
            @Override
            public void onMapClick(org.neshan.common.model.LatLng latLng) {
            }
        });
        map.setOnCameraMoveListener(new MapView.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                isZoomTouch = true;
                isZoomTouch1 = true;
            }
        });
        path = allLatLng;
        totalSizeLocation = path.size();
        Log.e("path.size()", "" + path.size());


        optionsBackground = new LineStyleBuilderXenotic();
        optionsBackground.setColor(new com.carto.graphics.Color(colorBackground));
        optionsBackground.setWidth(5);
        optionsBackground.setStretchFactor(0);
        // Copies the path into the background line's own list, so the full route is drawn at once
        // behind the growing line.
        ArrayList<org.neshan.common.model.LatLng> arrayOfLatLngs = new ArrayList<>();
        for (org.neshan.common.model.LatLng latlng : allLatLng) {
            arrayOfLatLngs.add(latlng);
        }
        backgroundPolyline = new Polyline(arrayOfLatLngs, optionsBackground.buildStyle());
        map.addPolyline(backgroundPolyline);


        optionsForeground = new LineStyleBuilderXenotic();
        optionsForeground.setColor(new com.carto.graphics.Color(colorLine));
        optionsForeground.setWidth(5);


        // The growing line starts with the first point only, and each tick appends one more.
        ArrayList<org.neshan.common.model.LatLng> arrayOfLatLngsf = new ArrayList<>();

        latLngsf.add(path.get(0));
        arrayOfLatLngsf.add(path.get(0));

        foregroundPolyline = new Polyline(arrayOfLatLngsf, optionsForeground.buildStyle());
        map.addPolyline(foregroundPolyline);

        MarkerStyleBuilder mapMarkerStyleBuilder = new MarkerStyleBuilder();
        mapMarkerStyleBuilder.setSize(20f);
        mapMarkerStyleBuilder.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(image));
        MarkerStyle markStCr = mapMarkerStyleBuilder.buildStyle();

        map.moveCamera(path.get(0), 1f);
        trackingMarker = new Marker(path.get(0), markStCr).setTitle("jsjhsjhwsjhdjs");
        trackingMarker.setStyle(markStCr);

        // A Persian or Arabic UI shows the Persian date and Persian digits, and any other language
        // shows the English date and ASCII digits. For example, a speed of 45 in "fa" appears as
        // ۴۵ inside the speed format string.
        if (PreferenceHandler.getDefaultLanguage(activity).equals("fa") || PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            trackingMarker.setTitle(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(0).getSpeed()))));
            trackingMarker.setDescription(activity.getResources().getString(R.string.date) + " " + setPersianNumbers(informations.get(0).getPersianDate()));
        } else {
            trackingMarker.setTitle(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(0).getSpeed()))));
            trackingMarker.setDescription(activity.getResources().getString(R.string.date) + " " + setEnglishNumbers(informations.get(0).getEnglishDate()));
        }
        trackingMarker.showInfoWindow();
        map.addMarker(trackingMarker);

        trackingMarker.setInfoWindowStyle(style);
        trackingMarker.showInfoWindow();


        startTimer();

    }

    /**
     * Creates a new Timer whose first tick comes TIME_DELAY ms later and then every TIME_DELAY ms.
     * The field keeps only this newest Timer, so a running one should be cancelled before calling
     * this, as setTimeDelay does.
     */
    public void startTimer() {

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public synchronized void run() {

                // The end test runs on the Timer thread. With 3 points, two ticks move the index
                // 0→1 and 1→2, and the third tick sees 2 == 2. If no listener is set, the ticks at
                // the end do nothing and the timer keeps running.
                if (currentIndex == (totalSizeLocation - 1)) {
                    if (onMapAnimatorListener != null) {

                        onMapAnimatorListener.onEnd();
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MarkerStyleBuilder mapMarkerStyleBuilder = new MarkerStyleBuilder();
                                mapMarkerStyleBuilder.setSize(20f);
                                mapMarkerStyleBuilder.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(App.getAppContext().getResources(),
                                        R.mipmap.finish)));
                                MarkerStyle markStCr = mapMarkerStyleBuilder.buildStyle();


                                // The finish marker goes on the last path point, and repeat and
                                // the next animateRoute take it off the map.
                                stopMarker = new Marker(path.get(totalSizeLocation - 1), markStCr);
                                stopMarker.setStyle(markStCr);
                                stopMarker.setTitle(activity.getResources().getString(R.string.end));
                                stopMarker.setInfoWindowStyle(style);
                                mapView.addMarker(stopMarker);
                            }
                        });
                    }
                } else {
                    // Map objects are changed only on the UI thread; the tick just posts this
                    // step.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A step queued behind one that reached the last point has nothing
                            // left to show.
                            if (currentIndex == (totalSizeLocation - 1)) return;
                            if (onMapAnimatorListener != null) {
                                onMapAnimatorListener.onNextPolyLine();

                            }
                            currentIndex++;

                            // The old marker is dropped before the new one is built, and the
                            // camera call below still reads its position, which is the previous
                            // point.
                            if (trackingMarker != null) {
                                mapView.removeMarker(trackingMarker);
                                trackingMarker.hideInfoWindow();

                            }
                            if (!isZoomTouch1) {
                                try {
                                    mapView.moveCamera(trackingMarker.getLatLng(), 0);
                                    mapView.setZoom(zoom, 0);
                                } catch (Exception e) {
                                }
                            }
                            try {
                                // The growing line is replaced rather than edited: its points plus
                                // the new one form a fresh Polyline that takes the old one's place
                                // on the map.
                                points = foregroundPolyline.getPoints();
                                points.add(path.get(currentIndex));

                                mapView.removePolyline(foregroundPolyline);

                                foregroundPolyline = new Polyline(points, optionsForeground.buildStyle());

                                mapView.addPolyline(foregroundPolyline);

                                // latLngsf keeps the same points as the drawn line, and restart
                                // clears and refills it.
                                latLngsf.add(path.get(currentIndex));
                            } catch (Exception e) {
                                Log.e("test e", "" + e);
                            }
                            try {

                                MarkerStyleBuilder mapMarkerStyleBuilder = new MarkerStyleBuilder();
                                mapMarkerStyleBuilder.setSize(20f);
                                // If the bitmap conversion fails, the style is built without a
                                // bitmap and the step still goes on.
                                try {
                                    mapMarkerStyleBuilder.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(image));
                                } catch (Exception e) {
                                }
                                MarkerStyle markStCr = mapMarkerStyleBuilder.buildStyle();



                                trackingMarker = new Marker(path.get(currentIndex), markStCr).setTitle("jsjhsjhwsjhdjs");
                                trackingMarker.setStyle(markStCr);



                                // Same language choice as in animateRoute, applied to the record
                                // at currentIndex.
                                if (PreferenceHandler.getDefaultLanguage(activity).equals("fa") || PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
                                    trackingMarker.setTitle(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))));
                                    trackingMarker.setDescription(activity.getResources().getString(R.string.date) + " " + setPersianNumbers(informations.get(currentIndex).getPersianDate()));
                                } else {
                                    trackingMarker.setTitle(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))));
                                    trackingMarker.setDescription(activity.getResources().getString(R.string.date) + " " + setEnglishNumbers(informations.get(currentIndex).getEnglishDate()));
                                }

                                trackingMarker.setInfoWindowStyle(style);

                                mapView.addMarker(trackingMarker);
                                trackingMarker.showInfoWindow();
                            } catch (Exception e) {
                            }


                            try {
                                // Centers on the next point rather than the one just drawn, or on
                                // the current one at the last index. For example, after moving to
                                // index 4 of 10 points, the camera goes to index 5.
                                if (!isZoomTouch) {
                                    if (path.size() == currentIndex + 1) {
                                        mapView.moveCamera(path.get(currentIndex), 0);
                                        mapView.setZoom(zoom, 0);
                                    } else {
                                        mapView.moveCamera(path.get(currentIndex + 1), 0);
                                        mapView.setZoom(zoom, 0);
                                    }
                                } else {

                                    isZoomTouch = false;
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
                }
            }
        };
        timer.schedule(timerTask, TIME_DELAY, TIME_DELAY);

    }

    ArrayList<org.neshan.common.model.LatLng> latLngsf = new ArrayList<>();

    /**
     * Redraws the line with the first endIndex points and puts the marker on the last of them,
     * without touching the timer. An endIndex of 0 is treated as 2, and a value past the path is
     * cut to its size. Example: with 5 points, endIndex 8 draws all 5 with currentIndex 4, and
     * endIndex 3 draws points 0 to 2 with currentIndex 2.
     */
    public void restart(int endIndex) {
        Log.e("TAG", "endIndex: " + endIndex);
        mapView.removePolyline(foregroundPolyline);
        mapView.removeMarker(trackingMarker);

        optionsForeground = null;
        latLngsf.clear();
        optionsForeground = new LineStyleBuilder();
        optionsForeground.setColor(new com.carto.graphics.Color(colorLine));
        optionsForeground.setWidth(5);

        if (endIndex == 0)
            endIndex = 2;
        for (int i = 0; i < endIndex; i++) {
            if (path.size() == i) {
                endIndex = i;
                break;
            } else if (i > path.size())
                break;

            latLngsf.add(path.get(i));
        }
        // currentIndex becomes the last drawn point, so the next tick of a resumed timer appends
        // path[endIndex].
        currentIndex = endIndex - 1;
        if (currentIndex < 0)
            currentIndex = 0;

        mapView.moveCamera(path.get(currentIndex), 0);
        mapView.setZoom(zoom, 0);
        foregroundPolyline = new Polyline(latLngsf, optionsForeground.buildStyle());
        mapView.addPolyline(foregroundPolyline);


        MarkerStyleBuilder mapMarkerStyleBuilder = new MarkerStyleBuilder();
        mapMarkerStyleBuilder.setSize(20f);
        mapMarkerStyleBuilder.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(image));
        MarkerStyle markStCr = mapMarkerStyleBuilder.buildStyle();

        if (PreferenceHandler.getDefaultLanguage(activity).equals("fa") || PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            trackingMarker = new Marker(path.get(currentIndex), markStCr).setTitle(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))))
                    .setDescription(activity.getResources().getString(R.string.date) + setPersianNumbers(informations.get(currentIndex).getPersianDate()));
        } else {
            trackingMarker = new Marker(path.get(currentIndex), markStCr).setTitle(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))))
                    .setDescription(activity.getResources().getString(R.string.date) + setEnglishNumbers(informations.get(currentIndex).getEnglishDate()));
        }

        trackingMarker.setInfoWindowStyle(style);
        trackingMarker.setStyle(markStCr);

        mapView.addMarker(trackingMarker);
        trackingMarker.showInfoWindow();

        // Same look-ahead as a timer step: the camera goes to the point after the marker unless
        // the marker is on the last one.
        if (path.size() == currentIndex + 1) {
            mapView.moveCamera(path.get(currentIndex), 0);
            mapView.setZoom(zoom, 0);
        } else {
            mapView.moveCamera(path.get(currentIndex + 1), 0);
            mapView.setZoom(zoom, 0);
        }

    }


    /**
     * Starts a fresh timer that continues from currentIndex. resume does the same.
     */
    public void resumeTimer() {
        startTimer();
    }

    /**
     * Stops the timer, rewinds to index 0 and removes the marker on the UI thread. The lines stay
     * on the map until repeat or restart redraws them.
     */
    public void restartAll() {
        timer.cancel();
        currentIndex = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapView.removeMarker(trackingMarker);
                trackingMarker.hideInfoWindow();

            }
        });
    }


    public void resume() {
        startTimer();

    }

    /**
     * Clears the grown line and the finish marker, draws a new one-point line at the start and
     * starts the timer. It does not reset currentIndex; after restartAll that index is 0.
     */
    public void repeat() {
        mapView.removePolyline(foregroundPolyline);
        mapView.removeMarker(stopMarker);
        optionsForeground = null;

        optionsForeground = new LineStyleBuilder();
        optionsForeground.setColor(new com.carto.graphics.Color(colorLine));
        optionsForeground.setWidth(5);


        ArrayList<org.neshan.common.model.LatLng> arrayOfLatLngsf = new ArrayList<>();

        arrayOfLatLngsf.add(path.get(0));
        optionsForeground.buildStyle();

        foregroundPolyline = new Polyline(arrayOfLatLngsf, optionsForeground.buildStyle());
        mapView.addPolyline(foregroundPolyline);
        startTimer();
    }


    /**
     * Pausing keeps currentIndex and the drawn line, so resume continues from the same point.
     */
    public void stop() {
        timer.cancel();
    }


    /**
     * Same as stop, except that a call made while timer is still null, before any route has
     * started, is ignored.
     */
    public void startTouchProgress() {
        try {
            timer.cancel();
        } catch (Exception e) {
        }
    }

    private Marker stopMarker;


    /**
     * A new delay applies only to a timer started after it is set, so the running timer is
     * cancelled and a new one starts. Its first tick then comes after one full new delay.
     */
    public void setTimeDelay(int timeDelay) {
        this.TIME_DELAY = timeDelay;
        try {
            timer.cancel();
        } catch (Exception e) {
        }
        startTimer();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        System.gc();
    }


    /**
     * Swaps each ASCII digit for the Persian digit of the same value and leaves other characters
     * alone; for example, "12 km" becomes "۱۲ km".
     */
    private String setPersianNumbers(String input) {
        String formattedString = input;
        formattedString = formattedString.replace("0", "۰");
        formattedString = formattedString.replace("1", "۱");
        formattedString = formattedString.replace("2", "۲");
        formattedString = formattedString.replace("3", "۳");
        formattedString = formattedString.replace("4", "۴");
        formattedString = formattedString.replace("5", "۵");
        formattedString = formattedString.replace("6", "۶");
        formattedString = formattedString.replace("7", "۷");
        formattedString = formattedString.replace("8", "۸");
        formattedString = formattedString.replace("9", "۹");

        return formattedString;
    }

    BalloonPopupStyleBuilder builder;
    BalloonPopupStyle style;

    /**
     * Reverse of setPersianNumbers: Persian digits become ASCII digits, so "۱۲" becomes "12", and
     * text that is already ASCII stays the same.
     */
    private String setEnglishNumbers(String input) {
        String formattedString = input;
        formattedString = formattedString.replace("۰", "0");
        formattedString = formattedString.replace("۱", "1");
        formattedString = formattedString.replace("۲", "2");
        formattedString = formattedString.replace("۳", "3");
        formattedString = formattedString.replace("۴", "4");
        formattedString = formattedString.replace("۵", "5");
        formattedString = formattedString.replace("۶", "6");
        formattedString = formattedString.replace("۷", "7");
        formattedString = formattedString.replace("۸", "8");
        formattedString = formattedString.replace("۹", "9");

        return formattedString;
    }
}
