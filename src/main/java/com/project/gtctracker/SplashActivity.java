/*
 * Runs the app's launch screen: it plays two chained logo animations, records a day or night flag
 * from the current hour, checks runtime permissions, then sends a logged-out user to login or logs
 * a stored user in again. After that it fetches the user's devices, stores them and opens the next
 * screen. Alongside this, onCreate starts a geolocation request that stores a country code and can
 * switch on the default map. It also copies notification extras from the launching intent into
 * preferences and sets notificationClick, which the device step later reads. Control runs
 * startSplashActivity, then initPermission or start, then getInformation, then getDevice, and a
 * failed request restarts at start through a retry dialog.
 */
package com.project.gtctracker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.nineoldandroids.animation.Animator;
import com.project.gtctracker.GeoLocation.ServicesManager;
import com.project.gtctracker.firebase.Notifications;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.Alarm;
import com.project.gtctracker.model.DeviceInfoResponse;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.LoginModelTest;
import com.project.gtctracker.model.LoginResModel;
import com.project.gtctracker.model.NotificationModel;
import com.project.gtctracker.model.TicketList;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.CustomViewPager;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogButtonsClickListener;
import com.project.gtctracker.widget.dialog.DialogHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {
    RelativeLayout splash;
    public CustomViewPager pager;
    private ImageView logo;
    private TextView txtLogo;
    /**
     * Used only to delay finish() after the user cancels the retry dialog.
     */
    private Handler handler = new Handler();
    private boolean isHaveNet = false;
    private boolean isHaveGps = false;
    /**
     * Last string delivered through EventBus to onEvent.
     */
    private String event = "";
    private boolean select;
    /**
     * Set by getIntentNotification when the launch came from a notification; getDevice reads it to
     * open MainActivity directly and clears it.
     */
    private boolean notificationClick = false;
    /**
     * Filled by the geolocation callback and written to preferences.
     */
    private String countryCode = "";
    private String fireBaseToken;
    /**
     * Phone and password are read from preferences in getInformation and written back after a
     * successful login; idforVendor is assigned on the background thread in getAdvertisingId.
     */
    String passwordStr, phoneStr, idforVendor;
    Notifications notifications;
    /**
     * getIntentNotification runs before startSplashActivity, so notificationClick is already set
     * when the chain reaches getDevice. The views are looked up before the animation starts
     * because startSplashActivity uses logo and txtLogo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);

        // The geolocation request is asynchronous and is not awaited: the splash flow below goes
        // on whether or not it has answered, so the country code and default-map flag may only
        // take effect on a later launch.
        ServicesManager.getInstance().geoLocationModelCall().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 403 passes this check even with no body; only a 200 reaches the JSON parsing.
                if (response.body() != null || response.code() == 403) {
                    if (response.code() == 200) {
                        String json = null;
                        try {
                            json = response.body().string();
                            JSONObject jsonObj = new JSONObject(json);
                            countryCode = jsonObj.getString("countryCode");
                            PreferenceHandler.setCountryCode(SplashActivity.this, countryCode);
                            // Any stored code other than "IR" turns the default map on; this
                            // callback never turns it off again.
                            if (!PreferenceHandler.getCountryCode(SplashActivity.this).equals("IR")){
                               PreferenceHandler.setDefaultMap(SplashActivity.this,true);
                            }
                            Log.e("countryCode", countryCode);

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("GeoLocation", json);
                    } else {
                        // A 403 is taken as "IR" and stored without changing the default-map flag.
                        if (response.code() == 403){
                            countryCode ="IR";
                            PreferenceHandler.setCountryCode(SplashActivity.this, countryCode);
                        }
                        Log.e("GeoLocation", "" + response.code() + " ");
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure only shows a toast; the splash chain keeps running.
                Toaster.toast(SplashActivity.this, ErrorHandler.retrunEror("", SplashActivity.this));
            }
        });
        // Reads the stored code, which at this point can still be the value from an earlier
        // launch, since the request above has not answered yet.
        Log.e("getCountryCode", PreferenceHandler.getCountryCode(SplashActivity.this));
        setContentView(R.layout.activity_splash);
        // The guard avoids a second registration; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);


        FirebaseMessaging.getInstance().subscribeToTopic("all");

        getIntentNotification();
        splash = (RelativeLayout) findViewById(R.id.splash);

        pager = (CustomViewPager) findViewById(R.id.pager);
        logo = (ImageView) findViewById(R.id.logo);
        txtLogo = (TextView) findViewById(R.id.logo_txt);


        startSplashActivity();
        getAdvertisingId();
    }

    private void checkInternet() {

        // Retry dialog shown when the login or device request fails at the network level. The
        // first button reruns start(), so the login check and getInformation run again; the second
        // closes the screen after 800 ms.
        DialogHelper.showDialog(getSupportFragmentManager(), getString(R.string.internet), getString(R.string.internetCheck), getString(R.string.icon_pin), getString(R.string.no_data_retry), getString(R.string.cancel), false, false,
                new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                      start();
                    }

                    @Override
                    public void onSecondButtonClick() {
                        handler.postDelayed(SplashActivity.this::finish, 800);
                    }

                    @Override
                    public void onDismissed() {

                    }

                    @Override
                    public void onThreeButtonClick() {

                    }
                });
    }

    /**
     * Chains the intro: after 300 ms the logo plays Landing for 1000 ms. When it ends, the text
     * logo waits 200 ms and plays BounceIn. When that ends, the day or night flag is computed and
     * the flow moves on to permissions or start().
     */
    private void startSplashActivity() {
        logo.postDelayed(() -> {
            YoYo.with(Techniques.Landing).duration(1000).
                    withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            logo.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            txtLogo.postDelayed(() -> {

                                YoYo.with(Techniques.BounceIn).
                                        withListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                txtLogo.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // decide night mode from the sunrise/sunset hours, then continue
                                                try {
                                                    // Sunrise and sunset are computed for one fixed
                                                    // location and the "Iran" time zone, not for the
                                                    // device's own position.
                                                    Location location = new Location("32.4279", "53.6880");
                                                    SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location,
                                                            "Iran");
                                                    String officialSunrise = calculator.getOfficialSunriseForDate(Calendar
                                                            .getInstance());
                                                    String officialSunset = calculator.getOfficialSunsetForDate(Calendar
                                                            .getInstance());

                                                    Calendar calendar = Calendar.getInstance();
                                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                                                    String currentTime = sdf.format(calendar.getTime());
                                                    // Only the hour part of each "HH:mm" string is kept,
                                                    // from the split on ':' followed by parsing the
                                                    // first piece.
                                                    String[] dataLocal = currentTime.split(":");
                                                    String[] arrayOfmorning = officialSunrise.split(":");
                                                    String[] arrayOfnight = officialSunset.split(":");

                                                    int localHoure = Integer.parseInt(dataLocal[0]);
                                                    int morningHoure = Integer.parseInt(arrayOfmorning[0]);
                                                    int nightHoure = Integer.parseInt(arrayOfnight[0]);
                                                    // Hours are compared inclusively and minutes are
                                                    // ignored. With sunrise 06:12 and sunset 17:48, a
                                                    // local time of 06:05 gives 6 ≥ 6, so day, and 17:59
                                                    // gives 17 ≤ 17, also day. Only 18:00 gives night.
                                                    if (localHoure >= morningHoure && localHoure <= nightHoure) {
                                                        PreferenceHandler.setIdNight(SplashActivity.this, false);
                                                    }  else  {
                                                        PreferenceHandler.setIdNight(SplashActivity.this, true);
                                                    }
                                                } catch (Exception e) {
                                                    // If parsing or the calculation throws, the night
                                                    // flag keeps whatever value was stored before.
                                                    e.printStackTrace();
                                                }finally {
                                                    // The next step sits in finally so the launch
                                                    // continues even when the day or night calculation
                                                    // fails. Below Android M, permissions are granted at
                                                    // install, so start() is called directly.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        initPermission();
                                                    } else {
                                                        start();
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }
                                        }).playOn(txtLogo);
                            }, 200);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    }).playOn(logo);
        }, 300);
    }

    /**
     * Request code 700 is the one used when the denial dialog opens the app's settings page. On
     * return the permissions are checked again, which leads back to that dialog if they are still
     * denied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 700) {
            initPermission();
        }
    }

    private void initPermission() {
        // Granting all four permissions leads to start(). Denying any of them shows a dialog whose
        // first button opens system settings; its cancel button does nothing, which leaves the
        // user on the splash screen.
        Permissions.check(this, new String[]{
                "android.permission.CALL_PHONE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"

        }, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                start();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                DialogHelper.showDialog(getSupportFragmentManager(), getString(R.string.permistion_title), getString(R.string.permistion_description), getString(R.string.icon_pin), getString(R.string.ok), getString(R.string.cancel), false, false,
                        new DialogButtonsClickListener() {
                            @Override
                            public void onFirstButtonClick() {
                                Intent intent = new Intent();
                                // Opens this package's details page in system settings, where
                                // permissions can be changed by hand.
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 700);

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }

                            @Override
                            public void onDismissed() {

                            }

                            @Override
                            public void onThreeButtonClick() {

                            }
                        });
            }
        });
    }

    /**
     * Each launch resets the show-update flag. A user not marked as logged in goes to
     * LoginActivity, and finishAffinity also closes any activities below this one in the task.
     * Otherwise the stored credentials are used to log in again.
     */
    private void start() {
        PreferenceHandler.setShowUpdate(this, false);

        if (!PreferenceHandler.getIsLogin(this)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            finishAffinity();
        } else {
            getInformation();
        }
    }

    /**
     * Logs in again with the phone, password and Firebase token saved in preferences. A 200
     * response refreshes the stored user info, token and playback limits, then calls getDevice.
     * Any other code, or any exception while handling the body, logs the user out, and a network
     * failure shows the retry dialog.
     */
    private void getInformation() {
        passwordStr = PreferenceHandler.getPassword(this);
        phoneStr = PreferenceHandler.getUser(this);
        fireBaseToken = PreferenceHandler.getFirebaseToken(this);
        Log.e("fireBaseToken",fireBaseToken);

        ServiceHelper.getInstance().login(phoneStr, passwordStr, fireBaseToken).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        // The body arrives as a raw string and is parsed twice with Gson; the
                        // second model is read only for the language log below.
                        LoginResModel loginResModel = gson.fromJson(response.body(), LoginResModel.class);
                        LoginModelTest loginModelTest = gson.fromJson(response.body(), LoginModelTest.class);


                        // Must run before getDevice, which reads the first stored user row for its
                        // id.
                        UserInfoModel.insert(SplashActivity.this, loginResModel.getUserInfo());

                        PreferenceHandler.setSecure(SplashActivity.this, loginResModel.getToken());
                        PreferenceHandler.setMonat(SplashActivity.this, loginResModel.getPlayBackMonthCount());
                        PreferenceHandler.setUser(SplashActivity.this, phoneStr);

                        PreferenceHandler.setPassword(SplashActivity.this, passwordStr);
                        PreferenceHandler.setWeek(SplashActivity.this, loginResModel.getPlayBackMaxWeek());
                        PreferenceHandler.setUserId(SplashActivity.this, loginResModel.getUserInfo().getPkId());
                        Log.e("langserver", loginModelTest.getUserInfo().getLang());
                        getDevice();


                    } else {
                        userLogOut();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    userLogOut();

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    checkInternet();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Clears every locally stored model and the token, then opens login as start() does for a
     * logged-out user.
     */
    private void userLogOut() {
        UserInfoModel.clear(this);
        PreferenceHandler.setSecure(this, "");
        // Clearing the login flag makes start() send the user to login on the next launch as well.
        PreferenceHandler.setIsLogin(this, false);
        DeviceInformation.clear(this);
        Alarm.clear(this);
        TicketList.clear(this);
        NotificationModel.clear(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        finishAffinity();
    }

    /**
     * Fetches the devices for the first stored user with the saved token. It rebuilds every local
     * DeviceInformation row from the response and keeps each device's last alarm id and selection
     * from the row stored before. It then replaces the table and opens the next screen. Because it
     * is called inside getInformation's try, an empty user table makes get(0) throw there and logs
     * the user out.
     */
    private void getDevice() {
        List<UserInfoModel> userInfoModels = UserInfoModel.getAll(App.getAppContext());
        int myUserId;
        myUserId = userInfoModels.get(0).getPkId();
        String SecurityStr = PreferenceHandler.getSecure(this);
        ServiceHelper.getInstance().getDevice(myUserId, SecurityStr).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Gson gson = new Gson();
                    Type deviceResponseType = new TypeToken<List<DeviceInfoResponse>>() {
                    }.getType();
                    // A missing or non-array body leaves this null or throws, either way ending in
                    // the catch block below, so the stored device table is left unchanged.
                    List<DeviceInfoResponse> deviceResponseList = gson.fromJson(response.body(), deviceResponseType);
                    List<DeviceInformation> deviceInformations = new ArrayList<>();
                    // parsing the device information
                    for (DeviceInfoResponse deviceInfoResponse : deviceResponseList) {

                        if (deviceInfoResponse.getLastLocation() != null) {
                            String openAcc = getString(R.string.off);
                            int acc, engine;
                            // The first and second characters of the course string are read as
                            // digits; the state reads "on" only when both are 1, so "11" gives on
                            // and "10" or "01" gives off. A course shorter than two characters, or
                            // a non-digit there, throws, and the whole list goes unsaved.
                            acc = Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(0, 1));
                            engine = Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(1, 2));
                            if (acc == 1 && engine == 1) {
                                openAcc = getString(R.string.on);
                            }
                            DeviceInformation deviceInfo
                                    = new DeviceInformation(deviceInfoResponse.getId(),
                                    deviceInfoResponse.getUserId(),
                                    deviceInfoResponse.getDeviceName(),
                                    deviceInfoResponse.getDeviceModel(),
                                    deviceInfoResponse.getDeviceType(),
                                    deviceInfoResponse.getDeviceImei(),
                                    deviceInfoResponse.getDevicePhone(),
                                    deviceInfoResponse.getCarPelak(),
                                    deviceInfoResponse.getCarOwner(),
                                    deviceInfoResponse.getCarOwnerPhone(),
                                    deviceInfoResponse.getCarOwnerCellPhone(),
                                    deviceInfoResponse.getColor(),
                                    deviceInfoResponse.getExpireDate(),
                                    deviceInfoResponse.getDeviceIp(),
                                    deviceInfoResponse.getDevicePort(),
                                    deviceInfoResponse.getIsConnected(),
                                    deviceInfoResponse.getLastLocation().getId(),
                                    deviceInfoResponse.getLastLocation().getLatitude(),
                                    deviceInfoResponse.getLastLocation().getLongitude(),
                                    deviceInfoResponse.getExpire(),
                                    deviceInfoResponse.getLastLocation().getSpeed(),
                                    deviceInfoResponse.getLastLocation().getUpdatedAt(),
                                    deviceInfoResponse.getLastLocation().getGpsInformation(),
                                    openAcc,
                                        deviceInfoResponse.getStaticTime(),
                                    deviceInfoResponse.getInFreeSupport());
                            // Fields passed to the constructor are set again here. The acc flag
                            // starts as off and turns on only when both course digits are 1, and
                            // the update date comes from createdAt instead of the updatedAt given
                            // to the constructor.
                            deviceInfo.setGps(deviceInfoResponse.getLastLocation().getGpsInformation());
                            deviceInfo.setAcc(getString(R.string.off));
                            acc = Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(0, 1));
                            engine = Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(1, 2));
                            if (acc == 1 && engine == 1) {
                                deviceInfo.setAcc(getString(R.string.on));
                            }
                            deviceInfo.setSpeed(deviceInfoResponse.getLastLocation().getSpeed());
                            deviceInfo.setDateUpdate(deviceInfoResponse.getLastLocation().getCreatedAt());
                            // The lookup reads the old table, which is why it must happen before
                            // the clear below. A device is kept selected only if it was selected
                            // before and its stored record was not expired. A device not found
                            // keeps the constructor's default.
                            DeviceInformation findDevice = DeviceInformation.getDeviceWithId(SplashActivity.this, deviceInfoResponse.getId());
                            if (findDevice != null) {
                                deviceInfo.setLastAlarmId(findDevice.getLastAlarmId());

                                if (findDevice.getSelected() && !findDevice.getExpire()) {
                                    deviceInfo.setSelected(true);
                                } else {
                                    deviceInfo.setSelected(false);
                                }
                            }
                            deviceInformations.add(deviceInfo);
                        } else {
                            // With no last location the device gets location id 0, the same fixed
                            // coordinates used for the sunrise calculation, empty speed, time and
                            // GPS fields, and acc off.
                            String openAcc = getString(R.string.off);
                            DeviceInformation deviceInfo
                                    = new DeviceInformation(deviceInfoResponse.getId(),
                                    deviceInfoResponse.getUserId(),
                                    deviceInfoResponse.getDeviceName(),
                                    deviceInfoResponse.getDeviceModel(),
                                    deviceInfoResponse.getDeviceType(),
                                    deviceInfoResponse.getDeviceImei(),
                                    deviceInfoResponse.getDevicePhone(),
                                    deviceInfoResponse.getCarPelak(),
                                    deviceInfoResponse.getCarOwner(),
                                    deviceInfoResponse.getCarOwnerPhone(),
                                    deviceInfoResponse.getCarOwnerCellPhone(),
                                    deviceInfoResponse.getColor(),
                                    deviceInfoResponse.getExpireDate(),
                                    deviceInfoResponse.getDeviceIp(),
                                    deviceInfoResponse.getDevicePort(),
                                    deviceInfoResponse.getIsConnected(),
                                    0,
                                    "32.4279",
                                    "53.6880",
                                    deviceInfoResponse.getExpire(),
                                    "",
                                    "",
                                    "",
                                    openAcc,
                                    deviceInfoResponse.getStaticTime(),
                                    deviceInfoResponse.getInFreeSupport());
                            DeviceInformation findDevice = DeviceInformation.getDeviceWithId(SplashActivity.this, deviceInfoResponse.getId());
                            if (findDevice != null) {
                                deviceInfo.setLastAlarmId(findDevice.getLastAlarmId());
                                if (findDevice.getSelected() && !findDevice.getExpire()) {
                                    deviceInfo.setSelected(true);
                                } else {
                                    deviceInfo.setSelected(false);
                                }
                            }
                            deviceInformations.add(deviceInfo);
                        }
                    }
                    // store the devices in database
                    DeviceInformation.clear(SplashActivity.this);
                    DeviceInformation.insert(SplashActivity.this, deviceInformations);


                    // go to next page
                    if (DeviceInformation.getAllSelectedDevice(SplashActivity.this).size() == 0) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    } else {

                        if (notificationClick) {
                            notificationClick = false;
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        } else {

                            if (PreferenceHandler.getDefaultMap(SplashActivity.this)) {
                                Intent intent = new Intent(SplashActivity.this, RoutingActivity.class);
                                intent.putExtra("isFromSplash", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SplashActivity.this, UserLocationActivity.class);
                                intent.putExtra("isFromSplash", true);
                                startActivity(intent);
                            }



                        }

                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {

                        // After a parsing failure a 404 still opens MainActivity. Every failure
                        // shows an error toast built from the body.
                        if (response.code() == 404)

                        {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                        Toaster.toast(SplashActivity.this, ErrorHandler.retrunEror(response.body(), SplashActivity.this));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("","");
                // A network failure here also offers a retry, which restarts from the login check.
                checkInternet();
            }
        });
    }

    /**
     * Overridden so every way this screen closes, including logout and the redirect to login,
     * plays the same exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
    }

    /**
     * Looks up the advertising id off the main thread and stores it in idforVendor. If Play
     * Services is missing or the lookup fails, idInfo stays null; the second read is then caught
     * as a NullPointerException and null is returned. onPostExecute does nothing with the result.
     */
    public void getAdvertisingId() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    idforVendor = idInfo.getId();

                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String advertId = null;

                try {
                    advertId = idInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return advertId;

            }


            @Override
            protected void onPostExecute(String advertId) {
            }
        };
        task.execute();
    }


    /**
     * Turns notification extras into preference flags and ids that later screens read. The keys
     * "alarmId", "newsId" and "ticket" are each handled separately, so several can apply at once.
     * Values go through String.valueOf before parsing, so both string and integer extras work, but
     * a non-numeric value throws NumberFormatException out of onCreate.
     */
    private void getIntentNotification() {
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                if (key.equals("alarmId")) {
                    notificationClick = true;
                    PreferenceHandler.setOpenNotification(SplashActivity.this, true);
                    PreferenceHandler.setIdAlarmNotification(SplashActivity.this, Integer.valueOf(String.valueOf(value)));
                } else if (key.equals("newsId")) {
                    notificationClick = true;
                    PreferenceHandler.setOpenNewsNotification(SplashActivity.this, true);
                    PreferenceHandler.setIdNewsNotification(SplashActivity.this, Integer.valueOf(String.valueOf(value)));
                } else if (key.equals("ticket")) {
                    notificationClick = true;
                    PreferenceHandler.setOpenTicketNotification(SplashActivity.this, true);
                    PreferenceHandler.setIdTicketNotification(SplashActivity.this, Integer.valueOf(String.valueOf(value)));
                    // For a ticket the separate "subject" extra is stored too; it must be a String
                    // or the cast throws.
                    PreferenceHandler.setSubjectTicketNotification(SplashActivity.this, (String) getIntent().getExtras().get("subject"));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sticky delivery hands over a string posted before this activity registered as soon as it
     * registers; "login" moves the pager to its first page.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        Log.e("event ", event);
        this.event = event;

        if (event.equals("login")) {
            Log.e("event ", "eventpager");

            pager.setCurrentItem(0, true);
        }
    }

}
