package com.project.gtctracker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
import com.project.gtctracker.fragment.AllDeviceFragment;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.GtcTracker;

import java.io.IOException;

import backend.BackendServer;

import org.robolectric.Robolectric;

/**
 * What the device-action tests share: a user logged in before with one device that reports, the
 * main screen as the launcher opens it, and the device row whose actions open the device screens.
 */
final class DeviceRow {

    static final String IMEI = "359710040000015";

    private DeviceRow() {
    }

    /**
     * A user who logged in before (phone and password stored, first-use tour seen) and has one
     * device that has just reported its position.
     */
    static void user(BackendServer server) throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GtcTracker tracker = new GtcTracker();
        Flow.account(server, "09121234567", "secret1", true);
        String token = JsonParser.parseString(Flow.post("api/login", "phone", tracker.encrypt("09121234567"),
                "password", tracker.encrypt("secret1"))).getAsJsonObject().get("token").getAsString();
        Flow.post("api/userAddDevice", "token", token, "deviceName", "Pride", "deviceType", "car",
                "deviceColor", "ff0000", "deviceImei", IMEI, "devicePhone", "09351234567");
        server.postReport(IMEI, 35.7, 51.4, 0, "11", null);
        PreferenceHandler.setUser(app, tracker.encrypt("09121234567"));
        PreferenceHandler.setPassword(app, tracker.encrypt("secret1"));
        PreferenceHandler.setIsLogin(app, true);
        PreferenceHandler.setFirstLogin(app, true);
    }

    /** Starts the launcher, then the main screen it opens, and taps the device row's action of that id. */
    static MainActivity open(int action) {
        Application app = ApplicationProvider.getApplicationContext();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        Flow.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        tap(activity, action);
        return activity;
    }

    /** Waits for the device's row in the main screen's list and taps its action of that id. */
    static void tap(MainActivity activity, int action) {
        Flow.until(() -> row(activity) != null);
        row(activity).findViewById(action).performClick();
        Flow.run(100);
    }

    private static View row(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == AllDeviceFragment.class && f.getView() != null) {
                return ((RecyclerView) f.getView().findViewById(R.id.device_list)).getChildAt(0);
            }
        }
        return null;
    }

    /** Whether the screen in the content frame is of that class, resumed, and no loader shows. */
    static boolean shown(MainActivity activity, Class<?> type) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment loading = activity.getSupportFragmentManager().findFragmentByTag("loading");
        return type.isInstance(f) && f.isResumed() && (loading == null || !loading.isAdded());
    }

    /** The view of that id on the screen in the content frame. */
    static <T extends View> T view(MainActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(id);
    }
}
