/*
 * Lets the user choose a start and an end date and time, checks that range, fetches the device's
 * recorded positions for it from the web service and replays them as an animated route on a Neshan
 * map. Dates are picked with the library's Persian pickers when the stored language is "fa" and
 * with the platform pickers otherwise; both paths write the same start and end fields, and the
 * isStart flag decides which end a shared callback fills. The route button runs setData, which
 * leads to getLocation, whose response feeds initMarkers and then startAnim on the UI thread. From
 * there the MapAnimatorNeshan singleton drives playback, while the isReplay, isEndReplay and
 * isScrollProgress flags keep the stop button, the two seek bars and the animator in step. The map
 * and location clients are set up in onStart, fused location updates run between onResume and
 * onPause, and the last fix serves the my-location button.
 */
package com.project.gtctracker;

import static android.content.ContentValues.TAG;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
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
import android.os.Looper;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.utils.BitmapUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.project.gtctracker.Test.MapAnimatorNeshan;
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
import com.project.gtctracker.widget.PersianTextView;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogButtonsClickListener;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.project.gtctracker.widget.dialog.PopupMessageDialogFragment;
import com.rey.material.widget.Button;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One activity serves as the listener for both Persian pickers, as a platform LocationListener and
 * as a camera-idle listener. Because the date and time callbacks are shared, the isStart field set
 * by setStartDate or setEndDate decides whether a callback writes the start or the end of the
 * range.
 */
public class ReplayNeshanActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, LocationListener, MapView.OnCameraIdleListener {

    /**
     * Closes the screen and then calls finalize on the shared animator instance. Any Throwable
     * from that call is only printed, so the exit transition and the gc request still run.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            MapAnimatorNeshan.getInstance(this).finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
        System.gc();
    }

    ImageView menu;
    LinearLayout parent2;
    RelativeLayout parent;
    TextView txtLow, txtMedium, txtMuch;
    TextView speedTextView;
    TextView txt;
    TextView close;
    TextView distance;
    Button stop;
    TextView title;
    TextView nameDevice;
    PersianTextView imeiDevice;
    PersianTextView timeView;
    PersianTextView endDate;
    PersianTextView startDate;
    Button directionBtn;
    LinearLayout header;
    FloatingActionMenu fab_menu;
    FloatingActionButton swStyle, changeType;
    FloatingActionButton btn_location_me, btn_zoom_in, btn_zoom_out;
    SeekBar seekBar;
    SeekBar sb_move;
    /**
     * Request code handed to startResolutionForResult when the location settings check reports
     * that the user must resolve something.
     */
    final int REQUEST_CODE = 123;
    /**
     * True while the start pickers are open and false while the end pickers are open; onDateSet
     * and onTimeSet read it to pick their target fields.
     */
    private Boolean isStart = true;
    /**
     * Civil start day. setDateForCompare builds a MM.dd.yyyy string from these, so the month is
     * read as 1-based.
     */
    private int _year;
    private int _month;
    private int _day;
    /**
     * Civil end day, in the same form as the start day fields and written by the end pickers.
     */
    private int _year1;
    private int _month1;
    private int _day1;
    /**
     * Time of day as "H:m:00" without zero padding. getLocation appends it after a space to the
     * matching date text to build the request range.
     */
    private String startTimeText = "00:00:00";
    private String endTimeText = "00:00:00";
    /**
     * Start day as Persian-calendar year, month and day joined by dashes. Both picker branches
     * store it in this form, and setData treats an empty value as "no start chosen".
     */
    private String startDateText;
    /**
     * Coordinates of the latest response, one entry per returned point, rebuilt whenever a route
     * of two or more points arrives.
     */
    double[] lat;
    double[] lng;
    private String endDateText;
    /**
     * Number of 31-day spans back from now that the start picker allows, read from preferences in
     * onCreate.
     */
    private int monat;
    /**
     * Midnight of the picked start day in epoch milliseconds, compared against endDayCanPick and
     * endDateMiliSecondPicked.
     */
    private long startTimeMiliSecond;
    private long endTimeMiliSecond;
    /**
     * Milliseconds since midnight for the picked start time. For example, 9:30 gives 9 * 3600000 +
     * 30 * 60000 = 34200000.
     */
    private long startHourMiliSecond;
    /**
     * Epoch milliseconds taken once in onCreate. It is the latest instant either picker accepts,
     * so it stays fixed while the screen remains open.
     */
    private long endDayCanPick;
    /**
     * Midnight of the picked end day in epoch milliseconds. When it equals startTimeMiliSecond,
     * the end time must be later than the start time.
     */
    private long endDateMiliSecondPicked;
    /**
     * Lower bound for the end day, set to the same instant as startTimeMiliSecond whenever a start
     * day is picked.
     */
    private long startDayCanPickForEnd;
    /**
     * Running sum of GeneralHelper.distance over consecutive points. initMarkers resets it and
     * shows it with the distanceskm string.
     */
    private double distancCount = 0;
    /**
     * Zero-padded MM.dd.yyyy forms of the start and end days. setDateForCompare writes them and
     * dateDifference reads them, so the compare call must come first.
     */
    private String _date;
    private String _newDate;
    /**
     * Style number passed to setMapStyle by the style button: 1 when isLight is true, 2 when it is
     * false.
     */
    private int style;
    /**
     * Gap between the current point and the next one, from GeneralHelper.getTimeDif. A value above
     * 2 turns the current point into a stop pin.
     */
    private long difTime = 0;
    /**
     * True while playback is paused by the stop button. It blocks speed changes and resuming after
     * a drag of the position bar.
     */
    private boolean isReplay = false;
    private boolean isHybrid = false;
    private boolean isScrollProgress = false; //track progress seekbar
    private boolean isScrollProgressMove = false; //track seekbar move
    /**
     * Set by endReplay. While it is set, the stop button restarts playback from the start instead
     * of pausing.
     */
    private boolean isEndReplay = false; //end replay
    private boolean isLight;
    /**
     * Start, stop and ordinary points gathered from each route, plus the finish point from
     * initError. Nothing in this class clears it between requests.
     */
    private List<LatLng> locationsMarker = new ArrayList<>();
    /**
     * The start, stop and finish markers this screen put on the map; a new request removes them.
     */
    private List<Marker> mapMarkers = new ArrayList<>();
    /**
     * Points that received a stop pin in createPinStop.
     */
    private List<ReplayModel> stopMarkers = new ArrayList<>();
    /**
     * The point list of the last drawn route, assigned at the end of initMarkers.
     */
    private List<ReplayModel> informations = new ArrayList<>();
    /**
     * The raw response list, passed to animateRoute next to the plain coordinate list.
     */
    private List<ReplayModel> initLocationSeekbar = new ArrayList<>();
    /**
     * Set by a picker's cancel listener so that the dismiss listener, which also runs after a
     * cancel, skips validation and the follow-up time picker.
     */
    private boolean isCancel = false;
    /**
     * Route step the position bar shows during playback. onNextPolyLine advances it by one, and a
     * finished drag sets it to the dragged index.
     */
    int currentIndexProgress = 0;
    /**
     * Last index reported by the position bar, used to restart the animator while dragging.
     */
    int progressIndex = 0;
    /**
     * Values from the speed bar fall between 50 and 550; this field starts at 200 before the bar
     * is touched.
     */
    int progressIndexMove = 200; //progress speed
    private String startTime;
    private String endTime;
    private List<LatLng> latLngLocation = new ArrayList<>();
    /**
     * Largest allowed number of whole days between the start day and the end day, read from
     * preferences.
     */
    private int weekInday = 0;

    private DeviceInformation information;
    /**
     * Id sent with every playback request. It is set to "0" in onCreate and never changed in this
     * class.
     */
    private String lasLocationId;
    /**
     * Coordinates of the final point of the last route. initError places a finish pin here when
     * they are set.
     */
    private Double lastPositionLat;
    private Double lastPositionLng;
    private LocationCallback mLocationCallback;

    private Bitmap image;
    private int colorLine;
    private MapView mapView;
    private DialogFragment loadingDialog;
    private Call<String> calX3;
    private View zoomControls;
    /**
     * Coordinates of the first point of a route. A null latitude tells the loop in initMarkers
     * that the start pin is still to be placed.
     */
    private Double startPositionLat;
    private Double startPositionLng;
    /**
     * Zoom that initMap applies each time it runs.
     */
    private float zoomMapSetbyUser = 8;
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationCallback locationCallback;
    /**
     * Latest fix from the fused client or from onLocationChanged. The my-location button does
     * nothing while it is null.
     */
    private Location myLocation;
    private String lastUpdateTime;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private Boolean mRequestingLocationUpdates;
    /**
     * Updates are requested every second, and the fastest interval is set to the same 1000 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        // Applies the language stored in preferences as the default locale and to a configuration
        // before the layout is inflated, so string lookups below use that language.
        final Locale locale = new Locale(PreferenceHandler.getDefaultLanguage(this));
        Locale.setDefault(locale);
        final Configuration configuration = new Configuration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            configuration.setLocale(locale);
            createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_replay_neshan);
        txtLow = findViewById(R.id.txtLow);
        txtMedium = findViewById(R.id.txtMedium);
        txtMuch = findViewById(R.id.txtMuch);
        // The "en" and "zh" labels are set to size 12; the other languages keep the layout's size.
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
        // The speed bar runs from 0 to 500, and the listener below turns each position into a
        // delay value.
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
        fab_menu = findViewById(R.id.fab_menu);
        swStyle = findViewById(R.id.btn_swStyle);
        changeType = findViewById(R.id.btn_changeType);
        btn_location_me = findViewById(R.id.btn_location_me);
        btn_zoom_in = findViewById(R.id.btn_zoom_in);
        btn_zoom_out = findViewById(R.id.btn_zoom_out);

        startDate.setLongClickable(false);
        endDate.setLongClickable(false);
        monat = PreferenceHandler.getMmonat(this);
        mapView = findViewById(R.id.map);
        // Captured once, so the "not after today" checks compare against the moment the screen was
        // created.
        endDayCanPick = System.currentTimeMillis();
        if (GeneralHelper.checkPlayServices(ReplayNeshanActivity.this)) {
            checkGooglePlayService();
        }
        // The device record comes from the "item" extra. The colour, name, type and initial camera
        // position below all read from it.
        if (getIntent() != null) {
            information = (DeviceInformation) getIntent().getSerializableExtra("item");
        }

        weekInday = PreferenceHandler.getWeek(this);

        btn_location_me.setImageResource(R.drawable.ic_location_me);
        changeType.setImageResource(R.drawable.ic_layer_group);
        btn_zoom_in.setImageResource(R.drawable.ic_zoom_in);
        btn_zoom_out.setImageResource(R.drawable.ic_zoom_out);

        // The position bar has no range until a route arrives; getLocation then sets its maximum
        // to the number of points minus one.
        sb_move.setMax(0);

        // Builds an #AARRGGBB colour with CC alpha from the device colour. A device colour of
        // "1a2b3c" gives "#CC1a2b3c".
        try {
            colorLine = Color.parseColor("#CC" + information.getColor());
        } catch (IllegalArgumentException exception) {
            // When parsing fails, the first two characters are dropped and the rest is used if it
            // has at least six characters; otherwise black with CC alpha is used. For example,
            // "ff1a2b3c" becomes "#cc1a2b3c".
            String data = information.getColor().substring(2, information.getColor().length());
            colorLine = Color.parseColor("#cc" + (data.length() < 6 ? "000000" : data));
        }

        menu.setVisibility(View.INVISIBLE);

        lasLocationId = "0";
        if (PreferenceHandler.getDefaultLanguage(this).equals("en") || PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
            TextView txt22 = findViewById(R.id.txt22);
            Typeface typeface = Typeface.createFromAsset(
                    App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            txt22.setTypeface(typeface);
            nameDevice.setTypeface(typeface);
            imeiDevice.setTypeface(typeface);
            txt22.setTextSize(12);
            nameDevice.setTextSize(12);
            imeiDevice.setTextSize(12);
        }

        nameDevice.setText(String.format(getString(R.string.device_names), information.getDeviceName()));
        imeiDevice.setText(information.getDeviceImei());
        title.setText(getString(R.string.replay));
        close.setOnClickListener(view -> AnimationHelper.clickAnimation(close, this::onBackPressed));
        // Chooses the vehicle icon the animator moves along the route. A type other than these six
        // leaves image null.
        switch (information.getDeviceType()) {
            case "bus":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.bus);
                break;
            case "car":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.car);
                break;
            case "taxi":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.taxi);
                break;
            case "motor":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.motor);
                break;
            case "other":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.other);
                break;
            case "truck":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.truck);
                break;
        }

        // Speed control. It only changes the animator's delay while playback is neither paused nor
        // finished.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Inverts the bar so that further right means a shorter delay. With a max of 500,
                // position 0 gives 550, position 450 gives 100 and position 500 gives 50.
                progressIndexMove = seekBar.getMax() + 50 - i;
                Log.e("progressIndexMove", "" + progressIndexMove);
                // Only changes made while the user drags reach the animator, so a programmatic
                // setProgress does not change the speed.
                if (isScrollProgressMove && !isEndReplay && !isReplay)
                    MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).setTimeDelay(progressIndexMove);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isScrollProgressMove = true;
                if (!isEndReplay && !isReplay)
                    MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).setTimeDelay(progressIndexMove);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isScrollProgressMove = false;
                if (!isEndReplay && !isReplay)
                    MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).setTimeDelay(progressIndexMove);
            }
        });

        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The stop button cycles between pause, resume and replay-from-start; see buttonStop.
        stop.setOnClickListener(v -> buttonStop());

        // Switches the base map between style 4 and style 1, and switches the button icon to
        // match.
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


        // Position control. Dragging it jumps playback to the chosen route step.
        sb_move.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                progressIndex = progress;
                // Only user drags seek. Programmatic setProgress calls from onNextPolyLine arrive
                // with isScrollProgress false and just update progressIndex.
                if (isScrollProgress) {
                    // After a finished replay, the flags and button are reset first so that the
                    // restarted animation is treated as live playback.
                    if (isEndReplay)
                        stopStatus();
                    MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).restart(progressIndex);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Sets the flag before telling the animator a touch has started, so the progress
                // callbacks of this drag restart playback.
                isScrollProgress = true;
                MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).startTouchProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isScrollProgress = false;
                // Puts the bar on the last dragged index and syncs currentIndexProgress to it, so
                // onNextPolyLine keeps counting from there.
                sb_move.setProgress(progressIndex);
                currentIndexProgress = progressIndex;
                // A paused replay stays paused after a drag, and only live playback resumes its
                // timer.
                if (!isReplay) {
                    MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).resumeTimer();
                }
            }
        });

        btn_location_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the camera only when a fix has already arrived; the zoom then jumps to
                // level 15 without animation.
                GeneralHelper.isLocation(ReplayNeshanActivity.this);
                if (myLocation != null) {
                    LatLng mapPos = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    mapView.moveCamera(mapPos, .00f);
                    mapView.setZoom(15, .0f);
                }
            }
        });

        btn_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press changes the zoom by one level with a 0.3 animation duration; the zoom
                // out button below works the same way.
                mapView.setZoom(mapView.getZoom() + 1, .3f);
            }
        });

        btn_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.setZoom(mapView.getZoom() - 1, .3f);
            }
        });

        directionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the picked range and starts the playback request.
                setData();
            }
        });
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStartDate();
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEndDate();
            }
        });
    }


    /**
     * Opens a date picker and then a time picker for the start of the range. Dates before now
     * minus monat 31-day spans cannot be picked. A day after endDayCanPick shows a toast, clears
     * the start fields and reopens this method, so the user stays in the flow until a valid start
     * is chosen or the dialog is cancelled.
     */
    public void setStartDate() {
        isStart = true;
        isCancel = false;
        Log.e("TAG", PreferenceHandler.getDefaultLanguage(this));
        // The Persian date picker reports the chosen day through this activity's onDateSet, which
        // fills startTimeMiliSecond before the dismiss listener below checks it.
        if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {

            PersianCalendar now = new PersianCalendar();
            com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog datePicker = DatePickerDialog.newInstance(
                    this,
                    now.getPersianYear(),
                    now.getPersianMonth(),
                    now.getPersianDay()
            );
            // With monat = 1 the earliest day is now minus 2678400000 ms, which is 31 days.
            PersianCalendar pc = new PersianCalendar(System.currentTimeMillis() - miliSeconMonth(monat));
            datePicker.setMinDate(pc);
            datePicker.show(getFragmentManager(), "DatepickerdialogStart");
            datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    isCancel = true;
                }
            });
            // The dismiss listener runs after both a pick and a cancel, so isCancel separates the
            // two. Only a pick opens the 24-hour Persian time picker, preset to the current hour
            // and minute.
            datePicker.setOnDismissListener(dialogInterface -> {
                if (!isCancel) {
                    if (startTimeMiliSecond <= endDayCanPick) {
                        TimePickerDialog timePicker = TimePickerDialog.newInstance(this,
                                now.getTime().getHours(), now.getTime().getMinutes(), true);

                        timePicker.show(getFragmentManager(), "TimepickerdialogStart");
                        isCancel = false;
                    } else {
                        // Rejection path. It clears the start text so setData and setEndDate treat
                        // the start as unset, then reopens the picker.
                        Toaster.toast(ReplayNeshanActivity.this, getString(R.string.maximum_today));
                        isCancel = false;
                        startDateText = "";
                        startTimeText = "";
                        setStartDate();
                        startDate.setText(getString(R.string.start_date));
                    }
                }
            });
        } else {
            // The platform picker opens on today's date and computes its values in its own
            // callback instead of in onDateSet.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            android.app.DatePickerDialog dpd = new android.app.DatePickerDialog(ReplayNeshanActivity.this,
                    new android.app.DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            Log.e("year", year + "");
                            Log.e("month", monthOfYear + 1 + "");
                            Log.e("dayOfMonth", dayOfMonth + "");
                            // DatePicker months are 0-based, so the stored month and the MM
                            // pattern below use monthOfYear + 1.
                            monthOfYear++;
                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");
                            if (isStart) {
                                _year = year;
                                _month = monthOfYear;
                                _day = dayOfMonth;
                                try {
                                    dateFormat.parse(_month + "." + _day + "." + _year);
                                    Date date = dateFormat.parse(_month + "." + _day + "." + _year);
                                    // Midnight of the picked day in the default time zone, used
                                    // for the today cap and as the end picker's lower bound.
                                    startTimeMiliSecond = date.getTime();
                                    com.project.gtctracker.helper.date.PersianCalendar persianCalendar = new com.project.gtctracker.helper.date.PersianCalendar(startTimeMiliSecond);
                                    Log.e("_year", persianCalendar.getPersianYear() + "");
                                    Log.e("_month", persianCalendar.getPersianMonth() + "");
                                    Log.e("_day", persianCalendar.getPersianDay() + "");
                                    Log.e("_year", _year + "");
                                    Log.e("_month", _month + "");
                                    Log.e("_day", _day + "");
                                    // The request text uses Persian-calendar fields here as well,
                                    // while the label below shows the Gregorian year, month and
                                    // day.
                                    startDateText = persianCalendar.getPersianYear() + "-" + persianCalendar.getPersianMonth() + "-" + persianCalendar.getPersianDay();

                                    String dateShow = year + "-" + monthOfYear + "-" + dayOfMonth;
                                    Log.e("startDateText", startDateText + "");
                                    Log.e("dateSend", dateShow + "");

                                    startTime = "";
                                    startTime += dateShow;
                                    startDate.setText(startTime);
                                    startDayCanPickForEnd = date.getTime();
                                    Log.e("startTimeMiliSecond", startTimeMiliSecond + "");
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, year, month, day);


            // Minimum selectable day, calculated the same way as in the Persian branch.
            Calendar calSetDate = Calendar.getInstance();
            calSetDate.setTimeInMillis(System.currentTimeMillis() - miliSeconMonth(monat));
            dpd.getDatePicker().setMinDate(calSetDate.getTimeInMillis());


            dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    isCancel = true;
                }
            });
            dpd.setOnDismissListener(dialogInterface -> {
                if (!isCancel) {
                    if (startTimeMiliSecond <= endDayCanPick) {
                        int hour = 0;
                        int min = 0;
                        android.app.TimePickerDialog mTimePicker;
                        // Platform time picker in 12-hour mode, preset to midnight. Its callback
                        // appends "-H:m:00" to the label and stores the time of day as
                        // milliseconds.
                        mTimePicker = new android.app.TimePickerDialog(ReplayNeshanActivity.this, new android.app.TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                startTimeText = selectedHour + ":" + selectedMinute + ":00";
                                startTime += "-" + startTimeText;
                                startDate.setText(startTime);
                                // Int arithmetic is enough here: the largest value, 23:59, is
                                // 86340000 ms, well under Integer.MAX_VALUE.
                                startHourMiliSecond = selectedHour * 60 * 60 * 1000 + selectedMinute * 60 * 1000;
                            }
                        }, hour, min, false);
                        mTimePicker.show();
                        isCancel = false;
                    } else {
                        Toaster.toast(ReplayNeshanActivity.this, getString(R.string.maximum_today));
                        isCancel = false;
                        startDateText = "";
                        startTimeText = "";
                        setStartDate();
                        startDate.setText(getString(R.string.start_date));
                    }
                }
            });
            dpd.show();
        }

    }


    /**
     * Returns the current time of day in milliseconds since midnight, built from the hour and
     * minute only. For example, 14:30 gives 52200000; a parse failure returns 0.
     */
    private long getTimeNowMill() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date date1 = null;
        try {
            date1 = dateFormat.parse(dateFormat.format(date));
            return date1.getHours() * 60 * 60 * 1000 + date1.getMinutes() * 60 * 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Opens date and time pickers for the end of the range, but only once a start day and time
     * exist. The picked day must not be before the start day, must be at most weekInday whole days
     * after it, must not be later than endDayCanPick, and must not be before
     * startDayCanPickForEnd. If the end falls on the start day, its time must be later than the
     * start time. Each failed rule shows a toast, resets the label and calls this method again to
     * reopen the picker.
     */
    public void setEndDate() {
        // startTimeText starts as "00:00:00" and is cleared only by a rejected start, so in
        // practice this tests whether a valid start was kept.
        if (!TextUtils.isEmpty(startDateText) && !TextUtils.isEmpty(startTimeText)) {
            isStart = false;
            isCancel = false;
            if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {

                PersianCalendar now = new PersianCalendar();
                com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog datePicker = DatePickerDialog.newInstance(
                        this,
                        now.getPersianYear(),
                        now.getPersianMonth(),
                        now.getPersianDay()
                );
                // The Persian end picker cannot go before the start day.
                PersianCalendar pc = new PersianCalendar(startTimeMiliSecond);
                datePicker.setMinDate(pc);
                datePicker.show(getFragmentManager(), "DatepickerdialogStart");
                datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        isCancel = true;
                    }
                });

                // Reads _year1, _month1, _day1 and endDateMiliSecondPicked, which onDateSet filled
                // when the day was picked.
                datePicker.setOnDismissListener(dialogInterface -> {
                    if (!isCancel) {
                        // setDateForCompare returns 0 for the same day and -1 for an end after the
                        // start, so both pass; 1 (end before start) and 2 (parse failure) go to
                        // the last branch.
                        if (setDateForCompare(_year, _month, _day, _year1, _month1, _day1) == 0 || setDateForCompare(_year, _month, _day, _year1, _month1, _day1) == -1) {
                            // setDateForCompare has just refreshed _date and _newDate, so this is
                            // the whole-day gap between the two picked days.
                            int day = dateDifference(_date, _newDate);
                            if (day >= 0 && day <= weekInday) {
                                if (endDateMiliSecondPicked <= endDayCanPick) {
                                    if (endDateMiliSecondPicked >= startDayCanPickForEnd) {
                                        TimePickerDialog timePicker = TimePickerDialog.newInstance(this,
                                                now.getTime().getHours(), now.getTime().getMinutes(), true);
                                        timePicker.show(getFragmentManager(), "TimepickerdialogStart");
                                        isCancel = false;

                                        // Runs after the time picker closes, once onTimeSet has
                                        // stored endTimeMiliSecond.
                                        timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // A same-day range needs an end time later than the
                                                // start time. For example, a start at 10:00
                                                // (36000000) and an end at 09:45 (35100000) is
                                                // rejected, and the end picker opens again.
                                                if (startTimeMiliSecond == endDateMiliSecondPicked && endTimeMiliSecond <= startHourMiliSecond) {
                                                    Toaster.toast(ReplayNeshanActivity.this, getString(R.string.end_tim_must));
                                                    isCancel = false;
                                                    endDate.setText(getString(R.string.end_date));
                                                    setEndDate();
                                                }
                                            }
                                        });
                                    } else {
                                        Toaster.toast(ReplayNeshanActivity.this, getString(R.string.least_select_start_date));
                                        isCancel = false;
                                        endDate.setText(getString(R.string.end_date));
                                        setEndDate();


                                    }
                                } else {
                                    Toaster.toast(ReplayNeshanActivity.this, getString(R.string.maximum_today));
                                    endDate.setText(getString(R.string.end_date));
                                    isCancel = false;
                                    setEndDate();
                                }


                            } else {
                                // Builds the range message in the current language, with weekInday
                                // converted by GeneralHelper.replaceToPersian.
                                if (PreferenceHandler.getDefaultLanguage(this).equals("fa"))
                                    Toaster.toast(ReplayNeshanActivity.this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
                                if (PreferenceHandler.getDefaultLanguage(this).equals("en"))
                                    Toaster.toast(ReplayNeshanActivity.this, "The interval between the start date and the end date " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " can be just one day.");
                                if (PreferenceHandler.getDefaultLanguage(this).equals("ar"))
                                    Toaster.toast(ReplayNeshanActivity.this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)));
                                if (PreferenceHandler.getDefaultLanguage(this).equals("zh"))
                                    Toaster.toast(ReplayNeshanActivity.this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
                                endDate.setText(getString(R.string.end_date));
                                isCancel = false;
                                setEndDate();
                            }
                        } else {
                            Toaster.toast(ReplayNeshanActivity.this, getString(R.string.end_date_must_after_start_date));
                            endDate.setText(getString(R.string.end_date));
                            isCancel = false;
                            setEndDate();
                        }

                    }
                });

            } else {
                // Platform branch. The end day is stored in this picker's own callback, and the
                // checks run in the dismiss listener after it.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                android.app.DatePickerDialog dpd = new android.app.DatePickerDialog(ReplayNeshanActivity.this,
                        new android.app.DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Log.e("year", year + "");
                                Log.e("month", monthOfYear + "");
                                Log.e("dayOfMonth", dayOfMonth + "");
                                // Converts the 0-based picker month to the 1-based form used by
                                // setDateForCompare.
                                monthOfYear++;
                                SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");
                                _year1 = year;
                                _month1 = monthOfYear;
                                _day1 = dayOfMonth;
                                Log.e("_year1", _year1 + "");
                                Log.e("_month1", _month1 + "");
                                Log.e("_day1", _day1 + "");
                                try {
                                    // Midnight of the picked end day, compared with endDayCanPick
                                    // and startDayCanPickForEnd in the dismiss listener.
                                    Date date = dateFormat.parse(_month1 + "." + _day1 + "." + _year1);
                                    endDateMiliSecondPicked = date.getTime();
                                    com.project.gtctracker.helper.date.PersianCalendar persianCalendar = new com.project.gtctracker.helper.date.PersianCalendar(endDateMiliSecondPicked);
                                    Log.e("_year1", persianCalendar.getPersianYear() + "");
                                    Log.e("_month1", persianCalendar.getPersianMonth() + "");
                                    Log.e("_day1", persianCalendar.getPersianDay() + "");
                                    // As with the start, the request text uses Persian-calendar
                                    // fields while the label shows the Gregorian day.
                                    endDateText = persianCalendar.getPersianYear() + "-" + persianCalendar.getPersianMonth() + "-" + persianCalendar.getPersianDay();

                                    String dateShowEnd = year + "-" + monthOfYear + "-" + dayOfMonth;
                                    Log.e("endDateText", endDateText + "");
                                    Log.e("dateShowEnd", dateShowEnd + "");
                                    endTime = "";
                                    endTime += dateShowEnd;

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                endDate.setText(endTime);
                            }
                        }, year, month, day);

                // Unlike the Persian branch, this picker's lower bound is now minus monat 31-day
                // spans; an end before the start is caught by the dismiss checks instead.
                Calendar calSetDate = Calendar.getInstance();
                calSetDate.setTimeInMillis(System.currentTimeMillis() - miliSeconMonth(monat));
                dpd.getDatePicker().setMinDate(calSetDate.getTimeInMillis());
                dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        isCancel = true;
                    }
                });

                dpd.setOnDismissListener(dialogInterface -> {
                    if (!isCancel) {
                        int hour = 0;
                        int min = 0;
                        android.app.TimePickerDialog mTimePicker;
                        // The same chain of checks as the Persian branch, but the time picker is
                        // the platform one in 12-hour mode, preset to midnight.
                        if (setDateForCompare(_year, _month, _day, _year1, _month1, _day1) == 0 || setDateForCompare(_year, _month, _day, _year1, _month1, _day1) == -1) {
                            int difference = dateDifference(_date, _newDate);
                            if (difference >= 0 && difference <= weekInday) {
                                if (endDateMiliSecondPicked <= endDayCanPick) {
                                    if (endDateMiliSecondPicked >= startDayCanPickForEnd) {
                                        mTimePicker = new android.app.TimePickerDialog(ReplayNeshanActivity.this, new android.app.TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                                endTimeText = selectedHour + ":" + selectedMinute + ":00";
                                                endTime += "-" + endTimeText;
                                                endDate.setText(endTime);
                                                endTimeMiliSecond = selectedHour * 60 * 60 * 1000 + selectedMinute * 60 * 1000;
                                            }
                                        }, hour, min, false);
                                        mTimePicker.show();
                                        isCancel = false;

                                        // The same same-day end-time rule as the Persian branch,
                                        // checked after the platform time picker closes.
                                        mTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (startTimeMiliSecond == endDateMiliSecondPicked && endTimeMiliSecond <= startHourMiliSecond) {
                                                    Toaster.toast(ReplayNeshanActivity.this, getString(R.string.end_tim_must));
                                                    isCancel = false;
                                                    endDate.setText(getString(R.string.end_date));
                                                    setEndDate();
                                                }
                                            }
                                        });
                                    } else {
                                        Toaster.toast(ReplayNeshanActivity.this, getString(R.string.least_select_start_date));
                                        isCancel = false;
                                        endDate.setText(getString(R.string.end_date));
                                        setEndDate();
                                    }
                                } else {
                                    Toaster.toast(ReplayNeshanActivity.this, getString(R.string.maximum_today));
                                    endDate.setText(getString(R.string.end_date));
                                    isCancel = false;
                                    setEndDate();
                                }
                            } else {
                                if (PreferenceHandler.getDefaultLanguage(this).equals("fa"))
                                    Toaster.toast(ReplayNeshanActivity.this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
                                if (PreferenceHandler.getDefaultLanguage(this).equals("en"))
                                    Toaster.toast(ReplayNeshanActivity.this, "The interval between the start date and the end date " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " can be just one day.");
                                if (PreferenceHandler.getDefaultLanguage(this).equals("ar"))
                                    Toaster.toast(ReplayNeshanActivity.this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)));
                                if (PreferenceHandler.getDefaultLanguage(this).equals("zh"))
                                    Toaster.toast(ReplayNeshanActivity.this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
                                endDate.setText(getString(R.string.end_date));
                                isCancel = false;
                                setEndDate();
                            }
                        } else {
                            Log.e("date after", "date after ");
                            Toaster.toast(ReplayNeshanActivity.this, getString(R.string.end_date_must_after_start_date));
                            endDate.setText(getString(R.string.end_date));
                            isCancel = false;
                            setEndDate();

                        }

                    }
                });
                dpd.show();
            }
        } else {
            Toaster.toast(ReplayNeshanActivity.this, getString(R.string.specify_start_date_first));
        }
    }

    /**
     * Applies the map settings and centres the camera on the device's stored coordinates at
     * zoomMapSetbyUser. A NullPointerException triggers the Play services check, and any other
     * exception is only printed.
     */
    private void initMap() {
        if (mapView != null) {
            try {
                mapView.setMyLocationEnabled(true);
                mapView.getSettings().setMyLocationButtonEnabled(false);
                mapView.getSettings().setMapRotationEnabled(false);
                mapView.getSettings().setZoomControlsEnabled(false);
                mapView.setMapStyle(1);
                // The device latitude and longitude come from the intent's record as strings and
                // are parsed here.
                mapView.moveCamera(new LatLng(Double.parseDouble(information.getLat()), Double.parseDouble(information.getLng())), 0.00f);
                mapView.setZoom(zoomMapSetbyUser, 0.0f);
                mapView.setOnMarkerClickListener(new MapView.OnMarkerClickListener() {
                    @Override
                    public void OnMarkerClicked(Marker marker) {

                    }
                });

                // Looks up the view with id 1 and, if it exists, hides it and sets its bottom
                // margin to margin_zoom.
                zoomControls = findViewById(1);
                if (zoomControls != null) zoomControls.setVisibility(View.GONE);
                if (zoomControls != null && zoomControls.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams zoomParams = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
                    // Update bottom margin
                    final int margin = getResources().getDimensionPixelOffset(R.dimen.margin_zoom);
                    zoomParams.setMargins(0, 0, 0, margin);
                }

            } catch (NullPointerException ex) {
                ex.printStackTrace();
                checkGooglePlayService();
            } catch (SecurityException sex) {
                sex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Compares two civil days and returns 1 when the first is later, -1 when it is earlier, 0 when
     * they are equal and 2 when parsing fails. As a side effect it stores both days as zero-padded
     * MM.dd.yyyy strings in _date and _newDate for dateDifference.
     */
    private int setDateForCompare(int _year, int _month, int _day, int _year1, int _month1, int _day1) {
        String date = _month + "." + _day + "." + _year;
        String newDate = _month1 + "." + _day1 + "." + _year1;
        Date first = null;
        Date last = null;

        // SimpleDateFormat is lenient by default and accepts unpadded input such as a one-digit
        // month, so "3.7.y" parses.
        SimpleDateFormat oracleFormat = new SimpleDateFormat("MM.dd.yyyy");
        try {
            first = oracleFormat.parse(date);
            last = oracleFormat.parse(newDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(first);
        Date dateStart = cal1.getTime();

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(last);
        Date dateFinal = cal2.getTime();

        // Formatting back produces the padded form, for example "03.07.y", which dateDifference
        // then parses.
        String dateStartValue = oracleFormat.format(dateStart);
        String dateEndValue = oracleFormat.format(dateFinal);
        _date = dateStartValue;
        _newDate = dateEndValue;
        try {

            Date date1 = oracleFormat.parse(dateStartValue);
            Date date2 = oracleFormat.parse(dateEndValue);

            if (date1.after(date2))
                return 1;
            if (date1.before(date2))
                return -1;
            if (date1.equals(date2))
                return 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;

    }


    /**
     * Every request fetches the route for the dates picked now.
     */
    public void start() {
        try {
            getLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persian picker callback for either end of the range. It converts the picked Persian day to a
     * civil date for the comparison fields and milliseconds, and keeps the Persian form as the
     * request and label text.
     */
    @Override
    public void onDateSet(com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The library passes a 0-based month; the Persian text and the conversion both use the
        // 1-based value.
        monthOfYear += 1;
        CivilDate date = DateConverter.persianToCivil(new PersianDate(year, monthOfYear, dayOfMonth));
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");

        if (isStart) {
            startDateText = year + "-" + monthOfYear + "-" + dayOfMonth;
            startTime = "";
            startTime += startDateText;
            startDate.setText(startTime);

            try {
                // The converted civil day is parsed to midnight milliseconds and stored in the
                // civil start fields, feeding the same checks as the platform branch.
                Date date2 = dateFormat.parse(date.getMonth() + "." + date.getDayOfMonth() + "." + date.getYear());

                _year = date.getYear();
                _month = date.getMonth();
                _day = date.getDayOfMonth();
                startTimeMiliSecond = date2.getTime();
                startDayCanPickForEnd = date2.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            // End branch. It fills _year1, _month1, _day1 and endDateMiliSecondPicked, which the
            // dismiss listener in setEndDate reads next.
            endDateText = year + "-" + monthOfYear + "-" + dayOfMonth;
            endTime = "";
            endTime += endDateText;
            try {
                Date date2 = dateFormat.parse(date.getMonth() + "." + date.getDayOfMonth() + "." + date.getYear());
                _year1 = date.getYear();
                _month1 = date.getMonth();
                _day1 = date.getDayOfMonth();
                endDateMiliSecondPicked = date2.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            endDate.setText(endTime);
        }
    }

    /**
     * Persian time picker callback. It appends "-H:m:00" to the matching label text and stores the
     * time of day in milliseconds; for example, 18:05 gives 64800000 + 300000 = 65100000.
     */
    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        if (isStart) {
            startTimeText = hourOfDay + ":" + minute + ":00";
            startTime += "-" + startTimeText;
            startDate.setText(startTime);
            startHourMiliSecond = hourOfDay * 60 * 60 * 1000 + minute * 60 * 1000;
        } else {
            endTimeText = hourOfDay + ":" + minute + ":00";
            endTime += "-" + endTimeText;
            endDate.setText(endTime);
            endTimeMiliSecond = hourOfDay * 60 * 60 * 1000 + minute * 60 * 1000;
        }

    }

    /**
     * Background thread whose only job is to post route drawing to the UI thread; initMarkers
     * replaces both fields on each call.
     */
    private Runnable timerRunable;
    private Thread worker;

    /**
     * Draws a route of at least two points, which getLocation ensures. It clears the previous
     * route's markers, pins the start, sums speed and distance, pins points after a long gap as
     * stops, builds the polyline point list, shows the totals and starts the animation. All
     * drawing runs inside runOnUiThread; the worker thread only posts it.
     */
    private void initMarkers(final List<ReplayModel> items, boolean isFromHistory) {
        timerRunable = new Runnable() {
            @Override
            public void run() {
                updateUI();
            }

            private void updateUI() {
                // Skips posting when the worker's interrupt flag is already set.
                if (worker.isInterrupted()) return;
                runOnUiThread(() -> {
                    // Clearing the start latitude lets the loop place a fresh start pin for this
                    // route.
                    startPositionLat = null;
                    // A new request replaces the previous route, its markers, totals and controls.
                    for (Marker marker : mapMarkers) mapView.removeMarker(marker);
                    mapMarkers.clear();
                    latLngLocation.clear();
                    distancCount = 0;
                    currentIndexProgress = 0;
                    stopStatus();
                    // The camera jumps to the last point at zoom 15.
                    LatLng mapPos = new LatLng(items.get(items.size() - 1).getLatitude(), items.get(items.size() - 1).getLongitude());
                    if (mapView == null)
                        Log.e("mapView", "is null");
                    mapView.moveCamera(mapPos, .0f);
                    mapView.setZoom(15, .0f);
                    float speed = 0;
                    // Visits pairs (i, i + 1) for i up to size - 2. The final point joins
                    // latLngLocation after the loop.
                    for (int i = 0; i < items.size() - 1; i++) {
                        // True only on the first pass, so items[0] gets the single start pin.
                        if (startPositionLat == null) {
                            startPositionLat = items.get(i).getLatitude();
                            startPositionLng = items.get(i).getLongitude();
                            locationsMarker.add(new LatLng(startPositionLat, startPositionLng));
                            MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
                            markStCr.setSize(20);
                            markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.start)));
                            MarkerStyle markSt = markStCr.buildStyle();
                            Marker marker = new Marker(new LatLng(startPositionLat, startPositionLng), markSt);
                            marker.setTitle(getString(R.string.start));
                            mapView.addMarker(marker);
                            mapMarkers.add(marker);
                        }
                        // Speeds of items 0 to size - 2 are summed; the last point's speed is not
                        // included.
                        speed += items.get(i).getSpeed().intValue();
                        // Adds the distance from each point to the next, so n points contribute n
                        // - 1 segments.
                        distancCount += GeneralHelper.distance(items.get(i).getLatitude(), items.get(i).getLongitude(), items.get(i + 1).getLatitude(), items.get(i + 1).getLongitude());
                        difTime = GeneralHelper.getTimeDif(items.get(i).getEnglishDate(), items.get(i + 1).getEnglishDate());
                        // A gap greater than 2 (in getTimeDif's units) before the next point marks
                        // the current point as a stop; other points are only recorded in
                        // locationsMarker.
                        if (difTime > 2) {
                            Log.e("difTime", difTime + "");
                            createPinStop(items.get(i));
                        } else {
                            addMarkerToMap(items.get(i));
                        }

                        lastPositionLng = items.get(i + 1).getLongitude();
                        lastPositionLat = items.get(i + 1).getLatitude();
                        latLngLocation.add(new LatLng(items.get(i).getLatitude(), items.get(i).getLongitude()));
                    }
                    // Adds the final point that the pair loop did not add, so latLngLocation has
                    // the same size as items and the same order.
                    latLngLocation.add(new LatLng(lastPositionLat, lastPositionLng));

                    informations = items;
                    // Averages over size - 1 summed speeds. For example, speeds 10, 20 and 30 sum
                    // to 30 over 2, shown as "15.00".
                    final float avg = speed / (items.size() - 1);
                    speedTextView.setText(String.format(getString(R.string.average_speed), String.format("%.2f", avg)));
                    distance.setText(String.format(getString(R.string.distanceskm), String.format("%.2f", distancCount)));
                    parent2.setVisibility(View.GONE);
                    parent.setVisibility(View.VISIBLE);
                    // Marks the worker as done once the route has been drawn.
                    worker.interrupt();

                    // Starts playback with the complete point list; see startAnim for the progress
                    // and end callbacks.
                    startAnim(latLngLocation);

                    try {
                        // Any exception from dismissing the loading dialog is only printed.
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        };
        worker = new Thread(timerRunable);
        worker.start();
    }

    /**
     * Entry point for the route button. It needs both date texts, then shows the loading dialog,
     * hooks its back handling and sends the request. The time texts are not checked here.
     */
    public void setData() {
        if (TextUtils.isEmpty(startDateText)) {
            Toaster.toast(ReplayNeshanActivity.this, getString(R.string.enter_start_date));
        } else if (TextUtils.isEmpty(endDateText)) {
            Toaster.toast(ReplayNeshanActivity.this, getString(R.string.enter_finishing_date));
        } else {
            // Shown before the request; onFailure, the short-route branch, initError, initMarkers
            // and the back handler in cancelRequest each dismiss it.
            loadingDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.pls_wait);
            cancelRequest();
            start();
        }
    }

    /**
     * If a popup dialog fragment exists, installs a listener on it: back dismisses the loading
     * dialog and cancels the playback call, and pause dismisses the dialog. It runs before
     * getLocation assigns calX3, and the listener reads the field when back is pressed, so it acts
     * on the call that is current at that moment.
     */
    private void cancelRequest() {
        if (DialogHelper.popupMessageDialogFragment != null) {
            DialogHelper.popupMessageDialogFragment.setOnPopupMessageListener(new PopupMessageDialogFragment.onPopupMessageListener() {
                @Override
                public void onBackPress(boolean isBack) {
                    if (isBack) {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        if (calX3.isExecuted())
                            calX3.cancel();
                    }
                }

                @Override
                public void onPause() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }

    }

    /**
     * Rechecks the day gap, then requests the device's positions between "startDateText
     * startTimeText" and "endDateText endTimeText". On a 200 response it parses the JSON list,
     * adds a Persian date to each point and, when there are at least two points, sizes the
     * position bar, draws the route and shows the map controls. Fewer points only close the
     * loading dialog and show a toast; other status codes and parse errors go to initError.
     */
    private void getLocation() {
        // Called for its side effect of refreshing _date and _newDate before dateDifference reads
        // them.
        setDateForCompare(_year, _month, _day, _year1, _month1, _day1);
        // Only the upper limit is checked here; the end-after-start rule was enforced when the end
        // was picked.
        if (dateDifference(_date, _newDate) <= weekInday) {
            calX3 = ServiceHelperX3.getInstance()
                    .devicePlayBack(true, information.getPkId(), startDateText + " " + startTimeText, endDateText + " " + endTimeText, lasLocationId);
            Log.e("getstartDateText", startDateText + "");
            Log.e("getstartTimeText", startTimeText + "");
            Log.e("getendDateText", endDateText + "");
            Log.e("getendTimeText", endTimeText + "");
            calX3.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                    try {
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<ReplayModel>>() {
                            }.getType();
                            List<ReplayModel> resultModel = gson.fromJson(response.body(), type);
                            for (int i = 0; i < resultModel.size(); i++) {
                                // Each point's English date must be a date and a time separated by
                                // a space, with the date given as three dash-separated integers
                                // (year, month, day). Otherwise the exception goes to initError.
                                String[] dateAndTime = resultModel.get(i).getEnglishDate().split(" ");
                                String date = dateAndTime[0];
                                String time = dateAndTime[1];
                                String splitDate[] = date.split("-");
                                CalendarTool calendarTool = new CalendarTool(Integer.valueOf(splitDate[0]), Integer.valueOf(splitDate[1]), Integer.valueOf(splitDate[2]));
                                resultModel.get(i).setPersianDate(calendarTool.getIranianDate() + " " + time);
                            }
                            // The full list is kept for the animator even when it is too short to
                            // play.
                            initLocationSeekbar = resultModel;


                            if (resultModel.size() >= 2) {
                                // One position-bar step per segment: n points give a maximum of n
                                // - 1, matching the onNextPolyLine count.
                                sb_move.setMax(resultModel.size() - 1);
                                initMarkers(resultModel, false);
                                header.setVisibility(View.VISIBLE);
                                changeType.setVisibility(View.VISIBLE);
                                swStyle.setVisibility(View.VISIBLE);
                                btn_location_me.setVisibility(View.VISIBLE);
                                btn_zoom_in.setVisibility(View.VISIBLE);
                                btn_zoom_out.setVisibility(View.VISIBLE);
                                fab_menu.setVisibility(View.VISIBLE);
                                // The arrays are rebuilt for every drawable response with one slot
                                // per point.
                                lat = new double[resultModel.size()];
                                lng = new double[resultModel.size()];
                                for (int i = 0; i < resultModel.size(); i++) {
                                    lat[i] = resultModel.get(i).getLatitude();
                                    lng[i] = resultModel.get(i).getLongitude();
                                }
                            } else {
                                loadingDialog.dismiss();
                                Toaster.toast(ReplayNeshanActivity.this, getString(R.string.path_playback));
                            }


                        } else {
                            // A non-200 status and any exception while handling the body both go
                            // to initError with this response.
                            initError(response);
                        }
                    } catch (Exception e) {
                        initError(response);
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

        } else {
            // A day gap above weekInday stops here without a request and shows the range message
            // in the current language.
            loadingDialog.dismiss();
            if (PreferenceHandler.getDefaultLanguage(this).equals("fa"))
                Toaster.toast(ReplayNeshanActivity.this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
            if (PreferenceHandler.getDefaultLanguage(this).equals("en"))
                Toaster.toast(ReplayNeshanActivity.this, "The interval between the start date and the end date " + String.valueOf(weekInday) + " can be just one day.");
            if (PreferenceHandler.getDefaultLanguage(this).equals("ar"))
                Toaster.toast(ReplayNeshanActivity.this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)));
            if (PreferenceHandler.getDefaultLanguage(this).equals("zh"))
                Toaster.toast(ReplayNeshanActivity.this, "开始日期和结束日期之间的距离最大 " + String.valueOf(weekInday) + " 日子还可以。");
        }

    }

    /**
     * Handles an unusable response. It hides the route header and the map-type and style buttons,
     * pins the previous route's last point as the finish if one exists, closes the loading dialog
     * and shows the message that ErrorHandler.retrunEror derives from the error body. Any
     * exception in these steps is only printed.
     */
    private void initError(Response<String> response) {
        try {
            header.setVisibility(View.GONE);
            changeType.setVisibility(View.GONE);
            swStyle.setVisibility(View.GONE);
            // lastPositionLat is set only after a route has been drawn, so the first failed
            // request adds no pin.
            if (lastPositionLat != null) {
                MarkerStyleBuilder markStCrLast = new MarkerStyleBuilder();
                markStCrLast.setSize(20);
                markStCrLast.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.finish)));
                MarkerStyle markStLast = markStCrLast.buildStyle();

                Marker marker = new Marker(new LatLng(lastPositionLat, lastPositionLng), markStLast);
                marker.setTitle(getString(R.string.stop));

                mapView.addMarker(marker);
                mapMarkers.add(marker);
                locationsMarker.add(new LatLng(lastPositionLat, lastPositionLng));
            }

            loadingDialog.dismiss();
            Toaster.toast(this, ErrorHandler.retrunEror(response.errorBody().string(), this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Configures the map through initMap, chooses the light or night style from preferences and
     * wires the style toggle.
     */
    public void onMapReady(MapView mapViewNeshan) {
        mapView = mapViewNeshan;
        initMap();
        if (!PreferenceHandler.getIsNight(this)) {
            style = 1;
            swStyle.setImageResource(R.drawable.ic_moon);
            isLight = true;
        } else {
            style = 2;
            swStyle.setImageResource(R.drawable.ic_sun);
            isLight = false;
        }
        // Each press flips isLight, swaps the icon and applies style 1 or 2 to the map.
        swStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLight) {
                    isLight = true;
                    style = 1;
                    swStyle.setImageResource(R.drawable.ic_moon);
                } else {
                    isLight = false;
                    style = 2;
                    swStyle.setImageResource(R.drawable.ic_sun);
                }

                mapView.setMapStyle(style);
            }
        });
        // Creates a callback that would store the latest fix in myLocation.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation = locationResult.getLastLocation();
            }
        };
    }


    /**
     * Because the existing mapView is passed in, every return to the foreground runs initMap again
     * and moves the camera back to the device's stored position.
     */
    @Override
    public void onStart() {
        onMapReady(mapView);
        super.onStart();

        // Creates the fused client, settings client and request that onResume's
        // startLocationUpdates and onPause's stopLocationUpdates use; onStart runs before onResume
        // in the activity lifecycle.
        initLocation();
    }

    @Override
    public void onStop() {
        hideSoftKeyBoard();
        super.onStop();
    }

    /**
     * Stops fused location updates whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        hideSoftKeyBoard();
        super.onPause();
        stopLocationUpdates();


    }

    /**
     * Checks the location settings and starts updates each time the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        startLocationUpdates();
    }


    /**
     * Hides the keyboard from the focused view's window when an input method is currently
     * accepting text.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }




    /**
     * Fixes from the platform LocationListener path also update myLocation for the my-location
     * button.
     */
    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
    }

    @Override
    public void onCameraIdle() {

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
     * Records a point in locationsMarker without placing any map marker.
     */
    protected void addMarkerToMap(ReplayModel temp) {
        locationsMarker.add(new LatLng(Double.valueOf(temp.getLatitude()), Double.valueOf(temp.getLongitude())));
    }

    /**
     * Places a park-icon pin titled with the stop string at the point and also records it in
     * locationsMarker and stopMarkers. The pin's description shows the Persian date for "fa" and
     * "ar", and the English date for other languages.
     */
    private void createPinStop(ReplayModel replayModel) {
        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(20);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.park)));
        MarkerStyle markSt = markStCr.buildStyle();
        Marker marker = new Marker(new LatLng(Double.valueOf(replayModel.getLatitude()), Double.valueOf(replayModel.getLongitude())), markSt);
        marker.setTitle(getString(R.string.stop));

        if (PreferenceHandler.getDefaultLanguage(this).equals("fa") || PreferenceHandler.getDefaultLanguage(this).equals("ar")) {
            marker.setDescription(replayModel.getPersianDate());
        } else {
            marker.setDescription(replayModel.getEnglishDate());
        }

        mapView.addMarker(marker);
        mapMarkers.add(marker);
        addMarkerToMap(replayModel);
        stopMarkers.add(replayModel);
    }

    /**
     * Three-state button. After a finished replay it resets the position bar and replays from the
     * start; during playback it pauses; while paused it resumes. isEndReplay is checked first, so
     * it takes priority over isReplay.
     */
    private void buttonStop() {
        if (isEndReplay) {
            isEndReplay = false;
            isReplay = false;
            sb_move.setEnabled(true);
            sb_move.setFocusable(true);
            sb_move.setProgress(0);
            currentIndexProgress = 0;
            stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red));
            // This branch sets a literal label instead of the string resource used by the other
            // branches.
            stop.setText("توقف");
            MapAnimatorNeshan.getInstance(this).repeat();

        } else if (!isReplay) {
            isReplay = true;
            stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn));
            stop.setText(R.string.Continues);
            MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).stop();
        } else {
            isReplay = false;
            sb_move.setEnabled(true);
            sb_move.setFocusable(true);
            stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red));
            stop.setText(getString(R.string.stop));
            MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).resume();

        }
    }


    public interface OnListener {
        void onCamera();
    }


    /**
     * Called from the animator's onEnd. It resets the animator, marks the replay finished and
     * posts the switch to the replay label onto the UI thread.
     */
    private void endReplay() {
        MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).restartAll();
        isReplay = false;
        isEndReplay = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn));
                stop.setText(getString(R.string.replay));
            }
        });
    }

    /**
     * Returns the flags, position bar and button to the live-playback state without touching the
     * animator; initMarkers and a drag after a finished replay call it.
     */
    private void stopStatus() {
        isEndReplay = false;
        isReplay = false;
        sb_move.setEnabled(true);
        sb_move.setFocusable(true);
        stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red));
        stop.setText(getString(R.string.stop));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so inflated views pass through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns false and shows the update dialog when Google Play services does not report SUCCESS.
     */
    private boolean checkGooglePlayService() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            showUpdateGooglePlayServiceDialog();
            return false;
        }
        return true;
    }

    /**
     * Two-button dialog. The first button opens the Google Play services store listing, and if no
     * app handles the market scheme a toast is shown instead. The other callbacks do nothing.
     */
    private void showUpdateGooglePlayServiceDialog() {
        DialogHelper.showDialog(this.getSupportFragmentManager(), R.string.update_play_services_title, R.string.update_play_services_desc, R.string.ok, R.string.cancel, false, false, new DialogButtonsClickListener() {
            @Override
            public void onFirstButtonClick() {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                } catch (ActivityNotFoundException ex) {
                    Toaster.toast(ReplayNeshanActivity.this, R.string.no_market_installed, Toast.LENGTH_LONG);
                    ex.printStackTrace();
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

    private long miliSeconDay(int day) {
        // Long literals keep the product in long arithmetic; 30 days gives 2592000000, which is
        // above Integer.MAX_VALUE.
        return day * 24l * 60l * 60l * 1000l;
    }

    private long miliSeconMonth(int month) {
        // A month is counted as 31 days, so 2 gives 2 * 2678400000 = 5356800000 ms.
        return month * 31l * 24l * 60l * 60l * 1000l;
    }

    /**
     * Hooks the animator callbacks to this screen and starts the route animation with the points,
     * the raw response list, the vehicle icon and the line colour. It does nothing if mapView is
     * null.
     */
    private void startAnim(List<LatLng> locations) {
        if (mapView != null) {
            MapAnimatorNeshan.getInstance(this).setOnMapAnimatorListener(new MapAnimatorNeshan.OnMapAnimatorListener() {
                @Override
                public void onNextPolyLine() {
                    // One step per finished segment. setProgress here calls onProgressChanged with
                    // isScrollProgress false, so the bar moves without restarting playback.
                    currentIndexProgress += 1;
                    sb_move.setProgress(currentIndexProgress);
                }

                @Override
                public void onEnd() {
                    endReplay();
                }
            });
            // The MapAnimatorNeshan singleton keeps the listener registered above, so each new
            // route replaces the previous one's callbacks.
            MapAnimatorNeshan.getInstance(this).animateRoute(mapView, locations, initLocationSeekbar, image, colorLine);
        }
    }

    /**
     * Whole days from the first MM.dd.yyyy date to the second, truncated toward zero and negative
     * when the second is earlier. It returns -1 both on a parse failure and for an end exactly one
     * day before the start.
     */
    private int dateDifference(String date, String newDate) {
        int d = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
        try {
            Date d1 = sdf.parse(date);
            Date d2 = sdf.parse(newDate);

            // For two midnights three days apart, diff is 259200000 ms, which gives 3 days.
            long diff = d2.getTime() - d1.getTime();

            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            // Only the day count is returned; the hour, minute and second parts are just printed.
            long diffDays = diff / (24 * 60 * 60 * 1000);

            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");
            d = (int) diffDays;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Builds the fused location client, the settings client, a callback that stores each fix and
     * its local time, and a high-accuracy 1000 ms request with the matching settings request.
     * startLocationUpdates and stopLocationUpdates depend on these fields.
     */
    private void initLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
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
     * Starts updates only after the settings check passes. If the check fails, a resolvable
     * problem opens the system resolution flow with REQUEST_CODE, and an unfixable one shows a
     * long toast.
     */
    private void startLocationUpdates() {
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.");

                        // Updates are delivered on the calling thread's looper, which is the main
                        // thread when called from onResume.
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure from the settings check is cast to ApiException to read its
                        // status code.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult()
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(ReplayNeshanActivity.this, REQUEST_CODE);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(TAG, errorMessage);
                                Toast.makeText(ReplayNeshanActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                break;
                        }

                    }
                });
    }

    /**
     * Unregisters the callback installed by startLocationUpdates; the completion listener does
     * nothing.
     */
    public void stopLocationUpdates() {
        // Removing location updates
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });

    }

}
