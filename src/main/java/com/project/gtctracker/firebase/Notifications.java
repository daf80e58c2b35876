/*
 * Wraps a Context to create two notification channels and to build the API 26+ notifications for
 * alarms, news and tickets. The constructor creates both channels at once, so an instance is ready
 * to post; every builder here targets only the Android channel. Each builder method checks the
 * login flag: logged in, it attaches a PendingIntent to a screen with extras for that kind;
 * otherwise the notification has no tap action. The caller builds the returned builder and posts
 * it through getManager().
 */
package com.project.gtctracker.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;

import com.project.gtctracker.FragmentDetailNotification;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.NotificationDetail;
import com.project.gtctracker.NotificationDetailNeshan;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;

public class Notifications extends ContextWrapper {

    /**
     * Channel ids are the keys Android stores per-channel settings under; the names are what the
     * user sees in system settings.
     */
    public static final String IOS_CHANNEL_ID = "com.project.gtctracker.IOS";
    public static final String IOS_CHANNEL_NAME = "IOS CHANNEL";
    public static final String ANDROID_CHANNEL_ID = "com.project.gtctracker.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
    private NotificationManager mManager;
    private Context context;

    /**
     * Runs createChannels immediately; NotificationChannel needs API 26, and the callers shown
     * create this only on Android O and above.
     */
    public Notifications(Context base) {
        super(base);
        context = base;
        createChannels();
    }

    /**
     * Re-creating an existing channel id keeps any settings the user changed, so each new instance
     * can repeat this. The Android channel is default importance with private lock-screen
     * visibility, the other high importance and public.
     */
    public void createChannels() {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, importance);
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mChannel.setLightColor(Color.GREEN);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(mChannel);

        int importance2 = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel2 = new NotificationChannel(IOS_CHANNEL_ID, IOS_CHANNEL_NAME, importance2);
        mChannel2.enableLights(true);
        mChannel2.enableVibration(true);
        mChannel2.setLightColor(Color.GRAY);
        mChannel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManager().createNotificationChannel(mChannel2);
    }

    /**
     * Lazily fetches and caches the system NotificationManager; createChannels runs from the
     * constructor and relies on this first call to fetch it.
     */
    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * The tap target is chosen by getDefaultMap as in the pre-O alarm path; the not-logged-in
     * branch builds the same notification without a content intent.
     */
    public Notification.Builder getAndroidAlarmChannelNotification(String massage, String title, int id) {
        Notification.Builder builder;
        if (PreferenceHandler.getIsLogin(this)) {
            PendingIntent resultPendingIntent;
            Intent resultIntent;
            if (PreferenceHandler.getDefaultMap(this)) {
                resultIntent = new Intent(this, NotificationDetail.class);
            } else {
                resultIntent = new Intent(this, NotificationDetailNeshan.class);
            }
            resultIntent.putExtra("isFromNotification", true);
            resultIntent.putExtra("id", id);
            // The alarm id is the request code, so each alarm keeps its own extras.
            resultPendingIntent = PendingIntent.getActivity(this, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder = new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(massage)
                    .setSmallIcon(R.drawable.ic_notifi)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);
        } else {
            builder = new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(massage)
                    .setSmallIcon(R.drawable.ic_notifi)
                    .setAutoCancel(true);
        }
        return builder;
    }

    /**
     * Extras differ from the pre-O news path: subject, newsText and newsId are sent here, with no
     * isFromNotification flag.
     */
    public Notification.Builder getAndroidNewsChannelNotification(String massage, String title, int id) {
        Notification.Builder builder;
        if (PreferenceHandler.getIsLogin(this)) {
            PendingIntent resultPendingIntent;
            Intent resultIntent;
            resultIntent = new Intent(this, FragmentDetailNotification.class);
            resultIntent.putExtra("subject", title);
            resultIntent.putExtra("newsText", massage);
            resultIntent.putExtra("newsId", id);
            // The news id is the request code, so each news item keeps its own pending intent and
            // extras.
            resultPendingIntent = PendingIntent.getActivity(this, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder = new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(massage)
                    .setSmallIcon(R.drawable.ic_notifi)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);
        } else {
            builder = new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(massage)
                    .setSmallIcon(R.drawable.ic_notifi)
                    .setAutoCancel(true);
        }
        return builder;
    }

    /**
     * Takes the id as a String: it is parsed back with Integer.valueOf for preferences, so it must
     * be numeric, and the ticketId extra is put as a String, whereas the pre-O path puts an
     * Integer.
     */
    public Notification.Builder getAndroidTicketChannelNotification(String massage, String title, String id) {
        Notification.Builder builder;
        if (PreferenceHandler.getIsLogin(this)) {
            PendingIntent resultPendingIntent;
            Intent resultIntent;
            // These preference writes run while building, before anything is posted, and store
            // again the id that showTicketNotification already saved.
            PreferenceHandler.setOpenTicketNotification(this, true);
            PreferenceHandler.setIdTicketNotification(Notifications.this, Integer.valueOf(id));
            PreferenceHandler.setSubjectTicketNotification(Notifications.this, title);
            resultIntent = new Intent(this, MainActivity.class);
            resultIntent.putExtra("subject", title);
            resultIntent.putExtra("ticketText", massage);
            resultIntent.putExtra("ticketId", id);
            // Request code 0 with FLAG_UPDATE_CURRENT means a newer ticket's extras replace those
            // held by the pending intent of an earlier ticket notification.
            resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder = new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(massage)
                    .setSmallIcon(R.drawable.ic_notifi)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);
        } else {
            builder = new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(massage)
                    .setSmallIcon(R.drawable.ic_notifi)
                    .setAutoCancel(true);
        }
        return builder;
    }
}
