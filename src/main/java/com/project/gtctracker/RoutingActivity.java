/*
 * Shows the user's tracked devices on a map and follows them live. When the map is ready, initMap
 * places one marker per device, fills the bottom card list and schedules two timers. start polls
 * the location service every five seconds with jsonData, a JSON list of device ids paired with the
 * last location id seen for each, and createLine turns each answer into moved markers, growing
 * polylines and refreshed cards. startDevicesSync refreshes the online and offline marker icons.
 * Sticky SendRoutingEvent messages add or remove devices: each change stops polling, edits
 * jsonData and the per-device maps, then polls again. The activity also checks for a forced app
 * update, downloads the package and hands it to the system installer.
 */
package com.project.gtctracker;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.project.gtctracker.adapter.DeviceInfoRecyclerViewaAdapter;
import com.project.gtctracker.adapter.DrawerRoutingAdapter;
import com.project.gtctracker.event.SendRoutingEvent;
import com.project.gtctracker.helper.AnimationHelper;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInfo;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.DeviceType;
import com.project.gtctracker.model.GetLocationResponse;
import com.project.gtctracker.model.LastLocation;
import com.project.gtctracker.model.LocationDevices;
import com.project.gtctracker.model.UpdateModel;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.sync.DeviceSync;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogButtonsClickListener;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.project.gtctracker.widget.dialog.DialogOneButton;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the drawer's uncheck callback, the card list's click callback, the map-ready and
 * marker-click callbacks, and a platform LocationListener whose updates only store myLocation.
 */
public class RoutingActivity extends BaseActivity implements DrawerRoutingAdapter.OnCheckedListener, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, DeviceInfoRecyclerViewaAdapter.OnclickListener, LocationListener {

    RecyclerView recyclerView;
    LinearLayout linear_scroll;
    ImageButton btn_arrow;
    TextView iconSearch;
    TextView close;

    ImageView menu;
    RecyclerView drawerList;
    DrawerLayout drawerLayout;
    EditText search;
    FloatingActionMenu fab_menu;
    FloatingActionButton swStyle;
    FloatingActionButton changeType;
    FloatingActionButton btn_location_device;
    FloatingActionButton btn_location_me;
    FloatingActionButton btn_zoom_in;
    FloatingActionButton btn_zoom_out;
    FloatingActionButton btn_traffic;
    RelativeLayout downloadDialog;
    TextView description;
    ProgressBar progressDownload;

    private final static String MOON_MAP_URL_FORMAT =
            "http://mw1.google.com/mw-planetary/lunar/lunarmaps_v1/clem_bw/%d/%d/%d.jpg";

    private GoogleMap mGoogleMap;

    private DrawerRoutingAdapter drawerAdapter;
    private DeviceInfoRecyclerViewaAdapter deviceInfoRecyclerViewaAdapter;
    private List<DeviceInfo> deviceInfoList;
    private RecyclerView.LayoutManager mLayoutManager;
    private Parcelable recyclerViewState;
    private CameraUpdate cameraOption;

    /**
     * Device the camera follows in createLine. 0 means none is chosen, and then the camera follows
     * only while the card list holds at most one entry. A marker click, a card click or the
     * locate-devices button sets it.
     */
    private int deviceIdForCamera = 0;

    private UserInfoModel user;

    private List<DeviceInformation> initselectDevice = new ArrayList<>();
    /**
     * Devices currently shown on the map. They come from the database when the activity opens from
     * the splash screen or a notification, otherwise from the first main event.
     */
    private List<DeviceInformation> itemsShow = new ArrayList<>();

    /**
     * Colour string per device id. createLine prefixes it with an alpha byte to colour that
     * device's polyline.
     */
    private HashMap<Integer, String> mapColor = new HashMap<>();
    /**
     * Static card count, reset from the adapter's item count on each adapter change; createLine
     * reads it to decide whether to follow a lone device.
     */
    private static int countDevices;
    /**
     * Static cursor for the locate-devices button, which walks deviceInfoList backwards from this
     * index; the drawer and remove events move it by one.
     */
    private static int countDevicesLocation;
    private List<DeviceInformation> allDEviceItem = new ArrayList<>();
    private boolean isFromSplash = false;


    /**
     * Marker option of current item in map
     */
    private HashMap<Integer, MarkerOptions> markerOptionMap = new HashMap<>();

    /**
     * map to save polyline option of every ID
     */
    private HashMap<Integer, PolylineOptions> polylineHashMap = new HashMap<>();

    /**
     * Save last location of every ID to loop and send to server
     */
    private HashMap<Integer, Integer> locationIdMap = new HashMap<>();
    /**
     * save a collection of polyline for each device
     */
    private HashMap<Integer, Polyline> linesHashMap = new HashMap<>();

    //Mark only one marker
    private HashMap<Integer, Marker> markersMap = new HashMap<>();

    /**
     * One Gson instance serializes every poll request body.
     */
    private Gson gson = new Gson();

    /**
     * Static holder for the marker whose info window was built last; getInfoContents refreshes its
     * window.
     */
    private static Marker markerSpeed;

    /**
     * True while the light map style is in use; the style toggle flips it.
     */
    private boolean isLight;
    private MapStyleOptions style;

    private Animation slideRight, slideLeft;
    private String _deviceName, _dateUpdate, _timeOffline, _gps, _acc;
    private int _speed, _deviceId;

    private boolean isHybrid = false;
    /**
     * True until the first non-empty location answer arrives. That answer only places markers and
     * records ids; later answers draw lines. It is carried across recreation through the saved
     * instance state.
     */
    private boolean IsFirstTime = true;
    /**
     * Main-thread handler for the delayed start of polling and syncing; onPause removes its
     * pending posts.
     */
    private Handler handler = new Handler();

    /**
     * Relative folder under the storage root where the update package is written and later read by
     * installApp; both sides build the same path from it.
     */
    private String sdCardPath = "/Android/data/com.project.gtctracker/update/";

    private String mCurrentAppPath = "";
    private String appExtension = ".apk";

    /**
     * Size read from the download's length header, used as the divisor for the progress
     * percentage; it stays -1 until that header is seen.
     */
    private long fileSize = -1;

    private List<Marker> listMarkers = new ArrayList<>();

    private List<DeviceInformation> onlineDevice = new ArrayList<>();

    /**
     * The latest poll call, kept so the drawer and remove events can cancel it before they change
     * the request.
     */
    private Call<String> callGetPositions;

    private SliderPanel sliderPanel;
    /**
     * Request body for each poll: a JSON list of device id and last location id pairs. When it is
     * null or empty, start rebuilds it from itemsShow.
     */
    private String jsonData;

    /**
     * Card count passed to the slider panel and used by the locate-devices button to tell whether
     * any device is listed.
     */
    private int listSize;

    private String appLink;

    /**
     * Latest own position from the map's location layer or the listener callbacks. It is null
     * until the first fix, and until then the find-me button does nothing.
     */
    private Location myLocation;

    private LocationCallback mLocationCallback;

    /**
     * Last camera zoom the map reported, 16 until the camera first changes. Every follow and
     * locate move reuses it, so the zoom the user chose is kept.
     */
    private float zoomMapSetbyUser = 16.0f;

    /**
     * Poll timer. A non-null value means polling is running, and start checks this.
     */
    private Timer timer;

    private TimerTask timerTask;

    /**
     * Device-sync timer. A non-null value means syncing is scheduled, and startDevicesSync checks
     * this.
     */
    private Timer tim_deviceSync;

    private TimerTask timTask_deviceSync;

    private String version;

    private TileOverlay mMoonTiles;

    private int test = 0;

    /**
     * Device id the locate-devices button moved to last, used to avoid landing on the same device
     * twice in a row.
     */
    private int pastId = 0;
    /**
     * Scratch holder for the icon resource chosen in initMap and markersSync.
     */
    private int image;

    /**
     * User id for the device sync. It is read once from the stored user while it is still 0 or
     * null.
     */
    private Integer idUser = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language before any view is inflated. The default locale and a
        // configuration carrying it are set: through setLocale on newer releases and through
        // updateConfiguration on older ones.
        Locale locale = new Locale(PreferenceHandler.getDefaultLanguage(this));

        Locale.setDefault(locale);

        Configuration config = new Configuration();
        Locale.setDefault(new Locale(locale.getLanguage()));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            config.setLocale(locale);
            createConfigurationContext(config);
        } else {
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        onConfigurationChanged(config);

        deviceInfoList = new ArrayList<>();
        // The card list must exist before registering with EventBus, because the sticky event and
        // initMap both add to it.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);

        setContentView(R.layout.activity_routation);
        //custom font
        TextView iconSetting = findViewById(R.id.toolbar_main_title);
        // The custom title font is applied only for English; other languages keep the layout's
        // font.
        if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")) {
            Typeface aleoFont = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            iconSetting.setTypeface(aleoFont);
        }

        iconSearch = findViewById(R.id.iconSearch);
        close = findViewById(R.id.toolbar_main_close_icon);
        menu = findViewById(R.id.toolbar_main_right_icon);
        drawerList = findViewById(R.id.list);
        drawerLayout = findViewById(R.id.drawer_layout);
        search = findViewById(R.id.search);
        fab_menu = findViewById(R.id.fab_menu);
        swStyle = findViewById(R.id.btn_swStyle);
        changeType = findViewById(R.id.btn_changeType);
        btn_location_device = findViewById(R.id.btn_location_devices);
        btn_location_me = findViewById(R.id.btn_location_me);
        btn_zoom_in = findViewById(R.id.btn_zoom_in);
        btn_zoom_out = findViewById(R.id.btn_zoom_out);
        btn_traffic = findViewById(R.id.btn_traffic);
        downloadDialog = findViewById(R.id.downloadDialog);
        description = findViewById(R.id.description);
        progressDownload = findViewById(R.id.progress);
        recyclerView = findViewById(R.id.recycler_deviceinfo);
        linear_scroll = findViewById(R.id.linear_bottom);
        btn_arrow = findViewById(R.id.btn_arrow);

        btn_location_device.setImageResource(R.drawable.ic_location_device);
        btn_location_me.setImageResource(R.drawable.ic_location_me);
        btn_traffic.setImageResource(R.drawable.ic_traffic_light);
        changeType.setImageResource(R.drawable.ic_layer_group);
        btn_zoom_in.setImageResource(R.drawable.ic_zoom_in);
        btn_zoom_out.setImageResource(R.drawable.ic_zoom_out);

        //open the notification detail when requested
        if (PreferenceHandler.getOpenNotification(this)) {
            // The from-notification flag set here makes the check below load the selected devices
            // from the database, even without the splash extra.
            PreferenceHandler.setIsFromNotification(this, true);
            Intent intent = new Intent(this, NotificationDetail.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("id", PreferenceHandler.getIdAlarmNotification(this));
            startActivity(intent);
        }

        // Restores the first-answer flag saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            IsFirstTime = savedInstanceState.getBoolean("IsFirstTime");
        }

        // Only the first stored user is used; it supplies the user id for the update check.
        if (UserInfoModel.getAll(this) != null) {
            user = UserInfoModel.getAll(this).get(0);
        }

        //Get data devices
        allDEviceItem = DeviceInformation.getAll(this);

        // The assignment inside the condition records whether the splash screen started this
        // activity. In that case, or after a notification, the shown devices come straight from
        // the database instead of waiting for a main event. The notification flag is cleared so it
        // applies only once.
        if (getIntent() != null && ((isFromSplash = getIntent().getBooleanExtra("isFromSplash", false))
                || PreferenceHandler.getIsFromNotification(this))) {
            PreferenceHandler.setIsFromNotification(this, false);
            countDevicesLocation = itemsShow.size();
            itemsShow.addAll(DeviceInformation.getAllSelectedDevice(this));
            initDrawer(itemsShow, "main");

            // Devices whose isConnected equals 1 count as online.
            for (DeviceInformation deviceInformation : itemsShow) {
                mapColor.put(deviceInformation.getPkId(), deviceInformation.getColor());
                if (deviceInformation.getIsConnected() == 1) {
                    onlineDevice.add(deviceInformation);
                }
            }
        }

        // Registering delivers any pending sticky SendRoutingEvent to getDevice on the main
        // thread; the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The map loads asynchronously. onMapReady then stores it and calls initMap, so the map
        // buttons and markers depend on that callback having run.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        close.setOnClickListener(view -> {
            AnimationHelper.clickAnimation(close, () -> {
                onBackPressed();
            });
        });

        // Colours are loaded for every stored device, not only the shown ones, so a device added
        // later from the drawer already has a line colour.
        for (DeviceInformation deviceInformation : DeviceInformation.getAll(this)) {
            mapColor.put(deviceInformation.getPkId(), deviceInformation.getColor());
        }

        // Switches between the hybrid and normal map types and swaps the icon to match. initMap
        // and onMapReady apply isHybrid again.
        changeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isHybrid) {
                    isHybrid = true;
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    changeType.setImageResource(R.drawable.ic_layer_group_fill);
                } else {
                    isHybrid = false;
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    changeType.setImageResource(R.drawable.ic_layer_group);
                }
            }
        });

        slideRight = AnimationUtils.loadAnimation(this, R.anim.right_from_left);

        slideLeft = AnimationUtils.loadAnimation(this, R.anim.left_from_right);
        slideLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The traffic state is read from the map itself, so the icon follows the map's current
        // setting.
        btn_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoogleMap.isTrafficEnabled()) {
                    mGoogleMap.setTrafficEnabled(false);
                    btn_traffic.setImageResource(R.drawable.ic_traffic_light);
                } else {
                    mGoogleMap.setTrafficEnabled(true);
                    btn_traffic.setImageResource(R.drawable.ic_traffic_light_fill2);
                }
            }
        });

        // The arrow is disabled on each click and enabled again 500 ms after the panel reports
        // that the slide is done, so a second tap cannot start a slide mid-animation.
        sliderPanel = new SliderPanel(linear_scroll, btn_arrow);
        sliderPanel.setOnSlidePanelListener(new SliderPanel.SlidePanelListener() {
            @Override
            public void slideUp() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_arrow.setEnabled(true);
                    }
                }, 500);

            }

            @Override
            public void slideDown() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_arrow.setEnabled(true);
                    }
                }, 500);

            }
        });
        btn_arrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btn_arrow.setEnabled(false);
                sliderPanel.slide(listSize);
            }
        });
        btn_arrow.setClickable(true);

        btn_location_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationDevices();
            }
        });

        btn_location_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The camera moves only when a fix is already known, and then zooms in to level
                // 18.
                GeneralHelper.isLocation(RoutingActivity.this);
                if (myLocation != null) {
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(),
                                    myLocation.getLongitude()), 18f);
                    mGoogleMap.animateCamera(center);
                }
            }
        });


        btn_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        btn_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the first-answer flag so a recreated activity resumes with the same first-answer
        // state.
        outState.putBoolean("IsFirstTime", IsFirstTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the device drawer from all stored devices, with itemsShow marking the shown ones,
     * and wires the menu button and the search field. Each main event calls it again, so the
     * adapter and the listeners are replaced every time.
     */
    private void initDrawer(List<DeviceInformation> itemsShow, String isFrom) {
        drawerList.setHasFixedSize(true);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(RoutingActivity.this);
        drawerList.setLayoutManager(layoutmanager);
        drawerList.setItemAnimator(new DefaultItemAnimator());
        drawerAdapter = new DrawerRoutingAdapter((ArrayList) allDEviceItem, this, itemsShow);
        drawerList.setAdapter(drawerAdapter);

        // If the floating menu is open, it closes first and the drawer opens 500 ms later, after
        // the close animation. An open bottom panel slides back when the drawer opens.
        menu.setOnClickListener(view -> {
            AnimationHelper.clickAnimation(menu, () -> {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    if (fab_menu.isOpened()) {
                        fab_menu.close(true);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawerLayout.openDrawer(Gravity.START);
                                if (sliderPanel.isShowPanel()) {
                                    RoutingActivity.this.sliderPanel.slide(listSize);
                                }

                            }
                        }, 500);
                    } else {
                        drawerLayout.openDrawer(Gravity.START);
                        if (sliderPanel.isShowPanel()) {
                            sliderPanel.slide(listSize);
                        }

                    }
                }
            });
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit filters the drawer list by the whole current text.
                drawerAdapter.getFilter().filter(editable.toString());
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer = null;
        timTask_deviceSync = null;
        System.gc();
        // finish stops both timers and unregisters from EventBus.
        finish();
    }

    /**
     * Starts polling unless a poll timer already exists. The first request goes out five seconds
     * after the call and then repeats every five seconds. Each tick runs on the timer's thread,
     * which only enqueues the call.
     */
    public void start() {
        if (timer != null) {
            return;
        }
        //ask for the devices shown in map from their last known location
        if (TextUtils.isEmpty(jsonData)) {
            List<LocationDevices> shown = new ArrayList<>();
            for (DeviceInformation device : itemsShow) {
                shown.add(new LocationDevices(device.getPkId(), device.getLocationId()));
                //a device with nothing new in a poll is asked for again from this id
                if (!locationIdMap.containsKey(device.getPkId()))
                    locationIdMap.put(device.getPkId(), device.getLocationId());
            }
            // Example: two shown devices with ids 3 and 8 and last ids 120 and 45 give a two-entry
            // list that Gson turns into the request body.
            jsonData = gson.toJson(shown);
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                getLocation(jsonData);
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);
    }

    /**
     * Cancels both the poll timer and the device-sync timer through updateTableDevice. The event
     * handlers cancel any in-flight call separately.
     */
    public void stop() {
        updateTableDevice();
    }


    /**
     * Sends one poll and keeps the call so the event handlers can cancel it. Retrofit delivers the
     * answer on the main thread, where it is parsed as a list of per-device answers. Any parse or
     * map error is printed and dropped, and a failed call does nothing, so the next tick repeats
     * the same request.
     */
    private void getLocation(String data) {
        callGetPositions = ServiceHelper.getInstance().getLocationDevice(data);
        callGetPositions.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Only HTTP 200 is processed; the body of any other code is ignored.
                    if (response.code() == 200) {
                        Type listType = new TypeToken<List<GetLocationResponse>>() {
                        }.getType();
                        List<GetLocationResponse> responses = gson.fromJson(response.body(), listType);
                        // An empty list is ignored, and the first-answer flag stays set.
                        if (responses.size() != 0) {
                            // The first non-empty answer only syncs markers and ids; every later
                            // answer goes to createLine.
                            if (!IsFirstTime) {
                                createLine(responses);
                            } else {
                                IsFirstTime = false;
                                if (!TextUtils.isEmpty(jsonData)) {
                                    // For each device the last entry of its location list is taken
                                    // as the newest. Its id goes to locationIdMap. If the device
                                    // has a marker, the marker moves there, the stored row is
                                    // updated and a camera move is prepared.
                                    for (GetLocationResponse response1 : responses) {
                                        Marker marker = markersMap.get(Integer.valueOf(response1.getDeviceId()));
                                        if (response1.getLocation().size() != 0) {
                                            locationIdMap.put(Integer.valueOf(response1.getDeviceId()), response1.getLocation().get(response1.getLocation().size() - 1).getId());
                                        }
                                        if (marker != null && response1.getLocation().size() != 0) {
                                            marker.setPosition(new LatLng(Double.parseDouble(response1.getLocation().get(response1.getLocation().size() - 1).getLatitude()),
                                                    Double.parseDouble(response1.getLocation().get(response1.getLocation().size() - 1).getLongitude())));
                                            markersMap.put(Integer.valueOf(response1.getDeviceId()), marker);

                                            //Update last location.
                                            cameraOption = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(response1.getLocation().get(response1.getLocation().size() - 1).getLatitude()),
                                                    Double.parseDouble(response1.getLocation().get(response1.getLocation().size() - 1).getLongitude())), zoomMapSetbyUser);
                                            // The stored row gets the newest id and coordinates,
                                            // so a later session starts polling and placing
                                            // markers from there.
                                            DeviceInformation.updateLocationId(RoutingActivity.this, response1.getLocation().get(response1.getLocation().size() - 1).getId(), Integer.valueOf(response1.getDeviceId()),
                                                    response1.getLocation().get(response1.getLocation().size() - 1).getLatitude(), response1.getLocation().get(response1.getLocation().size() - 1).getLongitude());
                                        }
                                    }
                                    List<LocationDevices> listLocation = new ArrayList<>();

                                    // The next request is rebuilt from locationIdMap, so it covers
                                    // every device recorded there, not only those in this answer.
                                    for (Map.Entry<Integer, Integer> entry : locationIdMap.entrySet()) {
                                        listLocation.add(new LocationDevices(entry.getKey(), entry.getValue()));
                                    }
                                    if (listLocation.size() != 0) {
                                        jsonData = gson.toJson(listLocation);
                                    }
                                    // The camera goes to the newest point of the last device the
                                    // loop handled with a marker, at the user's zoom.
                                    if (cameraOption != null) {
                                        mGoogleMap.moveCamera(cameraOption);
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Builds line options with the given width in dp and the given colour. They are geodesic, so
     * segments follow the earth's curve. The empty-body for loop adds the points in list order.
     */
    private PolylineOptions createPolyline(Context context, ArrayList<LatLng> listLatLng, int width, int color) {
        PolylineOptions options = new PolylineOptions().width(dpToPx(context, width)).color(color).geodesic(true);
        for (Iterator<LatLng> iterator = listLatLng.iterator(); iterator.hasNext(); options.add(iterator.next()))
            ;
        return options;
    }

    /**
     * Converts dp to pixels by dividing the screen's horizontal dpi by the default density of 160.
     * Example: 6 dp at an xdpi of 320 gives 6 × 2 = 12 px.
     */
    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (density / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Applies each later poll answer. Per device it follows the camera, refreshes the card, grows
     * and redraws the polyline, moves the marker, stores the newest id and rebuilds jsonData. At
     * the end the card list is refreshed.
     */
    private void createLine(List<GetLocationResponse> responses) {

        for (GetLocationResponse response : responses) {
            Log.e("TAG", "LOCATION : " + response);
            for (LastLocation lastLocation : response.getLocation()) {
                Log.e("TAG", "LOCATION : " + lastLocation.toString());
            }
        }

        // Collects the next request as devices are handled. A device with no points and no entry
        // in locationIdMap is left out.
        List<LocationDevices> list = new ArrayList<>();
        for (GetLocationResponse getLocationResponse : responses) {
            if (getLocationResponse.getLocation().size() != 0) {

                ArrayList<LatLng> locationList = new ArrayList<LatLng>();
                for (LastLocation lastLocation : getLocationResponse.getLocation()) {
                /*
                Move camera to point
                 */
                    if (deviceIdForCamera > 0) {
                        // With a chosen device, the camera jumps to each of its points in turn and
                        // ends on the newest. With none chosen, the same happens for any device,
                        // but only while at most one card is listed.
                        if (Integer.valueOf(getLocationResponse.getDeviceId()) == deviceIdForCamera) {
                            cameraOption = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(lastLocation.getLatitude()),
                                    Double.valueOf(lastLocation.getLongitude())), zoomMapSetbyUser);
                            mGoogleMap.moveCamera(cameraOption);
                        }
                    } else {
                        if (countDevices <= 1) {
                            cameraOption = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(lastLocation.getLatitude()),
                                    Double.valueOf(lastLocation.getLongitude())), zoomMapSetbyUser);
                            mGoogleMap.moveCamera(cameraOption);
                        }
                    }

                    locationList.add(new LatLng(Double.valueOf(lastLocation.getLatitude()), Double.valueOf(lastLocation.getLongitude())));
                    // Every point updates the card of its device, so the card ends up showing the
                    // newest point's speed, GPS text, ignition state and update time.
                    for (DeviceInfo deviceInfo : deviceInfoList) {
                        if (deviceInfo.getDeviceId() == Integer.valueOf(getLocationResponse.getDeviceId())) {
                            deviceInfo.setSpeed(Integer.valueOf(lastLocation.getSpeed()));
                            deviceInfo.setTimeOffline(deviceInfo.getTimeOffline());
                            deviceInfo.setGps(lastLocation.getGpsInformation());
                            deviceInfo.setDeviceAcc(getString(R.string.off));
                            // Ignition shows as on only when the first two characters of the
                            // course field are both 1. Example: a course starting with 11 gives
                            // on; one starting with 10 or 01 stays off.
                            if (Integer.valueOf(lastLocation.getCourse().substring(0, 1)) == 1
                                    &&
                                    Integer.valueOf(lastLocation.getCourse().substring(1, 2)) == 1) {
                                deviceInfo.setDeviceAcc(getString(R.string.on));
                            }
                            deviceInfo.setDateUpdate(lastLocation.getCreatedAt());
                        }
                    }
                }

                if (locationList.size() != 0) {
                    PolylineOptions lineOption;
                    // A device's first line takes its colour from mapColor with the alpha CC put
                    // in front, about 80 percent opacity; for example 3366FF becomes #CC3366FF.
                    // Later answers append to the stored options, so the options keep every point
                    // received since polling began.
                    if (!polylineHashMap.containsKey(Integer.valueOf(getLocationResponse.getDeviceId()))) {
                        lineOption = createPolyline(this, locationList, 6, Color.parseColor("#CC" + mapColor.get(Integer.valueOf(getLocationResponse.getDeviceId()))));
                    } else {
                        lineOption = polylineHashMap.get(Integer.valueOf(getLocationResponse.getDeviceId()));
                        lineOption.addAll(locationList);
                    }
                    //save option after update
                    polylineHashMap.put(Integer.valueOf(getLocationResponse.getDeviceId()), lineOption);
                    /*
                    Remove old line
                     */
                    Polyline oldLine = linesHashMap.get(Integer.valueOf(getLocationResponse.getDeviceId()));

                    // The previous polyline is removed and the full accumulated options are drawn
                    // again, so each device keeps a single line on the map.
                    if (oldLine != null) {
                        oldLine.remove();
                    }
                    /*
                    Draw line with new position
                     */
                    Polyline line = mGoogleMap.addPolyline(lineOption);
                    linesHashMap.put(Integer.valueOf(getLocationResponse.getDeviceId()), line);
                }

                // The request now asks from this device's newest id, so the next answer holds only
                // newer points.
                list.add(new LocationDevices(Integer.valueOf(getLocationResponse.getDeviceId()),
                        getLocationResponse.getLocation().get(getLocationResponse.getLocation().size() - 1).getId()));

            } else if (locationIdMap.containsKey(Integer.valueOf(getLocationResponse.getDeviceId()))) {
                // A device with no new points keeps the id already recorded, so the next poll asks
                // from the same place again.
                list.add(new LocationDevices(Integer.valueOf(getLocationResponse.getDeviceId()),
                        locationIdMap.get(Integer.valueOf(getLocationResponse.getDeviceId()))));
            }
            if (list.size() != 0) {
                // jsonData is rewritten after each device. After the loop it holds the entries for
                // all devices handled.
                jsonData = gson.toJson(list);
                Marker marker = markersMap.get(Integer.valueOf(getLocationResponse.getDeviceId()));

                // The marker, locationIdMap and the stored device row all move to the newest
                // point, so a later restart or remove event resumes from there.
                if (marker != null &&
                        getLocationResponse.getLocation().size() != 0) {

                    marker.setPosition(new LatLng(Double.parseDouble(getLocationResponse.getLocation().get(getLocationResponse.getLocation().size() - 1).getLatitude()),
                            Double.parseDouble(getLocationResponse.getLocation().get(getLocationResponse.getLocation().size() - 1).getLongitude())));
                    markersMap.put(Integer.valueOf(getLocationResponse.getDeviceId()), marker);
                    locationIdMap.put(Integer.valueOf(getLocationResponse.getDeviceId()), getLocationResponse.getLocation().get(getLocationResponse.getLocation().size() - 1).getId());

                    DeviceInformation.updateLocationId(this, getLocationResponse.getLocation().get(getLocationResponse.getLocation().size() - 1).getId(), Integer.valueOf(getLocationResponse.getDeviceId()),
                            getLocationResponse.getLocation().get(getLocationResponse.getLocation().size() - 1).getLatitude(), getLocationResponse.getLocation().get(getLocationResponse.getLocation().size() - 1).getLongitude());
                }
            } else {
                Log.e("createLine", "data list is null");
            }
        }

        Log.e("createLine", "******************************************************* END **************************************");

        // The existing adapter takes the updated list, which also resets countDevices and
        // listSize.
        setUpdateRecyclerView(deviceInfoList);

        if (deviceInfoRecyclerViewaAdapter != null) {
            deviceInfoRecyclerViewaAdapter.setUpdate(deviceInfoList);
        }
        test++;
    }


    /**
     * Cancels and clears both timers. Clearing them lets start and startDevicesSync, which return
     * early while their timer is set, create new ones. Any error, such as a timer that was never
     * created, is printed and ignored.
     */
    private void updateTableDevice() {
        try {
            timer.cancel();
            timer = null;

            timTask_deviceSync.cancel();
            tim_deviceSync.cancel();
            timTask_deviceSync = null;
            tim_deviceSync = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the map once it exists, then adds a marker and a card for each listed device that is
     * not on the map yet. onMapReady calls it with the shown devices, and the drawer event calls
     * it with the event's list. It then frames the camera and schedules polling and icon syncing.
     */
    private void initMap(List<DeviceInformation> items, String isFrom) {
        if (mGoogleMap != null) {
            // Picks the light or dark style and its toggle icon from the night setting; onMapReady
            // applies the style to the map.
            if (!PreferenceHandler.getIsNight(this)) {
                style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.light);
                swStyle.setImageResource(R.drawable.ic_moon);
                isLight = true;
            } else {
                style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.dark);
                isLight = false;
                swStyle.setImageResource(R.drawable.ic_sun);
            }
            try {
                // Visualise current position with a small blue circle
                mGoogleMap.setMyLocationEnabled(true);
                // The map's own location button is hidden; btn_location_me takes its place.
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

                mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);

                mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
                if (isHybrid) {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    changeType.setImageResource(R.drawable.ic_layer_group_fill);
                } else {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    changeType.setImageResource(R.drawable.ic_layer_group);
                }
                boolean isAdd;
                isAdd = true;
                // Online devices, those with isConnected equal to 1, get the normal icon for their
                // type; the others get the offline variant.
                for (DeviceInformation deviceInformation : items) {
                    if (deviceInformation.getIsConnected() == 1) {
                        switch (deviceInformation.getDeviceType()) {
                            case "car":
                                image = R.mipmap.car;
                                break;
                            case "bus":
                                image = R.mipmap.bus;
                                break;
                            case "motor":
                                image = R.mipmap.motor;
                                break;
                            case "taxi":
                                image = R.mipmap.taxi;
                                break;
                            case "truck":
                                image = R.mipmap.truck;
                                break;
                            case "other":
                                image = R.mipmap.other;
                                break;
                        }
                    } else {
                        switch (deviceInformation.getDeviceType()) {
                            case "car":
                                image = R.mipmap.car_offline;
                                break;
                            case "bus":
                                image = R.mipmap.bus_offline;
                                break;
                            case "motor":
                                image = R.mipmap.motor_offline;
                                break;
                            case "taxi":
                                image = R.mipmap.taxi_offline;
                                break;
                            case "truck":
                                image = R.mipmap.truck_offline;
                                break;
                            case "other":
                                image = R.mipmap.other_offline;
                                break;
                        }
                    }


                    // A device that already has a marker is skipped, so calling initMap again only
                    // adds new devices. Its options are kept so the remove event can redraw the
                    // marker after clearing the map.
                    if (!markersMap.containsKey(deviceInformation.getPkId())) {
                        MarkerOptions options = new MarkerOptions()
                                .position(new LatLng(Double.valueOf(deviceInformation.getLat()), Double.valueOf(deviceInformation.getLng())))
                                .icon(BitmapDescriptorFactory.fromResource(image));

                        Marker marker = mGoogleMap.addMarker(options);
                        listMarkers.add(marker);
                        markersMap.put(deviceInformation.getPkId(), marker);
                        markerOptionMap.put(deviceInformation.getPkId(), options);

                        isAdd = true;
                        // A card is added only when none exists for this id, because the main
                        // event may already have created one.
                        for (DeviceInfo deviceInfo : deviceInfoList) {
                            if (deviceInfo.getDeviceId() == deviceInformation.getPkId()) {
                                isAdd = false;
                            }
                        }
                        _deviceName = deviceInformation.getDeviceName();
                        _speed = Integer.valueOf(deviceInformation.getSpeed());
                        _acc = deviceInformation.getAcc();
                        _gps = deviceInformation.getGps();
                        _dateUpdate = deviceInformation.getDateUpdate();
                        _timeOffline = deviceInformation.getTimeOffline();
                        _deviceId = deviceInformation.getPkId();
                        DeviceInfo deviceInfo = new DeviceInfo(_deviceId, _deviceName, _acc, _dateUpdate, _timeOffline, _gps, _speed, deviceInformation.getColor());
                        if (isAdd) {
                            deviceInfoList.add(deviceInfo);
                        }
                    }
                }

                setDeviceInfoRecyclerViewAdapter(deviceInfoList, " initMap ");
                // Marks the devices as loaded once every listed device has a card. After that, the
                // main event keeps the existing cards instead of rebuilding them.
                if (deviceInfoList.size() == items.size()) {
                    PreferenceHandler.setIsLoad(this, true);
                }

                // With one device, the camera centres on its stored position at zoom 12. With
                // several, it animates to a 25 by 25 pixel box around all markers with 5 pixels of
                // padding, and when that animation finishes it jumps to the box centre at zoom 11.
                if (items.size() == 1) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(items.get(0).getLat()), Double.valueOf(items.get(0).getLng())), 12.0f));
                } else {
                    final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : listMarkers) {
                        builder.include(marker.getPosition());
                    }
                    final LatLngBounds bounds = builder.build();
                    final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 25, 25, 5);

                    mGoogleMap.animateCamera(cu);
                    mGoogleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(bounds.getCenter().latitude, bounds.getCenter().longitude), 11.0f));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

                // Polling starts 400 ms later and the icon sync 10 s later. Both are posted on
                // handler, so onPause can drop them.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                }, 400);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDevicesSync();
                    }
                }, 10000);

            } catch (NullPointerException ex) {
                // A NullPointerException here leads to the Play services check, which offers an
                // update when the services are unavailable. A SecurityException comes from
                // enabling the location layer without permission.
                ex.printStackTrace();
                checkGooglePlayService();
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when Play services report SUCCESS. Otherwise it shows the update dialog and
     * returns false.
     */
    private boolean checkGooglePlayService() {
        int checkGooglePlayServices = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (checkGooglePlayServices
                != ConnectionResult.SUCCESS) {
            showUpdateGooglePlayServiceDialog();
            return false;
        }
        return true;
    }

    private void showUpdateGooglePlayServiceDialog() {
        // Only the first button acts: it opens the store page for Play services. If no store app
        // can open it, a toast tells the user.
        DialogHelper.showDialog(getSupportFragmentManager(),
                R.string.update_play_services_title, R.string.update_play_services_desc,
                R.string.ok, R.string.cancel, false, false, new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException e) {
                            Toaster.toast(RoutingActivity.this, R.string.no_market_installed,
                                    Toast.LENGTH_LONG);
                            e.printStackTrace();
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
     * Handles device-list changes sent as sticky events, on the main thread. main sets the shown
     * devices and their cards, drawer adds one device to polling and the map, and remove takes one
     * device off both. Each call ends by clearing sticky events, so the same change is not handled
     * again on a later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDevice(final SendRoutingEvent sendRoutingEvent) {
        if (sendRoutingEvent.isFrom.equals("main")) {
            // The shown list is taken from the event only while it is still empty, so devices
            // loaded in onCreate are kept.
            if (itemsShow.size() <= 0) {
                itemsShow.addAll(sendRoutingEvent.deviceList);
            }
            initselectDevice.addAll(DeviceInformation.getAllSelectedDevice(this));
            // Once the devices are loaded, the existing cards are kept unless a device was edited.
            // Otherwise the cards of the shown devices are dropped and rebuilt below with speed 0.
            // The loop walks backwards so a removal does not skip the next entry.
            if (PreferenceHandler.getIsLoad(this) && !PreferenceHandler.getEditDevice(this)) {
            } else {
                //drop the cards of the devices shown in map
                for (DeviceInformation shown : itemsShow)
                    for (int i = deviceInfoList.size() - 1; i >= 0; i--)
                        if (deviceInfoList.get(i).getDeviceId() == shown.getPkId()) deviceInfoList.remove(i);
            }

            // tempDevice keys the shown devices by id, so each id updates locationIdMap and
            // mapColor only once.
            HashMap<Integer, DeviceInformation> tempDevice = new HashMap<>();
            for (DeviceInformation deviceInformation : itemsShow) {
                tempDevice.put(deviceInformation.getPkId(), deviceInformation);
                if (deviceInformation.getIsConnected() == 1) {
                    onlineDevice.add(deviceInformation);
                }
                if (PreferenceHandler.getIsLoad(this) && !PreferenceHandler.getEditDevice(this)) {
                } else {
                    _deviceName = deviceInformation.getDeviceName();
                    _speed = 0;
                    _acc = deviceInformation.getAcc();
                    _gps = deviceInformation.getGps();
                    _dateUpdate = deviceInformation.getDateUpdate();
                    _timeOffline = deviceInformation.getTimeOffline();
                    _deviceId = deviceInformation.getPkId();


                    DeviceInfo deviceInfo = new DeviceInfo(_deviceId, _deviceName, _acc, _dateUpdate, _timeOffline, _gps, _speed, deviceInformation.getColor());
                    deviceInfoList.add(deviceInfo);
                }
            }

            //change info
            for (Map.Entry<Integer, DeviceInformation> information : tempDevice.entrySet()) {
                // Each shown device's stored last id replaces any id already in locationIdMap, so
                // polling resumes from the stored state.
                locationIdMap.put(information.getValue().getPkId(), information.getValue().getLocationId());
                mapColor.put(information.getValue().getPkId(), information.getValue().getColor());

            }
            Iterator<Map.Entry<Integer, String>> iterator = mapColor.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> entry = iterator.next();
                Log.e("mapColorM", "color: " + entry.getValue());

            }
            // The edit flag is consumed here, so the next main event keeps the cards.
            PreferenceHandler.setEditDevice(this, false);
            if (!PreferenceHandler.getIsLoad(this)) {
                // Before the first full load the cards are shown right away; initMap also rebuilds
                // the adapter when it runs.
                setDeviceInfoRecyclerViewAdapter(deviceInfoList, " getDevice");
            }
            // The locate-devices cursor starts at the device count; showLocationDevices clamps it
            // to the card count and steps back from there.
            countDevicesLocation = sendRoutingEvent.deviceList.size();
            initDrawer(itemsShow, "isFrom");

        } else if (sendRoutingEvent.isFrom.equals("drawer")) {
            // Adding a device stops polling and cancels the in-flight call, so no answer built on
            // the old request is applied. The new device's entry is appended to the request, and
            // initMap adds its marker and card and schedules start again.
            countDevicesLocation = countDevicesLocation + 1;
            List<LocationDevices> list = new ArrayList<>();
            stop();
            if (callGetPositions != null) {
                callGetPositions.cancel();
            }
            if (!TextUtils.isEmpty(jsonData)) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<LocationDevices>>() {
                }.getType();
                list = gson.fromJson(jsonData, listType);
            }
            list.add(new LocationDevices(sendRoutingEvent.device.getPkId(), sendRoutingEvent.device.getLocationId()));

            jsonData = gson.toJson(list);
            // An id already in locationIdMap wins over the event's stored id, so a device already
            // tracked resumes from its latest point.
            for (LocationDevices locationDevice : list) {
                if (!locationIdMap.containsKey(locationDevice.getDeviceId())) {
                    locationIdMap.put(locationDevice.getDeviceId(), locationDevice.getLastLocationId());
                }
            }
            initMap(sendRoutingEvent.deviceList, "drawer");

        } else if (sendRoutingEvent.isFrom.equals("remove")) {
            // Removing a device stops polling and takes its id out of locationIdMap; every request
            // entry with its id is then dropped.
            countDevicesLocation = countDevicesLocation - 1;
            stop();
            if (callGetPositions != null) {
                callGetPositions.cancel();
            }

            if (locationIdMap.containsKey(sendRoutingEvent.device.getPkId())) {
                locationIdMap.remove(sendRoutingEvent.device.getPkId());
            }

            Gson gson = new Gson();
            Type listType = new TypeToken<List<LocationDevices>>() {
            }.getType();
            List<LocationDevices> list = TextUtils.isEmpty(jsonData) ? new ArrayList<>() : gson.fromJson(jsonData, listType);
            // The entry added here is removed again with the others, because removeAll drops every
            // entry carrying the removed id.
            list.add(new LocationDevices(sendRoutingEvent.device.getPkId(), sendRoutingEvent.device.getLocationId()));
            List<LocationDevices> newList = new ArrayList<>();
            for (LocationDevices locationDevices : list) {
                if (locationDevices.getDeviceId().intValue() == sendRoutingEvent.device.getPkId()) {
                    newList.add(locationDevices);
                }
            }
            list.removeAll(newList);

            //none asked for yet: start asks for the devices still shown
            jsonData = list.isEmpty() ? null : gson.toJson(list);
            Log.e("remove", "jsonData send to server : " + jsonData);

            // The device's marker leaves both the map and markersMap.
            if (markersMap.containsKey(sendRoutingEvent.device.getPkId())) {
                markersMap.get(sendRoutingEvent.device.getPkId()).remove();
                markersMap.remove(sendRoutingEvent.device.getPkId());
            }

            // If the device had a line, the whole map is cleared, which removes every marker and
            // line. The remaining lines are drawn again from their stored options, and the
            // remaining markers from theirs at each marker's current position. The new marker
            // objects replace the old ones in markersMap.
            if (linesHashMap.containsKey(sendRoutingEvent.device.getPkId())) {
                linesHashMap.get(sendRoutingEvent.device.getPkId()).remove();
                linesHashMap.remove(sendRoutingEvent.device.getPkId());
                polylineHashMap.remove(sendRoutingEvent.device.getPkId());
                markerOptionMap.remove(sendRoutingEvent.device.getPkId());
                mGoogleMap.clear();

                for (Map.Entry<Integer, PolylineOptions> entry : polylineHashMap.entrySet()) {
                    linesHashMap.put(entry.getKey(), mGoogleMap.addPolyline(entry.getValue()));
                }
                for (Map.Entry<Integer, Marker> entry : markersMap.entrySet()) {
                    MarkerOptions markerOptions = markerOptionMap.get(entry.getKey());
                    markerOptions.position(new LatLng(entry.getValue().getPosition().latitude, entry.getValue().getPosition().longitude));
                    entry.setValue(mGoogleMap.addMarker(markerOptions));
                }
            }
            // Polling resumes with the trimmed request, or, when nothing is left, with one rebuilt
            // from itemsShow.
            start();
        }


        // Removes all sticky events, not just this one.
        EventBus.getDefault().removeAllStickyEvents();
        SendRoutingEvent stickyEvent = EventBus.getDefault().getStickyEvent(SendRoutingEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        stop();
        //the timers start again in onResume
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * Restart the timers only when markers have already been added
         */
        if (markersMap != null) {
            // Markers exist only after initMap has run, and initMap schedules the timers itself.
            // After that, this restarts what onPause stopped; start and startDevicesSync return
            // early while their timer is set.
            if (markersMap.size() != 0) {
                start();
                startDevicesSync();
            }
        }
        /*
        * update new application or force update
        * */
        if (!PreferenceHandler.getShowUpdate(this)) {
            //check update
            updateDialog();
        }

    }

    @Override
    public void finish() {
        // Stops both timers and unregisters from EventBus before the activity goes away; onDestroy
        // and installApp both reach this method.
        stop();
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer. Otherwise it empties the cards, slides the panel back,
        // opens the main screen and finishes.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            deviceInfoList = new ArrayList<>();
            if (sliderPanel.isShowPanel()) {
                sliderPanel.slide(listSize);
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Asks the update service about this build, sending the platform, the version name and code
     * and the user id. When the answer is a forced update with status 100, the check is marked as
     * shown so onResume does not repeat it, and the update dialog opens. Its button downloads the
     * package, first asking for storage write permission on API 23 and later, where that
     * permission is granted at runtime.
     */
    private void updateDialog() {
        Integer versionCode = 56;
        Log.e("RupdateDialog", "version_name: " + "2.1.13");
        Log.e("RupdateDialog", "version_code: " + versionCode);
        ServiceHelper.getInstance().update("android", "2.1.13", versionCode, user.getPkId(), true).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Log.e("updateDialog", "response: " + response.body());
                    UpdateModel model = new Gson().fromJson(response.body(), UpdateModel.class);
                    Log.e("updateDialog", "isUpdate: " + model.getForce());
                    // Status is compared as the string 100. Any other answer, or a non-forced one,
                    // leaves the flag unset, so the check runs again on the next resume.
                    if (model.getForce() && model.getStatus().compareTo("100") == 0) {
                        PreferenceHandler.setShowUpdate(RoutingActivity.this, true);
                        DialogHelper.updateDialog(getSupportFragmentManager(), model.getWhatsNew(), new DialogOneButton() {
                            @Override
                            public void setOnSendText(String template) {
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Dexter.withActivity(RoutingActivity.this)
                                                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                .withListener(new PermissionListener() {
                                                    @Override
                                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                                        downloadUpdateApplication(model.getUrl());
                                                    }

                                                    @Override
                                                    public void onPermissionDenied(PermissionDeniedResponse response) {
                                                        // A denied permission only shows a toast; the dialog
                                                        // is not opened again here.
                                                        Toaster.toast(RoutingActivity.this, getString(R.string.allow_memory));

                                                    }

                                                    @Override
                                                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                                    }
                                                }).check();
                                    } else {
                                        downloadUpdateApplication(model.getUrl());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onClose() {
                            }
                        }, model.getForce());


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });


    }

    /**
     * Hands the downloaded package to the system installer and finishes. From Android N on, it
     * goes through a FileProvider content URI with read permission granted, since file URIs may
     * not be passed to other apps there. Older releases receive a plain file URI with ACTION_VIEW.
     */
    private void installApp() {
        // Rebuilds the path of the file the download wrote. The name comes from appLink plus .apk,
        // the same as in downloadUpdateApplication.
        File androidFile = createAppFile(String.format("%s%s", appLink, appExtension));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            Uri apkURI = FileProvider.getUriForFile(
                    this,
                    "com.project.gtctracker.provider", androidFile);
            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(androidFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Downloads the package with AsyncHttpClient while the download panel is visible, writes the
     * bytes to the update folder and starts the installer. The folder is the app's private files
     * dir from N on and external storage before N, matching createAppFile.
     */
    private void downloadUpdateApplication(final String downloadURL) {

        AsyncHttpClient client = new AsyncHttpClient();
        downloadDialog.setVisibility(View.VISIBLE);

        // The binary handler accepts only these content types; any other type fails and reaches
        // onFailure.
        String[] allowedTypes = {"application/zip", "application/vnd.android.package-archive"};
        client.get(downloadURL, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    String updateDirPath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : Environment.getExternalStorageDirectory()).toString() + sdCardPath;
                    new File(updateDirPath).mkdirs();
                    // The file name is the last path part of appLink plus .apk, so installApp,
                    // which builds the name the same way, finds this file.
                    File outputFile = new File(updateDirPath + getFileName(appLink + appExtension, true));
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    fos.write(binaryData);
                    fos.close();
                    installApp();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Toaster.toast(RoutingActivity.this
                        , R.string.error_occurred_downloading);
            }

            @Override
            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
                super.onPreProcessResponse(instance, response);
                Header[] headerArray = response.getAllHeaders();
                // Takes the size from a header named length, compared ignoring case.
                for (Header header : headerArray) {
                    if (header.getName().equalsIgnoreCase("length")) {
                        fileSize = Long.valueOf(header.getValue());
                    }
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Percentage of the announced size. Example: 250,000 of 1,000,000 bytes gives 25.
                int currentProgress = (int) (bytesWritten * 100 / fileSize);
                progressDownload.setMax(100);
                progressDownload.setProgress(currentProgress);
                String downloadSummary = String.format(getString(R.string.has_been_downloaded), humanReadableByteCount(bytesWritten), humanReadableByteCount(fileSize));
                description.setText(downloadSummary);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure and hides the panel either way.
                downloadDialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Formats a byte count with decimal units, 1000 per step; counts under 1000 print as whole
     * bytes.
     */
    public String humanReadableByteCount(long bytes) {
        String[] sizeTexts =
                {getString(R.string.byte_unit),
                        getString(R.string.Kilo_byte),
                        getString(R.string.mega_byte),
                        getString(R.string.giga_byte),
                        getString(R.string.tera_byte)};

        double unit = 1000;
        if (bytes < unit) {
            return String.format("%s %s", bytes, sizeTexts[0]);
        }
        // The exponent picks the unit. Example: for 1,500,000 bytes the log ratio is about 2.06,
        // so exp is 2 and the size is 1.5, printed as 1.5 with the third unit.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        double finalSize = bytes / Math.pow(unit, exp);

        return String.format("%.1f %s", finalSize, sizeTexts[exp]);
    }

    /**
     * Returns the part after the last slash, with or without its last extension. Example:
     * a/b/app.apk gives app.apk, or app without the extension.
     */
    public String getFileName(String strFileName, boolean includeExt) {
        final String split = strFileName.substring(strFileName.lastIndexOf("/") + 1);
        return includeExt ? split : split.substring(0, split.lastIndexOf("."));
    }

    /**
     * Builds the package file under the storage root plus sdCardPath, joining the name and
     * extension again, and records its file: path.
     */
    private File createAppFile(String appPath) {
        String appName = getFileName(appPath, false);
        String ext = getFileExtension(appPath);
        //from N on the installer reads it through the FileProvider, so no other app can swap it
        File storageDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : Environment.getExternalStorageDirectory());
        File appFile = new File(storageDir, String.format("%s%s.%s", sdCardPath, appName, ext));
        mCurrentAppPath = "file:" + appFile.getAbsolutePath();
        return appFile;
    }

    /**
     * Returns the text after the last dot, or the whole name when there is no dot. Example:
     * app.apk gives apk.
     */
    public String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * Stores the map and adds the shown devices through initMap. It then applies the traffic icon,
     * the map type and the saved day or night style, and installs the style toggle and the
     * location and camera listeners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // itemsShow holds whatever onCreate or an earlier main event put there; later additions
        // arrive through the drawer event.
        initMap(itemsShow, "");
        /*
         * set traffic on map
         * */
        if (mGoogleMap.isTrafficEnabled()) {
            btn_traffic.setImageResource(R.drawable.ic_traffic_light_fill2);
        } else {
            btn_traffic.setImageResource(R.drawable.ic_traffic_light);
        }
        if (isHybrid) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            changeType.setImageResource(R.drawable.ic_layer_group_fill);
        } else {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            changeType.setImageResource(R.drawable.ic_layer_group);
        }

        // The night setting is written back unchanged, so the preference and isLight agree.
        if (!PreferenceHandler.getIsNight(this)) {
            style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.light);
            swStyle.setImageResource(R.drawable.ic_moon);
            PreferenceHandler.setIdNight(this, false);
            isLight = true;
        } else {
            style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.dark);
            swStyle.setImageResource(R.drawable.ic_sun);
            PreferenceHandler.setIdNight(this, true);
            isLight = false;
        }

        googleMap.setMapStyle(style);

        // Each tap flips between light and dark, saves the choice and applies the new style at
        // once.
        swStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isLight) {
                    isLight = true;
                    style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.light);
                    PreferenceHandler.setIdNight(RoutingActivity.this, false);
                    swStyle.setImageResource(R.drawable.ic_moon);
                } else {
                    isLight = false;
                    style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.dark);
                    PreferenceHandler.setIdNight(RoutingActivity.this, true);
                    swStyle.setImageResource(R.drawable.ic_sun);

                }
                googleMap.setMapStyle(style);
            }
        });

        mGoogleMap.setOnMarkerClickListener(this);

        // Keeps myLocation current from the map's location layer for the find-me button.
        mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                myLocation = location;
            }
        });

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation = locationResult.getLastLocation();
            }
        };

        // Records every zoom change, so later camera jumps keep the user's zoom.
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                zoomMapSetbyUser = cameraPosition.zoom;
            }
        });

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix for the find-me button.
        myLocation = location;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void addFragment(boolean isAdd, Fragment fragment, Bundle arg, boolean needAnimation, int modelAnimation, String tag) {
        super.addFragment(isAdd, fragment, arg, needAnimation, modelAnimation, tag);
    }


    /**
     * Builds every info window from one view that is inflated once and refilled for each marker.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View view;

        public CustomInfoWindowAdapter() {
            view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }


        @Override
        public View getInfoWindow(final Marker marker) {
            // Remembers the marker so getInfoContents can redraw its window.
            markerSpeed = marker;

            String title = marker.getTitle();
            TextView tvTitle = ((TextView) view.findViewById(R.id.title));

            // A missing title or snippet shows as empty text instead of the previous marker's
            // text.
            if (title != null) {
                tvTitle.setText(title);
            } else {
                tvTitle.setText("");
            }

            String snippet = marker.getSnippet();
            TextView tvSnippet = ((TextView) view.findViewById(R.id.snippet));
            if (snippet != null) {
                tvSnippet.setText(snippet);
            } else {
                tvSnippet.setText("");
            }

            return view;
        }


        /**
         * Hiding and then showing the remembered marker's window again rebuilds it with current
         * data; returning null adds no contents view.
         */
        @Override
        public View getInfoContents(Marker marker) {

            if (markerSpeed != null && markerSpeed.isInfoWindowShown()) {

                markerSpeed.hideInfoWindow();
                markerSpeed.showInfoWindow();
            }
            return null;
        }
    }

    /**
     * Returning false keeps the map's default marker behaviour: it centres the marker and opens
     * its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        findIdDevice(marker);
        return false;
    }


    /**
     * Finds a clicked marker's device by comparing positions as text against every stored marker.
     * The last match wins, and 0 is passed when none matches. With one card or none there is
     * nothing to reorder, so nothing is done.
     */
    private void findIdDevice(Marker marker) {
        if (deviceInfoList.size() > 1) {

            int deviceId = 0;
            for (Map.Entry<Integer, Marker> entry : markersMap.entrySet()) {

                if (marker.getPosition().toString().equals(entry.getValue().getPosition().toString())) {
                    deviceId = entry.getKey();
                }
            }
            findDeviceOnMap(deviceId);
        }
    }

    /**
     * Moves the given device's card to the front by swapping it with the first card, makes it the
     * camera target and rebuilds the adapter. A card already at index 0 is left alone and does not
     * change the camera target.
     */
    private void findDeviceOnMap(int deviceId) {
        for (int i = 0; i < deviceInfoList.size(); i++) {

            if (deviceInfoList.get(i).getDeviceId() == deviceId && i != 0) {
                int indexOne = deviceInfoList.indexOf(deviceInfoList.get(i));
                deviceIdForCamera = deviceInfoList.get(i).getDeviceId();
                Collections.swap(deviceInfoList, 0, indexOne);

                setDeviceInfoRecyclerViewAdapter(deviceInfoList, " on marker click");
            }

        }
    }

    /**
     * Installs a new card adapter over the list and resets countDevices and listSize from its
     * count. The layout manager and scroll settings are set only on the first call; mLayoutManager
     * marks that this has happened.
     */
    private void setDeviceInfoRecyclerViewAdapter(List<DeviceInfo> deviceInfoList, String from) {

        deviceInfoRecyclerViewaAdapter = new DeviceInfoRecyclerViewaAdapter(this, deviceInfoList);
        countDevices = listSize = deviceInfoRecyclerViewaAdapter.getItemCount();
        LinearLayoutManager deviceLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                         boolean focusedChildVisible) {
                return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
            }
        };
        if (mLayoutManager == null) {
            mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(deviceLayoutManager);

            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            // Restore previous state (including selected item index and scroll position)
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.stopScroll();
            recyclerView.stopScroll();
            recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        }

        recyclerView.setAdapter(deviceInfoRecyclerViewaAdapter);

    }

    /**
     * Reuses the existing adapter with the new list, so setDeviceInfoRecyclerViewAdapter must have
     * created it first.
     */
    private void setUpdateRecyclerView(List<DeviceInfo> deviceInfoList) {

        deviceInfoRecyclerViewaAdapter.setDeviceInfoList(deviceInfoList);
        countDevices = listSize = deviceInfoRecyclerViewaAdapter.getItemCount();
        recyclerView.setAdapter(deviceInfoRecyclerViewaAdapter);
    }


    /**
     * On a card click, centres the camera on that device's marker at the user's zoom, makes it the
     * follow target and brings its card to the front. An id without a marker does nothing.
     */
    @Override
    public void getDeviceId(int deviceId) {
        for (Map.Entry<Integer, Marker> entry : markersMap.entrySet()) {

            if (entry.getKey().equals(deviceId)) {

                deviceIdForCamera = deviceId;
                cameraOption = CameraUpdateFactory.newLatLngZoom(new LatLng(entry.getValue().getPosition().latitude, entry.getValue().getPosition().longitude), zoomMapSetbyUser);
                mGoogleMap.moveCamera(cameraOption);

                findDeviceOnMap(deviceId);
            }
        }
    }

    /**
     * Steps the camera backwards through the cards, one device per press. Example: with three
     * cards and the cursor at 3, presses go to index 2, then 1, then 0, then wrap to 2. Because
     * findDeviceOnMap swaps the chosen card to the front, the indices refer to the reordered list.
     */
    private void showLocationDevices() {
        // Clamps the cursor so it never points past the last card.
        if (countDevicesLocation > deviceInfoList.size()) {
            countDevicesLocation = deviceInfoList.size();
        }
        if (listSize > 0) {
            int id = 0;
            countDevicesLocation -= 1;
            if (countDevicesLocation < 0) {
                countDevicesLocation = deviceInfoList.size() - 1;
            }
            if (countDevicesLocation >= 0) {
                id = deviceInfoList.get(countDevicesLocation).getDeviceId();
                // Landing on the device chosen last time jumps to the last card instead.
                if (pastId == id) {
                    countDevicesLocation = deviceInfoList.size() - 1;
                    id = deviceInfoList.get(countDevicesLocation).getDeviceId();
                }
                findDeviceOnMap(id);
                for (Map.Entry<Integer, Marker> entry : markersMap.entrySet()) {
                    if (entry.getKey().equals(id)) {
                        cameraOption = CameraUpdateFactory.newLatLngZoom(new LatLng(entry.getValue().getPosition().latitude, entry.getValue().getPosition().longitude), zoomMapSetbyUser);
                        mGoogleMap.moveCamera(cameraOption);
                    }
                }
                pastId = id;
            }

        } else {
            // With no cards, only a toast is shown.
            Toaster.toast(this, getString(R.string.no_device_selected));
        }
    }

    /**
     * On a drawer uncheck, drops that device's card and rebuilds the card list; the remove event
     * handles the marker and polling.
     */
    @Override
    public void uncheck(int id) {
        for (int i = 0; i < deviceInfoList.size(); i++) {
            if (deviceInfoList.get(i).getDeviceId() == id) {
                deviceInfoList.remove(i);
            }
        }
        setDeviceInfoRecyclerViewAdapter(deviceInfoList, " uncheck");
    }

    /*
    * check change icon of all device selected when lose connect
    * */
    private void markersSync(List<DeviceType> deviceInformationsIds) {

        // Updates only markers already on the map, giving each device's marker the online or
        // offline icon for its type. A null map skips everything.
        if (mGoogleMap != null) {
            try {
                for (int i = 0; i < deviceInformationsIds.size(); i++) {

                    if (deviceInformationsIds.get(i).getIsConnected() == 1) {

                        switch (deviceInformationsIds.get(i).getType()) {
                            case "car":

                                image = R.mipmap.car;
                                break;
                            case "bus":

                                image = R.mipmap.bus;
                                break;
                            case "motor":

                                image = R.mipmap.motor;
                                break;
                            case "taxi":

                                image = R.mipmap.taxi;
                                break;
                            case "truck":

                                image = R.mipmap.truck;
                                break;
                            case "other":

                                image = R.mipmap.other;
                                break;
                        }
                    } else {

                        switch (deviceInformationsIds.get(i).getType()) {
                            case "car":

                                image = R.mipmap.car_offline;
                                break;
                            case "bus":

                                image = R.mipmap.bus_offline;
                                break;
                            case "motor":

                                image = R.mipmap.motor_offline;
                                break;
                            case "taxi":

                                image = R.mipmap.taxi_offline;
                                break;
                            case "truck":

                                image = R.mipmap.truck_offline;
                                break;
                            case "other":

                                image = R.mipmap.other_offline;
                                break;
                        }
                    }

                    if (markersMap.containsKey(deviceInformationsIds.get(i).getId())) {

                        BitmapDescriptor bitmapDescriptor;
                        bitmapDescriptor = BitmapDescriptorFactory.fromResource(image);
                        Marker oldMarker = markersMap.get(deviceInformationsIds.get(i).getId());

                        if (oldMarker != null) {
                            oldMarker.setIcon(bitmapDescriptor);
                            markersMap.put(deviceInformationsIds.get(i).getId(), oldMarker);
                        }
                    }
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                checkGooglePlayService();
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the sync timer's thread. It resolves the user id once, starts a DeviceSync for that
     * user and, when the sync reports done, refreshes the marker icons from its device list.
     * Errors are printed, and the next tick tries again.
     */
    private void devicesSync() {
        try {
            if (idUser == null || idUser <= 0) {
                idUser = UserInfoModel.getAll(App.getAppContext()).get(0).getPkId();
            }
            final DeviceSync deviceSync = new DeviceSync(RoutingActivity.this, idUser);
            deviceSync.sync();


            deviceSync.setOnSyncListener(new DeviceSync.onSyncListener() {
                @Override
                public void onSync() {
                    try {
                        markersSync(deviceSync.getDeviceList());
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Make the timer.
     */
    public void startDevicesSync() {
        // Only one sync timer may run. The first sync runs 15 s after the call, then every 5 s.
        if (tim_deviceSync != null) {
            return;
        }

        timTask_deviceSync = new TimerTask() {
            @Override
            public void run() {
                devicesSync();
            }
        };
        tim_deviceSync = new Timer();
        tim_deviceSync.scheduleAtFixedRate(timTask_deviceSync, 15000, 5000);
    }

    /**
     * Wrap the base context with ViewPump
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // onCreate calls this directly with the locale configuration, and the system calls it as
        // well.
        super.onConfigurationChanged(newConfig);
    }
}
