/*
 * Serves as a LatLng TypeEvaluator that never interpolates: it always returns a copy of the start
 * value, so an animated position jumps from point to point. Each time the start value's latitude
 * and longitude both change, it reports the new point to the listener.
 */
package com.project.gtctracker.Test;

import android.animation.TypeEvaluator;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class RouteEvaluator implements TypeEvaluator<LatLng> {

    private int currentIndex = -1;
    private Double lastLatitude = 0.0;
    private Double lastLongitude = 0.0;
    private List<LatLng> latLngAll;
    private OnRouteEvaluatorListener onRouteEvaluatorListener;

    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {

        // The boxed last values are unboxed for comparison with the primitive coordinates. Both
        // must differ: going from (35.1, 51.4) to (35.1, 51.5) is not reported. The first call is
        // reported unless a coordinate is exactly 0, and nothing is reported while no listener is
        // set.
        if (lastLatitude != startValue.latitude && lastLongitude != startValue.longitude && onRouteEvaluatorListener != null) {
            currentIndex++;
            Log.e("********", "lat: " + startValue.latitude + " lng: " + startValue.longitude);
            onRouteEvaluatorListener.onNext(startValue.latitude, startValue.longitude, new LatLng(startValue.latitude, startValue.longitude));
        }

        lastLatitude = startValue.latitude;
        lastLongitude = startValue.longitude;

        return new LatLng(startValue.latitude, startValue.longitude);
    }


    public void setLatLngAll(List<LatLng> latLngAll) {
        this.latLngAll = latLngAll;
    }

    public void setOnRouteEvaluatorListener(OnRouteEvaluatorListener onRouteEvaluatorListener) {
        this.onRouteEvaluatorListener = onRouteEvaluatorListener;
    }

    public interface OnRouteEvaluatorListener {
        public void onNext(Double latitude, Double longitude, LatLng latLng);
    }
}
