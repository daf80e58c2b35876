/*
 * Exercises the control screen for the device row that DeviceRow prepares. It covers saving an
 * over-speed alarm, reading it back after leaving and re-entering, sending a manual command and a
 * door command, and calling the device. It also checks a command refused after the server has
 * ended the session. Each test gets a fresh server with DeviceRow.user's account and checks what
 * the server stored or received as well as what the screen shows.
 */
package com.project.gtctracker;

import static com.project.gtctracker.DeviceRow.IMEI;
import static com.project.gtctracker.DeviceRow.shown;
import static com.project.gtctracker.Flow.until;
import static com.project.gtctracker.DeviceRow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import com.project.gtctracker.fragment.ControlFragment;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.webservice.ServiceHelper;

import java.util.Collections;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J16: the control screen, opened from the device row's "control" action, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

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
    public void overSpeedAlarmIsStoredAndReadBackCommandsAreSentAndTheDeviceIsCalled() throws Exception {
        MainActivity activity = DeviceRow.open(R.id.device_control);
        until(() -> shown(activity, ControlFragment.class));
        ((CheckBox) view(activity, R.id.overSpeedActive)).setChecked(true);
        ((EditText) view(activity, R.id.overSpeedSpeed)).setText("90");
        ((EditText) view(activity, R.id.overSpeedTime)).setText("30");
        ((Spinner) view(activity, R.id.overSpeedMode)).setSelection(2);
        // The saved values reach the server as JSON: spinner position 2 is stored as mode 2, and
        // the numbers are stored as typed.
        view(activity, R.id.overSpeedSave).performClick();
        until(() -> activity.getString(R.string.mission_accomplished).equals(ShadowToast.getTextOfLatestToast()));
        // The device's server id comes from the locally stored DeviceInformation. getOverSpeed
        // then reads the stored setting straight from the server, without going through the app.
        int deviceId = DeviceInformation.getAll(activity).get(0).getPkId();
        assertEquals("{\"active\":true,\"speed\":90,\"time\":30,\"mode\":2}",
                ServiceHelper.getInstance().getOverSpeed(deviceId).execute().body());

        // back to the list and in again: read back as stored, in fa with Persian digits
        activity.onBackPressed();
        // Back removes the control fragment. The test waits for an empty content frame before
        // tapping the row again, so the screen reopens and loads its values anew.
        until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) == null);
        DeviceRow.tap(activity, R.id.device_control);
        until(() -> shown(activity, ControlFragment.class));
        assertTrue(((CheckBox) view(activity, R.id.overSpeedActive)).isChecked());
        assertEquals("۹۰", ((EditText) view(activity, R.id.overSpeedSpeed)).getText().toString());
        assertEquals("۳۰", ((EditText) view(activity, R.id.overSpeedTime)).getText().toString());
        assertEquals(2, ((Spinner) view(activity, R.id.overSpeedMode)).getSelectedItemPosition());

        ((EditText) view(activity, R.id.command)).setText("WHERE#");
        view(activity, R.id.manualSend).performClick();
        // One command is already listed for the device before the manual send. The manual command
        // is therefore at index 1, and the door alarm, sent by checking its box, is at index 2.
        until(() -> server.commands(IMEI).size() == 2);
        view(activity, R.id.doorAlarm).performClick();
        until(() -> server.commands(IMEI).size() == 3);
        // Each entry is recorded as the command name, then "command=" and the value sent.
        assertEquals("manualCommand command=WHERE#", server.commands(IMEI).get(1));
        assertEquals("doorAlarm command=on", server.commands(IMEI).get(2));

        // CALL_PHONE is granted first so the tap can start an ACTION_CALL intent, whose action and
        // tel: number are checked next.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CALL_PHONE);
        view(activity, R.id.callDevice).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:09351234567", call.getDataString());
    }

    @Test
    public void aCommandAfterTheSessionEndedIsRefusedItsBoxGoesBackAndTheLoaderCloses() throws Exception {
        MainActivity activity = DeviceRow.open(R.id.device_control);
        until(() -> shown(activity, ControlFragment.class));
        // the user logged out elsewhere: the server forgets this session
        ServiceHelper.getInstance().logout("push").execute();
        CheckBox door = view(activity, R.id.doorAlarm);
        door.performClick();
        // The server refuses the click because the session has ended, and the app reports this
        // with the invalid_user toast.
        until(() -> activity.getString(R.string.invalid_user).equals(ShadowToast.getTextOfLatestToast()));
        Flow.run(100);
        assertTrue(shown(activity, ControlFragment.class));
        // The door box is unchecked again and no command reached the server, so the refused click
        // changed neither the screen nor the server.
        assertFalse(door.isChecked());
        assertEquals(Collections.emptyList(), server.commands(IMEI));
    }
}
