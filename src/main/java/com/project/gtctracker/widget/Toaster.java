package com.project.gtctracker.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages as toasts.
 */
public class Toaster {

    /**
     * Shows the text briefly.
     */
    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the string resource briefly.
     */
    public static void toast(Context context, int textRes) {
        toast(context, context.getString(textRes));
    }

    /**
     * Shows the string resource; any duration but Toast.LENGTH_SHORT shows it long.
     */
    public static void toast(Context context, int textRes, int duration) {
        toast(context, context.getString(textRes), duration);
    }

    /**
     * Shows the text; any duration but Toast.LENGTH_SHORT (e.g. a time in milliseconds) shows it
     * long.
     */
    public static void toast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the text long.
     */
    public static void toastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
