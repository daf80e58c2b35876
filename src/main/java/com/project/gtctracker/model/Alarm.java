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
    private String alarmType;
    private String latitude;
    private String longitude;
    private String speed;
    private String createdAt;

    /**
     * The device that raised the alarm.
     */
    public Integer getDeviceId() {
        return deviceId;
    }

    /**
     * The alarm's name in the app's language; an unknown type is shown as sent.
     */
    public String getAlarmMode(Context context) {
        if (alarmType == null) {
            return "";
        }
        switch (alarmType) {
            case "sos":
                return context.getString(R.string.alarm_sos);
            case "acc":
                return context.getString(R.string.alarm_acc);
            case "door":
                return context.getString(R.string.alarm_door);
            case "lowBattery":
                return context.getString(R.string.alarm_low_battery);
            case "powerOff":
                return context.getString(R.string.alarm_power_off);
            case "moving":
                return context.getString(R.string.alarm_moving);
            case "overSpeed":
                return context.getString(R.string.alarm_over_speed);
            case "vibration":
                return context.getString(R.string.alarm_vibration);
            case "fenceIn":
                return context.getString(R.string.alarm_fence_in);
            case "fenceOut":
                return context.getString(R.string.alarm_fence_out);
            default:
                return alarmType;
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
