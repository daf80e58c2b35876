package com.project.gtctracker.model;

import java.io.Serializable;

/**
 * A safe zone (circle) of a device.
 */
public class Fence implements Serializable {

    private Integer id;
    private String latitude;
    private String longitude;
    private Integer radius;
    private Integer alarmType;
    private String mode;
    private String fenceName;
    private Integer isActive;

    /**
     * The fence id.
     */
    public Integer getId() {
        return id;
    }

    /**
     * The centre's latitude.
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * The centre's longitude.
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * The radius in metres.
     */
    public Integer getRadius() {
        return radius;
    }

    /**
     * Which crossings raise an alarm.
     */
    public Integer getAlarmType() {
        return alarmType;
    }

    /**
     * The alarm mode.
     */
    public String getMode() {
        return mode;
    }

    /**
     * The zone's name.
     */
    public String getFenceName() {
        return fenceName;
    }

    /**
     * 1 while the zone is enabled, 0 when disabled.
     */
    public Integer getIsActive() {
        return isActive;
    }
}
