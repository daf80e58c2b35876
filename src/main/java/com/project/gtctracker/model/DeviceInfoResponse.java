package com.project.gtctracker.model;

/**
 * A device as the server lists it (userDevices, userAddDevice).
 */
public class DeviceInfoResponse {

    private int id;
    private Integer userId;
    private String deviceName;
    private String deviceModel;
    private String deviceType;
    private String deviceImei;
    private String devicePhone;
    private String carPelak;
    private String carOwner;
    private String carOwnerPhone;
    private String carOwnerCellPhone;
    private String color;
    private String expireDate;
    private String deviceIp;
    private String devicePort;
    private int isConnected;
    private boolean expire;
    private String staticTime;
    private boolean inFreeSupport;
    private LastLocation lastLocation;

    /**
     * The device id.
     */
    public int getId() {
        return id;
    }

    /**
     * The owner's user id.
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * The device name.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The device model.
     */
    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * The vehicle type: car, bus, motor, taxi, truck or other.
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * The device IMEI.
     */
    public String getDeviceImei() {
        return deviceImei;
    }

    /**
     * The SIM number of the device.
     */
    public String getDevicePhone() {
        return devicePhone;
    }

    /**
     * The vehicle's plate.
     */
    public String getCarPelak() {
        return carPelak;
    }

    /**
     * The owner's name.
     */
    public String getCarOwner() {
        return carOwner;
    }

    /**
     * The owner's phone number.
     */
    public String getCarOwnerPhone() {
        return carOwnerPhone;
    }

    /**
     * The owner's mobile number.
     */
    public String getCarOwnerCellPhone() {
        return carOwnerCellPhone;
    }

    /**
     * The colour as hex digits without '#'.
     */
    public String getColor() {
        return color;
    }

    /**
     * The expiry date, or null.
     */
    public String getExpireDate() {
        return expireDate;
    }

    /**
     * The device's IP address.
     */
    public String getDeviceIp() {
        return deviceIp;
    }

    /**
     * The device's port.
     */
    public String getDevicePort() {
        return devicePort;
    }

    /**
     * 1 when the device is online.
     */
    public int getIsConnected() {
        return isConnected;
    }

    /**
     * Whether the subscription has expired.
     */
    public boolean getExpire() {
        return expire;
    }

    /**
     * How long the device has been standing.
     */
    public String getStaticTime() {
        return staticTime;
    }

    /**
     * Whether the device is in free support.
     */
    public boolean getInFreeSupport() {
        return inFreeSupport;
    }

    /**
     * The last position, or null.
     */
    public LastLocation getLastLocation() {
        return lastLocation;
    }
}
