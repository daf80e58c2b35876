package com.project.gtctracker.model;

import android.content.Context;

import com.project.gtctracker.R;

import java.io.Serializable;

/**
 * An alarm a device raised, as the server details it (getAlarmDetail).
 */
public class Alarm implements Serializable {

    private int id;
    private Integer deviceId;
    private int alarmType;
    private String latitude;
    private String longitude;
    private String speed;
    private String createdAt;

    /**
     * The alarm's id.
     */
    public int getId() {
        return id;
    }

    /**
     * The device that raised the alarm.
     */
    public Integer getDeviceId() {
        return deviceId;
    }

    /**
     * The alarm's name in the app's language; an unknown type gives an empty text.
     */
    public String getAlarmMode(Context context) {
        switch (alarmType) {
            case 1:
                return context.getString(R.string.alarm_sos);
            case 2:
                return context.getString(R.string.alarm_low_battery);
            case 3:
                return context.getString(R.string.alarm_power_off);
            case 4:
                return context.getString(R.string.alarm_moving);
            case 5:
                return context.getString(R.string.alarm_over_speed);
            case 6:
                return context.getString(R.string.alarm_vibration);
            case 7:
                return context.getString(R.string.alarm_fence_out);
            case 8:
                return context.getString(R.string.alarm_acc);
            case 9:
                return context.getString(R.string.alarm_door);
            default:
                return "";
        }
    }

    /**
     * The latitude where the alarm was raised.
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * The longitude where the alarm was raised; empty when no position is known.
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * The speed at the alarm, as integer text.
     */
    public String getSpeed() {
        return speed;
    }

    /**
     * When the alarm was raised, as yyyy-MM-dd HH:mm:ss.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Deletes every stored alarm.
     */
    public static void clear(Context context) {
        DatabaseHelper.clear(context, DatabaseHelper.TABLE_ALARM);
    }

    @Override
    public String toString() {
        return "Alarm{id=" + id + ", deviceId=" + deviceId + ", alarmType=" + alarmType
                + ", createdAt=" + createdAt + "}";
    }
}
