/*
 * Drives a device's safe zone through the app: created from the zone list's add button, checked on
 * the server, used to raise an alarm, switched off, reopened and resized, and finally switched
 * with the server down. setUp starts a fresh server and its device user; the test reaches the
 * screens through DeviceRow.open and waits with Flow.until. Server state is read back through the
 * app's own ServiceHelper calls in zones and zone, so the checks see what the server stored rather
 * than what the screen shows.
 */
package com.project.gtctracker;

import static com.project.gtctracker.DeviceRow.IMEI;
import static com.project.gtctracker.DeviceRow.shown;
import static com.project.gtctracker.Flow.until;
import static com.project.gtctracker.DeviceRow.view;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.project.gtctracker.fragment.ListOfSafeZoneFragment;
import com.project.gtctracker.fragment.SafeZoneFragmentNeshan;
import com.project.gtctracker.webservice.ServiceHelper;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.neshan.common.model.LatLng;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J15: a device's safe zone made, listed, switched off and resized from the device row's "safe
 * zone" action, against the backend stand-in, which raises an alarm when the device leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeZoneTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Flow.server();
        DeviceRow.user(server);
    }

    @After
    public void tearDown() {
        Flow.stop(server);
    }

    @Test
    public void aZoneIsMadeListedAlarmsSwitchedOffAndResized() throws Exception {
        MainActivity activity = DeviceRow.open(R.id.device_safe);
        until(() -> shown(activity, ListOfSafeZoneFragment.class));
        View add = view(activity, R.id.add);
        // With no zone yet the add button is visible; once the zone exists it is hidden.
        assertEquals(View.VISIBLE, add.getVisibility());

        // a new zone: settings dialog, camera on the zone's centre, 3 km
        add.performClick();
        // The settings dialog comes first; the centre and radius are set on the editor after it
        // closes.
        editor(activity, "Home");
        ((MapViewX) view(activity, R.id.map)).moveCamera(new LatLng(35.7, 51.4), 0);
        ((SeekBar) view(activity, R.id.seekBar)).setProgress(3);
        // Seek bar progress 3 reads as 3 Km and is stored by the server as 3000 metres, checked
        // below.
        assertEquals("3 Km", ((TextView) view(activity, R.id.tv_radius)).getText().toString());
        view(activity, R.id.send).performClick();
        // Waits for the list to be back with exactly one row before reading it.
        until(() -> shown(activity, ListOfSafeZoneFragment.class)
                && ((RecyclerView) view(activity, R.id.recyclerview)).getChildCount() == 1);
        RecyclerView list = view(activity, R.id.recyclerview);
        assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.zone_name)).getText().toString());
        assertEquals(View.GONE, view(activity, R.id.add).getVisibility());
        JsonObject zone = zone();
        // The stored centre equals the camera target set above.
        assertEquals(35.7, zone.get("latitude").getAsDouble(), 1e-6);
        assertEquals(51.4, zone.get("longitude").getAsDouble(), 1e-6);
        assertEquals(3000, zone.get("radius").getAsInt());

        // leaving the active zone (alarm on entering and leaving, the dialog's default) raises an alarm
        server.postReport(IMEI, 35.7, 51.4, 0, "11", null);
        // The first report sits at the centre, the second 0.1 degree of latitude north, about 11
        // km away and outside the 3 km radius; exactly one alarm is expected.
        server.postReport(IMEI, 35.8, 51.4, 0, "11", null);
        JsonArray alarms = JsonParser.parseString(ServiceHelper.getInstance()
                .userDeviceAlarms(zones().get("deviceId").getAsString()).execute().body()).getAsJsonArray();
        assertEquals(1, alarms.size());
        // The alarm type is an index into BackendServer.ALARM_KEYS.
        assertEquals("fenceOut", BackendServer.ALARM_KEYS[alarms.get(0).getAsJsonObject().get("alarmType").getAsInt()]);

        // switched off
        list.getChildAt(0).findViewById(R.id.zone_active).performClick();
        // The toast together with the returned list marks the switch as done.
        until(() -> activity.getString(R.string.specified_safe_zone_has_been_disabled)
                .equals(ShadowToast.getTextOfLatestToast()) && shown(activity, ListOfSafeZoneFragment.class));
        // The server keeps the switched-off zone with isActive 0.
        assertEquals(0, zone().get("isActive").getAsInt());

        // opened from its row, prefilled, resized to 7 km
        until(() -> ((RecyclerView) view(activity, R.id.recyclerview)).getChildCount() == 1);
        ((RecyclerView) view(activity, R.id.recyclerview)).getChildAt(0).performClick();
        // null keeps the stored name; the editor opens with the stored radius, 3000 metres shown
        // as 3 Km.
        editor(activity, null);
        assertEquals("3 Km", ((TextView) view(activity, R.id.tv_radius)).getText().toString());
        ((SeekBar) view(activity, R.id.seekBar)).setProgress(7);
        view(activity, R.id.send).performClick();
        until(() -> shown(activity, ListOfSafeZoneFragment.class));
        // Progress 7 is stored as 7000 metres, while the name stays as saved.
        assertEquals(7000, zone().get("radius").getAsInt());
        assertEquals("Home", zone().get("fenceName").getAsString());

        // a switch the server never gets is told
        until(() -> ((RecyclerView) view(activity, R.id.recyclerview)).getChildCount() == 1);
        // With the server stopped, the switch request fails and the screen shows the
        // server-problem toast.
        server.stop();
        ((RecyclerView) view(activity, R.id.recyclerview)).getChildAt(0).findViewById(R.id.zone_active).performClick();
        until(() -> activity.getString(R.string.problem_with_server).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the editor's settings dialog; names the zone when a name is given, then confirms. */
    private static void editor(MainActivity activity, String name) {
        // Both the editor fragment and its dialog tagged safeZone must exist before the dialog's
        // views can be read.
        until(() -> shown(activity, SafeZoneFragmentNeshan.class)
                && activity.getSupportFragmentManager().findFragmentByTag("safeZone") != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("safeZone").getView();
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.zone_name)).setText(name);
        }
        // The dialog's own send confirms it; Flow.run then gives the looper time to close it.
        dialog.findViewById(R.id.send).performClick();
        Flow.run(100);
    }

    /** The device's entry of the server's zone list. */
    private static JsonObject zones() throws Exception {
        // The first entry of the server's device list, whose deviceId the alarm query uses.
        return JsonParser.parseString(ServiceHelper.getInstance().deviceFences().execute().body())
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    /** The device's only zone as the server keeps it. */
    private static JsonObject zone() throws Exception {
        // The first fence of that entry, as the single zone this test makes.
        return zones().getAsJsonArray("fence").get(0).getAsJsonObject();
    }
}
