// Stand-in for PermissionsActivity of the Android-Permissions library
// (com.nabinbhandari.android.permissions), which no registry serves.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks the system for the permissions it is started with, closes, and tells the handler set by
 * {@link Permissions#check} whether all were granted.
 */
public class PermissionsActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static PermissionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            requestPermissions(permissions.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request comes back empty: then nothing was granted.
        ArrayList<String> denied = permissions.length == 0
                ? getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS) : new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionHandler permissionHandler = handler;
        handler = null;
        finish();
        if (permissionHandler == null) {
            return;
        }
        if (denied.isEmpty()) {
            permissionHandler.onGranted();
        } else {
            permissionHandler.onDenied(this, denied);
        }
    }
}
