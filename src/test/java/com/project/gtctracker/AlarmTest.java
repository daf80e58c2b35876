/*
 * Sets up a logged-in user with one device that has reported an sos alarm. It then checks three
 * ways of reaching the alarm's detail: the bell's list, a posted push notification, and
 * SplashActivity launched with the alarm id. NewsTest's static helpers log in, open MainActivity
 * and read lists and texts. field reads private map objects by reflection so that marker positions
 * can be compared with the report. theBellLeftBeforeItsCountryArrives checks instead that leaving
 * the bell page early leaves the content frame empty.
 */
package com.project.gtctracker;

import static com.project.gtctracker.Flow.until;
import static com.project.gtctracker.NewsTest.list;
import static com.project.gtctracker.NewsTest.main;
import static com.project.gtctracker.NewsTest.row;
import static com.project.gtctracker.NewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.project.gtctracker.firebase.MyFirebaseMessagingService;
import com.project.gtctracker.fragment.ListMessageFragment;
import com.project.gtctracker.fragment.NotificationFragment;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.GtcTracker;
import com.project.gtctracker.webservice.ServiceHelper;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J17 and J24: an alarm a device reports to the backend stand-in is listed under the bell and shown
 * on the Google map; its push message posts a notification whose tap shows it on the Neshan map, and
 * tapped while the app was closed it reaches the launcher, which ends on the same detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Used both to register the device and to post its report, which ties the report to that
     * device.
     */
    private static final String IMEI = "351111111111111";
    private final Context context = ApplicationProvider.getApplicationContext();
    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Flow.server();
        // NewsTest.logIn returns the user id that addDevice needs. The device is added through
        // ServiceHelper directly, not through the app's screens.
        int userId = NewsTest.logIn(server, context);
        ServiceHelper.getInstance().addDevice(userId, "car", "car", IMEI, "09120000000", "ff0000", "12a345",
                "Ali", "021", "0912").execute();
        // An sos report at 35.71, 51.42 with 60 as its fourth argument. The tests look for these
        // values in the detail's marker and text.
        server.postReport(IMEI, 35.71, 51.42, 60, "11", "sos");
        main = main(server, context);
        // Tests start only once exactly one DeviceInformation row is stored, so alarmId() and the
        // list have a device to work with.
        until(() -> DeviceInformation.getAll(context).size() == 1);
    }

    @After
    public void tearDown() {
        Flow.stop(server);
    }

    @Test
    public void anAlarmIsListedAndShownOnTheMap() throws Exception {
        main.findViewById(R.id.toolbar_main_left_icon).performClick();
        RecyclerView list = list(main, ListMessageFragment.class);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();

        // The row tap starts NotificationDetail through an intent. Building the activity from that
        // intent is what hands it the alarm.
        Intent opened = shadowOf(main).getNextStartedActivity();
        NotificationDetail detail = Robolectric.buildActivity(NotificationDetail.class, opened).setup().get();
        until(() -> text(detail, R.id.blog).contains("car"));
        assertEquals(detail.getString(R.string.alarm_sos), text(detail, R.id.title));
        assertTrue(text(detail, R.id.blog).contains("60"));
        // [۰-۹] is the range of Persian digits, so the date must show at least one of them.
        assertTrue(text(detail, R.id.date).matches(".*[۰-۹].*"));
        // Reads mGoogleMap and then its markers list by reflection. The first marker must sit at
        // the reported coordinates to within 1e-9.
        List<com.google.android.gms.maps.model.Marker> markers = field(field(detail, "mGoogleMap"), "markers");
        assertEquals(35.71, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(51.42, markers.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void anAlarmPushOpensItsDetail() throws Exception {
        // false selects the Neshan detail, which the tapped intent below opens. zh fixes the
        // language in which the blog text is checked.
        PreferenceHandler.setDefaultMap(context, false);
        PreferenceHandler.setDefaultLanguage(context, "zh");
        push("alarmId", alarmId(), "SOS", "car");

        // The notification is looked up under id 101. The badge preference, checked next, must
        // have been set by the same message.
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(101);
        assertTrue(PreferenceHandler.getBageNotification(context));
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, which is
        // what a tap would start.
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        NotificationDetailNeshan detail = Robolectric.buildActivity(NotificationDetailNeshan.class, tapped).setup().get();
        until(() -> text(detail, R.id.blog).startsWith("您收到了设备 car "));
        assertEquals(detail.getString(R.string.alarm_sos), text(detail, R.id.title));
        List<org.neshan.mapsdk.model.Marker> markers = field(field(detail, "mapView"), "markers");
        assertEquals(35.71, markers.get(0).getLatLng().getLatitude(), 1e-9);
    }

    @Test
    public void anAlarmTappedWhileTheAppWasClosedOpensThroughTheLauncher() throws Exception {
        // Granted before SplashActivity is built, so the launch is not held up by a permission
        // request.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        GtcTracker tracker = new GtcTracker();
        // Stored encrypted credentials make the launcher treat the user as logged in and go on to
        // MainActivity.
        PreferenceHandler.setUser(context, tracker.encrypt("09121234567"));
        PreferenceHandler.setPassword(context, tracker.encrypt("secret"));
        PreferenceHandler.setDefaultLanguage(context, "zh");
        Robolectric.buildActivity(SplashActivity.class, new Intent(context, SplashActivity.class)
                .putExtra("alarmId", alarmId())).setup();
        assertEquals(MainActivity.class.getName(), Flow.started());

        // Built with a plain intent that carries no alarm id, yet the next activity started is the
        // detail for the alarm the launcher received.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        NotificationDetail detail = Robolectric.buildActivity(NotificationDetail.class, opened).setup().get();
        until(() -> text(detail, R.id.blog).startsWith("您收到了设备 car "));
        assertEquals(detail.getString(R.string.alarm_sos), text(detail, R.id.title));
    }

    @Test
    public void theBellLeftBeforeItsCountryArrives() throws Exception {
        // Holds the server object's monitor while the bell page opens and is left with back.
        // Server code that synchronizes on the same object cannot reply until the block ends, so
        // any such reply arrives after the page is gone.
        synchronized (server) {
            main.findViewById(R.id.toolbar_main_left_icon).performClick();
            until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment);
            main.onBackPressed();
            Flow.run(1000);
        }
        // With the monitor released, the sleep and run let late replies arrive and be handled. The
        // frame must still be empty, so a reply meant for the closed page does not bring it back.
        Thread.sleep(1000);
        Flow.run(1000);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /**
     * Asks for the stored device's alarms by passing its pkId as a one-element JSON array, for
     * example 7 becomes "[7]". Returns the id of the first alarm; if there is no alarm, get(0)
     * throws.
     */
    private String alarmId() throws Exception {
        String alarms = ServiceHelper.getInstance().userDeviceAlarms("[" + DeviceInformation.getAll(context).get(0).getPkId() + "]")
                .execute().body();
        return JsonParser.parseString(alarms).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
    }

    /** Delivers a push message with a notification payload, as the host does. */
    static void push(String key, String value, String title, String body) {
        Bundle message = new Bundle();
        // gcm.n.e set to "1" marks the bundle as a notification message, so RemoteMessage exposes
        // gcm.n.title and gcm.n.body as its notification. The key and value are added as an
        // ordinary data entry.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", body);
        message.putString(key, value);
        // setupService creates the service through Robolectric, and onMessageReceived is called
        // directly rather than through Firebase delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Looks the field up on the owner's class and then on each superclass in turn, so a field
        // declared by a parent class is also found. setAccessible allows private fields to be
        // read. On reaching Object without a match the NoSuchFieldException is rethrown. The cast
        // is unchecked, so a wrong T fails only where the result is used.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) {
                    throw e;
                }
            }
        }
    }
}
