/*
 * Replays a device's recorded route for a picked time window on both map screens and checks the
 * lines drawn on each map. setUp seeds the server with seven backdated reports from yesterday plus
 * one more report posted without a time. Each test opens the replay screen through the device row,
 * picks dates and times through the dialogs with pick, then taps the direction button. Map
 * contents are read by reflection from a polylines field, and each line's points are compared with
 * slices of REPORTS built by route. Waiting goes through until, which advances the main looper in
 * small steps while the server answers on other threads.
 */
package com.project.gtctracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.helper.date.PersianCalendar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J14: a device's route between two picked dates, replayed on the Google map (platform pickers)
 * and on the Neshan map (Persian picker), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

    private static final String IMEI = DeviceRow.IMEI;
    /** Yesterday's reports: minutes after midnight, latitude, longitude, speed. */
    private static final double[][] REPORTS = {{540, 35.70, 51.40, 20}, {542, 35.71, 51.41, 25},
            {600, 35.72, 51.42, 30}, {601, 35.73, 51.43, 40}, {605, 35.74, 51.44, 50}, {606, 35.75, 51.45, 60},
            {630, 35.76, 51.46, 70}};

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Taken from the system clock once per test instance, so the seeded reports and the dates
     * picked in the test refer to the same day.
     */
    private final LocalDate yesterday = LocalDate.now().minusDays(1);
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Flow.server();
        DeviceRow.user(server);
        for (double[] r : REPORTS) {
            // Each report is backdated from yesterday's midnight by its minute count, e.g. 540
            // becomes 09:00 and 630 becomes 10:30; the speed column is truncated to an int.
            server.postReport(IMEI, r[1], r[2], (int) r[3], "0", null, yesterday.atStartOfDay().plusMinutes((long) r[0]));
        }
        server.postReport(IMEI, 35.7, 51.4, 0, "11", null);
    }

    @After
    public void tearDown() {
        Flow.stop(server);
    }

    @Test
    public void googleMapReplaysThePickedWindowThenANewOneWhilePaused() throws Exception {
        // Set before the activity is opened; the screen's strings are then compared through
        // activity.getString rather than as literals.
        PreferenceHandler.setDefaultLanguage(context, "en");
        ReplayActivity activity = open(ReplayActivity.class);
        int y = yesterday.getYear(), m = yesterday.getMonthValue(), d = yesterday.getDayOfMonth();

        // Tapping the start date opens a date dialog and, once it is confirmed, a time dialog;
        // here the window starts at 10:00 yesterday.
        tap(activity, R.id.startDate);
        pick(y, m, d);
        pick(10, 0);
        tap(activity, R.id.endDate);
        // An end date one day before the start is refused with a toast, and the end date is
        // expected to be asked again for the next pick.
        LocalDate before = yesterday.minusDays(1);
        pick(before.getYear(), before.getMonthValue(), before.getDayOfMonth());
        assertEquals(activity.getString(R.string.end_date_must_after_start_date), ShadowToast.getTextOfLatestToast());
        pick(y, m, d);
        // Ending at 10:10, the window holds the reports at minutes 600, 601, 605 and 606, which
        // are REPORTS indexes 2 to 5.
        pick(10, 10);
        tap(activity, R.id.directionBtn);

        // The Google map is read from the activity's field; lines then reads the polylines kept by
        // its class.
        Object map = field(activity, "mGoogleMap");
        // The constructor reference lets route build points of this map's own LatLng type, so list
        // equality compares like with like.
        BiFunction<Double, Double, Object> latLng = com.google.android.gms.maps.model.LatLng::new;
        // Two lines appear: the first is compared with the whole window at once, the second only
        // after playback has finished.
        until(() -> lines(map).size() == 2);
        assertEquals(route(latLng, 2, 6), lines(map).get(0));
        // The label is the activity's own average-speed format filled with 40.00.
        assertEquals(String.format(activity.getString(R.string.average_speed), "40.00"), text(activity, R.id.speed));
        // Waiting for the seek bar to move makes the pause below land during playback, not before
        // it starts.
        until(() -> ((SeekBar) activity.findViewById(R.id.seekBar_move)).getProgress() > 0);
        tap(activity, R.id.stop);
        assertEquals(activity.getString(R.string.continues), text(activity, R.id.stop));

        // while paused, a second request with other dates, before the points loaded first
        search(activity, y, m, d, 8, 50, 9, 10);
        // The new window from 08:50 to 09:10 holds only the reports at minutes 540 and 542,
        // indexes 0 and 1; the first line switching to them shows the earlier route was replaced.
        until(() -> !lines(map).isEmpty() && route(latLng, 0, 2).equals(lines(map).get(0)));
        // Nothing on the main looper runs during this sleep, so work posted by other threads
        // builds up and is run together by the following until.
        Thread.sleep(2000); // a busy UI thread: several steps queue up, the replay still ends
        // The button shows the replay label again once playback has ended.
        until(() -> text(activity, R.id.stop).equals(activity.getString(R.string.replay)));
        // Exactly two lines remain and both hold the new window's two points, so nothing from the
        // first window is left drawn.
        assertEquals(2, lines(map).size());
        assertEquals(route(latLng, 0, 2), lines(map).get(0));
        assertEquals(route(latLng, 0, 2), lines(map).get(1));
    }

    @Test
    public void neshanMapReplaysTheWindowPickedInThePersianCalendar() throws Exception {
        PreferenceHandler.setDefaultLanguage(context, "fa");
        ReplayNeshanActivity activity = open(ReplayNeshanActivity.class);
        // Yesterday's midnight in the system time zone, as epoch milliseconds, converted to the
        // Persian year, month and day passed to the pickers.
        PersianCalendar day = new PersianCalendar(yesterday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());

        // Start and end fall on the same day, 10:00 to 10:10; if the shown dialog is neither
        // platform picker, pick fills its NumberPickers in layout order.
        search(activity, day.getPersianYear(), day.getPersianMonth(), day.getPersianDay(), 10, 0, 10, 10);

        // Here the map is the layout's map view itself, whose class also keeps a polylines field.
        Object map = activity.findViewById(R.id.map);
        BiFunction<Double, Double, Object> latLng = org.neshan.common.model.LatLng::new;
        until(() -> lines(map).size() == 2);
        assertEquals(route(latLng, 2, 6), lines(map).get(0));
        Thread.sleep(5500); // a busy UI thread: several steps queue up, the replay still ends
        until(() -> text(activity, R.id.stop).equals(activity.getString(R.string.replay)));
        // After playback the second line holds all four points of the window.
        assertEquals(route(latLng, 2, 6), lines(map).get(1));

        // a second search with other times loads its own window
        search(activity, day.getPersianYear(), day.getPersianMonth(), day.getPersianDay(), 8, 50, 9, 10);
        // Searched without pausing first: the first line becomes the 08:50 to 09:10 route of
        // indexes 0 and 1.
        until(() -> !lines(map).isEmpty() && route(latLng, 0, 2).equals(lines(map).get(0)));
    }

    private <T extends Activity> T open(Class<T> type) {
        // Granted before the screen starts, so a location permission check on it finds the
        // permission already given.
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // the device row's replay action opens the replay screen of the map the settings choose
        PreferenceHandler.setDefaultMap(context, type == ReplayActivity.class);
        DeviceRow.open(R.id.device_replay);
        Intent started = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The started intent is reused to build the activity, so whatever it carries reaches the
        // screen as it would in the app.
        T activity = Robolectric.buildActivity(type, started).setup().get();
        // Half a second of looper time lets the startup work posted to the main thread run.
        run(500);
        return activity;
    }

    /** The reported points from index first up to (not including) end. */
    private static List<Object> route(BiFunction<Double, Double, Object> latLng, int first, int end) {
        // For example route(latLng, 2, 6) yields four points, from 35.72, 51.42 to 35.75, 51.45.
        List<Object> points = new ArrayList<>();
        for (int i = first; i < end; i++) {
            points.add(latLng.apply(REPORTS[i][1], REPORTS[i][2]));
        }
        return points;
    }

    /** The points of each line on the map (either map stand-in keeps them in "polylines"). */
    private static List<List<?>> lines(Object map) {
        List<List<?>> lines = new ArrayList<>();
        try {
            for (Object line : (List<?>) field(map, "polylines")) {
                // getPoints is looked up by reflection, so one helper serves both map classes.
                lines.add((List<?>) line.getClass().getMethod("getPoints").invoke(line));
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an unchecked AssertionError, so lines can be called
            // inside until's BooleanSupplier.
            throw new AssertionError(e);
        }
        return lines;
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // The walk starts at the runtime class and climbs to Object, so a field declared on a
        // superclass is found; the nearest declaration wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /** Picks a window on one day, from one time to another, and searches it. */
    private static void search(Activity activity, int year, int month, int day, int fromHour, int fromMinute, int toHour, int toMinute) {
        // Each date tap is followed by its date pick and then its time pick, and the direction
        // button is tapped only after both ends are set.
        tap(activity, R.id.startDate);
        pick(year, month, day);
        pick(fromHour, fromMinute);
        tap(activity, R.id.endDate);
        pick(year, month, day);
        pick(toHour, toMinute);
        tap(activity, R.id.directionBtn);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Half a second of looper time lets the click's dialog or request show before the next
        // step.
        run(500);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the dialog now shown (date: year, month from 1, day; time: hour, minute) and presses OK.
     */
    private static void pick(int... values) {
        // Acts on whichever dialog was shown last, so callers must pick in the order the screen
        // opens its dialogs.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(values[0], values[1] - 1, values[2]);
        } else if (dialog instanceof TimePickerDialog) {
            ((TimePickerDialog) dialog).updateTime(values[0], values[1]);
        } else {
            // Any other dialog gets its values unchanged in picker order, so its month is not
            // shifted as in the DatePickerDialog branch; fewer pickers than values throws
            // IndexOutOfBoundsException.
            List<NumberPicker> pickers = new ArrayList<>();
            pickers(dialog.getWindow().getDecorView(), pickers);
            for (int i = 0; i < values.length; i++) {
                pickers.get(i).setValue(values[i]);
            }
        }
        // The positive button applies the choice; the looper time after it lets the next dialog
        // open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(500);
    }

    private static void pickers(View view, List<NumberPicker> out) {
        // NumberPicker is itself a ViewGroup, so it is tested first and its own children are never
        // searched.
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, which fixes the order pick fills
            // them in.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the main looper until the condition holds (at most 20 s), while the network and timers work. */
    private static void until(BooleanSupplier done) {
        // The deadline is wall-clock time, not looper time, because the server answers on real
        // threads.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any looper work, so an already true condition returns at
        // once.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the replay did not get there in time");
            }
            // Each round advances 100 ms of looper time and then sleeps 20 ms of real time for
            // network replies to land.
            run(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void run(long millis) {
        // idleFor moves the main looper's clock forward and runs the tasks falling due within that
        // span, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
