package com.project.gtctracker.model;

/**
 * One entry of the position poll's request: a device and the id of the last position the app
 * has of it.
 */
public class LocationDevices {

    private Integer deviceId;
    private Integer lastLocationId;

    /**
     * Builds an entry of the poll request.
     */
    public LocationDevices(Integer deviceId, Integer lastLocationId) {
        this.deviceId = deviceId;
        this.lastLocationId = lastLocationId;
    }

    /**
     * The device id.
     */
    public Integer getDeviceId() {
        return deviceId;
    }

    /**
     * The id of the last position the app has of the device.
     */
    public Integer getLastLocationId() {
        return lastLocationId;
    }
}
