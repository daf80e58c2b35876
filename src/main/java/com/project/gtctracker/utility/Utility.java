package com.project.gtctracker.utility;

import android.os.Build;

/**
 * Helpers for checks that depend on the device, not on app state.
 */
public class Utility {

    /**
     * True when the running device's API level is minorVersion or higher.
     */
    public static boolean isAtLeastVersion(int minorVersion) {
        // checking build version of device
        return (Build.VERSION.SDK_INT >= minorVersion);
    }
}
