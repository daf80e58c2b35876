// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * A fragment that shows a map; usable from a layout's fragment tag.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    /**
     * A fragment for a layout or a transaction.
     */
    public SupportMapFragment() {
    }

    /**
     * @return the map's view: a plain background
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map().attach(view);
        return view;
    }

    /**
     * Stops the map's work for the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null) map.detach();
    }

    /**
     * Hands the map to callback on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        GoogleMap ready = map();
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }

    private GoogleMap map() {
        if (map == null) map = new GoogleMap(requireContext());
        return map;
    }
}
