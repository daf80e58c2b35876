/*
 * Replays a tracked device's route on a map over a date and time window the user picks. The device
 * arrives as an intent extra, and onCreate wires the views and listeners. The start and end
 * pickers (the Persian pickers for "fa", the platform pickers otherwise) fill Persian-calendar
 * request strings, Gregorian day fields and millisecond fields, and setDateForCompare and
 * dateDifference check these. The direction button runs setData, start and getLocation, which
 * sends the playback request, parses the JSON list of ReplayModel and adds a Persian date to each
 * point. initMarkers then draws the route on the UI thread, shows the totals and passes the path
 * to MapAnimator through startAnim. Two seek bars and the stop button steer that animator, using
 * the isReplay and isEndReplay flags and the index fields.
 */
package com.project.gtctracker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.project.gtctracker.Test.MapAnimator;
import com.project.gtctracker.helper.AnimationHelper;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.helper.date.CalendarTool;
import com.project.gtctracker.helper.date.calendar.CivilDate;
import com.project.gtctracker.helper.date.calendar.DateConverter;
import com.project.gtctracker.helper.date.calendar.PersianDate;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.ReplayModel;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelperX3;
import com.project.gtctracker.widget.AutoScaleTextView;
import com.project.gtctracker.widget.PersianTextView;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogButtonsClickListener;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.project.gtctracker.widget.dialog.PopupMessageDialogFragment;
import com.rey.material.widget.Button;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own listener for the Persian date and time pickers (onDateSet and onTimeSet), for
 * the map callback (onMapReady) and for location updates, so each of these callbacks below writes
 * straight into the shared fields of the activity.
 */
public class ReplayActivity extends BaseActivity
        implements TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener,
        OnMapReadyCallback,
        LocationListener,
        GoogleMap.OnCameraChangeListener {


    LinearLayout parent2, header;
    /**
     * startDate and endDate show the picked values as text and open the pickers when tapped.
     * speedTextView and distance show the totals of the last drawn route.
     */
    PersianTextView startDate, endDate,
            speedTextView, timeView,
            distance, imeiDevice;
    RelativeLayout parent;
    AutoScaleTextView nameDevice;

    /**
     * Dates in the Persian calendar as "year-month-day", without zero padding. getLocation joins
     * each one with its time text to build the request window. Both picker paths produce this
     * form: the Persian picker gives it directly, and the platform picker converts its Gregorian
     * date.
     */
    private String startDateText, endDateText;
    /**
     * Set to the current time in onCreate. A picked start or end date whose midnight is later than
     * this is rejected with the maximum_today toast.
     */
    private long endDayCanPick;
    /**
     * Midnight, in milliseconds, of the picked start date. setEndDate rejects an end date whose
     * midnight is earlier than this.
     */
    private long startDayCanPickForEnd;
    /**
     * startPositionLat is reset to null before each route is drawn, so that the first loop pass
     * places the start marker. The lastPosition pair holds the final point of the route; it closes
     * latLngLocation and gives the place of the finish marker in initError.
     */
    private Double startPositionLat, startPositionLng, lastPositionLat, lastPositionLng;

    TextView close,title;
    ImageView menu;
    Button stop, directionBtn;
    SeekBar seekBar, sb_move;
    private String startTime, endTime;
    /**
     * Chooses which fields the shared onDateSet and onTimeSet callbacks fill. setStartDate sets it
     * true and setEndDate sets it false, so a picker must be opened through those methods.
     */
    private Boolean isStart = true;
    /**
     * Times use the form "H:m:00" without padding. They default to midnight until a time is
     * picked, and setStartDate clears the start time to "" when it rejects a date.
     */
    private String startTimeText = "00:00:00", endTimeText = "00:00:00";
    /**
     * startTimeMiliSecond and endDateMiliSecondPicked are midnight of the picked Gregorian date,
     * parsed in the default time zone. startHourMiliSecond and endTimeMiliSecond are offsets into
     * the day: 14:30 gives 14*3,600,000 + 30*60,000 = 52,200,000.
     */
    private long endTimeMiliSecond, startTimeMiliSecond,
            endDateMiliSecondPicked, startHourMiliSecond;
    private GoogleMap mGoogleMap;
    private Location myLocation;
    private Bitmap image;
    private SupportMapFragment mapFrag;
    private View zoomControls;


    /**
     * The playback request in flight. getLocation replaces it on each fetch, and the back-press
     * listener installed by cancelRequest cancels it.
     */
    private Call<String> calX3;
    private DeviceInformation information;
    /**
     * _year/_month/_day hold the Gregorian start date with months counted from 1;
     * _year1/_month1/_day1 hold the end date. monat is how many months back the pickers allow,
     * where each month counts as 31 days.
     */
    private int _year, _month, _day, monat;
    private int _year1, _month1, _day1;
    /**
     * Written by setDateForCompare as "MM.dd.yyyy" strings and then read by dateDifference.
     * setDateForCompare must therefore run before each difference check.
     */
    private String _date, _newDate;
    /**
     * Sum of GeneralHelper.distance over consecutive point pairs of the drawn route. It is shown
     * with two decimals and reset to 0 before each drawing.
     */
    private double distancCount = 0;
    /**
     * Gap that GeneralHelper.getTimeDif reports between two consecutive points. A value above 2
     * marks the earlier point as a stop.
     */
    private long difTime = 0L;
    private Runnable timerRunable;
    /**
     * Each call to initMarkers starts a new thread. Its runnable only posts the drawing work to
     * the UI thread, because map and view calls need that thread.
     */
    private Thread worker;
    /**
     * isReplay is true while the user has paused the animation with the stop button. isEndReplay
     * is true once the animator reports the end. buttonStop reads the two flags to choose between
     * pause, resume and replay.
     */
    private boolean isReplay = false;
    private boolean isHybrid = false;
    private int colorLine;
    /**
     * True only while the user drags the matching seek bar. Calls to setProgress from code
     * therefore neither restart nor retime the animator.
     */
    private boolean isScrollProgress = false;
    private boolean isScrollProgressMove = false;
    private boolean isEndReplay = false;
    /**
     * Points collected by addMarkerToMap, plus the start point and, in initError, the finish
     * point.
     */
    private List<LatLng> locationsMarker = new ArrayList<>();
    private List<ReplayModel> stopMarkers = new ArrayList<>();
    /**
     * Items of the last route drawn. The stop list above gets each point whose gap to the next one
     * exceeded the stop threshold.
     */
    private List<ReplayModel> informations = new ArrayList<>();
    /**
     * Passed to MapAnimator.animateRoute next to the drawn path, so the animator can read
     * per-point data.
     */
    private List<ReplayModel> initLocationSeekbar = new ArrayList<>();

    /**
     * Sent as the last location id. It stays "0", so each request gets the whole window.
     */
    private String lasLocationId;
    private boolean isCancel = false;
    /**
     * currentIndexProgress is the route index that sb_move shows; onNextPolyLine increments it and
     * a finished drag sets it. progressIndex is the latest sb_move value. progressIndexMove is the
     * delay passed to the animator from the speed bar, and starts at 200.
     */
    int currentIndexProgress = 0;
    int progressIndex = 0;
    int progressIndexMove = 200;
    int currentIndexProgressMove =0;

    /**
     * txt and the low, medium and much labels are a legend; for "en" and "zh" they get a smaller
     * text size.
     */
    PersianTextView txt, txtLow, txtMedium, txtMuch;
    FloatingActionMenu fab_menu;
    /**
     * Shown by setData. It is dismissed after drawing, on failure, on error, when too few points
     * come back and when the interval is too long.
     */
    private DialogFragment loadingDialog;


    /**
     * Coordinates of each returned point, in response order, filled only when at least two points
     * come back.
     */
    double[] lat;
    double[] lng;

    /**
     * Built in onMapReady; when it runs, it copies the last location of a result into myLocation.
     */
    private LocationCallback mLocationCallback;


    FloatingActionButton swStyle,changeType, btn_location_me , btn_zoom_in,btn_zoom_out;
    private MapStyleOptions style;
    /**
     * isLight tracks which map style is applied, so the style button can toggle it.
     */
    private boolean isLight;
    private List<LatLng> latLngLocation = new ArrayList<>();
    /**
     * The largest number of whole days allowed between the start date and the end date, read from
     * preferences.
     */
    private int weekInday = 0;
    /**
     * Zoom used for the first camera move in initMap and when centering on a newly drawn route.
     */
    private float zoomMapSetbyUser = 12.0F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom,
                R.anim.fade_out);
        // Makes the saved app language the JVM default locale, which later default-locale
        // formatting in this activity, such as the two-decimal totals, then uses.
        Locale locale = new Locale(PreferenceHandler.getDefaultLanguage(this));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            config.setLocale(locale);
            createConfigurationContext(config);
        } else {
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_replay);

        txtLow = findViewById(R.id.txtLow);
        txtMedium = findViewById(R.id.txtMedium);
        txtMuch = findViewById(R.id.txtMuch);

        if (PreferenceHandler.getDefaultLanguage(this).equals("en") || PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
            txtMuch.setTextSize(12);
            txtLow.setTextSize(12);
            txtMedium.setTextSize(12);
        }

        distance = findViewById(R.id.distance);
        nameDevice = findViewById(R.id.nameDevice);
        txt = findViewById(R.id.txt);
        close = findViewById(R.id.toolbar_main_close_icon);
        title = findViewById(R.id.toolbar_main_title);
        menu = findViewById(R.id.toolbar_main_right_icon);
        seekBar = findViewById(R.id.seekBar);
        // The speed bar runs from 0 to 500. Its listener turns the position into an animator
        // delay.
        seekBar.setMax(500);

        parent2 = findViewById(R.id.parent2);
        header = findViewById(R.id.header);

        parent = findViewById(R.id.parent);
        imeiDevice = findViewById(R.id.imeiDevice);
        speedTextView = findViewById(R.id.speed);
        stop = findViewById(R.id.stop);
        timeView = findViewById(R.id.timeView);
        endDate = findViewById(R.id.endDate);
        startDate = findViewById(R.id.startDate);
        directionBtn = findViewById(R.id.directionBtn);
        sb_move = findViewById(R.id.seekBar_move);

        // Holds the floating map controls, which stay hidden until a route is drawn.
        fab_menu = (FloatingActionMenu) findViewById(R.id.fab_menu);

        swStyle = findViewById(R.id.btn_swStyle);
        changeType = findViewById(R.id.btn_changeType);
        btn_location_me = findViewById(R.id.btn_location_me);
        btn_zoom_in = findViewById(R.id.btn_zoom_in);
        btn_zoom_out = findViewById(R.id.btn_zoom_out);

        startDate.setLongClickable(false);
        endDate.setLongClickable(false);

        // Number of months, from preferences, that sets how far back the date pickers go.
        monat = PreferenceHandler.getMmonat(this);
        mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives later and sets mGoogleMap. The route drawing, the map type toggle and
        // the zoom and location buttons all use that field.
        mapFrag.getMapAsync(this);
        endDayCanPick = System.currentTimeMillis();

        if (GeneralHelper.checkPlayServices(this)) {
            checkGooglePlayService();
        }

        if (getIntent() != null) {
            // The device comes in the "item" extra. The rest of onCreate reads its color, name,
            // IMEI and type, so the extra must be present.
            information = (DeviceInformation) getIntent().getSerializableExtra("item");
        }

        weekInday = PreferenceHandler.getWeek(this);


        btn_location_me.setImageResource(R.drawable.ic_location_me);
        changeType.setImageResource(R.drawable.ic_layer_group);
        btn_zoom_in.setImageResource(R.drawable.ic_zoom_in);
        btn_zoom_out.setImageResource(R.drawable.ic_zoom_out);

        // No positions can be scrubbed until a route arrives; getLocation then sets the maximum to
        // the number of points minus one.
        sb_move.setMax(0);
        try {
            // Prefixes the stored color with "CC" as the alpha byte, so a six-digit color such as
            // "123456" becomes "#CC123456".
            colorLine = Color.parseColor("#CC" + information.getColor());
        } catch (IllegalArgumentException e) {
            // When parsing fails, drops the first two characters and tries again: "ab123456" first
            // fails as "#CCab123456" and then parses as "#cc123456". A remainder shorter than six
            // characters falls back to black.
            String activeColor = information.getColor().substring(2, information.getColor().length());
            if (activeColor.length() < 6) {
                activeColor = "000000";
            }
            colorLine = Color.parseColor("#cc" + activeColor);
        }
        menu.setVisibility(View.INVISIBLE);
        lasLocationId = "0";

        // English and Chinese use an asset font and 12sp text for the labels and device details.
        if (PreferenceHandler.getDefaultLanguage(this).equals("en") || PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
            TextView txt = findViewById(R.id.txt22);
            Typeface myFont = Typeface.createFromAsset(App.getAppContext().getAssets(),
                    "fonts/Aleo-Regular.otf");
            txt.setTypeface(myFont);
            nameDevice.setTypeface(myFont);
            imeiDevice.setTypeface(myFont);
            txt.setTextSize(12);
            nameDevice.setTextSize(12);
            imeiDevice.setTextSize(12);
        }

        nameDevice.setText(String.format(getString(R.string.device_names), information.getDeviceName()));
        imeiDevice.setText(information.getDeviceImei());
        title.setText(R.string.replay);
        close.setOnClickListener(v -> AnimationHelper.clickAnimation(close, this::onBackPressed));
        // The device type picks the moving marker icon handed to the animator. A type not listed
        // here leaves image unset.
        switch (information.getDeviceType()) {
            case "motor":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.motor);
                break;
            case "bus":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.bus);
                break;
            case "car":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.car);
                break;
            case "taxi":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.taxi);
                break;
            case "truck":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.truck);
                break;
            case "other":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.other);
                break;

        }

        // Speed bar: its position becomes the delay between animation steps.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Inverts the position so that moving right means a shorter delay. With a maximum
                // of 500, position 0 gives 550, position 500 gives 50 and position 250 gives 300.
                progressIndexMove = (seekBar.getMax() + 50) - i ;
                // Retimes the animator only during a user drag, and only while the animation is
                // neither paused nor finished.
                if (isScrollProgressMove) {
                    if (!isEndReplay && !isReplay) {
                        MapAnimator.getInstance(ReplayActivity.this).setTimeDelay(progressIndexMove);

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isScrollProgressMove = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isScrollProgressMove = false;
                // Applies the final dragged value when the finger lifts, under the same
                // paused-or-ended condition.
                if (!isEndReplay && !isReplay) {
                    MapAnimator.getInstance(ReplayActivity.this).setTimeDelay(progressIndexMove);
                }

            }
        });
        stop.setOnClickListener(v -> {
            buttonStop();
        });

        // Toggles between the hybrid and normal map types and swaps the icon to show the current
        // one.
        changeType.setOnClickListener((View v) -> {
            if (isHybrid == false) {
                isHybrid = true;
                changeType.setImageResource(R.drawable.ic_layer_group_fill);
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                isHybrid = false;
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                changeType.setImageResource(R.drawable.ic_layer_group);
            }
        });
        // Position bar: dragging it moves the replay to the chosen point index.
        sb_move.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                progressIndex = i;
                // During a drag after the replay has ended, stopStatus first puts the buttons back
                // into the running state, and the animator then restarts from the dragged index.
                if (isScrollProgress) {
                    if (isEndReplay) {
                        stopStatus();
                    }
                    MapAnimator.getInstance(ReplayActivity.this).restart(progressIndex);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isScrollProgress = true;
                // Tells the animator that a drag has started before any restart calls arrive.
                MapAnimator.getInstance(ReplayActivity.this).startTouchProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isScrollProgress = false;
                // Snaps the bar to the last dragged index and copies it into currentIndexProgress,
                // so that onNextPolyLine continues counting from there. The timer resumes only if
                // the user had not paused.
                sb_move.setProgress(progressIndex);
                currentIndexProgress = progressIndex;
                if (!isReplay) {
                    MapAnimator.getInstance(ReplayActivity.this).resumeTimer();
                }
            }
        });

        btn_location_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera moves only once a fix is known. onLocationChanged and the map's
                // my-location listener store that fix in myLocation; the zoom is 18.
                GeneralHelper.isLocation(ReplayActivity.this);
                if (myLocation != null) {
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()),18.0f);
                    mGoogleMap.animateCamera(center);
                }
            }
        });
        btn_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraUpdate zoom = CameraUpdateFactory.zoomIn();
                mGoogleMap.animateCamera(zoom);
            }
        });

        btn_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraUpdate zoom = CameraUpdateFactory.zoomOut();
                mGoogleMap.animateCamera(zoom);
            }
        });

        // Fetches and draws the route for the picked window.
        directionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData();
            }
        });
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStartDate();
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndDate();
            }
        });
    }

    @Override
    public void finish() {
        // After the activity finishes, the animator is finalized, and any Throwable from that is
        // only logged. The exit transition is set, and a garbage collection is requested.
        super.finish();
        try {
            MapAnimator.getInstance(this).finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.fade_in,
                R.anim.slide_out_back_to_bottom);
        System.gc();
    }

    /**
     * Every request fetches the route for the dates picked now.
     */
    public void start() {

        // An exception while building or sending the request is only logged.
        try {
            getLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only from getLocation's success path, which passes at least two points. The task
     * flag is not read inside.
     */
    private void initMarkers(List<ReplayModel> items, boolean task) {
        timerRunable = new Runnable() {
            private void updateUI() {
                // Returns without drawing once the current worker has been interrupted.
                if (worker.isInterrupted()) {
                    return;
                }
                ReplayActivity.this.runOnUiThread(() -> {
                    // Clearing the start latitude makes the first loop pass add the start marker.
                    // Clearing the map and the path list removes the previous route before the new
                    // one is drawn.
                    startPositionLat = null;
                    // A new request replaces the previous route, its markers, totals and controls.
                    mGoogleMap.clear();
                    latLngLocation.clear();
                    distancCount = 0;
                    currentIndexProgress = 0;
                    // Puts the stop button and the flags back into the running state for the new
                    // replay.
                    stopStatus();

                    // Centers on the last point of the route at the zoom the user set.
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(items.get(items.size() - 1).getLatitude(),items.get(items.size() - 1).getLongitude()),zoomMapSetbyUser);
                    mGoogleMap.animateCamera(center);

                    // Sums the whole-number part of each speed over every point except the last,
                    // because the loop stops one point early.
                    float speed = 0;
                    try {
                        // Each step pairs point i with point i+1, so n points give n-1 distance
                        // segments. The last point joins latLngLocation after the loop.
                        for (int i = 0; i < items.size() - 1; i++) {
                            // True only on the first pass, which adds the green start marker.
                            if (startPositionLat == null) {
                                startPositionLat = items.get(i).getLatitude();
                                startPositionLng = items.get(i).getLongitude();
                                locationsMarker.add(new LatLng(startPositionLat, startPositionLng));
                                mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(startPositionLat, startPositionLng)).
                                        icon(BitmapDescriptorFactory.fromResource(R.mipmap.start)).title(getString(R.string.start)));
                            }
                            speed = speed + items.get(i).getSpeed().intValue();
                            distancCount = distancCount + GeneralHelper.distance(items.get(i).getLatitude(), items.get(i).getLongitude(),
                                    items.get(i + 1).getLatitude(), items.get(i + 1).getLongitude());
                            // A gap above 2 to the next point makes point i a stop: it gets a park
                            // pin and is recorded. Any other point is only recorded.
                            difTime = GeneralHelper.getTimeDif(items.get(i).getEnglishDate(), items.get(i + 1).getEnglishDate());
                            if (difTime > 2) {
                                createPinStop(items.get(i));
                            } else {
                                addMarkerToMap(items.get(i));
                            }
                            // Remembers point i+1 as the end of the route so far, while point i
                            // joins the path.
                            lastPositionLng = items.get(i + 1).getLongitude();
                            lastPositionLat = items.get(i + 1).getLatitude();
                            latLngLocation.add(new LatLng(items.get(i).getLatitude(), items.get(i).getLongitude()));
                        }
                        latLngLocation.add(new LatLng(lastPositionLat, lastPositionLng));
                    } catch (Exception e) {
                    }
                    // Keeps the drawn items, then divides the speed sum by the number of segments.
                    // Speeds 40, 60 and 80 give (40 + 60) / 2 = 50.00, since the last speed is
                    // left out of the sum.
                    informations = items;
                    Log.e("speed 00000", "" + speed);
                    speed = speed / (items.size() - 1);
                    Log.e("speed is average", "" + speed);
                    Log.e("speed is average00", "" + items.size());


                    // Both totals are shown with two decimals through their string resources.
                    speedTextView.setText(String.format(getResources().getString(R.string.average_speed), String.format("%.2f", speed)));
                    distance.setText(String.format(getResources().getString(R.string.distanceskm), String.format("%.2f", distancCount)));
                    // Swaps the empty-state panel for the replay panel.
                    parent2.setVisibility(View.GONE);
                    parent.setVisibility(View.VISIBLE);
                    // Marks the worker as interrupted once its UI work has run, then starts the
                    // animation on the new path.
                    worker.interrupt();
                    startAnim(latLngLocation, distance, items);
                    try {
                        // A failure to dismiss the loading dialog is only logged, so the drawing
                        // still completes.
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
            }

            @Override
            public void run() {
                updateUI();
            }
        };
        worker = new Thread(timerRunable);
        worker.start();
    }

    /**
     * Both date texts must be set before a request goes out; the times default to midnight. The
     * loading dialog shows first, so that cancelRequest can dismiss it and every outcome of
     * getLocation can close it.
     */
    public void setData() {
        if (TextUtils.isEmpty(startDateText)) {
            Toaster.toast(this, getString(R.string.enter_start_date));
        } else if (TextUtils.isEmpty(endDateText)) {
            Toaster.toast(this, getString(R.string.enter_finishing_date));
        } else {
            loadingDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.pls_wait);
            cancelRequest();
            start();
        }
    }

    /**
     * Has effect only when DialogHelper holds a popup message dialog. Pausing that popup dismisses
     * the loading dialog. An accepted back press also cancels calX3, which the listener reads at
     * that moment, so it reaches the request that is current then.
     */
    private void cancelRequest() {
        if (DialogHelper.popupMessageDialogFragment != null) {
            DialogHelper.popupMessageDialogFragment.setOnPopupMessageListener(new PopupMessageDialogFragment.onPopupMessageListener() {
                @Override
                public void onPause() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }

                @Override
                public void onBackPress(boolean isAccept) {
                    if (isAccept) {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        if (calX3.isExecuted())
                            calX3.cancel();
                    }
                }
            });
        }
    }

    private void getLocation() {
        // The comparison result is ignored here. The call is made to refresh _date and _newDate
        // for dateDifference.
        setDateForCompare(_year, _month, _day, _year1, _month1, _day1);

        int diff = dateDifference(_date, _newDate);
        // Allows the request only when the whole days between the dates do not exceed weekInday.
        // With weekInday 1, dates one day apart pass and dates two days apart are refused.
        if (diff <= weekInday) {
            // The window is sent as the Persian date and time strings, for example startDateText
            // followed by a space and "H:m:00".
            calX3 = ServiceHelperX3.getInstance().devicePlayBack(true,
                    information.getPkId(),
                    startDateText + " " + startTimeText,
                    endDateText + " " + endTimeText, lasLocationId);
            Log.e("getstartDateText", "" + startDateText);
            Log.e("getstartTimeText", "" + startTimeText);
            Log.e("getendDateText", "" + endDateText);
            Log.e("getendTimeText", "" + endTimeText);
            calX3.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        // Only a 200 response is parsed; any other code goes to initError.
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            Type userListType = new TypeToken<List<ReplayModel>>() {
                            }.getType();
                            // The body is a JSON array string that Gson maps onto a list of
                            // ReplayModel.
                            List<ReplayModel> responses = gson.fromJson(response.body(), userListType);

                            // Each englishDate is split at its first space into date and time. The
                            // date is split on "-" into year, month and day, converted through
                            // CalendarTool to an Iranian date, and stored with the original time
                            // appended. A date that does not match this form throws and ends in
                            // initError.
                            for (int re = 0; re < responses.size(); re++) {
                                 String english = responses.get(re).getEnglishDate();
                                 String[] split = english.split(" ");
                                 String[] dateEnglish = split[0].split("-");

                                int day =Integer.valueOf(dateEnglish[2]);
                                int month = Integer.valueOf(dateEnglish[1]);
                                int year =Integer.valueOf(dateEnglish[0]);
                                CalendarTool cal = new CalendarTool(year, month, day);

                                String convertPersianDate = cal.getIranianDate()+ " " +split[1];
                                responses.get(re).setPersianDate(convertPersianDate);

                            }

                            // Keeps every point, with the speed and date the tracking marker shows.
                            initLocationSeekbar = responses;
                            // A route needs at least two points to form a segment; with fewer, the
                            // user only gets the path_playback toast.
                            if (responses.size() >= 2) {
                                // One step of the position bar per point, so its last index
                                // matches the last point.
                                sb_move.setMax(responses.size() - 1);
                                initMarkers(responses, false);
                                header.setVisibility(View.VISIBLE);
                                changeType.setVisibility(View.VISIBLE);
                                swStyle.setVisibility(View.VISIBLE);
                                btn_location_me.setVisibility(View.VISIBLE);
                                btn_zoom_in.setVisibility(View.VISIBLE);
                                btn_zoom_out.setVisibility(View.VISIBLE);
                                fab_menu.setVisibility(View.VISIBLE);
                                lat = new double[responses.size()];
                                lng = new double[responses.size()];
                                for (int i = 0; i < responses.size(); i++) {
                                    lat[i] = responses.get(i).getLatitude();
                                    lng[i] = responses.get(i).getLongitude();
                                }
                            } else {
                                loadingDialog.dismiss();
                                Toaster.toast(ReplayActivity.this, getString(R.string.path_playback));
                            }
                        } else {
                            initError(response);
                        }

                    } catch (Exception e) {
                        // Any exception in parsing or drawing setup is treated like an error
                        // response.
                        initError(response);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    try {
                        // A network failure only closes the loading dialog; the user gets no
                        // message.
                        loadingDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The interval is too long. The loading dialog closes, and a toast states the
            // weekInday limit for "fa", "en", "ar" or "zh"; other languages get no toast.
            loadingDialog.dismiss();
            if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
                Toaster.toast(this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر "
                        + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("en")) {
                Toaster.toast(this, "The interval between the start date and the end date "
                        + String.valueOf(weekInday) + " can be just one day.");
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("ar")) {
                Toaster.toast(this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم " +
                        GeneralHelper.replaceToPersian(String.valueOf(weekInday)));
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
                Toaster.toast(this, "开始日期和结束日期之间的距离最大 "
                        + String.valueOf(weekInday) + " 日子还可以。");
            }

        }
    }

    /**
     * Hides the route controls and the header. If a route was drawn before, it adds a finish
     * marker at that route's last point. It then closes the loading dialog and shows the server
     * error text from ErrorHandler. Any exception here is only logged.
     */
    private void initError(Response<String> response) {
        try {
            header.setVisibility(View.GONE);
            changeType.setVisibility(View.GONE);
            swStyle.setVisibility(View.GONE);
            if (lastPositionLat != null) {
                mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(lastPositionLat, lastPositionLng)).
                        icon(BitmapDescriptorFactory.fromResource(R.mipmap.finish)).title(getString(R.string.end)));
                locationsMarker.add(new LatLng(lastPositionLat, lastPositionLng));
            }
            loadingDialog.dismiss();
            Toaster.toast(this, ErrorHandler.retrunEror(response.errorBody().string(), ReplayActivity.this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records the point in locationsMarker; it draws nothing on the map.
     */
    protected void addMarkerToMap(ReplayModel temp) {
        double lat = Double.valueOf(temp.getLatitude());
        double lng = Double.valueOf(temp.getLongitude());
        locationsMarker.add(new LatLng(lat, lng));
    }

    /**
     * Adds a park pin whose snippet holds the Persian date for "fa" and "ar" and the English date
     * for other languages, then records the point both as a route point and as a stop.
     */
    private void createPinStop(ReplayModel model) {
        if (PreferenceHandler.getDefaultLanguage(this).equals("fa") || PreferenceHandler.getDefaultLanguage(this).equals("ar")) {
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(model.getLatitude(), model.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.park))
                    .title(getString(R.string.stop)).snippet(model.getPersianDate()));
        } else {
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(model.getLatitude(), model.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.park))
                    .title(getString(R.string.stop)).snippet(model.getEnglishDate()));
        }
        addMarkerToMap(model);
        stopMarkers.add(model);
    }

    /**
     * Opens the start date picker and, if the date is accepted, the time picker. For "fa" these
     * are the Persian pickers, whose results reach this activity's onDateSet and onTimeSet. For
     * any other language they are the platform pickers with inline callbacks. A start date after
     * the onCreate time clears the start fields and reopens this method.
     */
    public void setStartDate() {
        isStart = true;
        // Clears the cancel flag, so that a dismiss after a real pick goes on to the time picker.
        isCancel = false;
        Log.e("TAG", PreferenceHandler.getDefaultLanguage(this));
        if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
            PersianCalendar now = new PersianCalendar();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    ReplayActivity.this,
                    now.getPersianYear(),
                    now.getPersianMonth(),
                    now.getPersianDay()
            );
            // Earliest selectable date is now minus monat*31 days; monat 2 goes back 62 days.
            datePickerDialog.setMinDate(new PersianCalendar(System.currentTimeMillis() - miliSeconMonth(monat)));
            datePickerDialog.show(getFragmentManager(), "DatepickerdialogStart");
            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancelled picker also dismisses, so this flag tells the dismiss listener
                    // to do nothing.
                    isCancel = true;
                }
            });
            datePickerDialog.setOnDismissListener((DialogInterface di) -> {
                if (!isCancel) {
                    // startTimeMiliSecond was set by onDateSet before the dismiss; it is midnight
                    // of the picked day, compared with the time the activity opened.
                    if (startTimeMiliSecond <= endDayCanPick) {
                        TimePickerDialog tpdStart = TimePickerDialog.newInstance(
                                ReplayActivity.this,
                                now.getTime().getHours(),
                                now.getTime().getMinutes(),
                                true
                        );

                        tpdStart.show(getFragmentManager(), "TimepickerdialogStart");
                        isCancel = false;
                    } else {
                        Toaster.toast(this, getString(R.string.maximum_today));
                        isCancel = false;
                        startDateText = "";
                        startTimeText = "";
                        // Reopens the start picker after the rejection toast, with the start text
                        // back on its label.
                        setStartDate();
                        startDate.setText(getString(R.string.start_date));
                    }
                }


            });
        } else {
            Calendar newCalendar = Calendar.getInstance();
            int currentDay = newCalendar.get(Calendar.DAY_OF_MONTH);
            int currentMonth = newCalendar.get(Calendar.MONTH);
            int currentYear = newCalendar.get(Calendar.YEAR);
            android.app.DatePickerDialog mToDateTimePicker = new android.app.DatePickerDialog(this, new android.app.DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The platform picker counts months from 0, so one is added before the date is
                    // built.
                    month = month + 1;
                    Log.e("year", "" + year);
                    Log.e("month", "" + month);
                    Log.e("dayOfMonth", "" + day);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM.dd.yyyy");
                    if (isStart) {
                        _year = year;
                        _month = month;
                        _day = day;
                        try {
                            // Parses "MM.dd.yyyy" to midnight in the default time zone. That
                            // instant gives the Persian date for the request string, while the
                            // field shows the Gregorian year-month-day.
                            sdf1.parse(_month + "." + _day + "." + _year);
                            Date oldD = sdf1.parse(_month + "." + _day + "." + _year);
                            startTimeMiliSecond = oldD.getTime();

                            com.project.gtctracker.helper.date.PersianCalendar pc = new com.project.gtctracker.helper.date.PersianCalendar(startTimeMiliSecond);
                            Log.e("_year", "" + pc.getPersianYear());
                            Log.e("_month", "" + pc.getPersianMonth());
                            Log.e("_day", "" + pc.getPersianDay());
                            Log.e("_year", "" + _year);
                            Log.e("_month", "" + _month);
                            Log.e("_day", "" + _day);
                            startDateText = String.valueOf(pc.getPersianYear()) + "-" + String.valueOf(pc.getPersianMonth()) + "-" + String.valueOf(pc.getPersianDay());
                            String dateShow = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
                            Log.e("startDateText", "" + startDateText);
                            Log.e("dateSend", "" + dateShow);
                            startTime = "";
                            // The field text restarts as the date alone; onTimeSet then appends
                            // "-H:m:00".
                            startTime = startTime + dateShow;
                            startDate.setText(startTime);
                            // The end date must not be earlier than this midnight.
                            startDayCanPickForEnd = oldD.getTime();
                            Log.e("startTimeMiliSecond", "" + startTimeMiliSecond);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, currentYear, currentMonth, currentDay);
            final Calendar today = Calendar.getInstance();
            // Same lower bound as the Persian path: now minus monat*31 days.
            today.setTimeInMillis(System.currentTimeMillis() - miliSeconMonth(monat));
            today.add(Calendar.YEAR, 0);
            mToDateTimePicker.getDatePicker().setMinDate(today.getTimeInMillis());
            mToDateTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancel = true;
                }
            });
            mToDateTimePicker.setOnDismissListener((DialogInterface di) -> {
                if (!isCancel) {
                    if (startTimeMiliSecond <= endDayCanPick) {
                        // The platform time picker opens at 00:00 with a 12-hour display, since
                        // the last argument is false.
                        int hour = 0;
                        int minute = 0;
                        android.app.TimePickerDialog
                                mToDateTimePicker1 = new
                                android.app.TimePickerDialog(this, new android.app.TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet
                                    (TimePicker view, int
                                            hourOfDay, int minute) {
                                // Builds the start time text and its day offset. Picking 9:05
                                // gives "9:5:00" and 9*3,600,000 + 5*60,000 = 32,700,000.
                                startTimeText = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
                                startTime = startTime + "-" + startTimeText;
                                startDate.setText(startTime);
                                startHourMiliSecond = (hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000);
                            }
                        }, hour, minute, false);

                        mToDateTimePicker1.show();
                        isCancel = false;
                    } else {
                        // Same rejection as the Persian path: clear the start fields and reopen
                        // the picker.
                        Toaster.toast(this, getString(R.string.maximum_today));
                        isCancel = false;
                        startDateText = "";
                        startTimeText = "";
                        setStartDate();
                        startDate.setText(getString(R.string.start_date));
                    }
                }
            });
            mToDateTimePicker.show();
        }
    }

    /**
     * Formats the current time as "HH:mm" and parses it back, which drops the date and seconds,
     * then returns the milliseconds since midnight. At 14:30 it returns 52,200,000; if parsing
     * fails it returns 0.
     */
    private long getTimeNowMill() {
        Date date = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        try {
            Date my_time = fmt.parse(fmt.format(date));
            return (my_time.getHours() * 60 * 60 * 1000) + (my_time.getMinutes() * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Needs a start date and start time first; otherwise it only shows a toast. After a date is
     * picked, the dismiss listener accepts it only if the end date is the same day as the start or
     * later, the gap in days is between 0 and weekInday, the date is not after the onCreate time
     * and it is not before the start day. Each rejection shows a toast, resets the label and
     * reopens this method.
     */
    public void setEndDate() {
        if (!TextUtils.isEmpty(startDateText) && !TextUtils.isEmpty(startTimeText)) {
            isStart = false;
            isCancel = false;
            if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
                PersianCalendar now = new PersianCalendar();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        ReplayActivity.this,
                        now.getPersianYear(),
                        now.getPersianMonth(),
                        now.getPersianDay()
                );
                // The Persian end picker cannot go earlier than the start date.
                datePickerDialog.setMinDate(new PersianCalendar(startTimeMiliSecond));
                datePickerDialog.show(getFragmentManager(), "DatepickerdialogStart");
                datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCancel = true;
                    }
                });
                datePickerDialog.setOnDismissListener((DialogInterface di) -> {
                    if (!isCancel) {
                       // Uses the Gregorian fields that onDateSet filled for both dates, and also
                       // refreshes _date and _newDate for the difference below.
                       int compare = setDateForCompare(_year, _month, _day, _year1, _month1, _day1);
                        Log.e("compare", "" + compare);
                       if (compare == 0 || compare == -1) {
                            int diff = dateDifference(_date, _newDate);
                            // With weekInday 1, an end date on the start day (0) or one day later
                            // (1) passes; two days later (2) is refused.
                            if (diff >= 0 && diff <= weekInday) {
                                if (endDateMiliSecondPicked <= endDayCanPick) {
                                    if (endDateMiliSecondPicked >= startDayCanPickForEnd) {
                                        TimePickerDialog tpdEnd = TimePickerDialog.newInstance(
                                                ReplayActivity.this,
                                                now.getTime().getHours(),
                                                now.getTime().getMinutes(),
                                                true
                                        );
                                        tpdEnd.show(getFragmentManager(), "TimepickerdialogStart");
                                        isCancel = false;
                                        // When the time picker closes on the start day, an end
                                        // time at or before the start time is refused and the end
                                        // picker reopens. For 9:00 to 9:00, both offsets are
                                        // 32,400,000, so it is refused.
                                        tpdEnd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                long endTimePicked = endTimeMiliSecond;
                                                long timeNow = getTimeNowMill();
                                                // Both values are midnight of their dates, so they
                                                // are equal only when the start and end fall on the
                                                // same day.
                                                if (startTimeMiliSecond == endDateMiliSecondPicked)
                                                    if (endTimeMiliSecond <= startHourMiliSecond) {
                                                        Toaster.toast(ReplayActivity.this, getString(R.string.end_tim_must));
                                                        isCancel = false;
                                                        endDate.setText(getString(R.string.end_date));
                                                        setEndDate();
                                                    }
                                            }
                                        });
                                    } else {
                                        Toaster.toast(this, getString(R.string.least_select_start_date));
                                        isCancel = false;
                                        endDate.setText(getString(R.string.end_date));
                                        setEndDate();
                                    }
                                } else {
                                    Toaster.toast(this, getString(R.string.maximum_today));
                                    endDate.setText(getString(R.string.end_date));
                                    isCancel = false;
                                    setEndDate();
                                }
                            } else {
                                // Explains the weekInday limit in the app language; only the four
                                // listed languages get a message.
                                if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
                                    Toaster.toast(this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر "
                                            + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
                                }
                                if (PreferenceHandler.getDefaultLanguage(this).equals("en")) {
                                    Toaster.toast(this, "The interval between the start date and the end date "
                                            + String.valueOf(weekInday) + " can be just one day.");
                                }
                                if (PreferenceHandler.getDefaultLanguage(this).equals("ar")) {
                                    Toaster.toast(this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم " +
                                            GeneralHelper.replaceToPersian(String.valueOf(weekInday)));
                                }
                                if (PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
                                    Toaster.toast(this, "开始日期和结束日期之间的距离最大 "
                                            + String.valueOf(weekInday) + " 日子还可以。");
                                }
                                endDate.setText(getString(R.string.end_date));
                                isCancel = false;
                                setEndDate();
                            }
                        }else{
                           Toaster.toast(this, getString(R.string.end_date_must_after_start_date));
                           endDate.setText(getString(R.string.end_date));
                           isCancel = false;
                           setEndDate();
                       }
                    }
                });

            } else {
                Calendar newCalendar = Calendar.getInstance();
                int currentDay = newCalendar.get(Calendar.DAY_OF_MONTH);
                int currentMonth = newCalendar.get(Calendar.MONTH);
                int currentYear = newCalendar.get(Calendar.YEAR);
                // Fills the end fields: the Gregorian day parts, midnight in milliseconds, the
                // Persian request text and the Gregorian label text.
                android.app.DatePickerDialog mToDateTimePicker = new android.app.DatePickerDialog(this, new android.app.DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Log.e("year", "" + year);
                        Log.e("month", "" + month);
                        Log.e("dayOfMonth", "" + day);
                        month = month + 1;
                        SimpleDateFormat sdf1 = new SimpleDateFormat("MM.dd.yyyy");
                        _year1 = year;
                        _month1 = month;
                        _day1 = day;
                        Log.e("_year1", "" + _year1);
                        Log.e("_month1", "" + _month1);
                        Log.e("_day1", "" + _day1);
                        try {
                            Date oldD = sdf1.parse(_month1 + "." + _day1 + "." + _year1);
                            endDateMiliSecondPicked = oldD.getTime();

                            com.project.gtctracker.helper.date.PersianCalendar pc = new com.project.gtctracker.helper.date.PersianCalendar(endDateMiliSecondPicked);
                            Log.e("_year1", "" + pc.getPersianYear());
                            Log.e("_month1", "" + pc.getPersianMonth());
                            Log.e("_day1", "" + pc.getPersianDay());
                            endDateText = String.valueOf(pc.getPersianYear()) + "-" + String.valueOf(pc.getPersianMonth()) + "-" + String.valueOf(pc.getPersianDay());
                            String dateShow = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
                            Log.e("endDateText", "" + endDateText);
                            Log.e("dateShowEnd", "" + dateShow);
                            endTime = "";
                            endTime = endTime + dateShow;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        endDate.setText(endTime);
                    }
                }, currentYear, currentMonth, currentDay);
                final Calendar today = Calendar.getInstance();
                today.setTimeInMillis(System.currentTimeMillis() - miliSeconMonth(monat));
                // Unlike the Persian path, this end picker's lower bound is the monat window, not
                // the start date; the dismiss checks below enforce the order instead.
                mToDateTimePicker.getDatePicker().setMinDate(today.getTimeInMillis());
                mToDateTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCancel = true;
                    }
                });
                mToDateTimePicker.setOnDismissListener((DialogInterface di) -> {
                    if (!isCancel) {
                        int hour = 0;
                        int minute = 0;
                        // Runs the same checks, in the same order, as the Persian end path.
                        int compare = setDateForCompare(_year, _month, _day, _year1, _month1, _day1);
                         if (compare == 0 || compare == -1) {
                            int diff = dateDifference(_date, _newDate);
                            Log.e("diff",""+diff+" ");
                            Log.e("weekInday",""+weekInday+" ");
                            if (diff >= 0 && diff <= weekInday) {
                                Log.e("diff2",""+diff+" ");
                                if (endDateMiliSecondPicked <= endDayCanPick) {
                                    if (endDateMiliSecondPicked >= startDayCanPickForEnd) {
                                        android.app.TimePickerDialog
                                                mToDateTimePicker1 = new
                                                android.app.TimePickerDialog(this, new android.app.TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet
                                                    (TimePicker view, int
                                                            hourOfDay, int minute) {
                                                endTimeText = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
                                                endTime = endTime + "-" + endTimeText;
                                                endDate.setText(endTime);

                                                // End time offset within the day, compared with
                                                // startHourMiliSecond when both dates are the same
                                                // day.
                                                endTimeMiliSecond = (hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000);

                                            }
                                        }, hour, minute, false);

                                        mToDateTimePicker1.show();
                                        isCancel = false;
                                        // Same start-day rule as the Persian path: an end time at
                                        // or before the start time reopens the end picker.
                                        mToDateTimePicker1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                long endTimePicked = endTimeMiliSecond;
                                                long timeNow = getTimeNowMill();
                                                if (startTimeMiliSecond == endDateMiliSecondPicked)
                                                    if (endTimeMiliSecond <= startHourMiliSecond) {
                                                        Toaster.toast(ReplayActivity.this, getString(R.string.end_tim_must));
                                                        isCancel = false;
                                                        endDate.setText(getString(R.string.end_date));
                                                        setEndDate();
                                                    }
                                            }
                                        });
                                    } else {
                                        Toaster.toast(this, getString(R.string.least_select_start_date));
                                        isCancel = false;
                                        endDate.setText(getString(R.string.end_date));
                                        setEndDate();
                                    }
                                } else {
                                    Toaster.toast(this, getString(R.string.maximum_today));
                                    endDate.setText(getString(R.string.end_date));
                                    isCancel = false;
                                    setEndDate();
                                }
                            } else {
                                 Log.e("day >1",""+diff+" ");
                                if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
                                    Toaster.toast(this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر "
                                            + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
                                }
                                if (PreferenceHandler.getDefaultLanguage(this).equals("en")) {
                                    Toaster.toast(this, "The interval between the start date and the end date "
                                            + String.valueOf(weekInday) + " can be just one day.");
                                }
                                if (PreferenceHandler.getDefaultLanguage(this).equals("ar")) {
                                    Toaster.toast(this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم " +
                                            GeneralHelper.replaceToPersian(String.valueOf(weekInday)));
                                }
                                if (PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
                                    Toaster.toast(this, "开始日期和结束日期之间的距离最大 "
                                            + String.valueOf(weekInday) + " 日子还可以。");
                                }
                                endDate.setText(getString(R.string.end_date));
                                isCancel = false;
                                setEndDate();
                            }
                        }else{
                             Log.e("date after", "date after ");
                             Toaster.toast(this, getString(R.string.end_date_must_after_start_date));
                             endDate.setText(getString(R.string.end_date));
                             isCancel = false;
                             setEndDate();
                         }
                    }

                });

                mToDateTimePicker.show();
            }
        } else {
            Toaster.toast(this, getString(R.string.specify_start_date_first));
        }
    }

    /**
     * Does nothing until the map is ready. It turns on the my-location layer and hides the
     * built-in controls, then moves the camera to the device's stored coordinates. A missing
     * location permission raises a SecurityException, which is only logged.
     */
    private void initMap() {
        if (mGoogleMap == null)
            return;
        try {
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // The device's latitude and longitude are strings; a value that is not a number is
            // caught by the last handler.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(information.getLat()),
                    Double.parseDouble(information.getLng())), zoomMapSetbyUser));
            // Returning true consumes every marker tap, so the map shows no info window and does
            // not move the camera.
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    return true;
                }
            });
            // Looks up the child view with id 1 inside the map view. If it exists, it is hidden
            // and its bottom margin is set.
            zoomControls = mapFrag.getView().findViewById(1);
            if (zoomControls != null) zoomControls.setVisibility(View.GONE);
            if (zoomControls != null && zoomControls.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
                lp.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.margin_zoom));
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            // A NullPointerException here leads to a Google Play services check, which may show
            // the update dialog.
            checkGooglePlayService();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the map is ready. The listener moves the position bar one step for each
     * polyline the animator draws and switches to the ended state when the animator finishes. The
     * path, all points, the icon and the line color then go to animateRoute.
     */
    private void startAnim(List<LatLng> latLng, TextView distance, List<ReplayModel> information) {

        if (mGoogleMap != null) {
            MapAnimator.getInstance(this).setOnMapAnimatorListener(new MapAnimator.OnMapAnimatorListener() {
                @Override
                public void onNextPolyLine() {
                    currentIndexProgress = currentIndexProgress + 1;
                    sb_move.setProgress(currentIndexProgress);
                }

                @Override
                public void onEnd() {
                    endReplay();
                }
            });
            MapAnimator.getInstance(this).animateRoute(distance, mGoogleMap, latLng, initLocationSeekbar, image, colorLine, information);
        }
    }

    /**
     * Returns false and offers the update dialog when Google Play services are not available.
     */
    private boolean checkGooglePlayService() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            showUpdateGooglePlayServiceDialog();
            return false;
        }
        return true;
    }

    /**
     * The first button opens the store page of the Google Play services package; if no app can
     * handle that link, a long toast explains it. The other buttons and dismissing the dialog do
     * nothing.
     */
    private void showUpdateGooglePlayServiceDialog() {
        DialogHelper.showDialog(getSupportFragmentManager(),
                R.string.update_play_services_title, R.string.update_play_services_desc,
                R.string.ok, R.string.cancel, false, false,
                new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException e) {
                            Toaster.toast(ReplayActivity.this, R.string.no_market_installed, Toast.LENGTH_LONG);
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
     * Parses both "MM.dd.yyyy" strings and divides the difference in milliseconds by 86,400,000,
     * keeping only whole days: dates two days apart give 172,800,000 and so 2. The hours, minutes
     * and seconds are only printed. A parse failure returns -1, which the diff >= 0 check in
     * setEndDate rejects.
     */
    private int dateDifference(String date1, String date2) {

        SimpleDateFormat format = new SimpleDateFormat("MM.dd.yyyy");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(date1);
            d2 = format.parse(date2);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            int day = (int) diffDays;

            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");
            Log.e("day", day + " day ++++");
            return day;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Builds both dates from the Gregorian parts and formats them back as "MM.dd.yyyy". Month 1,
     * day 5 becomes "01.05.", followed by the year. The two strings are stored for dateDifference,
     * and their order is returned.
     */
    private int setDateForCompare(int _year, int _month, int _day, int _year1, int _month1, int _day1) {
        SimpleDateFormat format = new SimpleDateFormat("MM.dd.yyyy");
        Date date = null;
        Date date1 = null;

        try {
            date = format.parse(_month + "." + _day + "." + _year);
            date1 = format.parse(_month1 + "." + _day1 + "." + _year1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Date dateStart = c.getTime();

        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Date dateEnd = c1.getTime();


        String dateStartValue = format.format(dateStart);
        String dateEndValue = format.format(dateEnd);

        _date = dateStartValue;
        _newDate = dateEndValue;

        Date parsedStart = null;
        Date parsedEnd = null;
        try {
            parsedStart = format.parse(dateStartValue);
            parsedEnd = format.parse(dateEndValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both dates are midnight values, so the time of day never affects the result.
        boolean isDateAfter = parsedStart.after(parsedEnd);
        boolean isDateBefore = parsedStart.before(parsedEnd);
        boolean isDateEquals = parsedStart.equals(parsedEnd);


        // 1: start after end, -1: start before end, 0: same day
        int compare = 0;

        if (isDateAfter) {
            compare = 1;
        } else if (isDateBefore) {
            compare = -1;
        } else if (isDateEquals) {
            compare = 0;
        }


        return compare;

    }
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Log.e("onDateSetYear", "" + year);
        Log.e("onDateSetmonthOfYear", "" + monthOfYear);
        Log.e("onDateSetdayOfMonth", "" + dayOfMonth);
        monthOfYear = monthOfYear + 1;
        PersianDate pDate = new PersianDate(year, monthOfYear, dayOfMonth);
        CivilDate gDate = DateConverter.persianToCivil(pDate);
        Log.e("onDateSetYear", "" + gDate.getYear());
        Log.e("onDateSetmonthOfYear", "" + gDate.getMonth());
        Log.e("onDateSetdayOfMonth", "" + gDate.getDayOfMonth());
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM.dd.yyyy");

        if (isStart) {

            startDateText = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
            startTime = "";
            startTime = startTime + startDateText;
            startDate.setText(startTime);
            try {
                Date oldD = sdf1.parse(gDate.getMonth() + "." + gDate.getDayOfMonth() + "." + gDate.getYear());
                _year = gDate.getYear();
                _month = gDate.getMonth();
                _day = gDate.getDayOfMonth();
                startTimeMiliSecond = oldD.getTime();
                // The start midnight also becomes the earliest end date that setEndDate accepts.
                startDayCanPickForEnd = oldD.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            endDateText = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
            endTime = "";
            endTime = endTime + endDateText;
            try {
                Date oldD = sdf1.parse(gDate.getMonth() + "." + gDate.getDayOfMonth() + "." + gDate.getYear());
                _year1 = gDate.getYear();
                _month1 = gDate.getMonth();
                _day1 = gDate.getDayOfMonth();
                Log.e("getYear", "" + gDate.getYear());
                Log.e("getMonth", "" + gDate.getMonth());
                Log.e("getDayOfMonth", "" + gDate.getDayOfMonth());
                endDateMiliSecondPicked = oldD.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            endDate.setText(endTime);


        }

    }
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        Log.e("onTimeSethourOfDay", "" + hourOfDay);
        Log.e("onTimeSetminute", "" + minute);
        if (isStart) {
            startTimeText = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
            startTime = startTime + "-" + startTimeText;
            startDate.setText(startTime);
            startHourMiliSecond = (hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000);

        } else {
            endTimeText = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
            endTime = endTime + "-" + endTimeText;
            endDate.setText(endTime);

            endTimeMiliSecond = (hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        initMap();
        if( !PreferenceHandler.getIsNight(this)){
            style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.light);
            swStyle.setImageResource(R.drawable.ic_moon);
            isLight  = true;
        }else{
            style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.dark);
            swStyle.setImageResource(R.drawable.ic_sun);
            isLight  = false;
        }
        googleMap.setMapStyle(style);
        swStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLight){
                    isLight  = true;
                    style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.light);
                    swStyle.setImageResource(R.drawable.ic_moon);
                }else{
                    isLight  = false;
                    style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.dark);
                    swStyle.setImageResource(R.drawable.ic_sun);
                }
                googleMap.setMapStyle(style);
            }
        });
        // The map's my-location updates also refresh myLocation, so the location button can use
        // them.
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
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    public interface OnListener {
        void onCamera();
    }

    @Override
    protected void onPause() {
        hideSoftKeyBoard();
        super.onPause();
    }

    @Override
    public void onStop() {
        hideSoftKeyBoard();
        super.onStop();
    }

    /**
     * Hides the keyboard only when an input method is taking text, using the window of the focused
     * view.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Has three states. After the replay ends, it clears the flags, sets the position bar back,
     * resets the index and makes the animator repeat. While running, it pauses and the label
     * becomes "continue". While paused, it resumes and the label returns to stop. Setting the bar
     * from code here does not restart the animator, because no drag is in progress.
     */
    private void buttonStop() {
        if (isEndReplay) {
            isEndReplay = false;
            isReplay = false;
            sb_move.setEnabled(true);
            sb_move.setFocusable(true);
            sb_move.setProgress(0);
            sb_move.setProgress(200);
            currentIndexProgress = 0;
            this.stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red));
            this.stop.setText(R.string.stop);
            MapAnimator.getInstance(this).repeat();
        } else {
            if (!isReplay) {
                isReplay = true;
                this.stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn));
                this.stop.setText(R.string.continues);
                MapAnimator.getInstance(this).stop();
            } else {
                isReplay = false;
                this.sb_move.setEnabled(true);
                this.sb_move.setFocusable(true);
                this.stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red));
                this.stop.setText(R.string.stop);
                MapAnimator.getInstance(this).resume();
            }
        }
    }

    /**
     * Called from the animator's onEnd. It resets the animator and marks the replay as ended, so
     * the next press of the stop button replays. The button change is posted with runOnUiThread so
     * that it runs on the UI thread.
     */
    private void endReplay() {
        MapAnimator.getInstance(this).restartAll();
        isReplay = false;
        isEndReplay = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn));
                stop.setText(R.string.replay);
            }
        });
    }

    /**
     * Running state: both flags cleared, the position bar enabled and the button red with the stop
     * label.
     */
    private void stopStatus() {
        isEndReplay = false;
        isReplay = false;
        sb_move.setEnabled(true);
        sb_move.setFocusable(true);
        this.stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red));
        this.stop.setText(R.string.stop);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump interceptors apply to the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Finishes the activity, then leaves the animator with a delay of 500 and in the touch
        // state before destruction goes on.
        finish();
        MapAnimator.getInstance(this).setTimeDelay(500);
        MapAnimator.getInstance(this).startTouchProgress();
        super.onDestroy();
    }

    // convert Day to Miliseconds
    private long miliSeconDay(int day) {
        // The long literals keep the product from overflowing an int: above 24 days it would
        // exceed 2,147,483,647. Two days give 172,800,000.
        return day * 24L * 60L * 60L * 1000L;
    }

    // convert Monat to Miliseconds
    private long miliSeconMonth(int month) {
        // Treats each month as 31 days. One month is 2,678,400,000 milliseconds, which is already
        // beyond the int range, so the long literals are needed.
        return month * 31L * 24L * 60L * 60L * 1000L;
    }
}
