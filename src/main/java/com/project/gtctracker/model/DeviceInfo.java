package com.project.gtctracker.model;

/**
 * A device card of the map screens' bottom panel.
 */
public class DeviceInfo {

    private int deviceId;
    private String deviceName;
    private String deviceAcc;
    private String dateUpdate;
    private String timeOffline;
    private String gps;
    private int speed;
    private String color;

    /**
     * Builds a card from the stored device's values.
     */
    public DeviceInfo(int deviceId, String deviceName, String acc, String dateUpdate, String timeOffline,
                      String gps, int speed, String color) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceAcc = acc;
        this.dateUpdate = dateUpdate;
        this.timeOffline = timeOffline;
        this.gps = gps;
        this.speed = speed;
        this.color = color;
    }

    /**
     * The device id.
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * The device name.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The localized ACC on/off text.
     */
    public String getDeviceAcc() {
        return deviceAcc;
    }

    /**
     * Sets the localized ACC on/off text.
     */
    public void setDeviceAcc(String deviceAcc) {
        this.deviceAcc = deviceAcc;
    }

    /**
     * The time of the last position.
     */
    public String getDateUpdate() {
        return dateUpdate;
    }

    /**
     * Sets the time of the last position.
     */
    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    /**
     * How long the device has been standing.
     */
    public String getTimeOffline() {
        return timeOffline;
    }

    /**
     * Sets how long the device has been standing.
     */
    public void setTimeOffline(String timeOffline) {
        this.timeOffline = timeOffline;
    }

    /**
     * The GPS information.
     */
    public String getGps() {
        return gps;
    }

    /**
     * Sets the GPS information.
     */
    public void setGps(String gps) {
        this.gps = gps;
    }

    /**
     * The last speed in km/h.
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * Sets the last speed in km/h.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * The device colour as hex digits without '#'.
     */
    public String getColor() {
        return color;
    }
}
