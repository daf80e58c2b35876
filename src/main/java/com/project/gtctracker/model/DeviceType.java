package com.project.gtctracker.model;

/**
 * A device's type and online state, as the device sync reports them.
 */
public class DeviceType {

    private int id;
    private String type;
    private int isConnected;

    /**
     * Builds the state of one device.
     */
    public DeviceType(int id, String type, int isConnected) {
        this.id = id;
        this.type = type;
        this.isConnected = isConnected;
    }

    /**
     * The device id.
     */
    public int getId() {
        return id;
    }

    /**
     * The vehicle type: car, bus, motor, taxi, truck or other.
     */
    public String getType() {
        return type;
    }

    /**
     * 1 when the device is online.
     */
    public int getIsConnected() {
        return isConnected;
    }
}
