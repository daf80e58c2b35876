/*
 * Checks where the launcher screen sends the user, reading the started activity through
 * Flow.started after each SplashActivity setup. Each test gets a fresh server and the permissions
 * granted up front. stored writes encrypted credentials into preferences the way a past log-in
 * would, so the launcher's silent log-in is either accepted or refused by the server.
 */
package com.project.gtctracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.GtcTracker;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J1: the launcher sends a new user to log in, and a logged-in user through a silent log-in and
 * the device load to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = Flow.server();
        shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        Flow.stop(server);
    }

    @Test
    public void aNewUserIsSentToLogIn() {
        // With nothing stored in preferences, setup alone is enough to send the user to log in.
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(LoginActivity.class.getName(), Flow.started());
    }

    @Test
    public void aRefusedCountryLookupCountsAsIran() throws Exception {
        // The default server is replaced by one built with the country= setting for this test
        // only.
        server.stop();
        server = Flow.server("country=");

        Robolectric.buildActivity(SplashActivity.class).setup();

        // Waited for because the lookup finishes after setup; the stored country code must end as
        // IR.
        Flow.until(() -> PreferenceHandler.getCountryCode(context).equals("IR"));
    }

    /** Stores the log-in the app keeps after a log-in on this phone, as its encrypted phone and password. */
    private void stored(String password) {
        GtcTracker tracker = new GtcTracker();
        // Phone and password are stored encrypted with GtcTracker.encrypt, the same form sent to
        // api/login in the test below.
        PreferenceHandler.setUser(context, tracker.encrypt("09121234567"));
        PreferenceHandler.setPassword(context, tracker.encrypt(password));
        PreferenceHandler.setIsLogin(context, true);
    }

    @Test
    public void aLoggedInUserIsLoggedInAgainAndGetsHisDevicesThenTheMainScreen() throws Exception {
        Flow.account(server, "09121234567", "secret1", true);
        GtcTracker tracker = new GtcTracker();
        // The token from a log-in with the same encrypted phone and password authorises adding the
        // device.
        String token = JsonParser.parseString(Flow.post("api/login", "phone", tracker.encrypt("09121234567"),
                "password", tracker.encrypt("secret1"))).getAsJsonObject().get("token").getAsString();
        // a device that has not reported a position yet
        Flow.post("api/userAddDevice", "token", token, "deviceName", "Car", "deviceImei", "359881234567890");
        // Matches the account's password, so the silent log-in is accepted.
        stored("secret1");

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(MainActivity.class.getName(), Flow.started());
        // The silent log-in also loaded the account's devices into local storage and saved a
        // non-empty secure value.
        assertEquals("Car", DeviceInformation.getAll(context).get(0).getDeviceName());
        assertFalse(PreferenceHandler.getSecure(context).isEmpty());

        // the user picked the device for the map: the next start opens the live map
        DeviceInformation car = DeviceInformation.getAll(context).get(0);
        car.setSelected(true);
        // Saving the device as selected changes the next launch's target from MainActivity to
        // RoutingActivity.
        DeviceInformation.insert(context, car);
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(RoutingActivity.class.getName(), Flow.started());
    }

    @Test
    public void aStoredLogInTheServerRefusesLogsOutAndOpensLogIn() throws Exception {
        Flow.account(server, "09121234567", "secret1", true);
        // The stored password differs from the account's secret1, so the server refuses the silent
        // log-in.
        stored("changed");

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(LoginActivity.class.getName(), Flow.started());
        // The refusal also clears the logged-in flag.
        assertFalse(PreferenceHandler.getIsLogin(context));
    }
}
