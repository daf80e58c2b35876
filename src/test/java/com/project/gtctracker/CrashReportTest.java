/*
 * Raises an exception through the process's default uncaught-exception handler and checks two
 * effects. ExceptionActivity is started, and a crash report reaches the server with the app's
 * version and the exception text. The error screen's popup is then found by the tag "popup", which
 * DialogHelper.showDialog gives its popups, and its right button leads to SplashActivity.
 */
package com.project.gtctracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * An uncaught exception is reported to the crash logger and the error screen leads back to the start.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = Flow.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void uncaughtExceptionSendsTheReportAndOpensTheErrorScreen() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the host's networks carry their type names, as a device's do
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            // ReflectionHelpers writes the private type name: wifi networks get WIFI and every
            // other network gets MOBILE.
            ReflectionHelpers.setField(network, "mTypeName",
                    network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // Calls the installed default handler directly on the test thread, without any real crash.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("broken screen"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), started.getComponent().getClassName());
        // Polls every 50 ms, at most 100 times, so for about 5 seconds, stopping at the first
        // report. If none arrives, get(0) below throws.
        List<Map<String, String>> reports = server.crashReports();
        for (int i = 0; i < 100 && reports.isEmpty(); i++) {
            Thread.sleep(50);
            reports = server.crashReports();
        }
        // The report's version name and version code fields must carry exactly these values.
        assertEquals("2.1.13", reports.get(0).get("App_Version"));
        assertEquals("56", reports.get(0).get("App_Version_Code"));
        assertTrue(reports.get(0).get("Crash_Details").contains("IllegalStateException: broken screen"));

        ExceptionActivity activity = Robolectric.buildActivity(ExceptionActivity.class, started).setup().get();
        // Idling the main looper lets the popup's fragment transaction run, so findFragmentByTag
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("popup");
        // popup_rightButton is the dialog's right button, which DialogButtonsClickListener calls
        // the second button. Tapping it must start SplashActivity.
        dialog.getDialog().findViewById(R.id.popup_rightButton).performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
