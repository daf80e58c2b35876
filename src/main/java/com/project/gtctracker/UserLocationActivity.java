/*
 * Shows the user's selected tracking devices as markers on a map, with a sliding bottom panel of
 * per-device details, a drawer for picking devices, map controls, and an in-app update download.
 * onCreate builds the UI. On a splash or notification launch it also loads the selected devices
 * into itemsShow. Each onStart runs initMap, which adds any missing markers, fills deviceInfoList
 * and posts two timers: a location poll every 5 s and a device sync every 5 s. Each poll sends
 * jsonData, a list of device ids with the last location id seen for each; the reply is used to
 * move markers, draw coloured track lines and rewrite jsonData with newer ids. SendRoutingEvent
 * messages ("main", "drawer", "remove") change which devices are tracked; onPause stops the timers
 * and onResume restarts them when markers exist.
 */
package com.project.gtctracker;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.carto.core.ScreenBounds;
import com.carto.core.ScreenPos;
import com.carto.graphics.Color;
import com.carto.styles.LineStyleBuilder;
import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.utils.BitmapUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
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
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.neshan.common.model.LatLng;
import org.neshan.common.model.LatLngBounds;
import org.neshan.mapsdk.model.Polyline;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserLocationActivity extends BaseActivity implements MapViewX.OnMarkerClickListener, DrawerRoutingAdapter.OnCheckedListener,
        DeviceInfoRecyclerViewaAdapter.OnclickListener, LocationListener {


    /**
     * Static, so it outlives a single instance; it is reset to the device panel's row count
     * whenever the adapter is built or updated, and createLine lets the camera follow new points
     * only while it is at most 1.
     */
    private static int countDevices = 0;
    /**
     * Request code handed to startResolutionForResult when the location settings need the system
     * resolution dialog.
     */
    final int REQUEST_CODE = 123;
    /**
     * Together with the next constant this asks the fused provider for a high-accuracy fix about
     * once every 1000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    private static final String TAG = MainActivity.class.getName();
    boolean isSatellite = false;
    /**
     * Id of the device last picked in the panel or on the map; while it is above 0, createLine
     * moves the camera only along that device's new points.
     */
    private int deviceIdForCamera = 0;
    int style;
    private int image;
    private String appExtension = ".apk";
    RelativeLayout downloadDialog;
    TextView description;
    ProgressBar progressDownload;
    private String mCurrentAppPath = "";
    private String _deviceName;
    private String _acc;
    private String _dateUpdate;
    private String _timeOffline;
    private String _gps;
    private int _speed;
    private String appLink;
    DrawerLayout drawerLayout;
    private int _deviceId;
    LinearLayout linear_scroll;
    EditText search;
    TextView toolbar_main_title;
    TextView iconSearch;
    TextView close;
    ImageView menu;
    RecyclerView drawerList;
    FloatingActionMenu fab_menu;
    FloatingActionButton swStyle;
    FloatingActionButton changeType;
    FloatingActionButton btn_location_device;
    FloatingActionButton btn_location_me;
    FloatingActionButton btn_zoom_in;
    FloatingActionButton btn_zoom_out;
    FloatingActionButton btn_traffic;
    RecyclerView recyclerView;
    ImageButton btn_arrow;
    MapViewX mapView;
    private Parcelable recyclerViewState;
    private Animation slideLeft;
    private Animation slideRight;
    private SliderPanel sliderPanel;
    private String version;
    private List<DeviceInformation> initselectDevice = new ArrayList<>();
    private List<DeviceInformation> itemsShow = new ArrayList<>();
    private SettingsClient settingsClient;
    private LocationCallback mLocationCallback;
    /**
     * Colour string per device pkId; createLine prefixes "#CC", so a six-hex-digit value such as
     * "FF0000" becomes "#CCFF0000", the same colour at alpha 0xCC.
     */
    private HashMap<Integer, String> mapColor = new HashMap<>();
    private RecyclerView.LayoutManager mLayoutManager;
    private Location myLocation;
    private boolean isLight;
    private List<DeviceInformation> allDEviceItem = new ArrayList<>();
    private boolean isFromSplash = false;
    /**
     * Holds the same marker objects as markersMap, keyed by pkId; the "remove" branch of getDevice
     * reads them to add every remaining marker back to the map.
     */
    private HashMap<Integer, MarkerX> markerOptionMap = new HashMap<>();
    /**
     * Line style and last drawn point list per device pkId, from which the map polylines are
     * rebuilt.
     */
    private HashMap<Integer, PolyLineOptionsNeshan> polylineHashMap = new HashMap<>();
    /**
     * Newest location id known per device pkId; a device with no new points in a poll is asked for
     * again from this id.
     */
    private HashMap<Integer, Integer> locationIdMap = new HashMap<>();
    /**
     * Polyline currently on the map per device, kept so it can be taken off before its replacement
     * is added.
     */
    private HashMap<Integer, Polyline> linesHashMap = new HashMap<>();
    /**
     * Marker on the map per device pkId; initMap adds markers only for ids missing here, and
     * onResume restarts polling only when it is non-empty.
     */
    private HashMap<Integer, MarkerX> markersMap = new HashMap<>();
    /**
     * Body of each location poll, a JSON array of (device id, last location id) pairs; rewritten
     * after responses so the server returns only newer points, and when empty or null start()
     * rebuilds it from itemsShow.
     */
    private String jsonData;
    /**
     * Carries the delayed starts of both timers posted by initMap; onPause empties its queue so
     * neither starts while the screen is paused.
     */
    private Handler handler = new Handler();
    private Gson gson = new Gson();
    private UserInfoModel user;
    /**
     * True until the first non-empty poll response, which places markers and the camera; later
     * responses go to createLine. It survives recreation through onSaveInstanceState.
     */
    private boolean IsFirstTime = true;
    /**
     * Folder, relative to the app files dir on N and later or to external storage before, where
     * the update package is written and then read back for install.
     */
    private String sdCardPath = "/Android/data/com.project.gtctracker/update/";


    private List<MarkerX> listMarkers = new ArrayList<>();
    private String lastUpdateTime;
    /**
     * Download size taken from a response header named "length"; it stays -1 until such a header
     * is seen.
     */
    private long fileSize = -1;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Rows of the bottom device panel; findDeviceOnMap reorders it by swapping the chosen device
     * into index 0.
     */
    private List<DeviceInfo> deviceInfoList;
    private DrawerRoutingAdapter drawerAdapter;
    private LocationRequest locationRequest;
    private DeviceInfoRecyclerViewaAdapter deviceInfoRecyclerViewaAdapter;
    /**
     * Static cursor for the "locate devices" button, stepped backwards through deviceInfoList, and
     * raised or lowered when devices are added or removed through events.
     */
    private static int countDevicesLocation = 0;
    /**
     * Row count of the current device panel adapter; showLocationDevices needs it above 0, and the
     * slider panel receives it on every slide.
     */
    private int listSize;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;
    private Boolean mRequestingLocationUpdates;
    private List<DeviceInformation> onlineDevice = new ArrayList<>();
    /**
     * Zoom the user left the map at when the camera last went idle; later camera moves reuse it so
     * following a device keeps the chosen zoom.
     */
    private float zoomMapSetbyUser = 16;

    /**
     * A non-null tim_deviceSync means the sync timer is running; callGetPositions keeps the latest
     * poll call so add and remove events can cancel it before changing jsonData.
     */
    private TimerTask timTask_deviceSync;
    private Call<String> callGetPositions;
    private Timer tim_deviceSync;

    private int test = 0;

    private MarkerX marker;
    private CameraUpdate cameraOption;

    boolean justrun = false;
    boolean justrun1 = false;
    boolean justrun2 = false;
    boolean justrun3 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any stored country code other than "IR" forces the default-map preference on.
        if (!PreferenceHandler.getCountryCode(UserLocationActivity.this).equals("IR")) {
            PreferenceHandler.setDefaultMap(UserLocationActivity.this, true);
        }
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which runs below, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        deviceInfoList = new ArrayList<>();
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_user_location);


        toolbar_main_title = findViewById(R.id.toolbar_main_title);
        // The bundled Aleo font is applied to the title only when the app language is English.
        if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")) {
            Typeface aleoFont = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            toolbar_main_title.setTypeface(aleoFont);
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


        //for Notification
        if (PreferenceHandler.getOpenNotification(UserLocationActivity.this)) {
            // The flag set here is read again further down, so this launch also loads the selected
            // devices; the detail screen opens on top with the stored alarm id.
            PreferenceHandler.setIsFromNotification(UserLocationActivity.this, true);
            Intent intent = new Intent(UserLocationActivity.this, NotificationDetailNeshan.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("id", PreferenceHandler.getIdAlarmNotification(UserLocationActivity.this));
            startActivity(intent);

        }

        if (savedInstanceState != null) {
            // Restoring the flag keeps a recreated activity from treating its next poll as the
            // first one.
            IsFirstTime = savedInstanceState.getBoolean("IsFirstTime");
        }

        // The first stored row is taken as the current user, whose pkId the update check sends;
        // user stays null when getAll returns null.
        if (UserInfoModel.getAll(UserLocationActivity.this) != null)
            user = UserInfoModel.getAll(UserLocationActivity.this).get(0);

        allDEviceItem = DeviceInformation.getAll(UserLocationActivity.this);
        // The assignment inside the condition stores the splash extra in isFromSplash. Selected
        // devices are loaded from the database only on a splash or notification launch, and the
        // notification flag is cleared so it applies to one launch.
        if (getIntent() != null && ((isFromSplash = getIntent().getBooleanExtra("isFromSplash", false))
                || PreferenceHandler.getIsFromNotification(UserLocationActivity.this))) {

            PreferenceHandler.setIsFromNotification(UserLocationActivity.this, false);
            // Read before addAll, so it counts only what itemsShow already held.
            countDevicesLocation = itemsShow.size();
            itemsShow.addAll(DeviceInformation.getAllSelectedDevice(UserLocationActivity.this));
            initDrawer(itemsShow, "main");

            for (DeviceInformation deviceInformation : itemsShow) {
                mapColor.put(deviceInformation.getPkId(), deviceInformation.getColor());

                // Devices flagged connected (1) are also kept in onlineDevice.
                if (deviceInformation.getIsConnected() == 1)
                    onlineDevice.add(deviceInformation);
            }
        }

        // getDevice is a sticky subscriber, so a SendRoutingEvent posted before this point is
        // delivered as soon as the activity registers.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        close.setOnClickListener(v -> AnimationHelper.clickAnimation(close, this::onBackPressed));

        // Colours come from every stored device, not only the selected ones, so a device added
        // later from the drawer already has a line colour.
        for (DeviceInformation deviceInformation : DeviceInformation.getAll(UserLocationActivity.this)) {
            mapColor.put(deviceInformation.getPkId(), deviceInformation.getColor());

        }

        changeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between style 4 while isSatellite is set and style 1 otherwise, with the
                // matching layer icon.
                if (!isSatellite) {
                    mapView.setMapStyle(4);
                    changeType.setImageResource(R.drawable.ic_layer_group_fill);
                    isSatellite = true;
                } else {
                    mapView.setMapStyle(1);
                    changeType.setImageResource(R.drawable.ic_layer_group);
                    isSatellite = false;
                }
            }
        });
        Log.e("isSatellite", isSatellite+" ");

        swStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while satellite is on; otherwise flips isLight and saves the night
                // preference, pairing style 1 with the moon icon and style 2 with the sun icon.
                if (!isSatellite) {
                    if (!isLight) {
                        style = 1;

                        swStyle.setImageResource(R.drawable.ic_moon);
                        PreferenceHandler.setIdNight(UserLocationActivity.this, false);
                        isLight = true;

                    } else {
                        style = 2;

                        swStyle.setImageResource(R.drawable.ic_sun);
                        PreferenceHandler.setIdNight(UserLocationActivity.this, true);
                        isLight = false;
                    }

                    mapView.setMapStyle(style);

                }

            }
        });


        slideRight = AnimationUtils.loadAnimation(UserLocationActivity.this, R.anim.right_from_left);
        slideLeft = AnimationUtils.loadAnimation(UserLocationActivity.this, R.anim.left_from_right);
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
        btn_traffic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The icon is chosen from the state read back from the map, so button and traffic
                // layer stay in step.
                if (mapView.isTrafficEnabled()) {
                    mapView.setTrafficEnabled(false);
                    btn_traffic.setImageResource(R.drawable.ic_traffic_light);
                } else {
                    mapView.setTrafficEnabled(true);
                    btn_traffic.setImageResource(R.drawable.ic_traffic_light_fill2);
                }
            }
        });

        sliderPanel = new SliderPanel(linear_scroll, btn_arrow);
        sliderPanel.setOnSlidePanelListener(new SliderPanel.SlidePanelListener() {
            @Override
            public void slideDown() {
                // The arrow is disabled on click and enabled again 500 ms after a slide in either
                // direction, so a second tap can't start a slide mid-animation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_arrow.setEnabled(true);
                    }
                }, 500);
            }

            @Override
            public void slideUp() {
                new Handler().postDelayed(new Runnable() {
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
                // The current panel row count goes to the slider with each toggle.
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
            public void onClick(View v) {
                // The camera moves only once locationCallback has delivered a fix; before that a
                // tap has no effect here.
                GeneralHelper.isLocation(UserLocationActivity.this);
                if (myLocation != null) {

                    LatLng currentPose = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    Log.e("getLatitude", myLocation.getLatitude() + "");
                    Log.e("getLongitude", myLocation.getLongitude() + "");
                    mapView.moveCamera(currentPose, 0);
                    mapView.setZoom(18, 0);
                }


            }
        });
        btn_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap changes the zoom by one level, applied with duration 0.
                mapView.setZoom(mapView.getZoom() + 1, 0);

            }
        });
        btn_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.setZoom(mapView.getZoom() - 1, 0);
            }
        });
    }

    /**
     * pastId is the device the previous button press showed; idUser caches the user pkId for
     * device sync and is loaded on first use.
     */
    private int pastId = 0;
    private Integer idUser = 0;
    /**
     * Cycles the camera backwards through the panel's devices. The cursor is clamped to the list
     * size and stepped down, wrapping to the last index below 0: with 3 devices and cursor 3,
     * presses pick indexes 2, 1, 0, then 2 again. Because findDeviceOnMap swaps the chosen device
     * into index 0, the list order changes between presses. With an empty panel only a toast is
     * shown.
     */
    private void showLocationDevices() {
        if (countDevicesLocation > deviceInfoList.size())
            countDevicesLocation = deviceInfoList.size();
        if (this.listSize > 0) {
            countDevicesLocation--;
            if (countDevicesLocation < 0)

                countDevicesLocation = deviceInfoList.size() - 1;

            if (countDevicesLocation >= 0)

            {
                int deviceId = deviceInfoList.get(countDevicesLocation).getDeviceId();
                // When the step lands on the same device as last time, the last row is used
                // instead so the button never shows one device twice in a row.
                if (pastId == deviceId) {
                    countDevicesLocation = deviceInfoList.size() - 1;
                    deviceId = deviceInfoList.get(countDevicesLocation).getDeviceId();
                }
                findDeviceOnMap(deviceId);
                // The camera moves to the marker stored under that id at the user's zoom; an id
                // without a marker leaves the camera where it is.
                for (Map.Entry<Integer, MarkerX> entry : markersMap.entrySet())
                    if (entry.getKey().equals(deviceId))
                    {
                        mapView.moveCamera(new LatLng(entry.getValue().getLatLng().getLatitude(),
                                entry.getValue().getLatLng().getLongitude()), 0);
                        mapView.setZoom(zoomMapSetbyUser, 0);

                    }
                pastId = deviceId;//  remember last id

            }
        } else {
            Toaster.toast(UserLocationActivity.this, getString(R.string.no_device_selected));
        }
    }
    /**
     * Brings the panel row for a device id to the top by swapping it with index 0, records it as
     * the device to follow, and rebuilds the panel adapter. A device already at index 0 or not in
     * the list changes nothing, and deviceIdForCamera is then left as it was.
     */
    private void findDeviceOnMap(int deviceid) {
        //find deviceinfo
        for (int i = 0; i < this.deviceInfoList.size(); i++)
            if (this.deviceInfoList.get(i).getDeviceId() == deviceid)
                if (i != 0)//if==0 then the item is  on  first
                {
                    final int index;
                    index = this.deviceInfoList.indexOf(this.deviceInfoList.get(i));
                    deviceIdForCamera = this.deviceInfoList.get(i).getDeviceId();
                    Collections.swap(this.deviceInfoList, 0, index);
                    setDeviceInfoRecyclerViewAdapter(this.deviceInfoList, " on marker click");
                }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only IsFirstTime is saved; markers, lines and jsonData are rebuilt after recreation.
        outState.putBoolean("IsFirstTime", IsFirstTime);
        super.onSaveInstanceState(outState);
    }


    /**
     * Builds the device picker drawer from all stored devices with itemsShow as the current
     * selection, wires the menu button and the search box; it runs again on each "main" event,
     * replacing the adapter.
     */
    private void initDrawer(List<DeviceInformation> itemsShow, String from) {
        drawerList.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(UserLocationActivity.this);

        drawerList.setLayoutManager(mLayoutManager);

        drawerList.setItemAnimator(new DefaultItemAnimator());

        // The cast throws ClassCastException unless allDEviceItem really is an ArrayList.
        drawerAdapter = new DrawerRoutingAdapter((ArrayList<DeviceInformation>) allDEviceItem, UserLocationActivity.this, itemsShow);
        drawerList.setAdapter(drawerAdapter);

        // The menu closes an open drawer; otherwise it opens the drawer and hides the bottom panel
        // if it is showing.
        menu.setOnClickListener(v -> AnimationHelper.clickAnimation(menu, () -> {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);

            } else if (fab_menu.isOpened()) {
                fab_menu.close(true);

                // With the floating menu open, the drawer opens 500 ms after the menu starts
                // closing, so the two animations don't overlap.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        drawerLayout.openDrawer(Gravity.START);

                        if (sliderPanel.isShowPanel())
                            sliderPanel.slide(listSize);

                    }
                }, 500);
            } else {
                drawerLayout.openDrawer(Gravity.START);
                if (sliderPanel.isShowPanel())
                    sliderPanel.slide(listSize);

            }
        }));


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-filters the drawer list by the full search text.
                drawerAdapter.getFilter().filter(editable.toString());
            }
        });


    }


    @Override
    public void onStart() {
        super.onStart();
        initLayoutReferences();
        initLocation();
    }

    @Override
    protected void onResume() {
        // Location updates restart on every resume; polling and sync restart only when markers
        // exist, because with none there is nothing to move yet.
        super.onResume();
        startLocationUpdates();
        if (markersMap != null && markersMap.size() != 0) {
            start();
            startDevicesSync();
        }

        // The update check runs until a forced update has been offered once, after which the
        // preference suppresses it.
        if (!PreferenceHandler.getShowUpdate(UserLocationActivity.this))
            updateDialog();
    }


    private TimerTask timerTask;
    private Timer timer;

    /**
     * Starts the 5 s location poll unless it is already running, building jsonData from itemsShow
     * when it is empty.
     */
    public void start() {
        if (timer != null)
            return;
        //ask for the devices shown in map from their last known location
        if (TextUtils.isEmpty(jsonData)) {
            List<LocationDevices> shown = new ArrayList<>();
            for (DeviceInformation device : itemsShow) {
                shown.add(new LocationDevices(device.getPkId(), device.getLocationId()));
                //a device with nothing new in a poll is asked for again from this id
                if (!locationIdMap.containsKey(device.getPkId()))
                    locationIdMap.put(device.getPkId(), device.getLocationId());
            }
            jsonData = gson.toJson(shown);
        }
        // The task runs on the Timer's own thread; getLocation only enqueues the call, and
        // Retrofit delivers the callback on the main thread on Android.
        timerTask = new TimerTask() {
            public void run() {
                getLocation(jsonData);
            }
        };
        timer = new Timer();

        // First poll after 5 s, then every 5 s at a fixed rate, so a late run is followed by
        // catch-up runs.
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);
    }


    /**
     * Sends one poll with param as the body and stores the call so events can cancel it. The first
     * non-empty reply places markers and the camera; later ones go to createLine.
     */
    private void getLocation(String param) {
        callGetPositions = ServiceHelper.getInstance().getLocationDevice(param);

        callGetPositions.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Non-200 replies are dropped; the next tick sends the same jsonData again.
                    if (response.code() == 200) {

                        Type type = (new TypeToken<List<GetLocationResponse>>() {
                        }).getType();
                        final List<GetLocationResponse> items = gson.fromJson(response.body(), type);
                        if (items.size() != 0) {
                            // After the first reply every response becomes track lines and marker
                            // moves.
                            if (!IsFirstTime) {

                                createLine(items);

                            } else {
                                IsFirstTime = false;

                                // Ends up as the newest point of the last device in the reply that
                                // has both points and a marker.
                                LatLng currentPose = null;
                                if (!TextUtils.isEmpty(jsonData)) {

                                    for (GetLocationResponse item : items) {

                                        MarkerX marker = markersMap.get(Integer.valueOf(item.getDeviceId()));
                                        // The newest id is recorded even for devices without a
                                        // marker, so they are polled from there onward.
                                        if (item.getLocation().size() != 0)
                                            locationIdMap.put(Integer.valueOf(item.getDeviceId()), item.getLocation().get(item.getLocation().size() - 1).getId());

                                        if (marker != null) {

                                            if (item.getLocation().size() != 0) {
                                                marker.setLatLng(new LatLng(Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLatitude()),
                                                        Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLongitude())));

                                                markersMap.put(Integer.valueOf(item.getDeviceId()), marker);
                                                currentPose = new LatLng(Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLatitude()),
                                                        Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLongitude()));

                                                // The newest location id and coordinates are saved
                                                // to the device table so a later launch starts from
                                                // them.
                                                DeviceInformation.updateLocationId(UserLocationActivity.this, item.getLocation().get(item.getLocation().size() - 1).getId(), Integer.valueOf(item.getDeviceId()),
                                                        item.getLocation().get(item.getLocation().size() - 1).getLatitude(), item.getLocation().get(item.getLocation().size() - 1).getLongitude());
                                            }
                                        }
                                    }

                                    // Rebuilt from every entry in locationIdMap, so devices absent
                                    // from this reply keep their last known id in the next
                                    // request.
                                    List<LocationDevices> locationDevices = new ArrayList<>();
                                    for (Map.Entry<Integer, Integer> locationIdEntry : locationIdMap.entrySet()) {
                                        locationDevices.add(new LocationDevices(locationIdEntry.getKey(), locationIdEntry.getValue()));
                                    }
                                    if (locationDevices.size() != 0)
                                        jsonData = gson.toJson(locationDevices);

                                    // The camera centres on currentPose only when one was found,
                                    // but the user's zoom is applied either way.
                                    if (currentPose != null)
                                        mapView.moveCamera(currentPose, 0);
                                    mapView.setZoom(zoomMapSetbyUser, 0);

                                }
                            }

                        }

                    }
                } catch (Exception e) {
                    // Any parse or lookup error is only logged; the timer keeps polling.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onPause() {
        // Stopping here pairs with startLocationUpdates and start() in onResume.
        super.onPause();
        stopLocationUpdates();
        stop();
        //the timers start again in onResume
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Must run after setContentView, since mapView is looked up here and every map call below
     * needs it.
     */
    private void initLayoutReferences() {
        initViews();

        onMapReady();
    }


    /**
     * Adds markers for itemsShow, then syncs the traffic, layer and day/night buttons with the
     * map, hooks marker clicks and records the zoom whenever the camera stops.
     */
    public void onMapReady() {

        initMap(itemsShow, "");

        if (mapView.isTrafficEnabled())
            btn_traffic.setImageResource(R.drawable.ic_traffic_light_fill2);
        else
            btn_traffic.setImageResource(R.drawable.ic_traffic_light);

        if (isSatellite) {
            mapView.setMapStyle(4);
            changeType.setImageResource(R.drawable.ic_layer_group_fill);
        }  else {
            mapView.setMapStyle(1);
            changeType.setImageResource(R.drawable.ic_layer_group);
        }



        // The day/night style is applied after the satellite or standard style, so it is the style
        // the map ends with here.
        if (!PreferenceHandler.getIsNight(UserLocationActivity.this)) {
            style = 1;

            swStyle.setImageResource(R.drawable.ic_moon);
            PreferenceHandler.setIdNight(UserLocationActivity.this, false);

            mapView.setMapStyle(style);
            isLight = true;

        } else {
            style = 2;

            swStyle.setImageResource(R.drawable.ic_sun);
            PreferenceHandler.setIdNight(UserLocationActivity.this, true);
            mapView.setMapStyle(style);
            isLight = false;

        }


        mapView.setOnMarkerClickListener(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation = locationResult.getLastLocation();
            }
        };

        mapView.setOnCameraIdleListener(new MapViewX.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Captures zooms the user makes by gesture as well as by button.
                zoomMapSetbyUser = mapView.getZoom();

            }
        });
    }


    private void initViews() {
        mapView = findViewById(R.id.map);


    }

    /**
     * Adds one marker per device in deviceList that has none yet, adds its panel row once,
     * rebuilds the panel, frames the camera and posts the poll and sync timers. Exceptions are
     * caught: a NullPointerException also runs the Play services check.
     */
    private void initMap(List<DeviceInformation> deviceList, String isFrom) {
        try {
            if (mapView != null) {
                mapView.setMyLocationEnabled(true);
                mapView.getSettings().setMyLocationButtonEnabled(false);
                mapView.getSettings().setZoomControlsEnabled(false);
                mapView.getSettings().setMapRotationEnabled(true);
                mapView.getSettings().setZoomGesturesEnabled(true);

                if (isSatellite) {
                    isSatellite = true;
                    mapView.setMapStyle(4);
                    changeType.setImageResource(R.drawable.ic_layer_group_fill);
                } else {
                    isSatellite = false;
                    mapView.setMapStyle(1);
                    changeType.setImageResource(R.drawable.ic_layer_group);
                }

                boolean isDeviceExist;
                for (DeviceInformation deviceInformation : deviceList) {

                    // The icon depends on type and connection (1 is online); a type outside the
                    // six listed leaves image at the value set for the previous device.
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


                    // Devices that already have a marker are skipped entirely, so repeated calls
                    // from onStart or the "drawer" event don't duplicate markers or rows.
                    if (!markersMap.containsKey(deviceInformation.getPkId())) {

                        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
                        markStCr.setSize(30f);

                        Bitmap icon = BitmapFactory.decodeResource(getResources(), image);

                        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(icon));

                        MarkerStyle markSt = markStCr.buildStyle();

                        // Double.valueOf throws on a null or non-numeric stored coordinate, which
                        // the catch below ends with the rest of the devices unprocessed.
                        marker = new MarkerX(new LatLng(Double.valueOf(deviceInformation.getLat()),
                                Double.valueOf(deviceInformation.getLng())), markSt);
                        mapView.addMarker(marker);
                        listMarkers.add(marker);
                        markersMap.put(deviceInformation.getPkId(), marker);
                        markerOptionMap.put(deviceInformation.getPkId(), marker);


                        _deviceName = deviceInformation.getDeviceName();
                        // The stored speed must be an integer string; anything else throws and is
                        // caught below.
                        _speed = Integer.valueOf(deviceInformation.getSpeed());
                        _acc = deviceInformation.getAcc();
                        _gps = deviceInformation.getGps();
                        _dateUpdate = deviceInformation.getDateUpdate();
                        _timeOffline = deviceInformation.getTimeOffline();
                        _deviceId = deviceInformation.getPkId();

                        DeviceInfo deviceInfo = new DeviceInfo(_deviceId, _deviceName, _acc,
                                _dateUpdate, _timeOffline, _gps, _speed, deviceInformation.getColor());

                        // Keeps one panel row per device id, even if an earlier path already added
                        // it.
                        isDeviceExist = false;
                        for (DeviceInfo deviceInfo1 : deviceInfoList) {
                            if (deviceInfo1.getDeviceId() == deviceInformation.getPkId()) {
                                isDeviceExist = true;
                            }
                        }
                        if (!isDeviceExist) {
                            deviceInfoList.add(deviceInfo);
                        }
                    }
                }
                setDeviceInfoRecyclerViewAdapter(deviceInfoList, " initMap ");

                // Marks the list as loaded once every device passed in has a row; getDevice skips
                // rebuilding rows after that.
                if (deviceInfoList.size() == deviceList.size())
                    PreferenceHandler.setIsLoad(UserLocationActivity.this, true);

                // One device: centre on its stored position at zoom 12. Several: fit the bounding
                // box of all markers to the full map view, which needs more than one marker.
                if (deviceList.size() == 1) {
                    mapView.moveCamera(new LatLng(Double.valueOf(deviceList.get(0).getLat()),
                            Double.valueOf(deviceList.get(0).getLng())), 0);
                    mapView.setZoom(12, 0);
                } else {
                    double minLat = Double.MAX_VALUE;
                    double maxLat = -Double.MAX_VALUE;
                    double minLon = Double.MAX_VALUE;
                    double maxLon = -Double.MAX_VALUE;
                    double sumLat = 0;
                    double sumLon = 0;
                    for (MarkerX marker : listMarkers) {
                        LatLng currLocation = new LatLng(marker.getLatLng().getLatitude(), marker.getLatLng().getLongitude());
                        minLat = Math.min(currLocation.getLatitude(), minLat);
                        minLon = Math.min(currLocation.getLongitude(), minLon);
                        maxLat = Math.max(currLocation.getLatitude(), maxLat);
                        maxLon = Math.max(currLocation.getLongitude(), maxLon);

                        sumLat += marker.getLatLng().getLatitude();
                        sumLon += marker.getLatLng().getLongitude();
                    }
                    if (listMarkers.size() > 1) {
                        mapView.moveToCameraBounds(new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon))
                                , new ScreenBounds(new ScreenPos(0, 0), new ScreenPos(mapView.getWidth(), mapView.getHeight())),
                                true, .5f);
                    }
                }


                // Polling starts 400 ms later and device sync 10 s later; both are posted on
                // handler so onPause can cancel them if they haven't run.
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
            }

        } catch (NullPointerException e) {
            // A NullPointerException here leads to the Play services check, which shows the update
            // dialog when they are unavailable.
            e.printStackTrace();
            checkGooglePlayService();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initLocation() {
        // Prepares the fused location client, the settings check and a 1 s high-accuracy request;
        // startLocationUpdates uses them all, so this has to run first, which onStart before
        // onResume ensures.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Every fix replaces myLocation, used by the "my location" button, and stamps
                // lastUpdateTime.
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
     * Checks that device location settings meet the request before subscribing to updates, asking
     * the system to fix them when it can.
     */
    private void startLocationUpdates() {

        settingsClient
                .checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.");
                        // Looper.myLooper() is the main looper when this runs from onResume, so
                        // fixes arrive on the main thread.
                        fusedLocationClient.requestLocationUpdates(locationRequest,
                                locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Settings-check failures are expected to be ApiException; the status code
                        // decides between the resolution dialog and a toast.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");

                                try {

                                    // Cast to a resolvable exception.
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // Shows the system dialog for turning location on; the result
                                    // comes back under REQUEST_CODE.
                                    rae.startResolutionForResult(UserLocationActivity.this, REQUEST_CODE);

                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            // Settings that can't be changed from here are reported in the log and
                            // a long toast only.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";

                                Log.e(TAG, errorMessage);


                                Toast.makeText(UserLocationActivity.this, errorMessage, Toast.LENGTH_LONG).show();

                        }

                    }
                });
    }

    /**
     * Detaches locationCallback so no fixes arrive while paused.
     */
    public void stopLocationUpdates() {

        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }


    @Override
    public void getDeviceId(int id) {

        for (Map.Entry<Integer, MarkerX> entry : markersMap.entrySet())
            if (entry.getKey().equals(id)) {
                deviceIdForCamera = id;
                mapView.moveCamera(new LatLng(entry.getValue().getLatLng().getLatitude(),
                        entry.getValue().getLatLng().getLongitude()), 0);
                mapView.setZoom(zoomMapSetbyUser, 0);

                findDeviceOnMap(id);
            }
    }

    @Override
    public void uncheck(int PKId) {


        for (int i = 0; i < deviceInfoList.size(); i++) {


            if (deviceInfoList.get(i).getDeviceId() == PKId) {
                deviceInfoList.remove(i);
            }
        }
        setDeviceInfoRecyclerViewAdapter(deviceInfoList, " uncheck");
    }


    @Override
    public void onLocationChanged(Location location) {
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


    /**
     * Logs the Play services availability text and shows it as a long toast.
     */
    private void showGooglePlayServicesStatus() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        String message = "Play Services: " + googleApiAvailability.getErrorString(status);
        Log.d(TAG, message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer = null;
        timTask_deviceSync = null;
        System.gc();
        finish();
    }

    @Override
    public void finish() {
        stop();
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    /**
     * Cancels both timers through updateTableDevice so start() and startDevicesSync can create new
     * ones.
     */
    public void stop() {

        updateTableDevice();
    }

    // Method to create a Polyline

    private PolyLineOptionsNeshan createPolyline(Context context, ArrayList<LatLng> listLocsToDraw, int width, int color) {

        // Builds the line style for one device track: given colour, width converted to pixels,
        // stretch factor 0, wrapped with its points.
        LineStyleBuilder lineStCr = new LineStyleBuilder();
        lineStCr.setColor(new Color(color));
        lineStCr.setWidth(dpToPx(context, width));
        lineStCr.setStretchFactor(0f);


        return new PolyLineOptionsNeshan(lineStCr, listLocsToDraw);
    }

    // Method for converting dp (density-independent pixels) to px (screen pixels)
    private int dpToPx(Context context, int dp) {
        Resources nResources = context.getResources();
        // The scale is the screen's horizontal dpi over 160: at 320 xdpi a 6 dp width becomes
        // round(6 × 2.0) = 12 px.
        float scale = nResources.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * scale);
    }

    /**
     * Applies a later poll reply: for each device with new points it moves the camera when
     * following, updates the panel row from each point, redraws the track from this batch and
     * moves the marker to the newest point. It then rebuilds jsonData from this reply's devices
     * and refreshes the panel.
     */
    private void createLine(List<GetLocationResponse> items) {
        List<LocationDevices> locationDevices = new ArrayList<>();
        for (GetLocationResponse item : items) {

            if (item.getLocation().size() != 0) {
                ArrayList<LatLng> points = new ArrayList<>();
                for (LastLocation lastLocation : item.getLocation()) {

                    // With a followed device the camera tracks only its points; otherwise it
                    // tracks every point while the panel holds at most one device.
                    if (deviceIdForCamera > 0) {
                        if (Integer.valueOf(item.getDeviceId()) == deviceIdForCamera) {
                            mapView.moveCamera(new LatLng(Double.valueOf(lastLocation.getLatitude()),
                                    Double.valueOf(lastLocation.getLongitude())), 0);
                            mapView.setZoom(zoomMapSetbyUser, 0);
                        }

                    } else {
                        if (countDevices <=1) {
                            mapView.moveCamera(new LatLng(Double.valueOf(lastLocation.getLatitude()),
                                    Double.valueOf(lastLocation.getLongitude())), 0);
                            mapView.setZoom(zoomMapSetbyUser, 0);
                        }
                    }


                    points.add(new LatLng(Double.valueOf(lastLocation.getLatitude()), Double.valueOf(lastLocation.getLongitude())));
                    for (DeviceInfo deviceInfo : deviceInfoList) {
                        if (deviceInfo.getDeviceId() == Integer.valueOf(item.getDeviceId())) {

                            // Each point overwrites the row, so after the loop it shows the
                            // batch's last point.
                            deviceInfo.setSpeed(Integer.valueOf(lastLocation.getSpeed()));
                            deviceInfo.setTimeOffline(deviceInfo.getTimeOffline());
                            deviceInfo.setGps(lastLocation.getGpsInformation());
                            deviceInfo.setDeviceAcc(getString(R.string.off));
                            // Ignition shows "on" only when the course string starts with the
                            // digits 1 and 1, as in "11…"; "10…" stays "off". A course shorter
                            // than two characters throws and is caught in getLocation.
                            if (Integer.valueOf(lastLocation.getCourse().substring(0, 1)) == 1 &&
                                    Integer.valueOf(lastLocation.getCourse().substring(1, 2)) == 1) {
                                deviceInfo.setDeviceAcc(getString(R.string.on));
                            }
                            deviceInfo.setDateUpdate(lastLocation.getCreatedAt());
                        }
                    }
                }

                if (points.size() != 0) {

                    PolyLineOptionsNeshan polylineOptions;
                    // The first batch for a device creates the line style; later batches reuse it
                    // and only replace the points.
                    if (!polylineHashMap.containsKey(Integer.valueOf(item.getDeviceId()))) {
                        // The colour comes from mapColor with alpha CC prepended; a device missing
                        // there gives "#CCnull", which parseColor rejects.
                        polylineOptions = createPolyline(this,  points, 6, android.graphics.Color.parseColor("#CC" + mapColor.get(Integer.valueOf(item.getDeviceId()))));
                    } else {
                        polylineOptions = polylineHashMap.get(Integer.valueOf(item.getDeviceId()));

                        // The points are replaced, not appended, so the drawn line shows only this
                        // poll's batch.
                        polylineOptions.setPoints(points);

                        for (LatLng p : polylineOptions.getPoints()
                        ) {
                            Log.e("points", p.getLatitude()+"");

                        }
                    }


                    polylineHashMap.put(Integer.valueOf(item.getDeviceId()), polylineOptions);


                    // The old line is taken off before the new one is added, so each device has
                    // one line on the map.
                    Polyline oldPolyline = linesHashMap.get(Integer.valueOf(item.getDeviceId()));
                    if (oldPolyline != null) {

                      mapView.removePolyline(oldPolyline);
                    }
                    Polyline polyline = new Polyline(polylineOptions.getPoints(), polylineOptions.getLineStyleBuilder().buildStyle());
                    mapView.addPolyline(polyline);
                    linesHashMap.put(Integer.valueOf(item.getDeviceId()), polyline);

                    // The device's newest location id goes into the next request.
                    locationDevices.add(new LocationDevices(Integer.valueOf(item.getDeviceId()), item.getLocation()
                            .get(item.getLocation().size() - 1).getId()));
                }
            } else {
                //set old locationId

                if (locationIdMap.containsKey(Integer.valueOf(item.getDeviceId()))) {
                    // Without this, a device with nothing new would be left out of the next
                    // request.
                    locationDevices.add(new LocationDevices(Integer.valueOf(item.getDeviceId()), locationIdMap.get(Integer.valueOf(item.getDeviceId()))));
                }
            }
            // jsonData is rewritten after each device; the value left after the loop covers every
            // device gathered, which are only the devices named in this reply.
            if (locationDevices.size() != 0) {
                jsonData = gson.toJson(locationDevices);
                MarkerX updatePoint = markersMap.get(Integer.valueOf(item.getDeviceId()));
                if (updatePoint != null) {
                    if (item.getLocation().size() != 0) {
                        updatePoint.setLatLng(new LatLng(Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLatitude()),
                                Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLongitude())));
                        markersMap.put(Integer.valueOf(item.getDeviceId()), updatePoint);

                        locationIdMap.put(Integer.valueOf(item.getDeviceId()),
                                item.getLocation().get(item.getLocation().size() - 1).getId());
                        DeviceInformation.updateLocationId(UserLocationActivity.this,
                                item.getLocation().get(item.getLocation().size() - 1).getId(),
                                Integer.valueOf(item.getDeviceId()), item.getLocation().get(item.getLocation().size() - 1).getLatitude(),
                                item.getLocation().get(item.getLocation().size() - 1).getLongitude());

                    }
                }
            } else
                Log.e("createLine", "data list is null");
        }
        Log.e("createLine", "******************************************************* END **************************************");

        // Reuses the current adapter with the updated rows; the extra setUpdate call applies the
        // same list once more.
        setUpdateRecyclerView(deviceInfoList);// dynamic recycle View Adapter
        if (deviceInfoRecyclerViewaAdapter != null)
            deviceInfoRecyclerViewaAdapter.setUpdate(deviceInfoList);


        test++;
    }

    /**
     * Cancels the poll timer and the sync timer and clears their fields, which lets start() and
     * startDevicesSync create fresh ones. Everything sits in one try, so an exception is only
     * logged.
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

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            deviceInfoList = new ArrayList<>();
            if (sliderPanel.isShowPanel())
                sliderPanel.slide(listSize);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Sends the fixed version name and code with the user id to the update service; for a forced
     * update with status "100" it shows the update dialog and downloads the package when
     * confirmed.
     */
    private void updateDialog() {

        String version_name = "2.1.13";
        Integer version_code = 56;
        Log.e("RupdateDialog", "version_name: " + version_name);
        Log.e("RupdateDialog", "version_code: " + version_code );

        ServiceHelper.getInstance().update("android", version_name, version_code, user.getPkId(), true)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {

                            Log.e("updateDialog", "response: " + response.body());

                            final UpdateModel model = new Gson().fromJson(response.body(), UpdateModel.class);
                            Log.e("updateDialog", "isUpdate: " + model.getForce());

                            // Only a forced update with status "100" shows the dialog; other
                            // replies change nothing.
                            if (model.getForce() && model.getStatus().compareTo("100") == 0) {

                                // Saving this stops onResume from checking for updates again.
                                PreferenceHandler.setShowUpdate(UserLocationActivity.this, true);

                                DialogHelper.updateDialog(getSupportFragmentManager(), model.getWhatsNew(), new DialogOneButton() {
                                    @Override
                                    public void setOnSendText(String text) {
                                        try {
                                            // From Marshmallow on, storage permission is requested
                                            // at run time first; denial shows a toast and nothing
                                            // is downloaded.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                Dexter.withActivity(UserLocationActivity.this)
                                                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                        .withListener(new PermissionListener() {
                                                            @Override
                                                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                                                downloadUpdateApplication(model.getUrl());
                                                            }

                                                            @Override
                                                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                                                Toaster.toast(UserLocationActivity.this, R.string.allow_memory);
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
     * Hands the downloaded package to the system installer and finishes this screen.
     */
    private void installApp() {

        File apkFile = createAppFile(String.format("%s%s", appLink, appExtension));
        Intent intent;
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            apkUri = FileProvider.getUriForFile(UserLocationActivity.this, "com.project.gtctracker.provider", apkFile);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            apkUri = Uri.fromFile(apkFile);
        }

        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // The read-grant flag lets the installer open the content URI; NEW_TASK and CLEAR_TOP
        // start it as its own task.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);


        finish();
    }

    /**
     * Downloads the update with a progress overlay, writes it under the app's update folder and
     * starts the install; a failure shows a toast, and the overlay is hidden when the request
     * ends.
     */
    private void downloadUpdateApplication(final String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        downloadDialog.setVisibility(View.VISIBLE);
        // The handler accepts only these two content types.
        String[] allowedTypes = new String[]{"application/zip", "application/vnd.android.package-archive"};
        client.get(url, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    // The folder matches the one createAppFile reads from: the app files dir on N
                    // and later, external storage before.
                    String sdCardDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : Environment.getExternalStorageDirectory()).toString() + sdCardPath;
                    File file1 = new File(sdCardDir);
                    file1.mkdirs();
                    // The file name is the part after the last '/' of appLink plus ".apk", the
                    // same name installApp looks for.
                    File f = new File(sdCardDir + getFileName(appLink + appExtension, true));
                    FileOutputStream os;
                    os = new FileOutputStream(f);

                    os.write(binaryData);
                    os.close();
                    installApp();


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Toaster.toast(UserLocationActivity.this, getString(R.string.error_occurred_downloading));
            }

            @Override
            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
                super.onPreProcessResponse(instance, response);

                // The total size is read from a header named "length" (case ignored); the last
                // such header wins.
                for (Header header : response.getAllHeaders()) {
                    if (header.getName().equalsIgnoreCase("length")) {
                        fileSize = Long.valueOf(header.getValue());
                    }
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Percent of the announced size: 512,000 of 2,048,000 bytes gives 51,200,000 /
                // 2,048,000 = 25.
                int percent = (int) ((bytesWritten * 100) / fileSize);
                progressDownload.setMax(100);
                progressDownload.setProgress(percent);
                String downloadSummary = String.format(getString(R.string.has_been_downloaded), humanReadableByteCount(bytesWritten), humanReadableByteCount(fileSize));
                description.setText(downloadSummary);
            }

            @Override
            public void onFinish() {
                downloadDialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Formats a byte count with the localized unit names in steps of 1000, not 1024.
     */
    public String humanReadableByteCount(long bytes) {
        ArrayList<String> units = new ArrayList<>();
        units.add(getResources().getString(R.string.byte_unit));
        units.add(getResources().getString(R.string.Kilo_byte));
        units.add(getResources().getString(R.string.mega_byte));
        units.add(getResources().getString(R.string.giga_byte));
        units.add(getResources().getString(R.string.tera_byte));
        String[] units1 = units.toArray(new String[units.size()]);
        // Below 1000 the raw count is shown with the byte unit, such as "999" followed by it.
        if (bytes < 1000) return String.format("%s %s", bytes, units1[0]);
        // The exponent is the whole number of thousands powers: 2,500,000 gives
        // log(2.5e6)/log(1000) ≈ 2.13, so 2, the megabyte unit and "2.5".
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        String pre = (units1[exp]);
        return String.format("%.1f %s", bytes / Math.pow(1000, exp), pre);
    }

    /**
     * Takes the text after the last '/', such as "app.apk" from ".../files/app.apk", and with full
     * false also drops everything from the last '.', giving "app".
     */
    public String getFileName(String url, boolean full) {
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        if (full)
            return fileName;
        else
            return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    /**
     * Builds the package path from the name and extension of url under the update folder and
     * remembers it as a file: path in mCurrentAppPath.
     */
    private File createAppFile(String url) {
        String fileName = getFileName(url, false);
        String extension = getFileExtension(url);
        //from N on the installer reads it through the FileProvider, so no other app can swap it
        File file = new File((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : Environment.getExternalStorageDirectory()), sdCardPath + fileName + "." + extension);
        mCurrentAppPath = "file:" + file.getAbsolutePath();
        return file;
    }

    /**
     * Returns the text after the last '.', such as "gz" from "a.tar.gz"; with no dot, lastIndexOf
     * gives -1 and the whole string comes back.
     */
    public String getFileExtension(String url) {
        return url.substring(url.lastIndexOf(".") + 1);
    }

    /**
     * Creates a new panel adapter for the list and refreshes listSize and countDevices from it;
     * where is not used.
     */
    private void setDeviceInfoRecyclerViewAdapter(List<DeviceInfo> deviceInfoList, String where) {


        deviceInfoRecyclerViewaAdapter = new DeviceInfoRecyclerViewaAdapter(this, deviceInfoList);

        listSize = deviceInfoRecyclerViewaAdapter.getItemCount();
        countDevices = listSize;

        LinearLayoutManager deviceInformationLayout = new LinearLayoutManager(this) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
                return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
            }
        };


        // mLayoutManager only marks that the layout manager and scroll settings were applied once;
        // the manager actually set is deviceInformationLayout.
        if (mLayoutManager == null) {
            mLayoutManager = new LinearLayoutManager(this);

            recyclerView.setLayoutManager(deviceInformationLayout);
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.stopScroll();
            recyclerView.stopScroll();

            recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);

        }

        // Posting to the UI thread lets callers on other threads still attach the adapter on the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(deviceInfoRecyclerViewaAdapter);
            }
        });

    }

    /**
     * Reuses the existing adapter with a new list; it needs setDeviceInfoRecyclerViewAdapter to
     * have run first, or the adapter field is null.
     */
    private void setUpdateRecyclerView(List<DeviceInfo> deviceInfoList) {
        deviceInfoRecyclerViewaAdapter.setDeviceInfoList(deviceInfoList);
        listSize = deviceInfoRecyclerViewaAdapter.getItemCount();
        countDevices = listSize;
        this.recyclerView.setAdapter(deviceInfoRecyclerViewaAdapter);
    }

    /**
     * Runs on the sync timer's thread; it resolves the user id once, starts a DeviceSync and, when
     * it reports, updates marker icons from the synced device list. Errors are only logged.
     */
    private void devicesSync() {
        try {
            // The id is read from the first stored user only while none is cached.
            if (idUser == null || idUser <= 0)
                idUser = UserInfoModel.getAll(App.getAppContext()).get(0).getPkId();

            final DeviceSync deviceSync = new DeviceSync(UserLocationActivity.this, idUser);
            deviceSync.sync();
            deviceSync.setOnSyncListener(new DeviceSync.onSyncListener() {
                @Override
                public void onSync() {
                    try {
                        markersSync(deviceSync.getDeviceList());

                    } catch (SQLiteException sql) {
                        sql.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the device sync unless it is already running: first run after 15 s.
     */
    public void startDevicesSync() {
        if (tim_deviceSync != null)
            return;

        timTask_deviceSync = new TimerTask() {
            public void run() {
                devicesSync();
            }
        };
        tim_deviceSync = new Timer();

        tim_deviceSync.scheduleAtFixedRate(timTask_deviceSync, 15000, 5000);//each 5 seconds
    }

    /**
     * Returns false and offers the Play Store update dialog when Play services are not fully
     * available.
     */
    private boolean checkGooglePlayService() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable
                (UserLocationActivity.this) != ConnectionResult.SUCCESS) {

            showUpdateGooglePlayServiceDialog();
            return false;
        }
        return true;
    }

    private void showUpdateGooglePlayServiceDialog() {
        DialogHelper.showDialog(getSupportFragmentManager(), R.string.update_play_services_title,
                R.string.update_play_services_desc, R.string.ok, R.string.cancel, false, false, new DialogButtonsClickListener() {
                    @Override
                    public void onSecondButtonClick() {
                    }

                    @Override
                    public void onThreeButtonClick() {

                    }

                    // The first button opens the Play services store page; without a store app a
                    // long toast is shown.
                    @Override
                    public void onFirstButtonClick() {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException anf) {
                            Toaster.toast(UserLocationActivity.this, R.string.no_market_installed, Toast.LENGTH_LONG);
                            anf.printStackTrace();
                        }
                    }

                    @Override
                    public void onDismissed() {

                    }
                });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDevice(SendRoutingEvent event) {

        if (event.isFrom.equals("main")) {
            // itemsShow is filled from the event only when empty, so a splash launch that already
            // loaded it keeps its list.
            if (itemsShow.size() <=0)
            itemsShow.addAll(event.deviceList);

            initselectDevice.addAll(DeviceInformation.getAllSelectedDevice(UserLocationActivity.this));

            // When the list hasn't been fully loaded yet or devices were edited, rows for the
            // shown devices are removed and rebuilt below with speed 0 from the stored data.
            if (!PreferenceHandler.getIsLoad(UserLocationActivity.this) || PreferenceHandler.getEditDevice(UserLocationActivity.this)) {
                for (DeviceInformation shown : itemsShow)
                    for (int i = deviceInfoList.size() - 1; i >= 0; i--)
                        if (deviceInfoList.get(i).getDeviceId() == shown.getPkId()) deviceInfoList.remove(i);
            }

            // Keyed by pkId, so a device appearing twice in itemsShow sets its location id and
            // colour once.
            Map<Integer, DeviceInformation> deviceSelections = new HashMap<>();
            for (DeviceInformation deviceInformation : itemsShow) {
                deviceSelections.put(deviceInformation.getPkId(), deviceInformation);
                if (deviceInformation.getIsConnected() == 1)
                    onlineDevice.add(deviceInformation);

                if (!PreferenceHandler.getIsLoad(UserLocationActivity.this) || PreferenceHandler.getEditDevice(UserLocationActivity.this)) {
                    _deviceName = deviceInformation.getDeviceName();
                    _speed = 0;
                    _acc = deviceInformation.getAcc();
                    _gps = deviceInformation.getGps();
                    _dateUpdate = deviceInformation.getDateUpdate();
                    _timeOffline = deviceInformation.getTimeOffline();
                    _deviceId = deviceInformation.getPkId();
                    DeviceInfo deviceInfo = new DeviceInfo(_deviceId, _deviceName, _acc,
                            _dateUpdate, _timeOffline, _gps, _speed, deviceInformation.getColor());
                    deviceInfoList.add(deviceInfo);
                }
            }
            for (Map.Entry<Integer, DeviceInformation> deviceSelection : deviceSelections.entrySet()) {
                locationIdMap.put(deviceSelection.getValue().getPkId(), deviceSelection.getValue().getLocationId());
                mapColor.put(deviceSelection.getValue().getPkId(), deviceSelection.getValue().getColor());
            }

            for (Map.Entry<Integer, String> color : mapColor.entrySet()) {
                Log.e("mapColorM", "color: " + color.getValue());
            }

            // The edit flag is cleared so the next "main" event reuses the existing rows.
            PreferenceHandler.setEditDevice(UserLocationActivity.this, false);


            if (!PreferenceHandler.getIsLoad(UserLocationActivity.this))
                setDeviceInfoRecyclerViewAdapter(deviceInfoList, " getDevice");
            // The locate-devices cursor starts past the end, so the first press shows the last
            // row.
            countDevicesLocation = event.deviceList.size();

            initDrawer(itemsShow, "isFrom");
        } else if (event.isFrom.equals("drawer")) {
            // A device was ticked in the drawer: polling is stopped and the in-flight call
            // cancelled before jsonData changes, so an old reply can't overwrite it.
            countDevicesLocation++;
            List<LocationDevices> locationDevices = new ArrayList<>();

            stop();
            if (callGetPositions != null)
                callGetPositions.cancel();
            if (!TextUtils.isEmpty(jsonData)) {

                Gson gson = new Gson();
                Type type = new TypeToken<List<LocationDevices>>() {
                }.getType();
                locationDevices = gson.fromJson(jsonData, type);

            }

            // The new device is appended with its stored location id, so the server sends only
            // points after that id.
            locationDevices.add(new LocationDevices(event.device.getPkId(), event.device.getLocationId()));
            jsonData = gson.toJson(locationDevices);

            //first set all locations from jsonData
            for (LocationDevices locationDevice : locationDevices) {
                if (!locationIdMap.containsKey(locationDevice.getDeviceId())) {
                    locationIdMap.put(locationDevice.getDeviceId(), locationDevice.getLastLocationId());
                }
            }

            // initMap adds the new marker and row, skipping devices that already have them, and
            // posts start() again.
            initMap(event.deviceList, "drawer");
        } else if (event.isFrom.equals("remove")) {
            // A device was unticked: polling is stopped and the in-flight call cancelled before
            // jsonData changes.
            countDevicesLocation--;
            stop();
            if (callGetPositions != null)
                callGetPositions.cancel();
            //new locationId Map
            if (locationIdMap.containsKey(event.device.getPkId()))
                locationIdMap.remove(event.device.getPkId());

            Gson gson = new Gson();
            Type type = new TypeToken<List<LocationDevices>>() {
            }.getType();
            List<LocationDevices> locationIdsResponse = TextUtils.isEmpty(jsonData) ? new ArrayList<>() : gson.fromJson(jsonData, type);
            // An entry is added for the device and then every entry with its id is removed, so the
            // list ends with no entries for it however many it held.
            locationIdsResponse.add(new LocationDevices(event.device.getPkId(), event.device.getLocationId()));

            List<LocationDevices> removedDevices = new ArrayList<>();
            for (LocationDevices element : locationIdsResponse) {

                if (element.getDeviceId() == event.device.getPkId()) {
                    removedDevices.add(element);
                }
            }
            locationIdsResponse.removeAll(removedDevices);


            //none asked for yet: start asks for the devices still shown
            jsonData = locationIdsResponse.isEmpty() ? null : gson.toJson(locationIdsResponse);
            Log.e("remove", "jsonData send to server : " + jsonData);

            //remove marker
            if (markersMap.containsKey(event.device.getPkId())) {
                MarkerX updatePoint = markersMap.get(event.device.getPkId());
                // Its marker is taken off the map and dropped from markersMap.
                mapView.removeMarker(updatePoint);
                markersMap.remove(event.device.getPkId());

            }
            //remove polyline
            if (linesHashMap.containsKey(event.device.getPkId())) {

                Polyline polyline = linesHashMap.get(event.device.getPkId());

                // Its line and stored line style are dropped; the loops below run only when the
                // device had a line.
                mapView.removePolyline(polyline);

                linesHashMap.remove(event.device.getPkId());

                polylineHashMap.remove(event.device.getPkId());
                markerOptionMap.remove(event.device.getPkId());

                //each one drawn again takes the place of the one it repeats
                for (Map.Entry<Integer, PolyLineOptionsNeshan> polData : polylineHashMap.entrySet()) {
                    mapView.removePolyline(linesHashMap.get(polData.getKey()));
                    linesHashMap.put(polData.getKey(), new Polyline(polData.getValue().getPoints(), polData.getValue().getLineStyleBuilder().buildStyle()));
                    mapView.addPolyline(linesHashMap.get(polData.getKey()));
                }
                // Each remaining marker is re-added using the object from markerOptionMap at the
                // position currently in markersMap.
                for (Map.Entry<Integer, MarkerX> markerXEntry : markersMap.entrySet()) {
                    MarkerX markerX = markerOptionMap.get(markerXEntry.getKey());
                    markerX.setLatLng(new LatLng(markerXEntry.getValue().getLatLng().getLatitude(),markerXEntry.getValue().getLatLng().getLongitude()));
                    mapView.removeMarker(markerXEntry.getValue());
                    mapView.addMarker(markerX);
                    markerXEntry.setValue(markerX);
                }
            }
            // Polling restarts with the reduced jsonData, or rebuilds it from itemsShow when it
            // was set to null.
            start();
        }


        // All sticky events are cleared once handled, so re-registering later doesn't deliver this
        // one again.
        EventBus.getDefault().removeAllStickyEvents();

        SendRoutingEvent stickyEvent = EventBus.getDefault().getStickyEvent(SendRoutingEvent.class);

        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }


    }


    /**
     * Changes only the icon of markers that already exist, choosing by type and connection state
     * from the sync result; devices without a marker are ignored and errors are only logged.
     */
    private void markersSync(List<DeviceType> deviceList) {
        if (mapView != null) {
            try {
                for (int i = 0; i < deviceList.size(); i++) {

                    if (deviceList.get(i).getIsConnected() == 1) {
                        switch (deviceList.get(i).getType()) {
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
                        switch (deviceList.get(i).getType()) {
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


                    // The sync result is matched to markers by its id, the same key initMap uses
                    // for pkId.
                    if (markersMap.containsKey(deviceList.get(i).getId())) {

                        MarkerX updatePoint = markersMap.get(deviceList.get(i).getId());

                        if (updatePoint != null) {
                            MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
                            markStCr.setSize(30f);
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), image);
                            markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(icon));
                            updatePoint.setStyle(markStCr.buildStyle());
                            markersMap.put(deviceList.get(i).getId(), updatePoint);

                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the device whose marker has the same position text as the clicked one and brings its
     * row to the top. It runs only when the panel has more than one row. No match leaves id 0,
     * which findDeviceOnMap ignores, and with two markers at one spot the last match in map order
     * wins.
     */
    private void findIdDevice(MarkerX marker) {
        if (deviceInfoList.size() > 1) {
            int deviceId = 0;
            for (Map.Entry<Integer, MarkerX> entry : markersMap.entrySet()) {
                if (marker.getLatLng().toString().equals(entry.getValue().getLatLng().toString())) {
                    deviceId = entry.getKey();

                }
            }
            //find deviceinfo
            findDeviceOnMap(deviceId);
        }

    }

    @Override
    public void OnMarkerClicked(MarkerX marker) {
        findIdDevice(marker);
    }

    @Override
    public void addFragment(boolean isAdd, Fragment fragment, Bundle arg,
                            boolean needAnimation, int modelAnimation, String tag) {
        super.addFragment(isAdd, fragment, arg, needAnimation, modelAnimation, tag);
    }
}
