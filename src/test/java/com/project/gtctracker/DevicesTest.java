/*
 * Drives the main screen through Robolectric against a local backend server on the app's port.
 * setUp registers and activates an account, logs in over HTTP for a token, and stores the
 * encrypted credentials so the launcher logs the user in again by itself. Each test seeds devices,
 * reports or settings on the server with that token, starts SplashActivity (which must start
 * MainActivity), then taps tabs, rows, drawer items and dialogs, letting the main looper run
 * through Flow.until and Flow.run. tearDown pauses still-resumed activities before stopping the
 * server, so their timers never reach the next test's server.
 */
package com.project.gtctracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.project.gtctracker.fragment.AddDeviceFragment;
import com.project.gtctracker.fragment.AllDeviceFragment;
import com.project.gtctracker.fragment.ControlFragment;
import com.project.gtctracker.fragment.FragmentContactUs;
import com.project.gtctracker.fragment.OfflineFragment;
import com.project.gtctracker.fragment.OnlineDeviceFragment;
import com.project.gtctracker.fragment.SettingFragment;
import com.project.gtctracker.fragment.SettingFragmentNotification;
import com.project.gtctracker.guide.GuideView;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.GtcTracker;
import com.project.gtctracker.model.UserInfoModel;

import java.time.LocalDate;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J8, J9, J11-J13, J25, J26, J29, J31: the main screen a logged-in user reaches from the launcher,
 * its device tabs and row actions, adding and editing a device, alarm settings, the drawer's
 * update check, contact and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * In the first test the all-devices rows follow the order the devices are added: Pride at
     * position 0, Bus at 1 and Taxi at 2, which is what its row positions rely on.
     */
    private static final String PRIDE = "359710040000001";
    private static final String BUS = "359710040000002";
    private static final String TAXI = "359710040000003";

    /**
     * The Robolectric application, passed to PreferenceHandler, DeviceInformation and
     * UserInfoModel to read what the app stored.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        // Flow.server first resets host state (Firebase provider, leftover animations, the default
        // event bus), then binds the port, retrying while it is busy, so it has to run before
        // anything else touches the app.
        server = Flow.server();
        // Granted up front so the app's checks for phone calls, network state and location find
        // the permissions already held.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The account has to exist and be activated before api/login will return a token.
        Flow.account(server, "09121234567", "secret1", true);
        GtcTracker tracker = new GtcTracker();
        // Phone and password go out encrypted by GtcTracker, as the app sends them; the token is
        // kept for seeding devices and alarms and for checking the server's state.
        token = JsonParser.parseString(Flow.post("api/login", "phone", tracker.encrypt("09121234567"),
                "password", tracker.encrypt("secret1"))).getAsJsonObject().get("token").getAsString();
        // The same encrypted phone and password with isLogin true let the launcher log in without
        // the form; firstLogin true marks the tour as seen, and the tour tests set it false to
        // make it show.
        PreferenceHandler.setUser(context, tracker.encrypt("09121234567"));
        PreferenceHandler.setPassword(context, tracker.encrypt("secret1"));
        PreferenceHandler.setIsLogin(context, true);
        PreferenceHandler.setFirstLogin(context, true);
    }

    @After
    public void tearDown() {
        // Flow.stop pauses every resumed activity before it stops the server.
        Flow.stop(server);
    }

    @Test
    public void tabsListTheDevicesAndRowActionsKeepTheGates() throws Exception {
        device("Pride", PRIDE);
        device("Bus", BUS);
        device("Taxi", TAXI);
        // Only Pride reports, so the online tab counts 1 row; Bus never reported and Taxi expired
        // a day ago, so the offline tab counts 2.
        server.postReport(PRIDE, 35.7, 51.4, 10, "110", null);
        server.setExpireDate(TAXI, LocalDate.now().minusDays(1));
        MainActivity main = main();

        assertEquals(3, rows(page(main, AllDeviceFragment.class)).getAdapter().getItemCount());
        assertEquals(1, rows(page(main, OnlineDeviceFragment.class)).getAdapter().getItemCount());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // The offline tab is the pager's third page; moving to index 2 lets the pager create it,
        // and page() waits until it has a view.
        assertEquals(2, rows(page(main, OfflineFragment.class)).getAdapter().getItemCount());

        RecyclerView all = rows(page(main, AllDeviceFragment.class));
        // an expired device is neither opened nor selected
        Flow.tap(row(all, 2).findViewById(R.id.device_setting));
        assertEquals(main.getString(R.string.device_expired), Flow.toast());
        // Selecting the expired row stores nothing: after 500 ms the stored selection is still
        // empty.
        row(all, 2).findViewById(R.id.device_select).performClick();
        Flow.run(500);
        assertTrue(DeviceInformation.getAllSelectedDevice(context).isEmpty());
        // an offline device has no control screen
        Flow.tap(row(all, 1).findViewById(R.id.device_control));
        assertEquals(main.getString(R.string.device_offline), Flow.toast());
        // The offline row's control action shows its toast and puts no fragment into the content
        // frame.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        // Selecting Pride puts it in main.deviceSelected.
        row(all, 0).findViewById(R.id.device_select).performClick();
        Flow.run(500);
        assertEquals("Pride", main.deviceSelected.get(0).getDeviceName());
        // The list is looked up again before the tap, and Flow.until keeps the looper running
        // until ControlFragment fills the content frame.
        Flow.tap(row(rows(page(main, AllDeviceFragment.class)), 0).findViewById(R.id.device_control));
        Flow.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ControlFragment);
    }

    @Test
    public void anAddedDeviceAppearsInTheList() throws Exception {
        MainActivity main = main();
        // The first submit goes with every field blank, and only the missing name is reported.
        Flow.tap(main.findViewById(R.id.add));
        AddDeviceFragment add = Flow.page(main, AddDeviceFragment.class);
        View form = add.getView();
        Flow.tap(form.findViewById(R.id.submit));
        assertEquals(main.getString(R.string.enter_device_name), Flow.toast());

        Flow.type(form.findViewById(R.id.nameDevice), "Pride");
        Flow.type(form.findViewById(R.id.simCart), "09351234567");
        Flow.type(form.findViewById(R.id.imei), PRIDE);
        ((Spinner) form.findViewById(R.id.spinnerType)).setSelection(1);
        // Tapping the colour field opens an alert dialog; its positive button accepts a colour.
        Flow.tap(form.findViewById(R.id.spinnerColor));
        Flow.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Flow.tap(form.findViewById(R.id.submit));

        // A successful add starts MainActivity again and toasts the success text.
        assertEquals(MainActivity.class.getName(), Flow.started());
        assertEquals(main.getString(R.string.device_successfully_registered), ShadowToast.getTextOfLatestToast());
        // The server's device list for the token now starts with the new device.
        JsonArray devices = JsonParser.parseString(Flow.post("api/userDevices", "token", token)).getAsJsonArray();
        assertEquals("Pride", devices.get(0).getAsJsonObject().get("deviceName").getAsString());
        // A MainActivity built straight, without the launcher, loads the single device into the
        // all-devices tab.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, rows(page(again, AllDeviceFragment.class)).getAdapter().getItemCount());
    }

    @Test
    public void theSettingScreenEditsTheDeviceAndItsAlarms() throws Exception {
        int id = device("Pride", PRIDE);
        // Alarm 5 is enabled on the server before the screen opens, so its switch starts checked.
        Flow.post("api/setAlarmSetting", "token", token, "deviceId", String.valueOf(id), "alarmId", "5", "setting", "true");
        MainActivity main = main();
        // The row's setting action opens SettingFragment, whose first child is AddDeviceFragment
        // filled with the device's data; the IMEI check proves it holds this device.
        Flow.tap(row(rows(page(main, AllDeviceFragment.class)), 0).findViewById(R.id.device_setting));
        SettingFragment setting = Flow.page(main, SettingFragment.class);
        AddDeviceFragment edit = child(setting, AddDeviceFragment.class);
        View form = edit.getView();
        assertEquals(PRIDE, Flow.text(form.findViewById(R.id.imei)));
        Flow.type(form.findViewById(R.id.nameDevice), "Peugeot");
        Flow.tap(form.findViewById(R.id.submit));
        // Saving an edit starts MainActivity again, and both the local DeviceInformation store and
        // the server carry the new name.
        assertEquals(MainActivity.class.getName(), Flow.started());
        assertEquals("Peugeot", DeviceInformation.getAll(context).get(0).getDeviceName());
        assertEquals("Peugeot", JsonParser.parseString(Flow.post("api/userDevices", "token", token))
                .getAsJsonArray().get(0).getAsJsonObject().get("deviceName").getAsString());

        ((ViewPager) setting.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        // The setting screen's second page holds the alarm list; moving its pager to index 1 lets
        // the child fragment be created.
        SettingFragmentNotification alarms = child(setting, SettingFragmentNotification.class);
        RecyclerView list = alarms.getView().findViewById(R.id.recyclerview_notification_list_device);
        // The adapter is set only once the alarms have loaded.
        Flow.until(() -> list.getAdapter() != null);
        // Position 4 is the alarm the server lists as id 5, the one enabled above.
        CompoundButton overSpeed = row(list, 4).findViewById(R.id.alarm_active);
        assertTrue(overSpeed.isChecked());
        overSpeed.performClick();
        // The private post wrapper is used because a BooleanSupplier cannot throw IOException; the
        // loop polls until the server stores setting 0 for alarm 5.
        Flow.until(() -> post("api/getAlarmSetting", "token", token, "deviceId", String.valueOf(id))
                .contains("\"id\":5,\"name\":\"Over speed\",\"setting\":0"));

        // a toggle the server never gets is undone, and the user is told
        server.stop();
        // After the previous toggle the switch is off; this click turns it on, the request fails,
        // and the app must set it back to off and toast problem_with_server.
        row(list, 4).findViewById(R.id.alarm_active).performClick();
        Flow.until(() -> !((CompoundButton) row(list, 4).findViewById(R.id.alarm_active)).isChecked()
                && main.getString(R.string.problem_with_server).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDrawerChecksForAnUpdateShowsContactAndLogsOut() throws Exception {
        // The badge flag highlights the messages item in the drawer.
        PreferenceHandler.setBageNotification(context, true);
        MainActivity main = main();
        // the highlighted messages item turns plain once opened
        drawer(main, R.string.notif);
        // After opening messages, every item is drawn in black_light, the highlight included.
        for (int i = 0; i < main.drawerAdapter.getCount(); i++) {
            assertEquals(R.color.black_light, main.drawerAdapter.getItem(i).getColorRes());
        }
        // With the server's default settings the update item answers only with the update_txt
        // toast.
        drawer(main, R.string.update);
        assertEquals(main.getString(R.string.update_txt), Flow.toast());
        drawer(main, R.string.contact_us);
        FragmentContactUs contact = Flow.page(main, FragmentContactUs.class);
        // The contact phone starts a dial intent rather than a direct call.
        Flow.tap(contact.getView().findViewById(R.id.contact_phone));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        // The session token is read before logging out because logging out clears the app's stored
        // session.
        String session = PreferenceHandler.getSecure(context);
        logOut(main);
        assertEquals(SplashActivity.class.getName(), Flow.started());
        // Log out empties the local user table and clears isLogin.
        assertTrue(UserInfoModel.getAll(context) == null || UserInfoModel.getAll(context).isEmpty());
        assertFalse(PreferenceHandler.getIsLogin(context));
        // The server answers the old token with an empty body, so the session ended on the server
        // side too.
        assertEquals("", Flow.post("api/userDevices", "token", session));
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // The setUp server is stopped so a new one with update settings can bind the same port.
        server.stop();
        java.nio.file.Path apk = java.nio.file.Files.createTempFile("update", ".apk");
        java.nio.file.Files.write(apk, new byte[]{'P', 'K', 3, 4});
        // The server now announces version 57 with that description and serves the temp file as
        // the apk.
        server = Flow.server("latestVersion=57", "whatsNew=Faster maps", "apk=" + apk);
        // The new server starts with no accounts, so the account is made again; the credentials
        // from setUp still match it.
        Flow.account(server, "09121234567", "secret1", true);
        MainActivity main = main();
        // The update offer is a fragment tagged "update", added once the version check answers.
        Flow.until(() -> main.getSupportFragmentManager().findFragmentByTag("update") != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("update").getView();
        assertEquals("Faster maps", Flow.text(dialog.findViewById(R.id.popup_description)));
        // The left button downloads the apk; the test waits until the install intent is started.
        Flow.tap(dialog.findViewById(R.id.popup_leftButton));
        Intent[] next = new Intent[1];
        Flow.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, next[0].getAction());
        System.out.println("INSTALL " + next[0].getData());
    }

    @Test
    public void theFirstTourWalksTheMainScreenAndTheGuideIconReplaysIt() {
        // firstLogin false makes MainActivity show its tour.
        PreferenceHandler.setFirstLogin(context, false);
        ActivityController<MainActivity> screen = launch();
        MainActivity main = screen.get();
        String[] steps = {main.getString(R.string.guide_notification_title), main.getString(R.string.guide_open_menu_title),
                main.getString(R.string.guide_add_device_title), main.getString(R.string.guide_direction_title)};
        for (String step : steps) {
            // Each step's title is the first child of the guide's message view; tapping the guide
            // advances one step.
            assertEquals(step, Flow.text(guide(main).getmMessageView().getChildAt(0)));
            Flow.tap(guide(main));
        }
        // After the fourth step the guide is gone and firstLogin is true again.
        assertNull(guide(main));
        assertTrue(PreferenceHandler.getFirstLogin(context));

        // Home and back again: the icon still replays the tour
        screen.pause().stop().restart().start().resume();
        // After pause, stop, restart, start and resume, the guide icon still starts the tour from
        // its first step.
        Flow.tap(main.findViewById(R.id.tv_guide));
        assertEquals(steps[0], Flow.text(guide(main).getmMessageView().getChildAt(0)));
        // skipping ends the tour's device refresh
        Flow.tap(guide(main).getmMessageView().getBtn_skip());
    }

    @Test
    public void aClosedMainScreenNoLongerAnswersTheNextOnesTabsOrTour() throws Exception {
        device("Pride", PRIDE);
        server.postReport(PRIDE, 35.7, 51.4, 10, "110", null);
        // A first MainActivity runs its full life through destroy before the second one opens.
        MainActivity closed = launch().pause().stop().destroy().get();
        // Set only after the closed screen is gone, so the tour shows on the second screen.
        PreferenceHandler.setFirstLogin(context, false);
        MainActivity main = main();
        // the tour's steps up to the device row's menu hand it back at the add-device step
        for (int i = 0; i < 4; i++) {
            Flow.tap(guide(main));
        }
        // Four taps end on the add-device step, not past it.
        assertEquals(main.getString(R.string.guide_add_device_title), Flow.text(guide(main).getmMessageView().getChildAt(0)));
        // The closed screen never shows the tour.
        assertNull(guide(closed));
        Flow.tap(guide(main).getmMessageView().getBtn_skip());

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // The closed screen's pager adapter is captured so the test can show selecting on the new
        // screen leaves it untouched.
        Object tabs = closed.pager.getAdapter();
        row(rows(page(main, OnlineDeviceFragment.class)), 0).findViewById(R.id.device_select).performClick();
        Flow.run(500);
        assertEquals("Pride", main.deviceSelected.get(0).getDeviceName());
        assertSame(tabs, closed.pager.getAdapter());
    }

    @Test
    public void anInvalidSessionOnTheAlarmSettingsGoesBackToLogIn() throws Exception {
        device("Pride", PRIDE);
        MainActivity main = main();
        // Logging out on the server ends the session the app still holds.
        Flow.post("api/logout", "token", PreferenceHandler.getSecure(context));
        Flow.tap(row(rows(page(main, AllDeviceFragment.class)), 0).findViewById(R.id.device_setting));
        // Opening alarm settings with the ended session toasts invalid_user and starts
        // LoginActivity.
        assertEquals(main.getString(R.string.invalid_user), Flow.toast());
        assertEquals(LoginActivity.class.getName(), Flow.started());
    }

    @Test
    public void logOutWithAnEndedSessionShowsTheServersMessageAndFailedCallsCloseTheirLoader() throws Exception {
        MainActivity main = main();
        Flow.post("api/logout", "token", PreferenceHandler.getSecure(context));
        // The update check under an ended session must still remove the loader tagged "loading".
        drawer(main, R.string.update);
        Flow.until(() -> main.getSupportFragmentManager().findFragmentByTag("loading") == null);
        logOut(main);
        assertEquals(main.getString(R.string.invalid_user), Flow.toast());
        // Log out refused by the server shows its invalid_user message and leaves the app logged
        // in.
        assertTrue(PreferenceHandler.getIsLogin(context));

        server.stop();
        // With the server down, log out toasts failed_operation_please_try_again and its loader is
        // removed too.
        logOut(main);
        Flow.until(() -> main.getString(R.string.failed_operation_please_try_again).equals(ShadowToast.getTextOfLatestToast()));
        Flow.until(() -> main.getSupportFragmentManager().findFragmentByTag("loading") == null);
    }

    private static String post(String path, String... fields) {
        try {
            return Flow.post(path, fields);
        } catch (java.io.IOException e) {
            // Turns the checked IOException into an AssertionError so callers inside Flow.until
            // lambdas fail the test instead.
            throw new AssertionError(e);
        }
    }

    /** Adds a device to the account on the server; returns its id. */
    private int device(String name, String imei) throws Exception {
        // Each device uses the same type, phone and colour; only name and IMEI differ. The
        // server's answer carries the new id.
        return JsonParser.parseString(Flow.post("api/userAddDevice", "token", token, "deviceName", name,
                "deviceImei", imei, "deviceType", "car", "devicePhone", "09351234567", "deviceColor", "ff0000"))
                .getAsJsonObject().get("id").getAsInt();
    }

    /** The launcher logs the user in again and opens the main screen. */
    private MainActivity main() {
        return launch().get();
    }

    private ActivityController<MainActivity> launch() {
        // SplashActivity must start MainActivity, otherwise Flow.started fails the test;
        // MainActivity is then built fresh without that intent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), Flow.started());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The guide shown over the main screen, or null. */
    private static GuideView guide(MainActivity main) {
        // The guide is added as a direct child of the window's decor view, so only that level is
        // searched.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Drawer, log out, and yes in its dialog. */
    private static void logOut(MainActivity main) {
        drawer(main, R.string.log_out);
        Flow.until(() -> main.getSupportFragmentManager().findFragmentByTag("popup") != null);
        // The confirm dialog is a fragment tagged "popup"; its left button confirms.
        Flow.tap(main.getSupportFragmentManager().findFragmentByTag("popup").getView().findViewById(R.id.popup_leftButton));
    }

    /** Taps the drawer item with this title. */
    private static void drawer(MainActivity main, int title) {
        for (int i = 0; i < main.drawerAdapter.getCount(); i++) {
            // Items are matched by title resource id; a fresh row view from the adapter is
            // clicked, then 600 ms of looper time let the action run. An unknown title fails the
            // test.
            if (main.drawerAdapter.getItem(i).getTitleRes() == title) {
                main.drawerAdapter.getView(i, null, main.drawerList).performClick();
                Flow.run(600);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** The device tab of exactly this class, once shown. */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        Fragment[] found = new Fragment[1];
        Flow.until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Matches the exact class rather than isInstance, and waits until the tab has a
                // view.
                if (f.getClass() == type && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        Fragment[] found = new Fragment[1];
        Flow.until(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                // Searches the parent's child fragments with isInstance and waits until the match
                // has a view.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    private static RecyclerView rows(Fragment tab) {
        return tab.getView().findViewById(R.id.device_list);
    }

    /** The row at this position, laid out. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView makes view holders only when laid out; measuring and laying it out 480 by
        // 2000 creates holders for the rows these tests use, up to position 4.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
