// Stand-in for PermissionHandler of the Android-Permissions library
// (com.nabinbhandari.android.permissions), which no registry serves.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

/**
 * Told the outcome of {@link Permissions#check}.
 */
public abstract class PermissionHandler {

    /**
     * Every permission asked for is granted.
     */
    public abstract void onGranted();

    /**
     * At least one permission was refused. Does nothing unless overridden.
     *
     * @param context           a context to show something in
     * @param deniedPermissions the refused permissions
     */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
