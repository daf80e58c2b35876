/*
 * Receives Firebase Cloud Messaging pushes and turns those carrying a notification payload into a
 * local system notification of one of three kinds, chosen by which key the data map holds: alarmId
 * first, then newsId, then ticket. Each show method first records the id in PreferenceHandler.
 * Below Android O it builds a NotificationCompat notification itself and posts it under id 0; from
 * O upward it has Notifications build one on a channel and posts it under id 101. A logged-in user
 * gets a tap intent to a detail screen, otherwise the notification has none. Ticket pushes are
 * also posted on the app EventBus, and a refreshed token is stored in preferences.
 */
package com.project.gtctracker.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.project.gtctracker.FragmentDetailNotification;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.NotificationDetail;
import com.project.gtctracker.NotificationDetailNeshan;
import com.project.gtctracker.R;
import com.project.gtctracker.event.EventBus;
import com.project.gtctracker.helper.PreferenceHandler;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Replaced by a new instance on each API 26+ notification, so it only ever holds the latest
     * one.
     */
    Notifications notifications;
    /**
     * Overwritten on every incoming message with a JSON copy of the data map, used only for the
     * has() key checks below.
     */
    JSONObject jsonObject;

    /**
     * Dispatches only when the message has a notification payload; data-only messages are logged
     * and dropped. Key order decides ties: a message holding both alarmId and newsId is shown as
     * an alarm.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;

        // getData() is the string key-value payload; wrapping it in a JSONObject lets has() test
        // which keys are present.
        Map<String, String> params = remoteMessage.getData();
        jsonObject = new JSONObject(params);

        if (remoteMessage.getNotification() != null)
            Log.e("onMessageReceived: ", String.valueOf(remoteMessage.getNotification().getTitle()));
        Log.e("onMessageReceived", "json:" + jsonObject.toString());

        //Show notification
        if (remoteMessage.getNotification() != null) {
            // The badge flag is set for every notification-bearing message before any key check,
            // so it is set even when none of the three keys is present.
            PreferenceHandler.setBageNotification(MyFirebaseMessagingService.this, true);

            if (jsonObject.has("alarmId")) {
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                String alarmId = remoteMessage.getData().get("alarmId");
                // The value must be a decimal integer string: data {alarmId: "42"} calls
                // showAlarmNotification with id 42, while a non-numeric value makes
                // Integer.valueOf throw NumberFormatException outside any try here. The body is
                // passed as the message and the title as the title.
                showAlarmNotification(getApplicationContext(), body, title, Integer.valueOf(alarmId));
            } else if (jsonObject.has("newsId")) {
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                String newsId = remoteMessage.getData().get("newsId");
                showNewsNotification(getApplicationContext(), body, title, Integer.valueOf(newsId));
            } else if (jsonObject.has("ticket")) {
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                String ticketId = remoteMessage.getData().get("ticket");
                showTicketNotification(getApplicationContext(), body, title, Integer.valueOf(ticketId));
            }
        }
    }

    /**
     * Stores the alarm id in preferences, then posts the notification. Below Android O the tap
     * target depends on getDefaultMap: true opens NotificationDetail, false opens
     * NotificationDetailNeshan, both with isFromNotification and id extras.
     */
    private void showAlarmNotification(Context context, String message, String titile, int id) {
        PreferenceHandler.setIdAlarmNotification(MyFirebaseMessagingService.this, id);
        try {
            // NotificationChannel and the channel-taking Notification.Builder exist only from API
            // 26, so older devices take this branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                        .setSmallIcon(R.drawable.ic_notifi)
                        .setContentTitle(titile)
                        .setAutoCancel(true)
                        .setContentText(message);

                notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

                // Without a login the notification gets no content intent, so tapping it only
                // dismisses it.
                if (PreferenceHandler.getIsLogin(MyFirebaseMessagingService.this)) {
                    Intent resultIntent;
                    if (PreferenceHandler.getDefaultMap(MyFirebaseMessagingService.this)) {
                        resultIntent = new Intent(MyFirebaseMessagingService.this, NotificationDetail.class);
                    } else {
                        resultIntent = new Intent(MyFirebaseMessagingService.this, NotificationDetailNeshan.class);
                    }
                    resultIntent.putExtra("isFromNotification", true);
                    resultIntent.putExtra("id", id);
                    // The alarm id is the request code, so each alarm keeps its own extras.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(resultPendingIntent);
                    notificationBuilder.setAutoCancel(true);
                }

                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Id 0 is shared by every pre-O notification from this class, so a new alarm, news
                // or ticket notification replaces whichever one is showing; from O upward id 101
                // plays the same role.
                notificationManager.notify(0, notification);

            } else {
                // Constructing Notifications also creates its channels, which must exist before a
                // builder it returns can be posted.
                notifications = new Notifications(MyFirebaseMessagingService.this);
                Notification.Builder builder = notifications.getAndroidAlarmChannelNotification(message, titile, id);
                notifications.getManager().notify(101, builder.build());
            }
        } catch (NullPointerException ex) {
            // Any failure while building or posting is printed and swallowed; the preference write
            // before the try has already happened by then.
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows showAlarmNotification with FragmentDetailNotification as the single tap target; the
     * pre-O intent carries isFromNotification and id, while the O path sends subject, newsText and
     * newsId extras instead.
     */
    private void showNewsNotification(Context context, String message, String titile, int id) {
        PreferenceHandler.setIdNewsNotification(MyFirebaseMessagingService.this, id);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                        .setSmallIcon(R.drawable.ic_notifi)
                        .setContentTitle(titile)
                        .setAutoCancel(true)
                        .setContentText(message);

                notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

                if (PreferenceHandler.getIsLogin(MyFirebaseMessagingService.this)) {
                    Intent resultIntent = new Intent(MyFirebaseMessagingService.this, FragmentDetailNotification.class);
                    resultIntent.putExtra("isFromNotification", true);
                    resultIntent.putExtra("id", id);
                    // The news id is the request code, so ids 7 and 8 give two distinct pending
                    // intents, each keeping its own extras.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(resultPendingIntent);
                    notificationBuilder.setAutoCancel(true);
                }

                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(0, notification);

            } else {
                notifications = new Notifications(MyFirebaseMessagingService.this);
                Notification.Builder builder = notifications.getAndroidNewsChannelNotification(message, titile, id);
                notifications.getManager().notify(101, builder.build());
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Besides the id, the logged-in path stores an open-ticket flag and the title as subject in
     * preferences, and a tap opens MainActivity with subject and ticketId extras. The id is a
     * boxed Integer so it can be turned into a string for the O builder and the event bus list of
     * id then title.
     */
    private void showTicketNotification(Context context, String message, String title, Integer id) {
        PreferenceHandler.setIdTicketNotification(MyFirebaseMessagingService.this, id);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                        .setSmallIcon(R.drawable.ic_notifi)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentText(message);

                notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

                if (PreferenceHandler.getIsLogin(MyFirebaseMessagingService.this)) {
                    PreferenceHandler.setOpenTicketNotification(MyFirebaseMessagingService.this, true);
                    PreferenceHandler.setSubjectTicketNotification(MyFirebaseMessagingService.this, title);
                    Intent resultIntent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                    resultIntent.putExtra("isFromNotification", true);
                    resultIntent.putExtra("subject", title);
                    resultIntent.putExtra("ticketId", id);
                    // The request code is fixed at 0, so with FLAG_UPDATE_CURRENT each new ticket
                    // replaces the extras of the pending intent an earlier ticket notification
                    // already holds.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(resultPendingIntent);
                    notificationBuilder.setAutoCancel(true);
                }

                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(0, notification);

            } else {
                notifications = new Notifications(MyFirebaseMessagingService.this);
                Notification.Builder builder = notifications.getAndroidTicketChannelNotification(message, title, id.toString());
                notifications.getManager().notify(101, builder.build());
            }

            //post the new ticket id and subject on the event bus
            EventBus.getInstance().postShowNewTicketAction(Arrays.asList(id.toString(), title));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The refreshed token is stored; login and register send the stored one.
     */
    @Override
    public void onNewToken(String s) {
        Log.d("yyyyy", "Refreshed token: " + s);
        PreferenceHandler.setFirebaseToken(this, s);
    }
}
