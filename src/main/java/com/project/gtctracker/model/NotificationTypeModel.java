package com.project.gtctracker.model;

/**
 * An alarm type of a device and whether its notification is on.
 */
public class NotificationTypeModel {

    private int id;
    private String name;
    private int setting;

    /**
     * Builds an alarm-type row.
     */
    public NotificationTypeModel(int id, String name, int isActive) {
        this.id = id;
        this.name = name;
        this.setting = isActive;
    }

    /**
     * The alarm type's id.
     */
    public int getId() {
        return id;
    }

    /**
     * The alarm type's name.
     */
    public String getName() {
        return name;
    }

    /**
     * 1 when the notification is on (sent as "setting").
     */
    public int getSetting() {
        return setting;
    }
}
