package com.project.gtctracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts the app from its launcher activity in a fresh task, so every screen is built again
 * (e.g. in a newly chosen language).
 */
public class RestartApp {

    /**
     * Clears the task, starts the launcher activity in a new one and finishes the given activity.
     */
    public static void restartThroughIntentCompatMakeRestartActivityTask(Context context, Activity activity) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
        activity.finish();
    }
}
