/*
 * Shows the same alarm-detail screen as the Google map version, but draws it on a Neshan MapView
 * that is part of the layout and needs no ready callback. onCreate therefore reads the intent and
 * starts getDetail at once. The response fills the shared alarm, idDevice and alarmName fields,
 * and fillData then puts them on screen. An alarm without a longitude hides the map instead of
 * placing a marker.
 */
package com.project.gtctracker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.utils.BitmapUtils;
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

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationDetailNeshan extends BaseActivity {
    TextView title, time;
    TextView titleMain, toolbar_main_close_icon, blog;
    ImageView toolbar_main_right_icon;
    MapView mapView;
    /**
     * Set from the isFromNotification extra in onCreate; onBackPressed uses it to choose between
     * normal back and restarting MainActivity.
     */
    private boolean isFrom;
    private Alarm alarm;
    private String alarmName;
    private Integer idDevice = 0;
    private DialogFragment loadingDialog;
    /**
     * Message body; stays empty unless the alarm has a longitude and the language is fa, en, ar or
     * zh, apart from the optional speed line.
     */
    private String textBlog = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_notification_detail_neshan);
        toolbar_main_right_icon = findViewById(R.id.toolbar_main_right_icon);
        // In this layout the Neshan MapView also uses the id googleMap.
        mapView = findViewById(R.id.googleMap);
        title = findViewById(R.id.title);
        time = findViewById(R.id.date);
        titleMain = findViewById(R.id.toolbar_main_title);
        toolbar_main_close_icon = findViewById(R.id.toolbar_main_close_icon);
        blog = findViewById(R.id.blog);
        toolbar_main_right_icon.setVisibility(View.GONE);
        titleMain.setText(getString(R.string.message_details));
        PreferenceHandler.setIsFromNotification(this, true);
        PreferenceHandler.setOpenNotification(this, false);
        PreferenceHandler.setIdAlarmNotification(this, -1);
        if (getIntent() != null) {
            // With the flag set, only the alarm id under "id" is read. Otherwise the Alarm comes
            // under "item", the device under "idDevice" and the alarm id under "idAlarm". Missing
            // ids default to 0.
            isFrom = getIntent().getBooleanExtra("isFromNotification", false);
            if (!isFrom) {
                alarm = (Alarm) getIntent().getSerializableExtra("item");
                alarmName = alarm.getAlarmMode(this);

                idDevice = getIntent().getIntExtra("idDevice", 0);
                // The alarm from the intent is replaced by the server response once getDetail
                // succeeds.
                getDetail(getIntent().getIntExtra("idAlarm", 0));
            } else {
                getDetail(getIntent().getIntExtra("id", 0));

            }
        }

    }

    private void fillData() {
        // Must run after getDetail has set alarm, alarmName and idDevice, since every view below
        // is filled from them.
        DeviceInformation deviceInformation = DeviceInformation.getDeviceWithId(this, idDevice);
        // With no longitude the map view is hidden, so the screen shows only the text.
        if (!TextUtils.isEmpty(alarm.getLongitude())) {
            initMap(deviceInformation.getDeviceName());
            // The language preference picks one template with the alarm and device names; any
            // other code leaves textBlog as it was.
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
        } else {
            mapView.setVisibility(View.GONE);

        }
        title.setText(alarmName);

        // Expects yyyy-MM-dd HH:mm:ss; on a parse error the exception is printed and the date view
        // is left as laid out.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        try {
            newDate = simpleDateFormat.parse(alarm.getCreatedAt());
            time.setText(GeneralHelper.getPersianDateFromMillis(newDate.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A speed of "60" adds a line with the speed label, 60 and km/h; an empty speed or 0 adds
        // nothing.
        if (!TextUtils.isEmpty(alarm.getSpeed()) && !(Integer.valueOf(alarm.getSpeed()) == 0)) {
            textBlog = textBlog + "\n" + getString(R.string.your_speed_moment) + alarm.getSpeed() + getString(R.string.km_h);
        }
        blog.setText(textBlog);

        toolbar_main_close_icon.setOnClickListener(v -> {
            finish();
        });

    }

    /**
     * Builds a size-30 marker style from the start mipmap, converted into the map library's bitmap
     * type, and places a marker at the alarm's coordinates titled with the message-details string.
     */
    private void initMap(String name) {
        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(30f);
        Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.start);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(markerBitmap));
        MarkerStyle markSt = markStCr.buildStyle();
// Creating new marker using style
        Marker marker = new Marker(new LatLng(Double.valueOf(alarm.getLatitude()),
                Double.valueOf(alarm.getLongitude())), markSt);
        marker.setTitle(getString(R.string.message_details));
// Adding marker to marker layer which is connected to mapview

        mapView.addMarker(marker);
        // Both camera calls use duration 0, so the map jumps straight to the marker at zoom 14
        // without animating.
        mapView.moveCamera(new LatLng(Double.valueOf(alarm.getLatitude()),
                Double.valueOf(alarm.getLongitude())), 0);
// Setting zoom level and duration of camera animation
        mapView.setZoom(14f, 0);
    }


    /**
     * Shows a loading dialog and requests the alarm; on success the reply fills the shared fields
     * and fillData runs, and on failure only the dialog is dismissed.
     */
    private void getDetail(final int idAlarm) {

        loadingDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.loading);
        ServiceHelper.getInstance().getAlarmDetail(idAlarm).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    loadingDialog.dismiss();
                    Gson gson = new Gson();
                    alarm = gson.fromJson(response.body(), Alarm.class);
                    idDevice = alarm.getDeviceId();
                    alarmName = alarm.getAlarmMode(NotificationDetailNeshan.this);
                    // Exceptions from fillData are caught here, so a failing step skips the
                    // updates after it.
                    fillData();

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



    @Override
    protected void onRestart() {
        super.onRestart();
        String test = getIntent().getExtras().keySet() + " ";
        Log.e("this is test", getIntent().getExtras().get(test) + "ljdlfxzjl");
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, back restarts MainActivity in a cleared new task instead of
        // returning to the previous screen.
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
        // Follows super.finish so leaving uses the fade-in and slide-down animations.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
    }




}
