package com.project.gtctracker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.GtcTracker;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J16: the control screen of a device against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    private static final String IMEI = "359710040000002";

    private final Context context = ApplicationProvider.getApplicationContext();
    private BackendServer server;
    private String token;
    private DeviceInformation device;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(8765);
        GtcTracker tracker = new GtcTracker();
        String phone = tracker.encrypt("09121234567");
        String password = tracker.encrypt("secret");
        post("api/register", "firstName", "Sara", "lastName", "Ahmadi", "phone", phone, "password", password);
        post("api/activation", "token", phone, "activationCode", server.lastSmsCode());
        token = json(post("api/login", "phone", phone, "password", password, "phoneType", "android"))
                .get("token").getAsString();
        PreferenceHandler.setSecure(context, token);
        int id = json(post("api/userAddDevice", "token", token, "deviceImei", IMEI, "deviceName", "Pride",
                "deviceType", "car", "devicePhone", "09351234567")).get("id").getAsInt();
        device = new DeviceInformation(id, 1, "Pride", "", "car", IMEI, "09351234567", "", "", "", "", "ff0000",
                "2030-01-01", "", "", 1, 0, "35.7", "51.4", false, "0", "", "", "", "", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void overSpeedAlarmIsStoredAndReadBackCommandsAreSentAndTheDeviceIsCalled() throws Exception {
        server.postReport(IMEI, 35.7, 51.4, 0, "0", null);
        AppCompatActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.overSpeedActive)).setChecked(true);
        ((EditText) activity.findViewById(R.id.overSpeedSpeed)).setText("90");
        ((EditText) activity.findViewById(R.id.overSpeedTime)).setText("30");
        ((Spinner) activity.findViewById(R.id.overSpeedMode)).setSelection(2);
        activity.findViewById(R.id.overSpeedSave).performClick();
        until(() -> context.getString(R.string.mission_accomplished).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{\"active\":true,\"speed\":90,\"time\":30,\"mode\":2}",
                post("api/getOverSpeed", "token", token, "deviceId", String.valueOf(device.getPkId())));

        // read back as a new screen shows it: in fa, numbers in Persian digits
        AppCompatActivity again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.overSpeedActive)).isChecked());
        assertEquals("۹۰", ((EditText) again.findViewById(R.id.overSpeedSpeed)).getText().toString());
        assertEquals("۳۰", ((EditText) again.findViewById(R.id.overSpeedTime)).getText().toString());
        assertEquals(2, ((Spinner) again.findViewById(R.id.overSpeedMode)).getSelectedItemPosition());

        ((EditText) again.findViewById(R.id.command)).setText("WHERE#");
        again.findViewById(R.id.manualSend).performClick();
        until(() -> server.commands(IMEI).size() == 2);
        again.findViewById(R.id.doorAlarm).performClick();
        until(() -> server.commands(IMEI).size() == 3);
        assertEquals("manualCommand command=WHERE#", server.commands(IMEI).get(1));
        assertEquals("doorAlarm command=on", server.commands(IMEI).get(2));

        shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE);
        again.findViewById(R.id.callDevice).performClick();
        Intent call = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:09351234567", call.getDataString());
    }

    @Test
    public void anOfflineDeviceRefusesTheSettingAndTheLoaderCloses() {
        AppCompatActivity activity = open();
        activity.findViewById(R.id.vibrationActive).performClick();
        activity.findViewById(R.id.vibrationSave).performClick();
        until(() -> context.getString(R.string.not_registered_device_offline).equals(ShadowToast.getTextOfLatestToast()));
        run();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
        assertEquals(Collections.emptyList(), server.commands(IMEI));
    }

    /** The control screen of the device in a plain activity, with its stored values read. */
    private AppCompatActivity open() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ControlFragment fragment = new ControlFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", device);
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        run();
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("loading") == null);
        return activity;
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not get there in time");
            }
            run();
        }
    }

    private static void run() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static String post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
