// Stand-in for Permissions of the Android-Permissions library
// (com.nabinbhandari.android.permissions), which no registry serves.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Checks runtime permissions and asks the user for the missing ones.
 */
public class Permissions {

    /**
     * Options of the request (none are used).
     */
    public static class Options {
    }

    /**
     * Calls {@link PermissionHandler#onGranted()} at once when every permission is already
     * granted (or the system grants them at install, before API 23); otherwise opens
     * {@link PermissionsActivity}, which asks for the missing ones and reports to the handler.
     *
     * @param context     the caller
     * @param permissions the permissions needed
     * @param rationale   not shown
     * @param options     not used
     * @param handler     told the outcome
     */
    public static void check(Context context, String[] permissions, String rationale, Options options, PermissionHandler handler) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handler.onGranted();
            return;
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        PermissionsActivity.handler = handler;
        Intent intent = new Intent(context, PermissionsActivity.class)
                .putStringArrayListExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
