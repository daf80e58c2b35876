/*
 * Lets the user place or edit a circular zone on a map and submit it to the web service for a
 * device. onCreateView reads the arguments, which hold a device and optionally an existing Fence.
 * It seeds the centre (Lat/Lng) and radius (rad) either from that fence or from the cached device
 * location, wires the seek bar and buttons, and then calls onMapReady, which picks a zoom,
 * positions the camera through initMap and draws two circles. From then on every camera move
 * re-centres both circles on the camera target and rewrites Lat/Lng, the seek bar sets rad in
 * whole kilometres, and the send button posts an add or an edit depending on whether a fence was
 * passed. Fused location updates are built in onStart, started in onResume and removed in onPause,
 * and they only feed myLocation for the locate-me button.
 */
package com.project.gtctracker.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.carto.graphics.Color;
import com.carto.styles.LineStyle;
import com.carto.styles.LineStyleBuilder;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.project.gtctracker.CircleXenotic;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.MapViewX;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.LocationProvider;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.Fence;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.PersianTextView;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogButtonsClickListener;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.model.Circle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements LocationListener only so onLocationChanged can store the latest fix in myLocation;
 * the other three provider callbacks are empty.
 */
public class SafeZoneFragmentNeshan extends Fragment implements LocationListener {
    private static final String TAG
            = com.project.gtctracker.fragment.SafeZoneFragmentNeshan.class.getName();

    /**
     * Passed to startResolutionForResult, so the settings-resolution result comes back to the
     * activity tagged with this code.
     */
    final int REQUEST_CODE = 123;

    FloatingActionButton changeType, swStyle, btn_zoom_in, btn_zoom_out, btn_location_me;
    private MapViewX mapView;
    private Circle circleh;
    /**
     * Small filled marker at the zone centre; its radius is recomputed from the zoom level, and
     * setPosition replaces the object on every camera move, so the reference changes often.
     */
    private CircleXenotic centerCircle;
    /**
     * Outline of the zone itself; its radius is the zone radius in metres, and like centerCircle
     * it is replaced by setPosition.
     */
    private CircleXenotic circle;
    /**
     * Last value chosen by setRadiusCenterCircle; starts at 0 and is left unchanged when the zoom
     * falls in none of that method's bands.
     */
    private double centerCircleRadius;
    private PersianTextView tv_radius;
    private Button send;
    private final int DISTANCE = 1000;
    private final int RADIUS = (DISTANCE * 2);
    /**
     * Zone radius in metres sent to the server; taken from the fence when editing, otherwise set
     * by setDistance as kilometres times 1000.
     */
    private Integer rad = 500;
    /**
     * Zone centre kept as strings; both are parsed with Double.valueOf wherever a LatLng is built,
     * and they are overwritten by setPosition after every camera move.
     */
    private String Lng, Lat;
    private LatLng latLngCircle;
    private AppCompatSeekBar seekbar;
    private Location location;
    private DeviceInformation information;
    private boolean isHybrid = false;
    private boolean isLight;
    /**
     * True only when a Fence argument was supplied; it decides whether initMap and onMapReady use
     * the fence values or the defaults.
     */
    private boolean isEditing = false;
    int style;
    private float initialZoom = 7.0f;
    /**
     * Initial seek bar value in kilometres for a new zone.
     */
    private int rangeSeekBar = 1;
    private DialogFragment loadingDialog;
    /**
     * Holds whichever request, add or edit, was enqueued last.
     */
    private Call<String> callAdd;

    /**
     * Existing fence being edited; null means the send button creates a new zone.
     */
    private Fence info;
    /**
     * Written by the fused-location callbacks and by onLocationChanged; read only by the locate-me
     * button.
     */
    private Location myLocation;

    /**
     * Together with modeAlarm and nameOfZone these come from the fence or from the safe-zone
     * dialog, and all three are sent with the add or edit request.
     */
    private Integer typeAlarm;
    private String modeAlarm;
    private String nameOfZone;


    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;

    /**
     * locationCallback is the instance passed to both requestLocationUpdates and
     * removeLocationUpdates, so stopping only works if the same object is still held.
     */
    private LocationCallback locationCallback, mLocationCallback;

    private LocationRequest locationRequest;

    private LocationSettingsRequest locationSettingsRequest;
    private String lastUpdateTime;
    private Boolean mRequestingLocationUpdates;

    /**
     * Both intervals are 1000 ms: the requested update rate and the fastest rate the app accepts.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;

    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000;


    /**
     * Builds the screen and seeds its state. The values read here (Lat, Lng, rad, isEditing) must
     * be set before onMapReady runs at the end, because that call positions the camera and draws
     * the circles from them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the default Locale from the stored language preference before inflating; older API
        // levels update the resources configuration directly instead.
        Locale locale = new Locale(PreferenceHandler.getDefaultLanguage(getActivity()));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            config.setLocale(locale);
            getActivity().createConfigurationContext(config);
        } else {
            config.locale = locale;
            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        }

        View rootView = inflater.inflate(R.layout.fragment_safe_zone_neshan,
                container, false);


        mapView = rootView.findViewById(R.id.map);
        // Records this fragment as active in preferences; onDestroyView resets the marker to
        // "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), SafeZoneFragmentNeshan.class.getName());

        btn_location_me = rootView.findViewById(R.id.btn_location_me);
        btn_zoom_in = rootView.findViewById(R.id.btn_zoom_in);
        btn_zoom_out = rootView.findViewById(R.id.btn_zoom_out);
        swStyle = rootView.findViewById(R.id.btn_swStyle);
        changeType = rootView.findViewById(R.id.btn_changeType);
        seekbar = rootView.findViewById(R.id.seekBar);
        tv_radius = rootView.findViewById(R.id.tv_radius);
        // "item" carries the device whose id is used when adding; "info", when present, switches
        // the screen to editing that fence.
        if (getArguments() != null) {
            information = (DeviceInformation) getArguments().getSerializable("item");
            if (getArguments().getSerializable("info") != null) {
                isEditing = true;
                info = (Fence) getArguments().getSerializable("info");
                Lat = info.getLatitude();
                Lng = info.getLongitude();
                rad = info.getRadius();
                typeAlarm = info.getAlarmType();
                modeAlarm = info.getMode();
                nameOfZone = info.getFenceName();
            }
        }
        // A new zone starts at the cached device location when one exists; if none is available or
        // the lookup throws, Lat/Lng stay null and initMap falls back to fixed coordinates.
        try {
            if (info == null) {
                location = LocationProvider.getInstance(getActivity()).getLocation();
                if (location != null) {
                    isEditing = false;
                    double latitude = location.getLatitude();
                    double longtitude = location.getLongitude();
                    Lat = String.valueOf(latitude);
                    Lng = String.valueOf(longtitude);
                    // The seek bar listener is attached only further down, so this setProgress
                    // updates the bar without drawing anything.
                    tv_radius.setText(rangeSeekBar + " Km");
                    seekbar.setProgress(rangeSeekBar);
                }
                // Provisional value; for a new zone onMapReady later calls
                // setDistance(rangeSeekBar), which turns it into 1000.
                rad = 500;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // setMin exists only from API 26; on older devices the bar can reach 0, which setRadius
        // and setDistance turn into a 0 m radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekbar.setMin(1);
        }
        // Both setRadius and setDistance clamp to 100, so progress 100 and 101 both give 100 km
        // (100000 m).
        seekbar.setMax(101);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The order matters: setRadius changes the old outline's radius, and setPosition
                // then rebuilds both circles at the camera target from the old objects' radii.
                // Running setPosition first would redraw the outline with the previous radius.
                mapView.removeCircle(centerCircle);
                mapView.removeCircle(circle);
                setRadius(i);
                setDistance(i);
                setRadiusCenterCircle(mapView.getZoom());
                setPosition(mapView.getCameraTargetPosition());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btn_location_me.setImageResource(R.drawable.ic_location_me);
        changeType.setImageResource(R.drawable.ic_layer_group);
        btn_zoom_in.setImageResource(R.drawable.ic_zoom_in);
        btn_zoom_out.setImageResource(R.drawable.ic_zoom_out);
        send = rootView.findViewById(R.id.send);
        // A Handler created without a looper binds to the calling thread, here the main thread.
        // After 500 ms the alarm dialog opens, pre-filled with the fence values when editing or
        // with nulls otherwise, and its callback stores the choices for the send button.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showSafeZoneDialog(getFragmentManager(), (alarmType1, modeAlarm1, zoneName) -> {
                    SafeZoneFragmentNeshan.this.typeAlarm = alarmType1;
                    SafeZoneFragmentNeshan.this.modeAlarm = modeAlarm1;
                    nameOfZone = zoneName;
                    GeneralHelper.hideKeyboard(getActivity(), getView());
                }, typeAlarm, modeAlarm, nameOfZone);
            }
        }, 500);
        // TextUtils.isEmpty treats a null Lat as empty too. An existing fence is edited by its own
        // id, while a new zone is added under the device's pkId.
        send.setOnClickListener(v -> {
            if (TextUtils.isEmpty(Lat)) {
                Toaster.toast(getActivity(), getString(R.string.please_specify_the_area));
                return;
            }
            if (info == null) {
                addSafeZone(Lat, Lng, information.getPkId(), typeAlarm, rad, modeAlarm);
            } else {
                deviceEditFence(Lat, Lng, info.getId(), typeAlarm, rad, modeAlarm);
            }

        });
        // Switches the map between styles 4 and 1; isHybrid is tracked separately from the
        // light/dark style toggle.
        changeType.setOnClickListener(v -> {
            if (!isHybrid) {
                isHybrid = true;
                mapView.setMapStyle(4);
                changeType.setImageResource(R.drawable.ic_layer_group_fill);
            } else {
                isHybrid = false;
                mapView.setMapStyle(1);
                changeType.setImageResource(R.drawable.ic_layer_group);
            }
        });

        // Moves the camera only once a fix has arrived in myLocation; before that the click has no
        // effect on the map.
        btn_location_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralHelper.isLocation(getActivity());
                if (myLocation != null) {
                    LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    mapView.moveCamera(latLng, 0);
                    mapView.setZoom(15f, .25f);
                }
            }
        });

        // Steps the zoom down by one level; the resulting camera move makes the centre marker
        // re-scale itself.
        btn_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.setZoom(mapView.getZoom() - 1, .3f);
            }
        });

        btn_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.setZoom(mapView.getZoom() + 1.0f, .3f);

            }
        });


        // Called directly and synchronously with the inflated map view rather than from a ready
        // callback.
        onMapReady(mapView);
        return rootView;
    }

    /**
     * Shows a loading dialog and enqueues the add request. A body of exactly "OK" pops back to the
     * previous screen, any other non-null body leaves the screen open without a message, and a
     * null body shows the server error text through ErrorHandler. If anything throws, for example
     * after the fragment has detached, the dialog is still dismissed. A network failure only
     * dismisses the dialog.
     */
    private void addSafeZone(String lat, String lng, Integer deviceId, Integer alarmType, Integer rad, String mode) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        callAdd = ServiceHelper.getInstance().deviceAddFence(lat, lng, deviceId, alarmType, rad, mode, nameOfZone);
        callAdd.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.body() != null) {
                        if (response.body().equals("OK")) {
                            getActivity().onBackPressed();
                        }
                    } else {
                        String errorMessage = ErrorHandler.retrunEror(response.errorBody().string(), getActivity());
                        Toaster.toast(getActivity(), errorMessage);
                    }
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as addSafeZone but for an existing fence id. Here the dialog is dismissed first,
     * so an exception while handling the body cannot leave it showing.
     */
    private void deviceEditFence(String lat, String lng, Integer FenceId, Integer alarmType, Integer rad, String mode) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        callAdd = ServiceHelper.getInstance().deviceEditFence(lat, lng, FenceId, alarmType, rad, mode, nameOfZone);
        callAdd.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    loadingDialog.dismiss();

                    if (response.body() != null) {
                        if (response.body().equals("OK")) {
                            getActivity().onBackPressed();
                        }
                    } else {
                        String errorMessage = ErrorHandler.retrunEror(response.errorBody().string(), getActivity());
                        Toaster.toast(getActivity(), errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns on the location layer and map settings, installs the camera listeners and places the
     * camera at Lat/Lng with the given zoom. A NullPointerException during setup is treated as
     * missing Play Services and triggers that check. Other exceptions, including
     * NumberFormatException from unparsable coordinates, are only logged.
     */
    private void initMap(float zoom) {
        if (mapView != null) {
            try {
                try {

                    mapView.setMyLocationEnabled(true);
                    mapView.getSettings().setMyLocationButtonEnabled(false);
                    mapView.getSettings().setMapRotationEnabled(true);
                    mapView.getSettings().setZoomControlsEnabled(false);
                    mapView.getSettings().setMarkerClusteringEnabled(true);
                    mapView.setOnCameraIdleListener(new MapViewX.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            if (centerCircle == null || circle == null) {
                                try {
                                    mapView.removeCircle(centerCircle);
                                    mapView.removeCircle(circle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // Keeps the zone centred on the map: each move rescales the marker for the
                    // current zoom and re-creates both circles at the camera target, which also
                    // rewrites Lat/Lng. Until setCircle has created the circles, centerCircle is
                    // null, so this throws and the catch ignores it.
                    mapView.setOnCameraMoveListener(new MapViewX.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                            try {
                                if (centerCircle == null || circle == null) {
                                    mapView.removeCircle(centerCircle);
                                    mapView.removeCircle(circle);
                                }
                                setRadiusCenterCircle(mapView.getZoom());
                                setPosition(mapView.getCameraTargetPosition());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    mapView.setMapStyle(1);
                    // When editing, the fence coordinates are used as they are; otherwise any
                    // missing coordinate is replaced by a fixed default pair before the camera
                    // moves.
                    if (isEditing) {
                        LatLng latLng = new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));
                        mapView.moveCamera(latLng, 0);
                        mapView.setZoom(zoom, .0f);
                    } else {
                        if (Lng == null || Lat == null) {
                            Lng = "52.7954279";
                            Lat = "33.829233";
                        }
                        LatLng latLng = new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));
                        mapView.moveCamera(latLng, 0);
                        mapView.setZoom(zoom, .0f);
                    }

                } catch (NullPointerException e) {

                    e.printStackTrace();
                    checkGooglePlayService();
                } catch (SecurityException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Throwable th) {
                throw th;
            }

        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS; any other status opens the update
     * dialog and returns false.
     */
    private boolean checkGooglePlayService() {

        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            showUpdateGooglePlayServiceDialog();
            return false;
        } else
            return true;
    }

    /**
     * The first button opens the Play Store page of Google Play Services through a market URI; if
     * no store app can handle it, a long toast is shown instead.
     */
    private void showUpdateGooglePlayServiceDialog() {
        DialogHelper.showDialog(getFragmentManager(), R.string.update_play_services_title, R.string.update_play_services_desc, R.string.ok, R.string.cancel, false, false, new DialogButtonsClickListener() {
            @Override
            public void onFirstButtonClick() {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.gms")));
                } catch (ActivityNotFoundException anfe) {
                    Toaster.toast(getActivity(), R.string.no_market_installed, Toast.LENGTH_LONG);
                    anfe.printStackTrace();
                }
            }

            @Override
            public void onSecondButtonClick() {
            }

            @Override
            public void onThreeButtonClick() {

            }

            @Override
            public void onDismissed() {

            }
        });
    }

    /**
     * First chooses the starting zoom from the fence radius, then sets up the map and the style
     * toggle, and finally draws the zone. Bands share their end points and the first match wins,
     * so exactly 1000 m gives 13 and 5000 m gives 11.5; 7000 m falls in the 5000–10000 band and
     * gives 11. Radii above 120000 m reach the final else and give 30. For a new zone info is null
     * and the default 7 is kept.
     */
    public void onMapReady(@NonNull MapViewX googleMap) {

        mapView = googleMap;

        // Pick an initial zoom that fits the existing fence radius
        if (info != null) {
            rad = info.getRadius();
            if (rad <= 1000) {
                initialZoom = 13;
            } else if (rad >= 1000 && rad <= 5000) {
                initialZoom = 11.5f;
            } else if (rad >= 5000 && rad <= 10000) {
                initialZoom = 11.f;
            } else if (rad >= 10000 && rad <= 15000) {
                initialZoom = 10.5f;
            } else if (rad >= 15000 && rad <= 20000) {
                initialZoom = 10.f;
            } else if (rad >= 20000 && rad <= 25000) {
                initialZoom = 9.5f;
            } else if (rad >= 25000 && rad <= 30000) {
                initialZoom = 9.f;
            } else if (rad >= 30000 && rad <= 35000) {
                initialZoom = 8.7f;
            } else if (rad >= 35000 && rad <= 40000) {
                initialZoom = 8.5f;
            } else if (rad >= 40000 && rad <= 45000) {
                initialZoom = 8.1f;
            } else if (rad >= 45000 && rad <= 50000) {
                initialZoom = 7.9f;
            } else if (rad >= 50000 && rad <= 55000) {
                initialZoom = 7.7f;
            } else if (rad >= 55000 && rad <= 60000) {
                initialZoom = 7.5f;
            } else if (rad >= 60000 && rad <= 65000) {
                initialZoom = 7.4f;
            } else if (rad >= 65000 && rad <= 75000) {
                initialZoom = 7.3f;
            } else if (rad >= 75000 && rad <= 80000) {
                initialZoom = 7.2f;
            } else if (rad >= 80000 && rad <= 85000) {
                initialZoom = 7.1f;
            } else if (rad >= 85000 && rad <= 90000) {
                initialZoom = 7.1f;
            } else if (rad >= 90000 && rad <= 95000) {
                initialZoom = 7.f;
            } else if (rad >= 95000 && rad <= 100000) {
                initialZoom = 6.9f;
            } else if (rad >= 100000 && rad <= 105000) {
                initialZoom = 6.8f;
            } else if (rad >= 105000 && rad <= 110000) {
                initialZoom = 6.7f;
            } else if (rad >= 110000 && rad <= 115000) {
                initialZoom = 6.6f;
            } else if (rad >= 115000 && rad <= 120000) {
                initialZoom = 6.5f;
            } else
                initialZoom = 30;
        }

        initMap(initialZoom);
        // style and isLight follow the night preference and decide the toggle icon; initMap has
        // already applied style 1, and the click handler applies whichever style it switches to.
        if (!PreferenceHandler.getIsNight(getActivity())) {
            style = 1;
            swStyle.setImageResource(R.drawable.ic_moon);
            isLight = true;
        } else {
            style = 2;
            swStyle.setImageResource(R.drawable.ic_sun);
            isLight = false;

        }

        swStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLight) {
                    style = 1;
                    swStyle.setImageResource(R.drawable.ic_moon);

                    isLight = true;
                } else {
                    style = 2;
                    swStyle.setImageResource(R.drawable.ic_sun);
                    isLight = false;

                }
                mapView.setMapStyle(style);
            }
        });


        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation = locationResult.getLastLocation();
            }
        };

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // setCircle must come before setProgress because setProgress triggers the seek listener
        // whenever the value changes, and that listener needs both circles. The listener also
        // rewrites rad in whole kilometres, so a 2500 m fence gives progress 2, and rad becomes
        // 2000.
        if (isEditing) {
            setCircle(rad);
            tv_radius.setText(rangeSeekBar + " Km");
            seekbar.setProgress(rad / 1000);
            tv_radius.setText((rad / 1000) + " Km");

        } else {
            // A new zone starts at rangeSeekBar kilometres: rad becomes 1000 and a 1000 m circle
            // is drawn.
            setDistance(rangeSeekBar);
            setCircle(rangeSeekBar * 1000);
        }
    }


    @Override
    public void onPause() {
        // Removes the fused updates registered in onResume; onStart has always run first, so the
        // client and callback exist.
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Builds the location client, request and settings request that startLocationUpdates
        // needs, before onResume runs.
        initLocation();
    }

    @Override
    public void onResume() {
        // Hides the activity's static guide icon while this screen is shown; onDetach makes it
        // visible again.
        MainActivity activity = (MainActivity) getActivity();
        MainActivity.icon_guide.setVisibility(View.GONE);
        startLocationUpdates();

        super.onResume();
    }

    @Override
    public void onDetach() {
        MainActivity activity = (MainActivity) getActivity();
        MainActivity.icon_guide.setVisibility(View.VISIBLE);
        super.onDetach();
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
    }

    /**
     * Draws both circles at Lat/Lng with the same radius: a filled red centre marker and a
     * transparent outline. The marker takes its zoom-based size at the next camera move or seek
     * change. Missing coordinates get the same fixed fallback pair as initMap.
     */
    private void setCircle(Integer radius) {
        try {

            if (Lng == null || Lat == null) {
                Lng = "52.7954279";
                Lat = "33.829233";
            }

            latLngCircle = new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));
            final LatLng center = new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));
            final LatLng northCenter = new LatLng(Double.valueOf(Lat) - 0.00475, Double.valueOf(Lng));
            LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
            lineStyleBuilder.setColor(new com.carto.graphics.Color((short) 255, (short) 0, (short) 0, (short) 255));
            lineStyleBuilder.setWidth(0.5f);
            lineStyleBuilder.setStretchFactor(0);

            centerCircle = new CircleXenotic(center, radius, new com.carto.graphics.Color((short) 255, (short) 0, (short) 0, (short) 255), lineStyleBuilder.buildStyle());
            mapView.addCircle(centerCircle);


            LineStyleBuilder circlelineStyleBuilder = new LineStyleBuilder();
            circlelineStyleBuilder.setColor(new com.carto.graphics.Color((short) 255, (short) 0, (short) 0, (short) 255));
            circlelineStyleBuilder.setWidth(0.5f);
            circlelineStyleBuilder.setStretchFactor(0);
            circle = new CircleXenotic(center, radius, new com.carto.graphics.Color(getResources().getColor(R.color.transparent)), circlelineStyleBuilder.buildStyle());
            mapView.addCircle(circle);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps to 100 km, updates the label and sets the outline radius in metres; for example 37
     * becomes "37 Km" and 37000. It does not change rad, which setDistance handles.
     */
    private void setRadius(double i) {
        if (i > 100) {
            i = 100;
        }
        tv_radius.setText((int) i + " Km");
        radiusProg = (int) i * 1000;
        circle.setRadius(radiusProg);
    }

    // Size of the center marker circle, scaled to the current zoom level
    private void setRadiusCenterCircle(double zoom) {

        // Bands are tested in order and the first match wins, so a zoom of exactly 3 gives 42000.
        // A zoom of 12 falls in the 11–12 band and gives 200. Zooms between 7 and 7.5, below 2 or
        // above 21 match nothing and keep the previous radius.
        if (zoom >= 2.0 && zoom <= 3) {
            centerCircleRadius = 21000 * 2;
        } else if (zoom >= 3 && zoom <= 4.0) {
            centerCircleRadius = 9000 * 2;
        } else if (zoom >= 4.0 && zoom <= 5) {
            centerCircleRadius = 6000 * 2;
        } else if (zoom >= 5 && zoom <= 6) {
            centerCircleRadius = 3000 * 2;
        } else if (zoom >= 6 && zoom <= 7) {
            centerCircleRadius = 1000 * 2;
        } else if (zoom >= 7.5 && zoom <= 8.5) {
            centerCircleRadius = 600 * 2;
        } else if (zoom >= 8.5 && zoom <= 9.5) {
            centerCircleRadius = 500 * 2;
        } else if (zoom >= 9.5 && zoom <= 10.5) {
            centerCircleRadius = 300 * 2;
        } else if (zoom >= 10.5 && zoom <= 11.0) {
            centerCircleRadius = 200 * 2;
        } else if (zoom >= 11.0 && zoom <= 12) {
            centerCircleRadius = 100 * 2;
        } else if (zoom >= 12 && zoom <= 13) {
            centerCircleRadius = 50 * 2;
        } else if (zoom >= 13 && zoom <= 15) {
            centerCircleRadius = 25 * 2;
        } else if (zoom >= 15 && zoom <= 18) {
            centerCircleRadius = 10 * 2;
        } else if (zoom >= 18 && zoom <= 21) {
            centerCircleRadius = 5 * 2;
        }
        centerCircle.setRadius(centerCircleRadius);
    }

    /**
     * Outline radius in metres from the latest setRadius call; it is only read inside setRadius.
     */
    private int radiusProg;

    /**
     * Posts to the UI thread, stores the new centre as Lat/Lng and replaces both circles with new
     * ones at latLng, keeping their current radii and applying fresh fill and stroke colours. If
     * getActivity returns null, the resulting exception is caught here.
     */
    private void setPosition(final LatLng latLng) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Lat = String.valueOf(latLng.getLatitude());
                    Lng = String.valueOf(latLng.getLongitude());
                    mapView.removeCircle(circle);
                    mapView.removeCircle(centerCircle);
                    circle = new CircleXenotic(latLng, circle.getRadius(),
                            new com.carto.graphics.Color(0x220000ff), getLineStyle(0xffff0000, 0.5f));
                    mapView.addCircle(circle);
                    centerCircle = new CircleXenotic(latLng, centerCircle.getRadius(),
                            new com.carto.graphics.Color(0xffff0000), getLineStyle(0xffff0000, 0.5f));
                    mapView.addCircle(centerCircle);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts the seek value to the radius sent to the server, clamped to 100 km; for example 101
     * becomes 100000 m and 5 becomes 5000 m.
     */
    private void setDistance(int i) {
        if (i > 100) {
            i = 100;
        }
        rad = i * 1000;
    }


    @Override
    public void onDestroyView() {
        // Clears the active-fragment marker that onCreateView set.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");

        super.onDestroyView();

    }

    /**
     * Builds a stroke with the given ARGB colour and width; a stretch factor of 0 applies no
     * stretching.
     */
    @NonNull
    private LineStyle getLineStyle(int color, float wid) {
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setColor(new com.carto.graphics.Color(color));
        lineStyleBuilder.setWidth(wid);
        lineStyleBuilder.setStretchFactor(0);
        LineStyle lineStyle = lineStyleBuilder.buildStyle();
        return lineStyle;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Creates the fused client and settings client and a high-accuracy request at 1 s intervals.
     * The settings request wraps that request so startLocationUpdates can verify the device
     * settings before subscribing.
     */
    private void initLocation() {

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        settingsClient = LocationServices.getSettingsClient(getActivity());

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // location is received
                myLocation = locationResult.getLastLocation();
                lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            }
        };
        mRequestingLocationUpdates = false;
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();


    }

    /**
     * Subscribes only after the device settings satisfy the request, on the calling thread's
     * looper (the main thread, since onResume calls it). On failure the exception is cast to
     * ApiException: a resolvable failure opens the system dialog with REQUEST_CODE, and an
     * unfixable one logs and shows a long toast. Other status codes are ignored.
     */
    private void startLocationUpdates() {
        settingsClient.checkLocationSettings(locationSettingsRequest).addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                Log.i(TAG, "All location settings are satisfied.");

                //noinspection MissingPermission
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult()
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(getActivity(), REQUEST_CODE);
                        } catch (IntentSender.SendIntentException sie) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                        Log.e(TAG, errorMessage);

                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }

            }
        });

    }


    /**
     * Unregisters locationCallback; requires initLocation to have run so the client and callback
     * are not null. The completion listener does nothing.
     */
    public void stopLocationUpdates() {
        // Removing location updates
        fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });
    }
}
