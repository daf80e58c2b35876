package com.project.gtctracker.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.GtcTracker;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.webservice.ServiceHelper;

import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.robolectric.Robolectric;

/**
 * What the device-action tests share: a user logged in on the backend stand-in with one device
 * that reports, and MainActivity's device row, whose actions open the device screens.
 */
final class DeviceRow {

    static final String IMEI = "359710040000015";

    private DeviceRow() {
    }

    /** Starts the stand-in on the app's port, waiting while another run holds it. */
    static BackendServer server() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return BackendServer.start(8765);
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Registers and logs in a user through the app's web-service helper and keeps what the log-in
     * keeps (token, user row; the first-use tour seen); adds a device that has just reported its
     * position. Returns the session token.
     */
    static String logIn(BackendServer server) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        GtcTracker tracker = new GtcTracker();
        String phone = tracker.encrypt("09121234567");
        String password = tracker.encrypt("secret");
        ServiceHelper helper = ServiceHelper.getInstance();
        helper.register(phone, password, "", "Sara", "", "Ahmadi", "android", "fa").execute();
        helper.activeUser(server.lastSmsCode()).execute();
        JsonObject login = JsonParser.parseString(helper.login(phone, password, "push").execute().body()).getAsJsonObject();
        String token = login.get("token").getAsString();
        int userId = login.getAsJsonObject("userInfo").get("pkId").getAsInt();
        PreferenceHandler.setSecure(context, token);
        PreferenceHandler.setIsLogin(context, true);
        PreferenceHandler.setUserId(context, userId);
        PreferenceHandler.setFirstLogin(context, true);
        UserInfoModel.insert(context, new UserInfoModel(userId, "Sara", "Ahmadi", "", "09121234567"));
        helper.addDevice(userId, "Pride", "car", IMEI, "09351234567", "ff0000", "", "", "", "").execute();
        server.postReport(IMEI, 35.7, 51.4, 0, "11", null);
        return token;
    }

    /** Starts MainActivity, waits for the device's row and taps its action of that id. */
    static MainActivity open(int action) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> row(activity) != null);
        row(activity).findViewById(action).performClick();
        run();
        return activity;
    }

    private static View row(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == AllDeviceFragment.class && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.device_list);
                return list.getChildAt(0);
            }
        }
        return null;
    }

    /** The screen in MainActivity's content frame, once it is resumed and no loader shows. */
    static boolean shown(MainActivity activity, Class<?> type) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment loading = activity.getSupportFragmentManager().findFragmentByTag("loading");
        return type.isInstance(f) && f.isResumed() && (loading == null || !loading.isAdded());
    }

    /** The view of that id on the screen in the content frame. */
    static <T extends View> T view(MainActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(id);
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not get there in time");
            }
            run();
        }
    }

    static void run() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
