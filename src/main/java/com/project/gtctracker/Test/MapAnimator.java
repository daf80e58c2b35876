/*
 * Replays a recorded route on a Google map. A translucent background polyline shows the whole
 * path, and a timer moves a marker point by point while extending a coloured foreground polyline
 * behind it. animateRoute draws the lines, the first marker and the camera listeners, then
 * startTimer ticks on a java.util.Timer thread and hands each step to the UI thread through the
 * stored Activity. The shared currentIndex links path, informations and itemsRoute2. stop,
 * startTouchProgress and setTimeDelay cancel the timer, restart seeks to an index, and resume
 * starts a fresh timer from the current point.
 */
package com.project.gtctracker.Test;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.ReplayModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapAnimator {

    /**
     * The marker at the current point; each step removes it and adds a new one at the next point.
     */
    private Marker trackingMarker;
    private static MapAnimator mapAnimator;
    private static Activity activity;
    List<ReplayModel> itemsRoute;
    private GoogleMap mGoogleMap;
    /**
     * Index into path and informations of the point the marker shows; it runs from 0 to
     * totalSizeLocation - 1, and reaching the last value ends the replay.
     */
    private int currentIndex = 0;
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so every start creates a new Timer in
     * startTimer.
     */
    private Timer timer, timerCamera;
    private CameraUpdate cameraUpdate;
    private List<LatLng> points, path;
    private ObjectAnimator routAnimate;
    private Polyline backgroundPolyline, foregroundPolyline;
    private PolylineOptions optionsBackground, optionsForeground;
    public OnMapAnimatorListener onMapAnimatorListener;
    private Marker stopMarker;
    private int totalSizeLocation = 0;
    private List<ReplayModel> informations;
    private Bitmap image;

    /**
     * ARGB colour: black at alpha 0x66 of 0xFF, so the full-route line stays visible under the
     * foreground line.
     */
    private int colorBackground = Color.parseColor("#66000000");
    private int colorLine = 0;
    /**
     * Milliseconds between steps, used as both the first delay and the period in startTimer; a new
     * value takes effect only when a timer is started.
     */
    private volatile int TIME_DELAY = 500;
    /**
     * The zoom used for automatic camera moves; it starts at 18 and follows any user zoom of 18 or
     * less.
     */
    private float zoom = 18;
    private Handler handler;
    /**
     * Set by the camera listeners. Each flag is consumed by one tick, which then skips one
     * automatic camera update, so a user pan or zoom is not overridden at once.
     */
    private boolean isZoomTouch = false;
    private boolean isZoomTouch1 = false;

    /**
     * Output slot for Location.distanceBetween, which writes the distance in metres into index 0.
     */
    float results[] = new float[1];
    /**
     * Running route length in metres, summed from the legs between consecutive itemsRoute2
     * entries.
     */
    float dis = 0;
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    TextView distanceRoute;

    private MapAnimator() {
        this.handler = new Handler();
    }

    /**
     * Every call returns the same instance and stores the caller's Activity, so resources and
     * runOnUiThread go through the screen that shows the replay now.
     */
    public static MapAnimator getInstance(Activity context) {
        if (mapAnimator == null) {
            mapAnimator = new MapAnimator();
        }
        activity = context;
        return mapAnimator;
    }

    public void setOnMapAnimatorListener(OnMapAnimatorListener onMapAnimatorListener1) {
        this.onMapAnimatorListener = onMapAnimatorListener1;
    }


    /**
     * bangaloreRoute, informations and itemsRoute must be non-empty, since index 0 of each is
     * read. informations is indexed by currentIndex, so it needs an entry for every path point.
     * lineColor is the foreground colour int, reused by restart and repeat.
     */
    public void animateRoute(TextView textView, final GoogleMap googleMap, final List<LatLng> bangaloreRoute,
                             final List<ReplayModel> informations, Bitmap image, int lineColor, List<ReplayModel> itemsRoute) {
        /**
         * This method is use for set animation component
         * @param googlemap this is google map use ass component
         * @param bangaloreRoute this is gps route lat lng
         * @param informations this is gps route information
         * @param image this is used for set on marker route
         * @return nothing
         */

        // A new route stops the previous one's timer and starts from its first point.
        if (timer != null) timer.cancel();
        currentIndex = 0;
        dis = 0;
        this.itemsRoute = itemsRoute;
        distanceRoute = textView;
        this.mGoogleMap = googleMap;
        this.informations = informations;
        this.image = image;
        this.colorLine = lineColor;
        // The user's zoom is adopted only up to 18. Beyond that, the previous zoom is kept and the
        // zoom controls are hidden.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                isZoomTouch = true;
                isZoomTouch1 = true;

                if (cameraPosition.zoom <= 18)
                    zoom = cameraPosition.zoom;
                else
                    mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            }
        });
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });
        // Camera moves also raise both flags, so the next tick leaves the camera where the user
        // put it.
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                isZoomTouch = true;
                isZoomTouch1 = true;
            }
        });
        path = bangaloreRoute;
        for (int i = 0; i < path.size(); i++) {
            Log.e("path1", "" + path.get(i).latitude);
            Log.e("path2", "" + path.get(i).longitude);

        }
        // Both points passed to distanceBetween are item 0, so this adds 0 and dis starts at zero;
        // the timer adds each later leg.
        itemsRoute2 = this.itemsRoute;
        Location.distanceBetween(itemsRoute2.get(0).getLatitude(), itemsRoute2.get(0).getLongitude(), this.itemsRoute.get(0).getLatitude(), this.itemsRoute.get(0).getLongitude(), results);
        dis += results[0];

        // Cached so the timer can test for the last point without reading path.size() each time.
        totalSizeLocation = path.size();
        /**
         * Create a background line
         * */
        optionsBackground = new PolylineOptions();
        optionsBackground.color(colorBackground);
        optionsBackground.width(5);

        for (LatLng point : bangaloreRoute) {
            optionsBackground.add(point);

        }

        // Width, cap and joint are set again on the added polyline; the width of 12 replaces the 5
        // given in the options.
        backgroundPolyline = googleMap.addPolyline(optionsBackground);
        backgroundPolyline.setEndCap(new RoundCap());
        backgroundPolyline.setWidth(12);
        backgroundPolyline.setColor(colorBackground);
        backgroundPolyline.setJointType(JointType.ROUND);
        /**
         * Update foreground polyLine of the map and marker
         **/
        optionsForeground = new PolylineOptions();
        optionsForeground.color(lineColor);
        optionsForeground.width(5);
        // The foreground line starts with only the first point and grows by one point per step.
        optionsForeground.add(path.get(0));
        foregroundPolyline = mGoogleMap.addPolyline(optionsForeground);


        // For the Persian and Arabic language settings, the label digits are converted to Persian
        // digits and the Persian date is shown. Otherwise ASCII digits and the English date are
        // used.
        if (PreferenceHandler.getDefaultLanguage(activity).equals("fa") || PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            Log.e("PersianDatei", informations.get(0).getPersianDate());
            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(path.get(0))
                    .title(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(0).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setPersianNumbers(informations.get(0).getPersianDate()))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));

            Log.e("111111111111111", activity.getResources().getString(R.string.date));

        } else {
            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(path.get(0))
                    .title(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(0).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setEnglishNumbers(informations.get(0).getEnglishDate()))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
        }
        // The info window keeps the speed and date of the current point visible without a tap.
        trackingMarker.showInfoWindow();

        // The first step fires TIME_DELAY ms after this call.
        startTimer(distanceRoute);

    }


    /**
     * A main-looper loop, separate from the Timer: each step waits 500 ms, animates the camera,
     * and schedules the next step from the animation callback. It therefore never runs faster than
     * the camera animation.
     */
    public void startTimer1() {

        // The thread only posts to the main looper, so every step body runs on the UI thread.
        new Thread(new Runnable() {
            public void run() {

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (currentIndex == (totalSizeLocation - 1)) {
                            /**
                             * This means the route is end
                             * check onMapAnimatorListener
                             * */

                            if (onMapAnimatorListener != null) {
                                // The end is handled here only when a listener is set, and that
                                // case also cancels timer.
                                onMapAnimatorListener.onEnd();

                                timer.cancel();
                                //marker that use for stop animation
                                stopMarker = mGoogleMap.addMarker(new MarkerOptions()
                                        .position(path.get(totalSizeLocation - 1))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.finish))
                                        .title(activity.getResources().getString(R.string.end)));

                            }
                        } else {
                            if (onMapAnimatorListener != null) {
                                onMapAnimatorListener.onNextPolyLine();
                            }
                            currentIndex = currentIndex + 1;
                            // The camera aims up to two points ahead, clamped to the last point.
                            // For example, with 10 points and currentIndex 8, min(10, 9) selects
                            // point 9.
                            cameraUpdate = CameraUpdateFactory.newLatLngZoom(path.get(Math.min(currentIndex + 2, totalSizeLocation - 1)), zoom);

                            //This is for update camera view
                            mGoogleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {

                                @Override
                                public void onFinish() {
                                    // The line and marker are drawn only after the camera arrives,
                                    // then the next step is queued.
                                    updatePolyLine(path.get(currentIndex));

                                    startTimer1();
                                }

                                @Override
                                public void onCancel() {
                                    // The re-queued step runs 500 ms later, so the decrement below
                                    // happens first, and the step that was cut off is retried at
                                    // the same point.
                                    startTimer1();
                                    currentIndex = currentIndex - 1;
                                }
                            });

                        }

                    }
                }, 500);
            }
        }).start();
    }

    /**
     * Adds a marker with the speed and date of informations[currentIndex] at latLng, and appends
     * latLng to the foreground line.
     */
    public void updatePolyLine(LatLng latLng) {
        if (PreferenceHandler.getDefaultLanguage(activity).equals("fa") || PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setPersianNumbers(informations.get(currentIndex).getPersianDate()))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
        } else {
            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setEnglishNumbers(informations.get(currentIndex).getEnglishDate()))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
        }

        trackingMarker.showInfoWindow();

        // The point list is fetched, extended and set back, because the drawn line changes only
        // through setPoints. optionsForeground is kept in step so restart and repeat rebuild from
        // the same points.
        points = foregroundPolyline.getPoints();
        points.add(latLng);
        foregroundPolyline.setPoints(points);
        optionsForeground.add(latLng);
    }

    /**
     * Route items used for leg distances. It points at itemsRoute during playback, and restart
     * fills it temporarily while summing the skipped part.
     */
    List<ReplayModel> itemsRoute2 = new ArrayList<>();

    public void startTimer(TextView distanceRoute) {
        //Timer use for update marker and polyLine after each time passed
        timer = new Timer();
        try {
            // Ticks repeat every TIME_DELAY ms until cancelled. With 500 ms and 10 points, the
            // ninth tick (about 4.5 s) reaches the last point and the tenth handles the end.
            timer.schedule(new TimerTask() {
                @Override
                public synchronized void run() {

                    // The end test runs on the timer thread, but currentIndex advances on the UI
                    // thread. Several steps can therefore be queued before the index catches up,
                    // which is why the queued step checks again.
                    if (currentIndex == (totalSizeLocation - 1)) {
                        /**
                         * This means the route is end
                         * check onMapAnimatorListener
                         * */

                        if (onMapAnimatorListener != null) {
                            onMapAnimatorListener.onEnd();

                            // Cancelling and placing the finish marker both happen only when a
                            // listener is set.
                            timer.cancel();
                            //marker that use for stop animation
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Map objects may only be changed on the UI thread, so the
                                    // finish marker is added through runOnUiThread.
                                    stopMarker = mGoogleMap.addMarker(new MarkerOptions()
                                            .position(path.get(totalSizeLocation - 1))
                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.finish))
                                            .title(activity.getResources().getString(R.string.end)));
                                }
                            });

                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                /**
                                 * Update the tracking marker to new position
                                 * We use run on ui because it is in MAP timer thread ,and other threat can't change ui
                                 * */
                                // A step queued behind one that reached the last point has nothing
                                // left to show.
                                if (currentIndex == (totalSizeLocation - 1)) return;
                                if (onMapAnimatorListener != null) {
                                    onMapAnimatorListener.onNextPolyLine();
                                }
                                currentIndex = currentIndex + 1;

                                // The old marker is removed first, so one marker at a time shows
                                // the current point.
                                if (trackingMarker != null) trackingMarker.remove();


                                // If the user changed the camera since the last step, this one
                                // automatic animation is skipped and the flag cleared.
                                if (!isZoomTouch1) {
                                    try {
                                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(trackingMarker.getPosition(), zoom);
                                        mGoogleMap.animateCamera(cameraUpdate);
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    isZoomTouch1 = false;
                                }

                                try {

                                    points = foregroundPolyline.getPoints();
                                    points.add(path.get(currentIndex));
                                    foregroundPolyline.setPoints(points);
                                    optionsForeground.add(path.get(currentIndex));
                                    // Adds the leg from item currentIndex to item currentIndex + 1
                                    // to dis. The index is read from itemsRoute2, so it must line
                                    // up with path.
                                    Location.distanceBetween(itemsRoute2.get(currentIndex).getLatitude(), itemsRoute2.get(currentIndex).getLongitude(), itemsRoute2.get(currentIndex + 1).getLatitude(), itemsRoute2.get(currentIndex + 1).getLongitude(), results);
                                    dis += results[0];
                                } catch (Exception e) {

                                }


                                try {
                                    // The labels use the same digit and date choice as
                                    // animateRoute, with a space after the date label.
                                    if (PreferenceHandler.getDefaultLanguage(activity).equals("fa") || PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
                                        trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                                                .position(path.get(currentIndex))
                                                .title(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))))
                                                .snippet(activity.getResources().getString(R.string.date) + " " + setPersianNumbers(informations.get(currentIndex).getPersianDate()))
                                                .icon(BitmapDescriptorFactory.fromBitmap(image)));
                                    } else {
                                        trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                                                .position(path.get(currentIndex))
                                                .title(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))))
                                                .snippet(activity.getResources().getString(R.string.date) + " " + setEnglishNumbers(informations.get(currentIndex).getEnglishDate()))
                                                .icon(BitmapDescriptorFactory.fromBitmap(image)));

                                    }
                                    trackingMarker.showInfoWindow();
                                } catch (Exception e) {

                                }


                                try {
                                    /**
                                     * Move Camera to next position
                                     * **/
                                    if (!isZoomTouch) {
                                        // The camera centres one point ahead of the marker, or on
                                        // the marker itself at the last point. For example, with
                                        // 10 points, index 4 shows point 5 and index 9 shows point
                                        // 9.
                                        if (path.size() == (currentIndex + 1)) {
                                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(currentIndex), zoom));
                                        } else {
                                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(currentIndex + 1), zoom));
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
            }, TIME_DELAY, TIME_DELAY);
        } catch (Exception ignored) {

        }
    }

    /**
     * This does not cancel or start the timer; startTouchProgress stops it first, and resume
     * continues from the new currentIndex.
     */
    public void restart(final int endIndex) {
        /**
         * This method is use for jumping to desired part of route
         * @param endIndex this is ending position on route
         * */
        Log.e("TAG", "endIndex: " + endIndex);
        // The drawn foreground line and marker are discarded, and the line is rebuilt from path up
        // to the chosen point.
        foregroundPolyline.remove();
        itemsRoute2 = new ArrayList<>();
        trackingMarker.remove();
        optionsForeground.getPoints().clear();
        optionsForeground = null;
        optionsForeground = new PolylineOptions();
        optionsForeground.color(colorLine);
        optionsForeground.width(5);
        int end = endIndex;
        // A seek to 0 draws points 0 and 1 and leaves the marker on point 1.
        if (endIndex == 0) {
            end = 2;
        }
        // itemsRoute2 is rebuilt from item 0 in step with the loop, so each leg's distance reads
        // entries i and i + 1.
        itemsRoute2.add(itemsRoute.get(0));

        for (int i = 0; i < end; i++) {
            // A target past the end is clamped to path.size(). For example, endIndex 20 on 10
            // points draws points 0 to 9, sets end to 10 and puts currentIndex on 9, so the next
            // tick ends the replay.
            if (path.size() == i) {
                end = i;
                break;
            }
            if (i > path.size()) {
                break;
            }
            optionsForeground.add(path.get(i));
            // Legs are added only while item i + 1 exists, so the last item adds no leg.
            if (i < itemsRoute.size() - 1)
            {
                itemsRoute2.add(itemsRoute.get(i + 1));
                Location.distanceBetween(itemsRoute2.get(i).getLatitude(), itemsRoute2.get(i).getLongitude(), itemsRoute2.get(i + 1).getLatitude(), itemsRoute2.get(i + 1).getLongitude(), results);
                dis += results[0];
            }
        }

        // The marker sits on the last point drawn. For example, endIndex 5 draws points 0 to 4, so
        // currentIndex is 4 and the next tick moves to point 5.
        currentIndex = end - 1;
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        cameraUpdate = CameraUpdateFactory.newLatLngZoom(path.get(currentIndex), zoom);

        mGoogleMap.animateCamera(cameraUpdate);
        foregroundPolyline = mGoogleMap.addPolyline(optionsForeground);


        if (PreferenceHandler.getDefaultLanguage(activity).equals("fa") || PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(path.get(currentIndex))
                    .title(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setPersianNumbers(informations.get(currentIndex).getPersianDate()))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
            Log.e("*************", activity.getResources().getString(R.string.date) + setPersianNumbers(informations.get(currentIndex).getPersianDate()));
            Log.e("+++++++++++++", "" + String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed())));

        } else {
            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(path.get(currentIndex))
                    .title(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setEnglishNumbers(informations.get(currentIndex).getEnglishDate()))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
        }
        trackingMarker.showInfoWindow();

        // As in the timer step, the camera looks one point ahead unless the marker is on the last
        // point.
        if (path.size() == (currentIndex + 1)) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(currentIndex), zoom));
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(currentIndex + 1), zoom));
        }

        // itemsRoute2 points back at the full item list, so the timer's leg lookups by
        // currentIndex cover the whole route.
        itemsRoute2 = itemsRoute;

    }

    public void resumeTimer() {
        startTimer(distanceRoute);
    }

    /**
     * Resets the position and distance but keeps both polylines; the marker is removed on the UI
     * thread because this may be called from elsewhere.
     */
    public void restartAll() {
        timer.cancel();
        currentIndex = 0;
        dis = 0;
        MapAnimator.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                trackingMarker.remove();
            }
        });
    }

    public void resume() {

        startTimer(distanceRoute);
    }

    /**
     * currentIndex is left unchanged here, so restartAll, which zeroes it, is what makes the
     * replay begin at the first point. stopMarker is set only when a replay reached its end with a
     * listener attached, so this expects a finished replay.
     */
    public void repeat() {
        /**
         * This method is use for make animation from beginning with new settings
         * */
        foregroundPolyline.remove();
        stopMarker.remove();
        optionsForeground.getPoints().clear();
        optionsForeground = null;
        optionsForeground = new PolylineOptions();
        optionsForeground.color(colorLine);
        optionsForeground.width(5);
        optionsForeground.add(path.get(0));
        foregroundPolyline = mGoogleMap.addPolyline(optionsForeground);
        dis = 0;
        startTimer(distanceRoute);
    }

    /**
     * currentIndex and the drawn line are kept, so resume continues from the same point.
     */
    public void stop() {
        /**
         * This method is use for stop animation
         * */
        timer.cancel();
    }


    /**
     * Seeks to the slider position, and the timer stays stopped until resume.
     */
    public void endTouchProgress(int progress) {
        restart(progress);
    }

    public void startTouchProgress() {

        timer.cancel();
    }

    /**
     * A new timer is always started, so changing the speed also resumes a paused replay. The try
     * covers a timer that has not been created yet.
     */
    public void setTimeDelay(int timeDelay) {
        /**
         * This method is use for setting the new speed of animation
         * @param timeDelay this is time we stopping our animation
         * */

        TIME_DELAY = timeDelay;
        try {
            timer.cancel();
        } catch (Exception e) {

        }
        startTimer(distanceRoute);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        System.gc();
    }

    /**
     * Replaces each ASCII digit with the matching Persian digit; for example, "12" becomes "۱۲".
     */
    private String setPersianNumbers(String input) {
        return input.replace(" ", " ").replace("0", "۰").replace("1", "۱").replace("2", "۲")
                .replace("3", "۳").replace("4", "۴").replace("5", "۵").replace("6", "۶")
                .replace("7", "۷").replace("8", "۸").replace("9", "۹");
    }

    /**
     * Maps Persian digits ۰ to ۹ back to ASCII; for example, "۱۲" becomes "12".
     */
    private String setEnglishNumbers(String input) {
        return input.replace("۰", "0").replace("۱", "1").replace("۲", "2")
                .replace("۳", "3").replace("۴", "4").replace("۵", "5").replace("۶", "6")
                .replace("۷", "7").replace("۸", "8").replace("۹", "9");
    }

    //// Interface Section
    public interface OnMapAnimatorListener {
        /**
         * Called on the timer thread when the marker is on the last point and the end is handled.
         */
        void onEnd();

        /**
         * Called on the UI thread before each advance of currentIndex.
         */
        void onNextPolyLine();
    }
}
