package com.project.gtctracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.firebase.provider.FirebaseInitProvider;
import com.nineoldandroids.animation.ValueAnimator;
import com.project.gtctracker.model.GtcTracker;

import backend.BackendServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the app tests share: the backend stand-in's accounts, running the main looper while the
 * app waits on the network, pages and what the app started or showed.
 */
final class Flow {

    /** The port of the app's base URLs (string resource base_url). */
    static final int PORT = 8765;

    private Flow() {
    }

    /**
     * Plays the host's part of starting the manifest's Firebase provider, which Robolectric skips,
     * and forgets animations an earlier test left running: Robolectric drops their queued frames.
     * Like a new process it starts with an empty event bus: screens of earlier tests that were
     * never paused would still answer the events this test's screens post.
     */
    static void host() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.project.gtctracker.firebaseinitprovider");
        ValueAnimator.clearAllAnimations();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Readies the host and starts the backend stand-in on the app's port with the given settings
     * ("name=value"), waiting while another run holds the port.
     */
    static BackendServer server(String... settings) throws IOException, InterruptedException {
        host();
        for (int i = 0; ; i++) {
            try {
                return BackendServer.start(PORT, settings);
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Pauses the activities the test left running, as leaving them does on a device (their timers
     * would go on calling the next test's server), and stops the server.
     */
    static void stop(BackendServer server) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(activity);
        }
        server.stop();
    }

    /** Runs the main looper and its clock until the condition holds (at most 20 s). */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given milliseconds of app time. */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the view and lets its click animation end. */
    static void tap(View view) {
        view.performClick();
        run(500);
    }

    /** Types the text into the view. */
    static void type(View view, String text) {
        ((TextView) view).setText(text);
    }

    /** The text the view shows. */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The page of that class, once the pager has made it. */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        until(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Waits for the app to start an activity and returns the class it started. */
    static String started() {
        Application app = ApplicationProvider.getApplicationContext();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        ComponentName c = next[0].getComponent();
        return c == null ? null : c.getClassName();
    }

    /** Waits for a toast and returns its text. */
    static String toast() {
        until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** An account on the server as the app makes it (register); activated with the SMS code if asked. */
    static void account(BackendServer server, String phone, String password, boolean active)
            throws IOException {
        GtcTracker tracker = new GtcTracker();
        post("api/register", "firstName", "Sara", "lastName", "Ahmadi", "email", "",
                "phone", tracker.encrypt(phone), "password", tracker.encrypt(password),
                "pushToken", "", "phoneType", "android", "lang", "fa");
        if (active) {
            post("api/activation", "token", tracker.encrypt(phone), "activationCode", server.lastSmsCode());
        }
    }

    /** Posts a form to the server; returns the answer's body. */
    static String post(String path, String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
