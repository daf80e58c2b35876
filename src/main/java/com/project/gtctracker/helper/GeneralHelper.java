package com.project.gtctracker.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.project.gtctracker.helper.date.PersianCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Small checks and conversions the screens share.
 */
public class GeneralHelper {

    /**
     * Mobile number patterns by country spinner position: Iran, Iraq, Afghanistan, Tajikistan.
     */
    private static final String[] MOBILE_PATTERNS = {
            "09\\d{9}",
            "07\\d{9}",
            "07\\d{8}",
            "0\\d{9}"
    };

    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";
    private static final String ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩";

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the number is a mobile number of the country at the given spinner position
     * (0 Iran, 1 Iraq, 2 Afghanistan, 3 Tajikistan). Persian and Arabic digits count as digits.
     */
    public static boolean isValidMobilePattern(String number, int country) {
        if (number == null || country < 0 || country >= MOBILE_PATTERNS.length) {
            return false;
        }
        return toEnglishDigits(number.trim()).matches(MOBILE_PATTERNS[country]);
    }

    /**
     * True when the text is a valid e-mail address.
     */
    public static boolean emailValidtion(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The Jalali date and time of the given moment, as "yyyy/MM/dd HH:mm".
     */
    public static String getPersianDateFromMillis(long millis) {
        PersianCalendar persian = new PersianCalendar(millis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return String.format(Locale.getDefault(), "%04d/%02d/%02d %02d:%02d",
                persian.getPersianYear(), persian.getPersianMonth(), persian.getPersianDay(),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * The great-circle distance between two points, in kilometres.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Whole minutes from date1 to date2, both "yyyy-MM-dd HH:mm:ss"; 0 when either does not parse.
     */
    public static long getTimeDif(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            return (format.parse(date2).getTime() - format.parse(date1).getTime()) / 60000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The text with its digits 0-9 written as Persian digits.
     */
    public static String replaceToPersian(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            builder.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS.charAt(c - '0') : c);
        }
        return builder.toString();
    }

    /**
     * True when Google Play services is missing or out of date on this device.
     */
    public static boolean checkPlayServices(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS;
    }

    /**
     * True when a location provider is on; otherwise opens the location settings and returns false.
     */
    public static boolean isLocation(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return false;
    }

    /**
     * Hides the soft keyboard shown for the given view's window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static String toEnglishDigits(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            int persian = PERSIAN_DIGITS.indexOf(c);
            int arabic = ARABIC_DIGITS.indexOf(c);
            builder.append(persian >= 0 ? (char) ('0' + persian) : arabic >= 0 ? (char) ('0' + arabic) : c);
        }
        return builder.toString();
    }
}
