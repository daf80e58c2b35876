package com.project.gtctracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInfoResponse;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.GtcTracker;
import com.project.gtctracker.model.LoginResModel;
import com.project.gtctracker.model.MenuItem;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.webservice.ServiceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * The live map (J10, J27): the selected devices on the Google and the Neshan map, moved by the
 * reports the devices post to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMapTest {
    /**
     * IMEIs the devices register with and report under; the ids the server assigns them go into
     * car, bus and taxi.
     */
    private static final String CAR = "351111111111111";
    private static final String BUS = "352222222222222";
    private static final String TAXI = "353333333333333";

    private final Context context = ApplicationProvider.getApplicationContext();
    private BackendServer server;
    /**
     * Set by open and by the timer test; tearDown calls pause on it, so each test sets it.
     */
    private ActivityController<? extends Activity> screen;
    private int car;
    private int bus;
    private int taxi;

    @After
    public void tearDown() {
        // The finally block stops the server even when taking the screen down throws.
        try {
            screen.pause().stop().destroy();
        } finally {
            Flow.stop(server);
        }
    }

    @Test
    public void googleMapMovesTheSelectedDevicesAndDrawsTheirLines() throws Exception {
        signIn();
        Activity activity = open(RoutingActivity.class);
        Map<Integer, Marker> markers = field(activity, "markersMap");
        Map<Integer, com.google.android.gms.maps.model.Polyline> lines = field(activity, "linesHashMap");
        // Only the car and the bus, selected in signIn, get markers; the taxi is stored
        // unselected.
        assertEquals(new HashSet<>(Arrays.asList(car, bus)), markers.keySet());
        // Counts the items of the device-info list under the map, one per selected device.
        assertEquals(2, cards(activity));

        // First report only moves the marker; the second adds the car's line, and after the third
        // that line holds two points.
        server.postReport(CAR, 35.71, 51.41, 40, "11", null);
        waitFor(() -> markers.get(car).getPosition().latitude == 35.71);
        server.postReport(CAR, 35.72, 51.42, 45, "11", null);
        waitFor(() -> lines.containsKey(car));
        server.postReport(CAR, 35.73, 51.43, 50, "11", null);
        waitFor(() -> lines.get(car).getPoints().size() == 2);
        // The marker sits at the latest report, 35.73.
        assertEquals(35.73, markers.get(car).getPosition().latitude, 1e-9);
        // The unselected taxi gets no line from the car's reports.
        assertFalse(lines.containsKey(taxi));

        // the drawer: find the taxi, check it; uncheck the car, the bus stays on the map
        checkInDrawer(activity, "taxi", true);
        // checkInDrawer idles a second after checking, enough for the taxi's marker to be added.
        assertTrue(markers.containsKey(taxi));
        checkInDrawer(activity, "car", false);
        assertFalse(markers.containsKey(car));
        // The markers list inside the object held in mGoogleMap, read through two private fields,
        // shows what is really drawn.
        List<Marker> onMap = field(field(activity, "mGoogleMap"), "markers");
        assertTrue(onMap.contains(markers.get(bus)));
        // Still two cards: the taxi came in and the car went out.
        assertEquals(2, cards(activity));
    }

    @Test
    public void neshanMapMovesTheSelectedDevicesAndDrawsTheirLines() throws Exception {
        signIn();
        Activity activity = open(UserLocationActivity.class);
        // Same shape as the Google test, but entries are MarkerX and positions come from
        // getLatLng.
        Map<Integer, MarkerX> markers = field(activity, "markersMap");
        Map<Integer, org.neshan.mapsdk.model.Polyline> lines = field(activity, "linesHashMap");
        assertEquals(new HashSet<>(Arrays.asList(car, bus)), markers.keySet());
        assertEquals(2, cards(activity));

        server.postReport(BUS, 35.81, 51.51, 40, "11", null);
        waitFor(() -> markers.get(bus).getLatLng().getLatitude() == 35.81);
        server.postReport(BUS, 35.82, 51.52, 45, "11", null);
        waitFor(() -> lines.containsKey(bus));
        server.postReport(BUS, 35.83, 51.53, 50, "11", null);
        waitFor(() -> lines.get(bus).getPoints().size() == 2);
        assertEquals(35.83, markers.get(bus).getLatLng().getLatitude(), 1e-9);
        assertFalse(lines.containsKey(taxi));

        // the panel opened with two cards closes with one to the height it had
        View panel = activity.findViewById(R.id.linear_bottom);
        // Height of the closed panel as setup laid it out, compared after it is opened and closed
        // again.
        int closed = panel.getHeight();
        // The click is followed by a second of idling so whatever it posts has run before the next
        // reports.
        activity.findViewById(R.id.btn_arrow).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the car draws a line too; the bus leaves the map and the car's line is drawn once
        server.postReport(CAR, 35.71, 51.41, 40, "11", null);
        waitFor(() -> markers.get(car).getLatLng().getLatitude() == 35.71);
        server.postReport(CAR, 35.72, 51.42, 45, "11", null);
        waitFor(() -> lines.containsKey(car));
        checkInDrawer(activity, "bus", false);
        // Equality with a one-element list fails both on a leftover bus line and on a second copy
        // of the car's line.
        assertEquals(Arrays.asList(lines.get(car)), field(field(activity, "mapView"), "polylines"));
        activity.findViewById(R.id.btn_arrow).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Checked on the layout params, which the closing sets, against the height measured before
        // opening.
        assertEquals(closed, panel.getLayoutParams().height);

        // with the drawer open, Back closes the drawer and stays on the map
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Had Back reached the activity's own handling, isFinishing could be true.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMapLeftAtOnceStartsItsTimersOnlyWhenBack() throws Exception {
        signIn();
        // Both map screens get the same check: created, resumed, then paused at once.
        for (Class<? extends Activity> type : Arrays.asList(RoutingActivity.class, UserLocationActivity.class)) {
            screen = Robolectric.buildActivity(type, new Intent(context, type).putExtra("isFromSplash", true)).setup().pause();
            // Eleven seconds of idling while paused; both timer fields must still be null, so
            // nothing started them before the pause.
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            assertNull(field(screen.get(), "timer"));
            assertNull(field(screen.get(), "tim_deviceSync"));
            // Resuming is what creates both timers.
            screen.resume();
            assertNotNull(field(screen.get(), "timer"));
            assertNotNull(field(screen.get(), "tim_deviceSync"));
        }
    }

    @Test
    public void aFailedUpdateDownloadInstallsNothingAndKeepsTheMap() throws Exception {
        // Server options that make it offer an update, so each screen shows its update dialog.
        signIn("latestVersion=57", "forceUpdate=true");
        for (Class<? extends Activity> type : Arrays.asList(RoutingActivity.class, UserLocationActivity.class, MainActivity.class)) {
            // Reset before each of the three screens, since each is expected to show the dialog
            // tagged update.
            PreferenceHandler.setShowUpdate(context, false);
            FragmentActivity activity = (FragmentActivity) open(type);
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("update") != null);
            // The dialog's left button starts the download.
            activity.getSupportFragmentManager().findFragmentByTag("update").getView().findViewById(R.id.popup_leftButton).performClick();
            // the map screens ask for the storage permission through Dexter's screen, and it is granted
            shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent dexter = shadowOf(activity).getNextStartedActivity();
            // Null when no permission screen was started, as on MainActivity, and then nothing is
            // built.
            if (dexter != null)
                Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, dexter).setup();
            // the server has no update file
            waitFor(() -> activity.getString(R.string.error_occurred_downloading).equals(ShadowToast.getTextOfLatestToast()));
            // A further second must pass with the activity alive and nothing started, so no
            // installer opens after the failed download.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void aDeviceGoingOfflineSwapsItsIcon() throws Exception {
        // Server option that lets the car turn offline after a short time.
        signIn("offlineAfter=1");
        Activity activity = open(RoutingActivity.class);
        Map<Integer, Marker> markers = field(activity, "markersMap");
        // The icon's resource id is read from private fields of the marker's icon, first as car.
        assertEquals(R.mipmap.car, (int) field(field(markers.get(car), "icon"), "resourceId"));
        // Ten idle seconds let the screen's timers fetch the devices again and see the car
        // offline.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(() -> (int) field(field(markers.get(car), "icon"), "resourceId") == R.mipmap.car_offline);
    }

    @Test
    public void aSelectedDeviceWithoutPositionsWaitsForItsFirstReport() throws Exception {
        signIn();
        // The store is emptied and only the taxi put back, selected, with its own stored position
        // 32.4279, 53.6880 instead of the one reported at sign-in.
        DeviceInformation.clear(context);
        DeviceInformation neverSeen = new DeviceInformation(taxi, 1, "taxi", "", "taxi", TAXI, "", "", "", "", "",
                "00ff00", "2099-01-01", "", "", 0, 0, "32.4279", "53.6880", false, "0", "", "", "", "", true);
        neverSeen.setSelected(true);
        DeviceInformation.insert(context, neverSeen);
        Activity activity = open(UserLocationActivity.class);
        Map<Integer, MarkerX> markers = field(activity, "markersMap");
        // With no report read yet, the marker starts at the stored position.
        assertEquals(32.4279, markers.get(taxi).getLatLng().getLatitude(), 1e-9);

        server.postReport(TAXI, 35.91, 51.61, 20, "10", null);
        waitFor(() -> markers.get(taxi).getLatLng().getLatitude() == 35.91);
        Map<Integer, ?> lines = field(activity, "linesHashMap");
        // One report moves the marker but does not yet make a line.
        assertNull(lines.get(taxi));
    }

    @Test
    public void theMapChosenInTheMapDialogOpensTheLiveMap() throws Exception {
        signIn();
        Activity main = open(MainActivity.class);
        ListView menu = main.findViewById(R.id.listview_drawer);
        // Every menu row tagged TAG_MAP is built through getView and clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof MenuItem && MainActivity.TAG_MAP.equals(((MenuItem) item).getTag())) {
                menu.getAdapter().getView(i, null, menu).performClick();
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The dialog fragment tagged map; choosing the neshan option and sending sets which screen
        // the direction button opens.
        View dialog = ((DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("map")).getView();
        ((CompoundButton) dialog.findViewById(R.id.neshan)).setChecked(true);
        dialog.findViewById(R.id.send).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        main.findViewById(R.id.directionBtn).performClick();
        // getComponent would be null for an implicit intent; here the next activity must be
        // UserLocationActivity.
        assertEquals(UserLocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A user with a car, a bus and a taxi that have each reported once, logged in as the app
     * leaves it: token, user and devices stored, the car and the bus selected.
     */
    private void signIn(String... options) throws Exception {
        // A new server for each test, configured by the options.
        server = Flow.server(options);
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceHelper helper = ServiceHelper.getInstance();
        GtcTracker tracker = new GtcTracker();
        // Phone and password go out encrypted, as the app's GtcTracker produces them.
        String phone = tracker.encrypt("09121234567");
        String password = tracker.encrypt("secret1");
        helper.register(phone, password, "a@b.c", "Ali", "push", "Rezaei", "android", "fa").execute();
        helper.activeUser(server.lastSmsCode()).execute();
        LoginResModel login = new Gson().fromJson(helper.login(phone, password, "push").execute().body(), LoginResModel.class);
        PreferenceHandler.setSecure(context, login.getToken());
        PreferenceHandler.setCountryCode(context, "IR");
        UserInfoModel.insert(context, login.getUserInfo());
        int user = login.getUserInfo().getPkId();
        car = addDevice(helper, user, "car", CAR, "ff0000", 35.70, 51.40);
        bus = addDevice(helper, user, "bus", BUS, "0000ff", 35.80, 51.50);
        taxi = addDevice(helper, user, "taxi", TAXI, "00ff00", 35.90, 51.60);
        // The local device store is rebuilt from the server's getDevice answer, dropping whatever
        // was stored.
        DeviceInformation.clear(context);
        for (DeviceInfoResponse d : new Gson().fromJson(helper.getDevice(user, login.getToken()).execute().body(),
                DeviceInfoResponse[].class)) {
            DeviceInformation device = new DeviceInformation(d.getId(), d.getUserId(), d.getDeviceName(),
                    d.getDeviceModel(), d.getDeviceType(), d.getDeviceImei(), d.getDevicePhone(), d.getCarPelak(),
                    d.getCarOwner(), d.getCarOwnerPhone(), d.getCarOwnerCellPhone(), d.getColor(), d.getExpireDate(),
                    d.getDeviceIp(), d.getDevicePort(), d.getIsConnected(), d.getLastLocation().getId(),
                    d.getLastLocation().getLatitude(), d.getLastLocation().getLongitude(), d.getExpire(),
                    d.getLastLocation().getSpeed(), d.getLastLocation().getUpdatedAt(),
                    d.getLastLocation().getGpsInformation(), "", d.getStaticTime(), d.getInFreeSupport());
            // Compares with the id saved in taxi, so it relies on addDevice having run above.
            device.setSelected(d.getId() != taxi);
            DeviceInformation.insert(context, device);
        }
    }

    private int addDevice(ServiceHelper helper, int user, String type, String imei, String color, double lat, double lng)
            throws Exception {
        // Registers the device under the user and returns the server's id from the JSON answer.
        DeviceInfoResponse device = new Gson().fromJson(helper.addDevice(user, type, type, imei, "09120000000", color,
                "12a345", "Ali", "021", "0912").execute().body(), DeviceInfoResponse.class);
        // One report at the given position, speed 0, so the device has a last location that signIn
        // reads for every device.
        server.postReport(imei, lat, lng, 0, "00", null);
        return device.getId();
    }

    /**
     * Opens the map screen as the launcher does for a user with a stored selection, and lets its
     * first posted work run.
     */
    private Activity open(Class<? extends Activity> type) {
        // isFromSplash marks the start as coming from the launcher.
        screen = Robolectric.buildActivity(type, new Intent(context, type).putExtra("isFromSplash", true)).setup();
        // One second of idling lets the work the screen posts on start run before its maps are
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen.get();
    }

    private static int cards(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_deviceinfo)).getAdapter().getItemCount();
    }

    /**
     * Types name into the drawer's search and sets the check box of the one row left.
     */
    private static void checkInDrawer(Activity activity, String name, boolean checked) {
        ((EditText) activity.findViewById(R.id.search)).setText(name);
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.list);
        // Measuring and a layout at 600 by 1200 create the view holders; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1200);
        // The search must leave one row, so the name must match exactly one device.
        assertEquals(1, list.getAdapter().getItemCount());
        ((CheckBox) list.findViewHolderForAdapterPosition(0).itemView).setChecked(checked);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Lets the screen's timers and the stand-in's answers run until done holds (at most 20 s).
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                if (done.call()) {
                    return;
                }
            } catch (NullPointerException notYet) {
                // the element is not on the map yet
            }
            Thread.sleep(100);
        }
        // Final check after the deadline; false, or a throw, fails the test here.
        assertTrue("timed out", done.call());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        // Walks up the superclasses until one declares the name; a name no class declares reaches
        // null above Object and throws NullPointerException.
        while (Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField(name);
        // Needed because the fields read are private.
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
