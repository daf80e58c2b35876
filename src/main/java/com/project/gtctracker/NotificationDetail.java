/*
 * Shows the details of one alarm: its name, creation time, a message in the user's language and,
 * when the alarm has a position, a marker on a Google map. onCreate binds the views and asks for
 * the map asynchronously. onMapReady then reads the launching intent and calls getDetail, which
 * loads the alarm from the web service. On success it stores the result in the shared fields
 * alarm, idDevice and alarmName before fillData writes them to the screen. Because getDetail is
 * started only from onMapReady, mGoogleMap is already set when initMap adds the marker.
 */
package com.project.gtctracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.Alarm;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.dialog.DialogHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationDetail extends BaseActivity implements OnMapReadyCallback {

    TextView title, time;
    TextView titleMain, toolbar_main_close_icon, blog;
    ImageView toolbar_main_right_icon;
    GoogleMap mGoogleMap;
    /**
     * True when the intent extra isFromNotification was set; read in onMapReady and used by
     * onBackPressed to decide how the screen is left.
     */
    private boolean isFrom;
    private Alarm alarm;
    private String alarmName;
    /**
     * Device of the alarm; starts at 0, may be set from the intent and is then replaced by the
     * device id in the server response.
     */
    private Integer idDevice = 0;
    private DialogFragment loadingDialog;
    /**
     * Message body; stays empty when the alarm has no longitude or the language is not fa, en, ar
     * or zh, in which case only the speed line can be added.
     */
    private String textBlog = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the screen enters sliding in from the bottom while the
        // previous one fades out.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_notification_detail);
        toolbar_main_right_icon = findViewById(R.id.toolbar_main_right_icon);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        // The map loads asynchronously; the alarm is requested only once onMapReady fires.
        mapFragment.getMapAsync(this);
        title = findViewById(R.id.title);
        time = findViewById(R.id.date);
        titleMain = findViewById(R.id.toolbar_main_title);
        toolbar_main_close_icon = findViewById(R.id.toolbar_main_close_icon);
        blog = findViewById(R.id.blog);
        toolbar_main_right_icon.setVisibility(View.GONE);
        titleMain.setText(R.string.message_details);
        // Updates the notification-related preference flags and stores -1 as the notification
        // alarm id.
        PreferenceHandler.setIsFromNotification(this, true);
        PreferenceHandler.setOpenNotification(this, false);
        PreferenceHandler.setIdAlarmNotification(this, -1);
    }

    /**
     * Writes alarm, alarmName and idDevice to the views, so all three must already be filled by
     * getDetail; the device name comes from DeviceInformation.getDeviceWithId for the current
     * idDevice.
     */
    private void fillData() {
        DeviceInformation deviceInformation = DeviceInformation.getDeviceWithId(this, idDevice);
        // Only an alarm with a non-empty longitude gets a marker and the location message;
        // otherwise the map is left untouched and textBlog keeps its previous value.
        if (!TextUtils.isEmpty(alarm.getLongitude())) {
            Log.e("alarm", alarm.getLongitude());
            Log.e("alarm", alarm.toString());
            initMap(deviceInformation.getDeviceName());
            // The language preference picks one template, each inserting the alarm name and device
            // name; a code other than these four leaves textBlog unchanged.
            if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
                textBlog = "شما یک اخطار " + alarmName + " برای دستگاه " + deviceInformation.getDeviceName() + " در نقطه ی مشخص شده در نقشه ی پایین صفحه دریافت کرده اید ";
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("en")) {
                textBlog = "You have received a warning " + alarmName + " for device " + deviceInformation.getDeviceName() + " at the point indicated in the map at the bottom of the page ";
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("ar")) {
                textBlog = "لقد تلقيت تحذيرًا " + alarmName + " للجهاز " + deviceInformation.getDeviceName() + " عند النقطة المحددة على الخريطة أسفل الصفحة ";
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
                textBlog = "您收到了设备 " + deviceInformation.getDeviceName() + " 的警告 " + alarmName + "，位置见页面底部地图上标出的点 ";
            }
        }
        title.setText(alarmName);

        // The creation time is parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone; a
        // parse failure is caught and the date view keeps its layout text.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        try {
            newDate = simpleDateFormat.parse(alarm.getCreatedAt());
            time.setText(GeneralHelper.getPersianDateFromMillis(newDate.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A speed of "45" appends a new line with the speed label, 45 and the km/h unit; an empty
        // speed or a value of 0 adds nothing.
        if (!TextUtils.isEmpty(alarm.getSpeed()) && !(Integer.valueOf(alarm.getSpeed()) == 0)) {
            textBlog = textBlog + "\n" + getString(R.string.your_speed_moment) + alarm.getSpeed() + getString(R.string.km_h);
        }
        blog.setText(textBlog);

        // The close icon leaves through finish, so it gets the same exit animation as back.
        toolbar_main_close_icon.setOnClickListener(v -> {
            finish();
        });

    }

    /**
     * Places the start icon at the alarm's latitude and longitude, parsed from strings, then
     * animates the camera there at zoom 14; mGoogleMap must already be set.
     */
    private void initMap(String name) {
        LatLng latLng = new LatLng(Double.valueOf(alarm.getLatitude()),
                Double.valueOf(alarm.getLongitude()));
        mGoogleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.start)).title(getString(R.string.start)));

        Log.e("initMap", alarm.getLongitude() + " " + alarm.getLatitude());
        // Move the camera to the alarm position with a zoom level
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 14);
        mGoogleMap.animateCamera(cameraUpdate);
    }




    /**
     * Shows a loading dialog, then requests the alarm with the given id; the reply arrives on
     * Retrofit's callback, and the dialog is dismissed on both success and failure.
     */
    private void getDetail(final int idAlarm) {

        loadingDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.loading);
        ServiceHelper.getInstance().getAlarmDetail(idAlarm).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    loadingDialog.dismiss();
                    Gson gson = new Gson();
                    // The parsed reply replaces any alarm taken from the intent, so on success the
                    // shown values come from the server.
                    alarm = gson.fromJson(response.body(), Alarm.class);
                    idDevice = alarm.getDeviceId();
                    alarmName = alarm.getAlarmMode(NotificationDetail.this);
                    // fillData runs inside this try, so an exception while filling the views is
                    // only printed and the remaining updates are skipped.
                    fillData();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    // On failure only the dialog is closed; the views keep their layout defaults.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opened normally, back returns to the previous screen; opened from a notification,
        // MainActivity is started as the root of a cleared new task and this activity finishes.
        if (!isFrom) {
            super.onBackPressed();
        } else {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            finish();

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so the exit uses the fade-in and slide-down pair instead of the
        // default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so initMap can use it once the alarm arrives.
        mGoogleMap = googleMap;
        Log.e("mGoogleMap", mGoogleMap + "not null");
        if (getIntent() != null) {
            Log.e("intent", "not null");
            // With the flag set, only the alarm id under "id" is read. Otherwise the intent
            // carries the Alarm under "item", the device under "idDevice" and the alarm id under
            // "idAlarm". Missing ids default to 0.
            isFrom = getIntent().getBooleanExtra("isFromNotification", false);
            if (isFrom) {
                getDetail(getIntent().getIntExtra("id", 0));
            } else {
                Log.e("isFrom", "true");
                alarm = (Alarm) getIntent().getSerializableExtra("item");
                Log.e("isFromalarm", alarm + "");
                alarmName = alarm.getAlarmMode(this);
                Log.e("isFromalarmName", alarmName + "");

                idDevice = getIntent().getIntExtra("idDevice", 0);
                Log.e("isFromidDevice", idDevice + "");
                getDetail(getIntent().getIntExtra("idAlarm", 0));
            }
        }
    }
}
