/*
 * Runs the main screen: a three-tab pager of all, online and offline devices, a side drawer menu,
 * toolbar buttons and a step-by-step guide tour. On creation it checks the launch URI and pending
 * notification flags, shows stored devices, then fetches the user's devices from the server,
 * replaces the local device table and rebuilds the pager so the tab fragments read fresh data.
 * Drawer taps, EventBus events and local broadcasts swap fragments into the content frame or start
 * the routing, replay and detail screens. The EventBus registration and the one-minute refresh
 * timer exist only between onResume and onPause, while the broadcast receivers and the guide
 * subscription last from onCreate to onDestroy. An update check can download an APK into an app
 * folder and pass it to the system installer.
 */
package com.project.gtctracker;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.project.gtctracker.adapter.DrawerAdapter;
import com.project.gtctracker.event.EventSetOffline;
import com.project.gtctracker.event.ProfileEdit;
import com.project.gtctracker.event.SendDate;
import com.project.gtctracker.event.SendDeviceEvent;
import com.project.gtctracker.event.SendGuideIcon;
import com.project.gtctracker.event.SendRemoveDevice;
import com.project.gtctracker.event.SendRoutingEvent;
import com.project.gtctracker.event.SendSelectDevice;
import com.project.gtctracker.event.SkipGuide;
import com.project.gtctracker.fragment.AddDeviceFragment;
import com.project.gtctracker.fragment.AddTicketFragment;
import com.project.gtctracker.fragment.AllDeviceFragment;
import com.project.gtctracker.fragment.ControlFragment;
import com.project.gtctracker.fragment.EditProfileFragment;
import com.project.gtctracker.fragment.FragmentBuyAccount;
import com.project.gtctracker.fragment.FragmentContactUs;
import com.project.gtctracker.fragment.FragmentManualRouting;
import com.project.gtctracker.fragment.ListOfSafeZoneFragment;
import com.project.gtctracker.fragment.ListOfTicket;
import com.project.gtctracker.fragment.NotificationFragment;
import com.project.gtctracker.fragment.OfflineFragment;
import com.project.gtctracker.fragment.OnlineDeviceFragment;
import com.project.gtctracker.fragment.RechargeFragment;
import com.project.gtctracker.fragment.SelectLanguageFragment;
import com.project.gtctracker.fragment.SettingFragment;
import com.project.gtctracker.guide.GuideView;
import com.project.gtctracker.helper.AnimationHelper;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.Alarm;
import com.project.gtctracker.model.AllSelectedDevice;
import com.project.gtctracker.model.DeviceInfoResponse;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.MenuItem;
import com.project.gtctracker.model.NotificationModel;
import com.project.gtctracker.model.SelectLanguage;
import com.project.gtctracker.model.TicketList;
import com.project.gtctracker.model.UpdateModel;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.PersianTextView;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogButtonsClickListener;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.project.gtctracker.widget.dialog.DialogOneButton;
import com.rey.material.widget.FloatingActionButton;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements the Persian date picker's listener so getDate can pass this activity as the callback
 * target; the chosen date comes back through onDateSet and is forwarded on the EventBus.
 */
public class MainActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    public static final String TAG_CONTACT_US = "TAG_CONTACT_US";
    public static final String TAG_HOME = "TAG_HOME";
    public static final String TAG_MAP = "TAG_MAP";
    public static final String TAG_UPDATE = "TAG_UPDATE";
    public static final String TAG_MESSAGE = "TAG_MESSAGE";
    public static final String TAG_ROUT = "TAG_ROUT";
    public static final String TAG_PROFILE = "TAG_PROFILE";
    public static final String TAG_BACK_UP = "TAG_BACK_UP";
    public static final String TAG_EXIT = "TAG_EXIT";
    public static final String TAG_EDIT = "TAG_EDIT";
    /**
     * An instance field set to Gravity.START. The toggle, the back handler and the same-tag branch
     * of selectMenu all use it, while selectMenu's first close passes GravityCompat.START
     * directly.
     */
    public final int DRAWER_POSITION = Gravity.START;
    public static final String TAG_SETTINGS = "TAG_SETTINGS";
    public static final String TAG_DIRICTION = "TAG_DIRICTION";
    public static final String TAG_BUY = "TAG_BUY";
    public static final String TAG_LANGUAGE = "TAG_LANGUAGE";
    public static final String TAG_RECHARGE_SIM_CARD = "TAG_RECHARGE_SIM_CARD";
    /**
     * Static and reassigned in every onCreate, so it holds the guide icon of the most recently
     * created MainActivity. Many paths below toggle its visibility: fragment screens hide it and
     * returning to the device list shows it again.
     */
    public static TextView icon_guide;
    public UserInfoModel user;
    public TextView title;
    TextView directionBtn;
    public DrawerLayout drawerLayout;
    /**
     * True from onDrawerOpened until onDrawerClosed, which makes it a record of whether the drawer
     * is open.
     */
    public boolean direction;
    public ListView drawerList;
    public DrawerAdapter drawerAdapter;
    /**
     * Starts as the list returned by DeviceInformation.getAllSelectedDevice.
     * getDevice(SendDeviceEvent) later clears and refills this same list in place, so the
     * direction button and the TAG_ROUT case always read the most recent selection sent on the
     * bus.
     */
    public List<DeviceInformation> deviceSelected;
    /**
     * Filled and emptied by the ASYNC subscribers addDevice and removeddDevice as SendSelectDevice
     * and SendRemoveDevice events arrive.
     */
    public List<DeviceInformation> deviceSeRe = new ArrayList<>();
    ViewPager pager;
    SmartTabLayout tabIndicator;
    FloatingActionButton add;
    TextView iconRight;
    TextView iconLeft;
    RelativeLayout parent;
    RelativeLayout downloadDialog;
    TextView description;
    ProgressBar progressDownload;
    String appLink;
    int item = 0;
    private Fragment contentFragment;
    /**
     * Captured only when the toolbar's notification icon opens NotificationFragment. onBackPressed
     * reads its tag to put back the toolbar title of the screen that was showing before the
     * notifications.
     */
    Fragment currentFrag = null;
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * -1 leaves every drawer row unhighlighted until selectMenu stores the first tapped position.
     */
    private int drawerLastPosition = -1;
    private Handler handler = new Handler();
    /**
     * One instance is kept for the whole activity. Tab 0 of every pager adapter built here returns
     * it, and guideMenuTour calls continueGuide on it, so the guide acts on the same fragment the
     * pager shows.
     */
    private AllDeviceFragment allDeviceFragment = new AllDeviceFragment();
    private FrameLayout frame;
    private List<DeviceInformation> addAllSelectDevice = new ArrayList<>();
    private Boolean IS_CHANGE_SETTING;
    /**
     * Set by the update menu item and by logOut. updateDialog shows its up-to-date toast only when
     * this is non-null, and dismisses it on every outcome.
     */
    private DialogFragment loaderDialog;
    private int idUser;
    /**
     * The tag of the last screen opened. selectMenu compares the incoming tag with it to decide
     * whether to clear the content frame first, so a stale value changes whether the back stack is
     * emptied.
     */
    private String lastTag = TAG_HOME;
    private String fireBaseToken;
    /**
     * Set only when the profile guide is shown from onDrawerOpened. Its presence makes
     * onDrawerClosed mark the profile guide as seen, and closeGiudeTour uses it to press the skip
     * button.
     */
    private GuideView guideView;
    private RoundedImageView profilePicHolder;
    private PersianTextView profileName;
    private PersianTextView profileNickName;
    /**
     * timer and timerTask together form the periodic refresh. start creates them only when timer
     * is null, and stopTimer resets timer to null so onResume can create a new one.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Handle for the guide-back subscription made in onCreate; onDestroy disposes it so the
     * subject stops calling into a destroyed activity.
     */
    private Disposable guideBackDisposable;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Count of every stored device, not only selected ones. The direction button and guideMenuTour
     * use it to choose between the "select a device" and "add a device first" paths.
     */
    private int deviceCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so the slide-in from the bottom applies to this
        // activity's entry; finish applies the matching reverse animation on exit.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_main);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        tabIndicator = (SmartTabLayout) findViewById(R.id.tabIndicator);
        frame = (FrameLayout) findViewById(R.id.frame);
        directionBtn = (TextView) findViewById(R.id.directionBtn);
        pager = (ViewPager) findViewById(R.id.pager);
        // Added with addOnPageChangeListener, so it stays in place when setTabStripStyle later
        // replaces the single listener set through setOnPageChangeListener.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only page 0 is watched. A rising offset compared with the previous call's value
                // in tempPositionOffset is logged as scrolling left, and anything else as right.
                // For example, 0.2 followed by 0.5 logs left.
                if (position == 0) {
                    if (tempPositionOffset < positionOffset) {
                        Log.d("eric", "scrolling left ...");
                    } else {
                        Log.d("eric", "scrolling right ...");
                    }
                    tempPositionOffset = positionOffset;
                    Log.d("eric", "position " + position + ";  positionOffset " + positionOffset + ";  positionOffsetPixels " + positionOffsetPixels + ";");
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        add = (FloatingActionButton) findViewById(R.id.add);
        iconRight = (TextView) findViewById(R.id.toolbar_main_right_icon);
        iconLeft = (TextView) findViewById(R.id.toolbar_main_left_icon);
        title = (TextView) findViewById(R.id.toolbar_main_title);
        String lan = PreferenceHandler.getDefaultLanguage(App.getAppContext());
        // When the stored language is "en", the title uses the Latin font asset; initDrawer makes
        // the same check for the version footer.
        if (lan.equals("en")) {
            Typeface typeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            title.setTypeface(typeface);
        }
        parent = (RelativeLayout) findViewById(R.id.parent);
        downloadDialog = (RelativeLayout) findViewById(R.id.downloadDialog);
        description = (TextView) findViewById(R.id.description);
        progressDownload = (ProgressBar) findViewById(R.id.progress);
        icon_guide = (TextView) findViewById(R.id.tv_guide);


        // Checks the launch URI's query. If data is null, the first getQueryParameter throws and
        // the catch ends the check with no toast. With both status and authority present, only
        // status "1000" shows the success toast and any other status shows nothing. If either
        // parameter is missing, the failure toast appears.
        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();
        try {
            if ((data.getQueryParameter("status") != null && data.getQueryParameter("authority") != null)) {
                if (data.getQueryParameter("status").equals("1000")) {
                    Toaster.toast(getApplication(), getString(R.string.payments_successfully));
                }
            } else {
                Toaster.toast(getApplication(), getString(R.string.payment_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // user and idUser both take element 0, so at least one stored user record must exist when
        // this screen starts.
        if (UserInfoModel.getAll(this) != null)
            user = UserInfoModel.getAll(this).get(0);

        // Only one pending notification is handled per launch, in a fixed order: alarm first, then
        // news, then ticket. The alarm detail screen depends on the default-map preference, like
        // the routing and replay screens below.
        if (PreferenceHandler.getOpenNotification(this)) {
            Intent notifIntent;
            if (PreferenceHandler.getDefaultMap(MainActivity.this)) {
                notifIntent = new Intent(MainActivity.this, NotificationDetail.class);
            } else {
                notifIntent = new Intent(MainActivity.this, NotificationDetailNeshan.class);
            }
            notifIntent.putExtra("isFromNotification", true);
            notifIntent.putExtra("id", PreferenceHandler.getIdAlarmNotification(MainActivity.this));
            startActivity(notifIntent);
        } else if (PreferenceHandler.getOpenNewsNotification(this)) {
            Intent newsIntent = new Intent(this, FragmentDetailNotification.class);
            newsIntent.putExtra("isFromNotification", true);
            newsIntent.putExtra("newsId", PreferenceHandler.getIdNewsNotification(this));
            startActivity(newsIntent);
        } else if (PreferenceHandler.getOpenTicketNotification(this)) {
            // A ticket notification opens the ticket fragment inside this activity instead of
            // starting a new one. The showNotificationTicketDetail flag lets a later TAG_HOME
            // selection close it through onBackPressedManually.
            icon_guide.setVisibility(View.GONE);
            showNotificationTicketDetail = true;
            addFragment(false, new AddTicketFragment(
                            true,
                            PreferenceHandler.getSubjectTicketNotification(MainActivity.this),
                            PreferenceHandler.getIdTicketNotification(MainActivity.this))
                    , null, true, 1, getString(R.string.add_ticket_fm));
        }

        idUser = UserInfoModel.getAll(App.getAppContext()).get(0).getPkId();
        // Builds the pager once from the stored table so the tabs show data before the network
        // call; getDevice rebuilds it again after the table is replaced.
        setTabStripStyle();
        title.setText(getString(R.string.list_of_device));
        // createMenu must run before initDrawer because the drawer adapter is built from
        // menuItems, and later clicks index that list by position.
        createMenu();
        initDrawer();

        // Each receiver listens for an action named after a fragment's simple class name. A
        // broadcast from the online tab rebuilds the pager on the online tab, and one from the
        // all-devices tab rebuilds it on the first tab.
        LocalBroadcastManager.getInstance(this).registerReceiver(getAlarmListenerBroadcastReceiver,
                new IntentFilter(OnlineDeviceFragment.class.getSimpleName()));

        LocalBroadcastManager.getInstance(this).registerReceiver(getAlarmListenerBroadcastReceiverOne,
                new IntentFilter(AllDeviceFragment.class.getSimpleName()));

        deviceSelected = DeviceInformation.getAllSelectedDevice(this);
        // addAllSelectDevice gets its own copy of the selected devices, separate from the list
        // held in deviceSelected.
        addAllSelectDevice.addAll(DeviceInformation.getAllSelectedDevice(this));
        deviceCount = DeviceInformation.getAll(this).size();
        // Re-counts stored devices on each tap so the toasts reflect devices added since onCreate.
        // Routing starts only when some selection count is non-zero and the edit-device exception
        // below does not apply.
        directionBtn.setOnClickListener((View v) -> {
            lastTag = TAG_DIRICTION;
            deviceCount = DeviceInformation.getAll(this).size();
            // Any of the four counts being positive is enough: the local selection list or the
            // AllSelectedDevice totals for all, offline or online devices.
            if (deviceSelected.size() > 0 || AllSelectedDevice.getSizeAll() > 0 || AllSelectedDevice.getSizeOffline() > 0 || AllSelectedDevice.getSizeOnline() > 0) {


                // With the edit-device preference set and no local selection, the route is refused
                // even though an AllSelectedDevice count allowed this branch. The toast then
                // depends on whether any device is stored.
                if (deviceSelected.size() == 0 && PreferenceHandler.getEditDevice(MainActivity.this)) {
                    if (deviceCount > 0) {
                        Toaster.toast(this, R.string.no_device_selected);
                    } else {
                        Toaster.toast(this, R.string.device_first);
                    }
                } else {
                    icon_guide.setVisibility(View.GONE);
                    PreferenceHandler.setIsFromNotification(MainActivity.this, true);
                    // Posted as a sticky event before the routing screen starts, so that screen
                    // receives the selection when it registers. The "main" string marks where it
                    // came from.
                    EventBus.getDefault().postSticky(new SendRoutingEvent(null, deviceSelected, "main"));
                    // Outside country code "IR" the default-map preference is forced on, which
                    // makes the next line pick RoutingActivity; createMenu applies the same rule.
                    if (!PreferenceHandler.getCountryCode(this).equals("IR")) {
                        PreferenceHandler.setDefaultMap(MainActivity.this, true);
                    }
                    Intent rout = PreferenceHandler.getDefaultMap(this) ? new Intent(this, RoutingActivity.class) : new Intent(this, UserLocationActivity.class);
                    startActivity(rout);
                    // This activity finishes after starting routing, so returning from routing
                    // needs a fresh MainActivity.
                    finish();
                }
            } else {
                if (deviceCount > 0) {
                    Toaster.toast(this, getString(R.string.no_device_select));
                } else {
                    Toaster.toast(this, getString(R.string.device_first));
                }
            }
        });

        add.setOnClickListener((View v) -> {
            title.setText(R.string.add_device);
            icon_guide.setVisibility(View.GONE);
            // lastTag is set to TAG_EDIT after the fragment is added, so a later drawer selection
            // of any real tag clears this screen from the content frame.
            addFragment(true, new AddDeviceFragment(true), null, true, 1, getString(R.string.add_device_fragment));
            lastTag = TAG_EDIT;

        });

        // loaderDialog is still null here, so an up-to-date answer shows no toast; a newer version
        // shows the update dialog only if the show-update flag is not yet set.
        updateDialog(false);

        getDevice();

        // The tour starts only once per login flow: not after first login has been recorded, and
        // not when the restart-main flag is already set. The flag is set before the tour so a
        // recreated activity does not start it again.
        if (!PreferenceHandler.getFirstLogin(this)
                        &&
                        !PreferenceHandler.getRestartMain(MainActivity.this)
            ) {

            PreferenceHandler.setRestartMain(MainActivity.this, true);

            // Resumes the tour at the first step whose preference is still false, so a tour
            // interrupted mid-way continues where it stopped.
            if (!PreferenceHandler.getGuideMainPageAlertNotification(MainActivity.this)) {
                guideAlertNotificationTour();
            } else if (!PreferenceHandler.getGuideMainPageMenuIcon(MainActivity.this)) {
                guideMenuTour();
            } else if (!PreferenceHandler.getGuideMainPageAddDevice(MainActivity.this)) {
                guideAddDeviceTour();
            } else if (!PreferenceHandler.getGuideMainPageDirectionButton(MainActivity.this)) {
                guideDiectionButtonTour();
            }
        }

        // The project's own bus (not greenrobot's) sends a value when the add-device guide
        // returns. Results are observed on the main thread because guideAddDeviceTour touches
        // views; the disposable is stored for onDestroy.
        com.project.gtctracker.event.EventBus.getInstance().getShowGuideBackAddDeviceSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        guideBackDisposable = d;
                    }

                    @Override
                    public void onNext(Integer i) {
                        // Shows the add-device step only if it has not been completed yet;
                        // otherwise it just clears showGuide.
                        if (!PreferenceHandler.getGuideMainPageAddDevice(MainActivity.this)) {
                            guideAddDeviceTour();
                        }else{
                            showGuide = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * First step of the tour chain. Dismissing it records the step, clears showGuide and opens the
     * menu-icon step, so each step's dismiss callback starts the next.
     */
    private void guideAlertNotificationTour() {
        showGuide = true;
        GuidePage.show(MainActivity.this, iconLeft,
                getString(R.string.guide_notification_title),
                getString(R.string.guide_notification_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View mView) {
                        PreferenceHandler.setGuideMainPageAlertNotification(MainActivity.this, true);
                        showGuide = false;
                        guideMenuTour();
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View mView) {

                    }
                });
    }

    /**
     * Second step. After it, a user with stored devices continues in AllDeviceFragment's
     * device-selection guide if that has not been done; a user with no devices goes straight to
     * the add-device step.
     */
    private void guideMenuTour() {
        GuidePage.show(MainActivity.this, iconRight,
                getString(R.string.guide_open_menu_title),
                getString(R.string.guide_open_menu_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View mView) {
                        PreferenceHandler.setGuideMainPageMenuIcon(MainActivity.this, true);
                        if (deviceCount > 0) {
                            Log.e("Tag ***", "device.getGuideMainPageSelectDevice: " + PreferenceHandler.getGuideMainPageSelectDevice(MainActivity.this));
                            if (!PreferenceHandler.getGuideMainPageSelectDevice(MainActivity.this)) {
                                // The static selectSmoothGuide flag is set before continueGuide,
                                // so the fragment sees guide mode when it runs the next step.
                                AllDeviceFragment.selectSmoothGuide = true;
                                allDeviceFragment.continueGuide();
                            }
                        } else {
                            guideAddDeviceTour();
                        }
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View mView) {

                    }
                });
    }

    /**
     * Third step, pointing at the floating add button. Dismissing it records the step and moves to
     * the direction-button step.
     */
    private void guideAddDeviceTour() {
        GuidePage.show(MainActivity.this, add,
                getString(R.string.guide_add_device_title),
                getString(R.string.guide_add_device_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View mView) {
                        PreferenceHandler.setGuideMainPageAddDevice(MainActivity.this, true);
                        guideDiectionButtonTour();
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View mView) {

                    }
                });
    }

    /**
     * Last step. Its dismiss callback ends guide mode, allows the guide icon to start a new tour,
     * sets the profile-menu guide to unseen so the next drawer opening shows it, and records first
     * login.
     */
    private void guideDiectionButtonTour() {
        GuidePage.show(MainActivity.this, directionBtn,
                getString(R.string.guide_direction_title),
                getString(R.string.guide_direction_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View mView) {
                        showGuide = false;
                        showagain = false;
                        PreferenceHandler.setGuideProfileMenu(MainActivity.this, false);
                        PreferenceHandler.setFirstLogin(MainActivity.this, true);
                        PreferenceHandler.setGuideMainPageDirectionButton(MainActivity.this, true);
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View mView) {

                    }
                });
    }

    /**
     * Does nothing when a timer already exists, so repeated onResume calls do not stack timers.
     * The task first runs one minute after start and then every minute.
     */
    public void start() {
        if (timer != null) {
            return;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The refresh runs only while showGuide is true; outside guide mode each tick does
                // nothing. The network call is made from the Timer thread, and Retrofit delivers
                // its callback through its own executor.
                if (showGuide) {
                    getDevice();
                }
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 60 * 1000, 60 * 1000);
    }


    /**
     * Fetches the user's devices using the stored security value, converts each one to a
     * DeviceInformation, keeps the last alarm id and selection from the stored row with the same
     * id, and replaces the whole local table. Network failures are ignored and leave the stored
     * table unchanged.
     */
    private void getDevice() {
        ServiceHelper.getInstance().getDevice(idUser, PreferenceHandler.getSecure(this)).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                // Non-2xx responses have a null body, so only a 200 with a body is parsed and 204
                // is handled separately; any other code does nothing.
                if (response.body() != null || response.code() == 204) {
                    if (response.code() == 200) {
                        try {
                            Gson gson = new Gson();
                            Type token = new TypeToken<List<DeviceInfoResponse>>() {
                            }.getType();
                            List<DeviceInfoResponse> result = gson.fromJson(response.body(), token);
                            Log.e("getDevices********", response.body());
                            List<DeviceInformation> list = new ArrayList<>();
                            for (DeviceInfoResponse dev : result) {
                                if (dev.getLastLocation() != null) {

                                    String status = getResources().getString(R.string.off);
                                    // The device counts as on only when the first two characters
                                    // of the course string are both the digit 1. For example,
                                    // "11..." gives on and "10..." or "01..." gives off. A course
                                    // shorter than two characters, or with a non-digit at the
                                    // start, throws here, and the catch below stores an empty
                                    // list.
                                    if (Integer.valueOf(dev.getLastLocation().getCourse().substring(0, 1)) == 1 &&
                                            Integer.valueOf(dev.getLastLocation().getCourse().substring(1, 2)) == 1) {
                                        status = getResources().getString(R.string.on);
                                    }

                                    DeviceInformation deviceInformation = new DeviceInformation(
                                            dev.getId(),
                                            dev.getUserId(),
                                            dev.getDeviceName(),
                                            dev.getDeviceModel(),
                                            dev.getDeviceType(),
                                            dev.getDeviceImei(),
                                            dev.getDevicePhone(),
                                            dev.getCarPelak(),
                                            dev.getCarOwner(),
                                            dev.getCarOwnerPhone(),
                                            dev.getCarOwnerCellPhone(),
                                            dev.getColor(),
                                            dev.getExpireDate(),
                                            dev.getDeviceIp(),
                                            dev.getDevicePort(),
                                            dev.getIsConnected(),
                                            dev.getLastLocation().getId(),
                                            dev.getLastLocation().getLatitude(),
                                            dev.getLastLocation().getLongitude(),
                                            dev.getExpire(),
                                            dev.getLastLocation().getSpeed(),
                                            dev.getLastLocation().getUpdatedAt(),
                                            dev.getLastLocation().getGpsInformation(),
                                            status,
                                            dev.getStaticTime(),
                                            dev.getInFreeSupport());
                                    // A device is kept selected only if it was selected before and
                                    // has not expired, so expired devices drop out of the
                                    // selection on each refresh. New devices with no stored row
                                    // keep the constructor's default.
                                    DeviceInformation temp = DeviceInformation.getDeviceWithId(MainActivity.this, dev.getId());
                                    if (temp != null) {
                                        deviceInformation.setLastAlarmId(temp.getLastAlarmId());
                                        if (temp.getSelected() && !temp.getExpire())
                                            deviceInformation.setSelected(true);
                                        else
                                            deviceInformation.setSelected(false);
                                    }
                                    list.add(deviceInformation);
                                } else {


                                    // With no last location, the row is still stored, with status
                                    // off, location id 0, fixed coordinate strings and empty
                                    // speed, time and GPS fields.
                                    String status = getResources().getString(R.string.off);

                                    DeviceInformation deviceInformation = new DeviceInformation(
                                            dev.getId(),
                                            dev.getUserId(),
                                            dev.getDeviceName(),
                                            dev.getDeviceModel(),
                                            dev.getDeviceType(),
                                            dev.getDeviceImei(),
                                            dev.getDevicePhone(),
                                            dev.getCarPelak(),
                                            dev.getCarOwner(),
                                            dev.getCarOwnerPhone(),
                                            dev.getCarOwnerCellPhone(),
                                            dev.getColor(),
                                            dev.getExpireDate(),
                                            dev.getDeviceIp(),
                                            dev.getDevicePort(),
                                            dev.getIsConnected(),
                                            0,
                                            "32.4279",
                                            "53.6880",
                                            dev.getExpire(),
                                            "",
                                            "",
                                            "",
                                            status,
                                            dev.getStaticTime(),
                                            dev.getInFreeSupport());
                                    DeviceInformation temp = DeviceInformation.getDeviceWithId(MainActivity.this, dev.getId());
                                    if (temp != null) {
                                        deviceInformation.setLastAlarmId(temp.getLastAlarmId());
                                        if (temp.getSelected() && !temp.getExpire())
                                            deviceInformation.setSelected(true);
                                        else
                                            deviceInformation.setSelected(false);
                                    }
                                    list.add(deviceInformation);

                                }
                            }
                            // Clear-then-insert replaces the table, so devices removed on the
                            // server disappear locally.
                            DeviceInformation.clear(MainActivity.this);
                            DeviceInformation.insert(MainActivity.this, list);
                            // The pager is rebuilt 200 ms later on the main-thread handler so the
                            // tab fragments are recreated and read the new table.
                            handler.postDelayed(() -> {
                                setTabStripStyle();
                            }, 200);
                        } catch (Exception e) {
                            // A parse or conversion error empties the local device table and still
                            // rebuilds the pager, so the tabs show no devices rather than the old
                            // data.
                            try {
                                List<DeviceInformation> list = new ArrayList<>();
                                DeviceInformation.clear(MainActivity.this);
                                DeviceInformation.insert(MainActivity.this, list);
                                handler.postDelayed(() -> {
                                    setTabStripStyle();
                                }, 200);
                                e.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                    } else if (response.code() == 204) {

                        Toaster.toast(MainActivity.this, getResources().getString(R.string.invalid_user));
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));


                    }
                }
            }
        });
    }


    /**
     * If no timer exists, cancel throws inside the try and timer stays null, so calling this twice
     * is harmless.
     */
    private void stopTimer() {
        try {
            timer.cancel();
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sticky and on the main thread, so an offline or online change posted before registration is
     * still applied when onResume registers. True stores status 1 and false stores 0 for the
     * device, then the tabs are rebuilt.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getEventOffline(EventSetOffline eventModel) {
        if (eventModel.deviceId != null) {
            if (eventModel.status)
                DeviceInformation.updateStatus(this, 1, eventModel.deviceId);
            else
                DeviceInformation.updateStatus(this, 0, eventModel.deviceId);

            setTabStripStyle();
        }
        // This removes every sticky event on the default bus, of every type, not only
        // EventSetOffline, including any sticky SendRoutingEvent still held.
        EventBus.getDefault().removeAllStickyEvents();
        EventSetOffline event = EventBus.getDefault().getStickyEvent(EventSetOffline.class);
        // Better check that an event was actually posted before
        if (event != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    public void showDirectBtn() {
        directionBtn.setVisibility(View.VISIBLE);
    }

    public void setTitleToolbar(String text) {
        title.setText(text);
    }

    public void initDrawer() {
        drawerList = (ListView) findViewById(R.id.listview_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        com.rey.material.widget.TextView btnShowProfile = (com.rey.material.widget.TextView) findViewById(R.id.btnShowProfile);
        profilePicHolder = (RoundedImageView) findViewById(R.id.profilePicHolder);
        profileName = (PersianTextView) findViewById(R.id.profileName);
        profileNickName = (PersianTextView) findViewById(R.id.profileNickName);
        // The adapter shares the menuItems list, so a colour change made through menuItems in
        // selectMenu shows up when resetAllViews redraws the rows.
        drawerAdapter = new DrawerAdapter(this, menuItems);
        drawerList.setAdapter(drawerAdapter);
        drawerAdapter.setOnItemClickListener(new DrawerItemClickListener());
        drawerAdapter.setSelectedPosition(drawerLastPosition);

        View footerView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_derawer, null, false);
        PersianTextView textView = (PersianTextView) footerView.findViewById(R.id.version);
        // The version label is fixed text, separate from the version string and code sent in
        // updateDialog; both need updating together on a release.
        textView.setText(getString(R.string.version) + " 2.1.13");
        if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")) {
            Typeface typeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            textView.setTypeface(typeface);
        }
        // The footer row follows the menu rows, so its list position is one past the last menu
        // item.
        drawerList.addFooterView(footerView);

        // Opens profile editing with the cached user object under the key "item" and closes the
        // drawer. lastTag is set so a later drawer choice clears this screen.
        btnShowProfile.setOnClickListener((View v) -> {

            icon_guide.setVisibility(View.GONE);
            title.setText(getString(R.string.edit_info));
            Bundle bundle = new Bundle();
            lastTag = TAG_PROFILE;
            bundle.putSerializable("item", user);
            addFragment(true, new EditProfileFragment(), bundle, true, 1, getString(R.string.edit_profile_fragment));

            drawerLayout.closeDrawers();
        });
        // Restarts the guide for whichever screen is active, using the active-fragment name stored
        // in preferences. The showagain flag blocks a second tour while one is running; the
        // direction step and SkipGuide clear it.
        icon_guide.setOnClickListener(v -> {
            AnimationHelper.clickAnimation(icon_guide, () -> {
                if (!showagain) {
                    showagain = true;
                } else {
                    return;
                }
                pager.setCurrentItem(0, true);
                // The device list counts as active when the stored name is AllDeviceFragment's
                // class name, "first" or empty.
                if (PreferenceHandler.getActiveFragmentNow(this).equals(AllDeviceFragment.class.getName()) ||
                        PreferenceHandler.getActiveFragmentNow(this).equals("first") ||
                        PreferenceHandler.getActiveFragmentNow(this).equals("")) {
                    // Only these four flags are cleared. Because the notification step's flag is
                    // cleared just above, the restarted tour begins at the notification step and
                    // follows the normal chain.
                    PreferenceHandler.setGuideMainPageAlertNotification(this, false);
                    PreferenceHandler.setGuideMainPageSelectDevice(this, false);
                    PreferenceHandler.setGuideMainPageAddDevice(this, false);
                    PreferenceHandler.setGuideMainPageDeviceMenu(this, false);
                    if (!PreferenceHandler.getGuideMainPageAlertNotification(this)) {
                        guideAlertNotificationTour();
                    } else if (!PreferenceHandler.getGuideMainPageMenuIcon(this)) {
                        guideMenuTour();
                    } else if (!PreferenceHandler.getGuideMainPageAddDevice(this)) {
                        guideAddDeviceTour();
                    } else if (!PreferenceHandler.getGuideMainPageDirectionButton(this)) {
                        guideDiectionButtonTour();
                    }

                } else if (PreferenceHandler.getActiveFragmentNow(this).equals(ListOfTicket.class.getName())) {

                    // On the ticket list and safe-zone screens the restart is handed to those
                    // fragments through the project bus with fixed integer arguments.
                    com.project.gtctracker.event.EventBus.getInstance().postShowGuideAgainTicketAction(8);
                } else if (PreferenceHandler.getActiveFragmentNow(this).equals(ListOfSafeZoneFragment.class.getName())) {
                    com.project.gtctracker.event.EventBus.getInstance().postShowGuideAgainSafeZoneAction(9);

                }
            });
        });
        // Notifications open only when online. currentFrag records what the content frame held
        // just before, for onBackPressed to restore its title.
        iconLeft.setOnClickListener(v -> AnimationHelper.clickAnimation(iconLeft, () -> {
            if (GeneralHelper.isOnline(getApplication())) {

                icon_guide.setVisibility(View.GONE);
                title.setText(R.string.notifications);
                currentFrag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                lastTag = TAG_MESSAGE;
                addFragment(true, new NotificationFragment(), null, true, 1, getString(R.string.notification_fragment));
            } else {

                Toaster.toast(this, getString(R.string.check_internet));


            }
        }));
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // Each opening reloads the first stored user so name and phone reflect edits made
            // since onCreate; a missing user is caught and the old labels stay.
            @Override
            public void onDrawerOpened(View drawerView) {
                direction = true;
                drawerList.setSelection(0);
                try {
                    user = UserInfoModel.getAll(MainActivity.this).get(0);
                    String name = user.getFirstName() + " " + user.getLastName();
                    profileName.setText(name);
                    String cellPhone = user.getCellPhone();
                    profileNickName.setText(cellPhone);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The profile-button guide appears on drawer opening until its flag is true. The
                // flag is set either when the guide is dismissed or when the drawer closes after
                // the guide was created.
                if (!PreferenceHandler.getGuideProfileMenu(MainActivity.this)) {

                    guideView = GuidePage.show(MainActivity.this, btnShowProfile,
                            getString(R.string.guide_profile_menu_title),
                            getString(R.string.guide_profile_menu_description),
                            new GuidePage.onGuideListener() {
                                @Override
                                public void onDismiss(View mView) {
                                    PreferenceHandler.setGuideProfileMenu(MainActivity.this, true);
                                }
                            },
                            new GuidePage.onBtnListener() {
                                @Override
                                public void onDismiss(View mView) {

                                }
                            });
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                direction = false;
                // Redraws every menu row from menuItems when the drawer closes, so row colour
                // changes made while it was open appear the next time.
                drawerAdapter.resetAllViews(menuItems);
                if(guideView != null) {
                    PreferenceHandler.setGuideProfileMenu(MainActivity.this, true);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The keyboard is hidden first, then the drawer toggles between open and closed on the
        // same side.
        iconRight.setOnClickListener((View v) -> {
            hideSoftKeyBoard();
            if (drawerLayout.isDrawerOpen(DRAWER_POSITION)) {
                drawerLayout.closeDrawer(DRAWER_POSITION);
            } else {
                drawerLayout.openDrawer(DRAWER_POSITION);
            }
        });


    }

    /**
     * Hides the keyboard only when an input is accepting text, using the token of the currently
     * focused view.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows the Persian date picker set to today after 400 ms. It uses the platform fragment
     * manager, not the support manager used elsewhere in this class.
     */
    public void getDate() {


        PersianCalendar persianCalendar = new PersianCalendar();
        handler.postDelayed(() -> {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    MainActivity.this,
                    persianCalendar.getPersianYear(),
                    persianCalendar.getPersianMonth(),
                    persianCalendar.getPersianDay()
            );
            datePickerDialog.show(getFragmentManager(), "DatepickerdialogStart");
        }, 400);
    }

    @Override
    public void onDateSet(com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Joins the three numbers with dashes and no zero padding, as the picker delivers them;
        // for example year 1, month 2, day 3 posts "1-2-3".
        EventBus.getDefault().post(new SendDate(year + "-" + monthOfYear + "-" + dayOfMonth));


    }

    /**
     * Order matters: drawer clicks pass a row position, and selectMenu reads
     * menuItems.get(position). Outside country code "IR" the list has eight items; "IR" adds map,
     * SIM recharge and buy for eleven.
     */
    private void createMenu() {
        menuItems.add(new MenuItem(TAG_HOME, R.string.home, R.string.icon_home, R.color.black_light));
        menuItems.add(new MenuItem(TAG_ROUT, R.string.routing, R.string.icon_rout, R.color.black_light));

        Log.e("countryCode", PreferenceHandler.getCountryCode(this) + "menuItems");

        if (PreferenceHandler.getCountryCode(this).equals("IR")) {
            Log.e("countryCode", PreferenceHandler.getCountryCode(this) + "menuItems");
            PreferenceHandler.setCountryCode(this, PreferenceHandler.getCountryCode(this));
            menuItems.add(new MenuItem(TAG_MAP, R.string.maps, R.string.icon_map, R.color.black_light));

        }
        // Outside "IR" the default-map preference is forced on each time the menu is built, so the
        // RoutingActivity, ReplayActivity and NotificationDetail screens are chosen.
        if (!PreferenceHandler.getCountryCode(this).equals("IR")) {
            PreferenceHandler.setDefaultMap(this, true);
        }
        menuItems.add(new MenuItem(TAG_LANGUAGE, R.string.languages, R.string.icon_language, R.color.black_light));

        // A pending badge flag shows the bell icon in red once; the flag is reset right away, so
        // the next menu build shows the normal icon unless a new badge is stored.
        if (PreferenceHandler.getBageNotification(this)) {
            menuItems.add(new MenuItem(TAG_MESSAGE, R.string.notif, R.string.icon_notif_bells, R.color.badge_red));
            PreferenceHandler.setBageNotification(this, false);
        } else {
            menuItems.add(new MenuItem(TAG_MESSAGE, R.string.notif, R.string.icon_notif, R.color.black_light));
        }

        menuItems.add(new MenuItem(TAG_BACK_UP, R.string.support, R.string.icon_headphone, R.color.black_light));
        if (PreferenceHandler.getCountryCode(this).equals("IR")) {
            menuItems.add(new MenuItem(TAG_RECHARGE_SIM_CARD, R.string.recharge_sim_card, R.string.icon_recharge, R.color.black_light));
        }


        if (PreferenceHandler.getCountryCode(this).equals("IR")) {
            menuItems.add(new MenuItem(TAG_BUY, R.string.buy, R.string.icon_money, R.color.black_light));
        }
        menuItems.add(new MenuItem(TAG_UPDATE, R.string.update, R.string.icon_upload, R.color.black_light));
        menuItems.add(new MenuItem(TAG_CONTACT_US, R.string.contact_us, R.string.icon_contact_us, R.color.black_light));
        menuItems.add(new MenuItem(TAG_EXIT, R.string.log_out, R.string.icon_power, R.color.black_light));
    }

    /**
     * Asks the server for update information with a fixed platform name, version string and
     * version code plus the user id. isAuto true (from onResume) suppresses the up-to-date toast;
     * the loader, if any, is dismissed on every path.
     */
    private void updateDialog(Boolean isAuto) {

        ServiceHelper.getInstance()
                .update("android", "2.1.13", 56, user.getPkId(), true)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {


                        try {
                            UpdateModel updateModel = new Gson().fromJson(response.body(), UpdateModel.class);
                            // Status "100" offers an update. The dialog shows only while the
                            // show-update flag is false, and the flag is set first so it is not
                            // shown again until the update menu clears it.
                            if (updateModel.getStatus().compareTo("100") == 0) {
                                if (!PreferenceHandler.getShowUpdate(MainActivity.this)) {
                                    PreferenceHandler.setShowUpdate(MainActivity.this, true);
                                    DialogHelper.updateDialog(getSupportFragmentManager(), updateModel.getWhatsNew(),
                                            new DialogOneButton() {
                                                @Override
                                                public void onClose() {

                                                }

                                                @Override
                                                public void setOnSendText(String text) {
                                                    // The dialog's send action starts the download from
                                                    // the URL the server returned; getForce is passed
                                                    // through to the dialog.
                                                    downloadUpdateApplication(updateModel.getUrl());
                                                }
                                            },
                                            updateModel.getForce());
                                }


                            } else {
                                // Any other status marks the check as done, so onResume does not
                                // ask again. The toast needs both a loader and a manual request.
                                PreferenceHandler.setShowUpdate(MainActivity.this, true);
                                if (loaderDialog != null && !isAuto)
                                    Toaster.toast(MainActivity.this, getString(R.string.update_txt));
                            }

                            if (loaderDialog != null)
                                loaderDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (loaderDialog != null)
                                loaderDialog.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                        try {
                            if (loaderDialog != null)
                                loaderDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
    }


    private void exitDialog() {

        // A two-button confirmation; only the first button, labelled yes, calls logOut, and the
        // other callbacks do nothing.
        DialogHelper.showDialog(getSupportFragmentManager(),
                R.string.log_out,
                R.string.log_out_description,
                getString(R.string.yes),
                getString(R.string.cancel),
                false,
                false,
                new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {

                        logOut();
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
     * Sends the stored Firebase token to the server's logout call behind a loading dialog. On
     * success it clears local tables, login preferences and notifications and restarts at the
     * splash screen.
     */
    public void logOut() {
        fireBaseToken = PreferenceHandler.getFirebaseToken(this);

        loaderDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.pls_wait);
        ServiceHelper.getInstance().logout(fireBaseToken).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                try {
                    loaderDialog.dismiss();
                    Log.e(TAG, "device: " + response.body());
                    // Local data is wiped only when the body equals the ok_res string. Any other
                    // body, or none on a refused call, shows the error text instead.
                    if (getString(R.string.ok_res).equals(response.body())) {
                        UserInfoModel.clear(MainActivity.this);
                        Alarm.clear(MainActivity.this);
                        TicketList.clear(MainActivity.this);
                        DeviceInformation.clear(MainActivity.this);
                        NotificationModel.clear(MainActivity.this);
                        PreferenceHandler.setSecure(MainActivity.this, "");
                        PreferenceHandler.setIsLogin(MainActivity.this, false);
                        PreferenceHandler.setIsHasCode(MainActivity.this, false);
                        PreferenceHandler.setIsRegister(MainActivity.this, false);
                        // The default-map preference is reset to true for the next login, along
                        // with the login, registration and code flags.
                        PreferenceHandler.setDefaultMap(MainActivity.this, true);
                        PreferenceHandler.setLogOutState(MainActivity.this, true);
                        Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                        // CLEAR_TOP with finishAffinity below removes this task's activities so
                        // back does not return to a logged-out screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SelectLanguage selectLanguage = new SelectLanguage();
                        selectLanguage.setLocale("");
                        startActivity(intent);
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                        // timer and timerTask are cancelled directly here; after onPause they may
                        // already be stopped, and any exception is caught by the surrounding try.
                        timerTask.cancel();
                        timer.cancel();
                        finish();
                        finishAffinity();
                        finishActivity(1);
                    } else {
                        Toaster.toast(MainActivity.this, ErrorHandler.retrunEror(
                                response.errorBody().string(), MainActivity.this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the loader is closed and the error text is built from an
                // empty body, with local data left intact.
                loaderDialog.dismiss();
                Toaster.toast(MainActivity.this, ErrorHandler.retrunEror("", MainActivity.this));
            }
        });
    }

    /**
     * Runs a drawer choice, about half a second after the tap. Switching to a different tag first
     * removes the content fragment and empties the back stack; the switch then opens the new
     * screen or action, and the tag and position are recorded for highlighting.
     */
    public void selectMenu(final String tag, int position) {


        drawerLayout.closeDrawer(GravityCompat.START);

        contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (!lastTag.equals(tag)) {
            // clear the current content and its back stack
            if (contentFragment != null) {
                try {

                    if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null)
                        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.content_frame)).commit();


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // popBackStack is queued, not run at once, so the entry count does not change
                    // during the loop and one pop is queued per entry.
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                        fragmentManager.popBackStack();
                    }
                }
            }

        } else {
            // Choosing the current tag again skips the clearing and only closes the drawer.
            drawerLayout.closeDrawer(DRAWER_POSITION);
        }
        Bundle bundle = new Bundle();
        switch (tag) {
            case TAG_HOME:

                // When a ticket opened from a notification is showing, going home pops it through
                // onBackPressedManually, which acts only when exactly one back-stack entry is
                // left.
                if (showNotificationTicketDetail) {
                    onBackPressedManually();
                    showNotificationTicketDetail = false;
                }
                icon_guide.setVisibility(View.VISIBLE);
                title.setText(getString(R.string.list_of_device));
                pastText = title.getText().toString();
                showDirectBtn();

                break;
            // Routing needs at least one device in deviceSelected; unlike the direction button it
            // ignores the AllSelectedDevice counts. On success this activity finishes after
            // starting the map screen.
            case TAG_ROUT:
                if (deviceSelected != null && deviceSelected.size() > 0) {
                    EventBus.getDefault().postSticky(new SendRoutingEvent(null, deviceSelected, "main"));
                    Intent rout = PreferenceHandler.getDefaultMap(this) ? new Intent(this, RoutingActivity.class) : new Intent(this, UserLocationActivity.class);
                    startActivity(rout);
                    finish();
                } else {
                    title.setText(getString(R.string.list_of_device));
                    pastText = title.getText().toString();
                    Toaster.toast(this, getString(R.string.no_device_selected));
                }


                break;
            // SIM recharge needs a connection and at least one stored device. lastTag is set twice
            // here, but the assignment after the switch overwrites it with the menu tag anyway.
            case TAG_RECHARGE_SIM_CARD:
                if (GeneralHelper.isOnline(this)) {
                    if (DeviceInformation.getAll(this).size() > 0) {
                        icon_guide.setVisibility(View.GONE);
                        lastTag = "tag_recharge";
                        title.setText(R.string.charge_sim);
                        lastTag = "tag_safe";
                        pastText = title.getText().toString();
                        addFragment(true, new RechargeFragment(this), null, true, 1, getString(R.string.list_charge_fragment));
                    } else {
                        Toaster.toast(this, getString(R.string.charge_sim_card));
                    }
                } else {
                    Toaster.toast(this, getString(R.string.check_internet));

                }

                break;
            case TAG_CONTACT_US:

                icon_guide.setVisibility(View.GONE);
                title.setText(getString(R.string.contact_us));
                pastText = title.getText().toString();
                addFragment(true, new FragmentContactUs(), null, true, 1, getString(R.string.fragment_contactus));

                break;
            // Buying needs at least one stored device; otherwise a toast asks the user to renew a
            // device.
            case TAG_BUY:
                if (DeviceInformation.getAll(this).size() > 0) {
                    icon_guide.setVisibility(View.GONE);
                    title.setText(getString(R.string.buy));
                    pastText = title.getText().toString();
                    addFragment(true, new FragmentBuyAccount(), null, true, 1, getString(R.string.fragment_buy));
                } else {
                    Toaster.toast(this, getString(R.string.renew_your_device));
                }


                break;
            // The language screen is added 250 ms later on a new handler, after the title has
            // already changed.
            case TAG_LANGUAGE:
                icon_guide.setVisibility(View.GONE);
                title.setText(getString(R.string.language));
                pastText = title.getText().toString();
                final Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    public void run() {
                        addFragment(true, new SelectLanguageFragment(false), null, true, 1, getString(R.string.select_language_fragment));
                    }
                }, 250);
                break;
            // The map item opens a dialog only; the content frame and title stay as they were.
            case TAG_MAP:
                DialogHelper.showMapDialog(getSupportFragmentManager(), getApplicationContext());
                break;
            // Clears the show-update flag and creates the loader before calling
            // updateDialog(false), so a newer version shows its dialog again and an up-to-date
            // reply shows a toast.
            case TAG_UPDATE:
                loaderDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.pls_wait);
                PreferenceHandler.setShowUpdate(this, false);
                title.setText(getString(R.string.list_of_device));
                pastText = title.getText().toString();
                updateDialog(false);
                break;

            case TAG_BACK_UP:
                // Unlike the other fragment screens, the support ticket list keeps the guide icon
                // visible, since the icon's click handler has a branch for ListOfTicket.
                icon_guide.setVisibility(View.VISIBLE);

                title.setText(getString(R.string.support));
                pastText = title.getText().toString();
                addFragment(true, new ListOfTicket(), null, true, 1, getString(R.string.list_of_ticket_fm));

                Log.e("list of ticket: ", "ListOfTicket");
                break;

            case TAG_MESSAGE:
                if (GeneralHelper.isOnline(getApplication())) {

                    icon_guide.setVisibility(View.GONE);
                    Log.e("notifications", "notifications");
                    title.setText(R.string.notifications);
                    pastText = title.getText().toString();
                    // The tapped row's colour is reset from badge red to normal, and the badge
                    // preference is cleared.
                    menuItems.get(position).setColorRes(R.color.black_light);
                    PreferenceHandler.setBageNotification(this, false);
                    addFragment(true, new NotificationFragment(), null, true, 1, getString(R.string.notification_fragment));

                } else {

                    Toaster.toast(this, getString(R.string.check_internet));


                }

                break;
            case TAG_DIRICTION:
                title.setText(getString(R.string.direction));
                pastText = title.getText().toString();
                addFragment(true, new FragmentManualRouting(), null, true, 1, getString(R.string.manual_routing));
                break;
            case TAG_EXIT:
                exitDialog();
                break;
        }
        // Runs for every tag, so lastTag, the saved position and the highlight always follow the
        // last tapped item, even when the action above only showed a toast.
        lastTag = tag;
        drawerLastPosition = position;
        drawerList.setItemChecked(position, true);
        drawerAdapter.setSelectedPosition(position);

    }

    /**
     * Both receivers only rebuild the pager; they differ only in which tab is shown afterwards.
     */
    private BroadcastReceiver getAlarmListenerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTabStripStyleSecond();
        }
    };
    private BroadcastReceiver getAlarmListenerBroadcastReceiverOne = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTabStripStyle();
        }
    };

    /**
     * Replaces the pager's adapter with a new three-tab one, attaches the tab strip and shows the
     * first tab. Errors are logged and leave the previous adapter in place.
     */
    private void setTabStripStyle() {
        List<String> tempList = new ArrayList<>();
        tempList.add(getString(R.string.all_device));
        tempList.add(getString(R.string.online));
        tempList.add(getString(R.string.offline));

        try {
            ListTypedAdapter pagerAdapter = new ListTypedAdapter(getSupportFragmentManager(), tempList);
            pager.setAdapter(pagerAdapter);
            pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.global_padding));
            // A limit of 1 keeps the pages next to the current one alive; with three tabs, the
            // middle tab keeps both others loaded.
            pager.setOffscreenPageLimit(1);
            tabIndicator.setViewPager(pager);
            pager.setCurrentItem(0);

            // setOnPageChangeListener holds a single listener, so each rebuild replaces the
            // previous one, while the listener added in onCreate stays attached.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    pagerAdapter.getItem(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception ex) {
            Log.e("ListAdapter_Exception", ex.toString());
        }
    }

    /**
     * Same as setTabStripStyle but with no try/catch, and it lands on index tempList.size() - 2,
     * which is 1 (the online tab) for three titles.
     */
    private void setTabStripStyleSecond() {
        List<String> tempList = new ArrayList<>();
        tempList.add(getString(R.string.all_device));
        tempList.add(getString(R.string.online));
        tempList.add(getString(R.string.offline));

        ListTypedAdapter pagerAdapter = new ListTypedAdapter(getSupportFragmentManager(), tempList);
        pager.setAdapter(pagerAdapter);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.global_padding));
        pager.setOffscreenPageLimit(1);
        tabIndicator.setViewPager(pager);
        pager.setCurrentItem(tempList.size() - 2);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerAdapter.getItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The last title set by a drawer choice; a ProfileEdit event restores the toolbar to it.
     */
    String pastText = "";


    /**
     * A relative folder appended to the storage root. The download writer and createAppFile must
     * build the same path, or the installer gets a file that does not exist.
     */
    String sdCardPath = "/Android/data/com.project.gtctracker/update/";
    String mCurrentAppPath = "";
    String appExtension = ".apk";

    /**
     * Hands the downloaded APK to the installer and finishes. The file name comes from appLink
     * plus ".apk", the same name onSuccess wrote, for example "x/app" gives "app.apk" in both
     * places.
     */
    private void installApp() {
        // Create App File
        File file = createAppFile(String.format("%s%s", appLink, appExtension));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;

        // From API 24 file URIs cannot be passed to other apps, so a FileProvider content URI is
        // used; its authority must match a provider declared for this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            uri = FileProvider.getUriForFile(this, "com.project.gtctracker.provider", file);

        } else {

            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start from this context, and the read-grant flag lets the
        // installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the progress overlay and downloads the file at link. While the overlay is visible,
     * onBackPressed refuses to leave.
     */
    private void downloadUpdateApplication(final String link) {

        AsyncHttpClient client = new AsyncHttpClient();

        downloadDialog.setVisibility(View.VISIBLE);
        // The library's binary handler checks the response Content-Type against these patterns and
        // sends other types to onFailure.
        String[] allowedTypes = new String[]{"application/zip", "application/vnd.android.package-archive"};
        client.get(link, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                try {
                    // Uses the same root choice as createAppFile: the private files directory from
                    // API 24, external storage before it.
                    String path = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : Environment.getExternalStorageDirectory()).toString() + sdCardPath;
                    File file = new File(path);
                    // mkdirs creates the update folder on first use; its result is not checked,
                    // and an unwritable path shows up as an IOException from the stream.
                    file.mkdirs();
                    File outputFile = new File(path + getFileName(appLink + appExtension, true));
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    fos.write(binaryData);
                    fos.close();
                    // Installation starts only after the whole byte array is written and the
                    // stream closed.
                    installApp();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Toaster.toast(MainActivity.this, getString(R.string.error_occurred_downloading));
            }

            @Override
            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
                super.onPreProcessResponse(instance, response);


                // The total size is taken from the Content-Length header, compared
                // case-insensitively. fileSize keeps its initial -1 when no such header arrives.
                for (Header header : response.getAllHeaders()) {
                    if (header.getName().equalsIgnoreCase("Content-Length")) {
                        String length = header.getValue();
                        fileSize = Long.valueOf(length);
                    }
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Percentage is bytes written times 100 divided by the header size, in long
                // arithmetic before the cast; for example 512000 of 2048000 gives 25.
                int progress = (int) ((100 * bytesWritten) / fileSize);
                progressDownload.setMax(100);
                progressDownload.setProgress(progress);


                // Shows both counts in readable units, for example "1.5" plus the mega label for
                // 1500000 bytes.
                String text = String.format(getString(R.string.downloaded), humanReadableByteCount(bytesWritten), humanReadableByteCount(fileSize));
                description.setText(text);
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure; only a written file is installed.
                downloadDialog.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Greenrobot subscriber with the default posting thread, so it touches the view on whichever
     * thread posted the event.
     */
    @Subscribe
    public void getEvent(SendGuideIcon sendGuideIcon) {
        icon_guide.setVisibility(View.GONE);
    }

    /**
     * True while a guide step from this activity is on screen. It blocks the control, safe-zone,
     * setting and replay actions in getDevice(SendDeviceEvent) and lets the timer refresh run.
     */
    private boolean showGuide = false;


    /**
     * Set when a ticket notification opened AddTicketFragment in onCreate, and cleared after
     * TAG_HOME pops it.
     */
    private boolean showNotificationTicketDetail = false;
    /**
     * Guards the guide icon against starting a second tour; set when a tour is started from the
     * icon and cleared at the tour's last step or on SkipGuide.
     */
    private boolean showagain = false;

    /**
     * Ends guide mode and sets the restart-main flag, so onCreate does not start the tour again.
     */
    @Subscribe
    public void getEventSkipGuide(SkipGuide skipGuide) {
        showGuide = false;
        showagain = false;
        PreferenceHandler.setRestartMain(this, true);
    }

    @Subscribe
    public void getEvent(SendGuideIcon.SendGuideIconVisibility sendGuideIconVisibility) {
        icon_guide.setVisibility(View.VISIBLE);
    }

    /**
     * -1 until onPreProcessResponse finds a Content-Length header; onProgress divides by it.
     */
    long fileSize = -1;

    /**
     * Uses decimal units (1000, not 1024). Values under 1000 print as a whole number with the byte
     * label; larger values get one decimal place. Labels exist for exponents 0 to 4.
     */
    public String humanReadableByteCount(long bytes) {
        ArrayList<String> labels = new ArrayList<>();
        labels.add(getResources().getString(R.string.byte_unit));
        labels.add(getResources().getString(R.string.Kilo_byte));
        labels.add(getResources().getString(R.string.mega_byte));
        labels.add(getResources().getString(R.string.giga_byte));
        labels.add(getResources().getString(R.string.tera_byte));

        if (bytes < 1000) {
            return String.format("%s %s", bytes, labels.toArray(new String[labels.size()])[0]);
        }
        int unit = 1000;
        // The exponent is the whole part of log base 1000; for 1500000 bytes it is 2, so the size
        // is 1500000 / 1000^2 = 1.5 with the mega label.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = labels.toArray(new String[labels.size()])[exp];
        double size = bytes / Math.pow(unit, exp);
        return String.format("%.1f %s", size, pre);
    }

    /**
     * Example: "dir/app.apk" gives "app.apk" when withExtension is true and "app" when it is
     * false. With withExtension false, the name must contain a dot.
     */
    public String getFileName(String pathandname, boolean withExtension) {
        String filenamewithoutpath = pathandname.substring(pathandname
                .lastIndexOf("/") + 1);
        if (withExtension) {
            return filenamewithoutpath;
        }
        return filenamewithoutpath.substring(0, filenamewithoutpath.lastIndexOf("."));
    }

    /**
     * Builds the install file path from the name without extension plus the text after the last
     * dot, so "x/app.apk" becomes "app" and "apk", giving root + sdCardPath + "app.apk".
     */
    private File createAppFile(String appUrl) {
        String fileName = getFileName(appUrl, false);
        String fileExtension = getFileExtension(appUrl);
        //from N on the installer reads it through the FileProvider, so no other app can swap it
        File root = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : Environment.getExternalStorageDirectory());
        File file = new File(root, sdCardPath + fileName + "." + fileExtension);
        // Stores the path as a "file:" string when the file is located.
        mCurrentAppPath = "file:" + file.getAbsolutePath();
        return file;
    }

    /**
     * Returns the text after the last dot; with no dot, lastIndexOf gives -1 and the whole string
     * comes back, for example "dir/app.apk" gives "apk".
     */
    public String getFileExtension(String pathandname) {

        return pathandname.substring(pathandname.lastIndexOf(".") + 1);
    }

    /**
     * ASYNC subscribers run on a background thread from the bus's pool, so the database lookup
     * runs off the main thread; the two subscribers can run at the same time on deviceSeRe.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void addDevice(SendSelectDevice selectDevice) {
        deviceSeRe.add(DeviceInformation.getDeviceWithId(this, selectDevice.getPkId()));
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void removeddDevice(SendRemoveDevice removeDevice) {
        deviceSeRe.remove(DeviceInformation.getDeviceWithId(this, removeDevice.getPkId()));
    }

    /**
     * Puts back the title saved in pastText when the profile editor reports an edit; errors are
     * caught and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getProfileEdit(ProfileEdit profileEdit) {
        try {
            title.setText(pastText);
        } catch (Exception e) {
        }
    }

    /**
     * Routes device-menu actions from the tab fragments. Only an unexpired device with an expire
     * date gets through: a non-empty isFrom picks a screen, while an empty one replaces the local
     * selection with the event's device list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDevice(SendDeviceEvent event) {

        if (!event.device.getExpire() && event.device.getExpireDate() != null) {
            if (!TextUtils.isEmpty(event.isFrom)) {
                switch (event.isFrom) {

                    // Control and safe zone need the device to be connected (getIsConnected equal
                    // to 1) and no active guide; otherwise an offline toast or nothing is shown.
                    case "control":
                        if (!showGuide) {
                            if (event.device.getIsConnected() == 1) {
                                icon_guide.setVisibility(View.GONE);
                                title.setText(R.string.control);
                                lastTag = "tag_control";
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("item", event.device);
                                addFragment(true, new ControlFragment(), bundle, true, 1, getString(R.string.control_fragment));
                            } else {
                                Toaster.toast(this, getString(R.string.device_offline));
                            }
                        }
                        break;
                    case "safe":
                        if (!showGuide) {
                            if (event.device.getIsConnected() == 1) {
                                title.setText(R.string.safe_zone);
                                lastTag = "tag_safe";
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("item", event.device);
                                addFragment(true, new ListOfSafeZoneFragment(), bundle, true, 1, getString(R.string.list_safe_fragment));


                            } else {
                                Toaster.toast(this, getString(R.string.device_offline));
                            }
                        }

                        break;
                    // Settings open whether or not the device is connected; note the bundle key is
                    // "info" here, not "item".
                    case "setting":
                        if (!showGuide) {
                            icon_guide.setVisibility(View.GONE);
                            title.setText(R.string.setting);
                            lastTag = TAG_EDIT;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info", event.device);
                            addFragment(true, new SettingFragment(), bundle, true, 1, getString(R.string.setting_fragment));
                        }
                        break;
                    // Replay opens a separate activity chosen by the default-map preference and
                    // passes the device as the "item" extra; this activity stays open.
                    case "replay": {
                        if (!showGuide) {
                            lastTag = "tag_replay";


                            Intent intent;
                            if (PreferenceHandler.getDefaultMap(this))
                                intent = new Intent(this, ReplayActivity.class);
                            else
                                intent = new Intent(this, ReplayNeshanActivity.class);
                            intent.putExtra("item", event.device);
                            startActivity(intent);
                        }

                    }
                    break;

                }
            } else {
                // deviceSelected is edited in place, not replaced, so every holder of this list
                // sees the new selection.
                deviceSelected.clear();
                deviceSelected.addAll(event.deviceList);
            }
        } else {
            // A device with an expire date that failed the first check is expired; one with no
            // expire date shows the server-connection message.
            if (event.device.getExpireDate() != null) {
                Toaster.toast(this, getString(R.string.device_expired));
            } else {
                Toaster.toast(this, getString(R.string.connected_server));
            }
        }

    }

    /**
     * Back is refused while an update downloads. Otherwise it closes the drawer if open, restores
     * titles, and when one back-stack entry remains, removes the content fragment and resets the
     * toolbar to the device list before the default back pops that entry.
     */
    @Override
    public void onBackPressed() {
        try {
            if (downloadDialog.getVisibility() != View.VISIBLE) {


                if (drawerLayout.isDrawerOpen(DRAWER_POSITION)) {
                    drawerLayout.closeDrawer(DRAWER_POSITION);
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    // Leaving notifications restores the title of the screen recorded in
                    // currentFrag, matched by its fragment tag. A null currentFrag skips this, and
                    // unknown tags keep the current title.
                    if (contentFragment instanceof NotificationFragment) {
                        if (currentFrag != null)
                            switch (currentFrag.getTag()) {
                                case "listchargefragment":
                                    Log.e("instance", "listchargefragment");
                                    title.setText(getString(R.string.charge_sim));
                                    break;
                                case "selectLanguageFragment":
                                    Log.e("instance", "selectLanguageFragment");
                                    title.setText(getString(R.string.select_language));
                                    break;
                                case "ListOfTicket":
                                    Log.e("instance", "ListOfTicket");
                                    title.setText(getString(R.string.support));
                                    break;
                                case "FragmentBuyAccount":
                                    Log.e("instance", "FragmentBuyAccount");
                                    title.setText(getString(R.string.buy));
                                    break;
                                case "SafeZoneFragmentNeshan":
                                    Log.e("instance", "SafeZoneFragmentNeshan");
                                    title.setText(getString(R.string.safe_zone));
                                    break;
                                case "SafeZoneFragment":
                                    Log.e("instance", "SafeZoneFragment");
                                    title.setText(getString(R.string.safe_zone));
                                    break;
                                case "SettingFragment":
                                    Log.e("instance", "SettingFragment");
                                    title.setText(getString(R.string.setting));
                                    break;
                                case "ListOfSafeZoneFragment":
                                    Log.e("instance", "ListOfSafeZoneFragment");
                                    title.setText(getString(R.string.safe_zone));
                                    break;
                                case "FragmentContactUs":
                                    Log.e("instance", "FragmentContactUs");
                                    title.setText(getString(R.string.contact_us));
                                    break;
                                case "ControlFragment":
                                    Log.e("instance", "ControlFragment");
                                    title.setText(getString(R.string.control));
                                    break;
                                case "AddTicketFragment":
                                    Log.e("instance", "AddTicketFragment");
                                    title.setText(getString(R.string.guide_add_device_title));
                                    break;
                                case "AddDeviceFragment":
                                    Log.e("instance", "AddDeviceFragment");
                                    title.setText(getString(R.string.add_device));
                                    break;
                                case "EditProfileFragment":
                                    Log.e("instance", "EditProfileFragment");
                                    title.setText(getString(R.string.edit_info));
                                    break;
                            }

                    }

                    // With exactly one entry left, the next pop returns to the device pager, so
                    // the direction button, the device-list title and the guide icon are restored
                    // first.
                    if (fragmentManager.getBackStackEntryCount() == 1) {
                        showDirectBtn();
                        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null)
                            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.content_frame)).commit();
                        title.setText(getString(R.string.list_of_device));
                        icon_guide.setVisibility(View.VISIBLE);
                    }
                    // Runs in every non-download, drawer-closed case, so with an empty back stack
                    // it leaves the activity.
                    super.onBackPressed();


                }
            } else {
                Toaster.toast(this, getString(R.string.currently_updated));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A quieter back used when going home from a ticket notification. Unlike onBackPressed it acts
     * only when exactly one back-stack entry is left and otherwise does nothing.
     */
    protected void onBackPressedManually() {
        try {
            if (downloadDialog.getVisibility() != View.VISIBLE) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                Log.e("TAG", "c " + fragmentManager.getBackStackEntryCount());
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    showDirectBtn();
                    if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null)
                        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.content_frame)).commit();
                    title.setText(getString(R.string.list_of_device));
                    icon_guide.setVisibility(View.VISIBLE);
                    super.onBackPressed();
                }
            } else {
                Toaster.toast(this, getString(R.string.currently_updated));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration is checked first because greenrobot throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // An automatic update check runs on each resume until the show-update flag is set by a
        // reply.
        if (!PreferenceHandler.getShowUpdate(this)) {
            updateDialog(true);
        }
        start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // "finish" as the active-fragment name makes the guide icon's handler match none of its
        // branches until a fragment stores its own name.
        PreferenceHandler.setActiveFragmentNow(this, "finish");
        // Unregistering here means bus events posted while paused are missed, except sticky ones,
        // which are delivered again on the next register.
        EventBus.getDefault().unregister(this);
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        PreferenceHandler.setActiveFragmentNow(this, "finish");
        // Both receivers were registered in onCreate, so they are removed only here, not in
        // onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getAlarmListenerBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getAlarmListenerBroadcastReceiverOne);
        guideBackDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Every finish call, including those after starting routing, plays the fade-in and
     * slide-back-down pair that mirrors onCreate's entry animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Delays each drawer tap by two nested posts, 100 ms then 400 ms, so selectMenu runs about 500
     * ms after the tap with the row's tag and position.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        Handler handler = new Handler();

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(() -> {
                handler.postDelayed(() -> {
                    selectMenu(menuItems.get(position).getTag(), position);
                }, 400);
            }, 100);
        }
    }

    /**
     * Ends a running profile guide by clicking its own skip button, so the guide's usual skip
     * handling runs.
     */
    public void closeGiudeTour() {
        if (guideView != null) {
            guideView.getmMessageView().getBtn_skip().performClick();
        }
    }

    /**
     * Three-tab adapter: titles come from the given list, with no copy made, and page fragments
     * come from getItem.
     */
    private class ListTypedAdapter extends FragmentPagerAdapter {
        private List<String> titles = new ArrayList<>();


        public ListTypedAdapter(FragmentManager fm, List<String> titleList) {
            super(fm);
            titles = titleList;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment is stored for a position. Position
         * 0 always gives the shared allDeviceFragment; 1 and 2 build new online and offline
         * fragments, and any higher position also gives an offline fragment.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return allDeviceFragment;
                case 1:
                    return new OnlineDeviceFragment();
                case 2:
                    return new OfflineFragment();
                default:
                    return new OfflineFragment();
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * The page count equals the number of titles, three in both setTabStripStyle methods.
         */
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    int currentScale = 0;
    int currentOffset = 0;
    int scroll = 0;
    boolean newImageSet = false;
    /**
     * The offset from the previous onPageScrolled call on page 0, compared against the next one to
     * log the scroll direction.
     */
    float tempPositionOffset = 0;


}
