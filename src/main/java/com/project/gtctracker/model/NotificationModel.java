package com.project.gtctracker.model;

import android.content.Context;

/**
 * The notifications kept in the local store.
 */
public class NotificationModel {

    /**
     * Deletes every stored notification.
     */
    public static void clear(Context context) {
        DatabaseHelper.clear(context, DatabaseHelper.TABLE_NOTIFICATION);
    }
}
