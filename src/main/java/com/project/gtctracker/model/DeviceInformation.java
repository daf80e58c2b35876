package com.project.gtctracker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A device of the user as kept in the local store, built from the server's device list. Two
 * objects are equal when they stand for the same device (same pkId).
 */
public class DeviceInformation implements Serializable {

    /** The stored columns, in constructor order, then selected and lastAlarmId. */
    private static final String[] COLUMNS = {"pkId", "userId", "deviceName", "deviceModel",
            "deviceType", "deviceImei", "devicePhone", "carPelak", "carOwner", "carOwnerPhone",
            "carOwnerCellPhone", "color", "expireDate",
            "deviceIp", "devicePort", "isConnected", "locationId", "lat", "lng", "expire", "speed",
            "dateUpdate", "gps", "acc", "timeOffline", "inFreeSupport", "selected", "lastAlarmId"};

    private int pkId;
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
    private int locationId;
    private String lat;
    private String lng;
    private boolean expire;
    private String speed;
    private String dateUpdate;
    private String gps;
    private String acc;
    private String timeOffline;
    private boolean inFreeSupport;
    private boolean selected;
    private int lastAlarmId;

    /**
     * Builds a device row from the server's values; it starts unselected.
     */
    public DeviceInformation(int pkId, Integer userId, String deviceName, String deviceModel, String deviceType,
                             String deviceImei, String devicePhone, String carPelak, String carOwner,
                             String carOwnerPhone, String carOwnerCellPhone, String color, String expireDate,
                             String deviceIp, String devicePort, int isConnected, int locationId, String lat,
                             String lng, boolean expire, String speed, String dateUpdate, String gps, String acc,
                             String timeOffline, boolean inFreeSupport) {
        this.pkId = pkId;
        this.userId = userId;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.deviceType = deviceType;
        this.deviceImei = deviceImei;
        this.devicePhone = devicePhone;
        this.carPelak = carPelak;
        this.carOwner = carOwner;
        this.carOwnerPhone = carOwnerPhone;
        this.carOwnerCellPhone = carOwnerCellPhone;
        this.color = color;
        this.expireDate = expireDate;
        this.deviceIp = deviceIp;
        this.devicePort = devicePort;
        this.isConnected = isConnected;
        this.locationId = locationId;
        this.lat = lat;
        this.lng = lng;
        this.expire = expire;
        this.speed = speed;
        this.dateUpdate = dateUpdate;
        this.gps = gps;
        this.acc = acc;
        this.timeOffline = timeOffline;
        this.inFreeSupport = inFreeSupport;
    }

    /**
     * The server's device id.
     */
    public int getPkId() {
        return pkId;
    }

    /**
     * The owner's user id.
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * The name the user gave the device.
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
     * The number of the SIM card in the device.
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
     * The vehicle owner's name.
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
     * The owner's mobile number, or null.
     */
    public String getCarOwnerCellPhone() {
        return carOwnerCellPhone;
    }

    /**
     * The device colour as hex digits without '#'.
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
     * The id of the last position received.
     */
    public int getLocationId() {
        return locationId;
    }

    /**
     * The latitude of the last position.
     */
    public String getLat() {
        return lat;
    }

    /**
     * The longitude of the last position.
     */
    public String getLng() {
        return lng;
    }

    /**
     * Whether the device's subscription has expired.
     */
    public boolean getExpire() {
        return expire;
    }

    /**
     * The last speed, as integer text.
     */
    public String getSpeed() {
        return speed;
    }

    /**
     * Sets: the last speed, as integer text.
     */
    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * The time of the last position.
     */
    public String getDateUpdate() {
        return dateUpdate;
    }

    /**
     * Sets: the time of the last position.
     */
    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    /**
     * The GPS information of the last position.
     */
    public String getGps() {
        return gps;
    }

    /**
     * Sets: the GPS information of the last position.
     */
    public void setGps(String gps) {
        this.gps = gps;
    }

    /**
     * The localized ACC on/off text.
     */
    public String getAcc() {
        return acc;
    }

    /**
     * Sets: the localized ACC on/off text.
     */
    public void setAcc(String acc) {
        this.acc = acc;
    }

    /**
     * How long the device has been standing.
     */
    public String getTimeOffline() {
        return timeOffline;
    }

    /**
     * Whether the device is in free support.
     */
    public boolean getInFreeSupport() {
        return inFreeSupport;
    }

    /**
     * Whether the user picked the device for the map.
     */
    public boolean getSelected() {
        return selected;
    }

    /**
     * Sets: whether the user picked the device for the map.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The id of the last alarm seen for the device.
     */
    public int getLastAlarmId() {
        return lastAlarmId;
    }

    /**
     * Sets: the id of the last alarm seen for the device.
     */
    public void setLastAlarmId(int lastAlarmId) {
        this.lastAlarmId = lastAlarmId;
    }

    /**
     * Every stored device, in the order they were stored.
     */
    public static ArrayList<DeviceInformation> getAll(Context context) {
        return query(context, null, null);
    }

    /**
     * The stored devices the user picked for the map.
     */
    public static List<DeviceInformation> getAllSelectedDevice(Context context) {
        return query(context, "selected = ?", new String[]{"1"});
    }

    /**
     * The stored device with this server id, or null.
     */
    public static DeviceInformation getDeviceWithId(Context context, int id) {
        List<DeviceInformation> devices = query(context, "pkId = ?", new String[]{String.valueOf(id)});
        return devices.isEmpty() ? null : devices.get(0);
    }

    /**
     * Stores the devices in list order, in one transaction.
     */
    public static void insert(Context context, List<DeviceInformation> devices) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (DeviceInformation device : devices) {
                insert(db, device);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores one device; a stored device with the same pkId is replaced.
     */
    public static void insert(Context context, DeviceInformation device) {
        insert(DatabaseHelper.getInstance(context).getWritableDatabase(), device);
    }

    /**
     * Deletes every stored device.
     */
    public static void clear(Context context) {
        DatabaseHelper.clear(context, DatabaseHelper.TABLE_DEVICE);
    }

    /**
     * Deletes the stored device with this server id.
     */
    public static void clearWithPk(Context context, int pkId) {
        DatabaseHelper.getInstance(context).getWritableDatabase()
                .delete(DatabaseHelper.TABLE_DEVICE, "pkId = ?", new String[]{String.valueOf(pkId)});
    }

    /**
     * Records a device's newest position: its location id and coordinates.
     */
    public static void updateLocationId(Context context, int locationId, Integer deviceId, String lat, String lng) {
        ContentValues values = new ContentValues();
        values.put("locationId", locationId);
        values.put("lat", lat);
        values.put("lng", lng);
        update(context, values, deviceId);
    }

    /**
     * Records whether a device is online (1) or offline (0).
     */
    public static void updateStatus(Context context, int status, Integer deviceId) {
        ContentValues values = new ContentValues();
        values.put("isConnected", status);
        update(context, values, deviceId);
    }

    private static void update(Context context, ContentValues values, Integer deviceId) {
        DatabaseHelper.getInstance(context).getWritableDatabase()
                .update(DatabaseHelper.TABLE_DEVICE, values, "pkId = ?", new String[]{String.valueOf(deviceId)});
    }

    private static void insert(SQLiteDatabase db, DeviceInformation device) {
        ContentValues values = new ContentValues();
        values.put("pkId", device.pkId);
        values.put("userId", device.userId);
        values.put("deviceName", device.deviceName);
        values.put("deviceModel", device.deviceModel);
        values.put("deviceType", device.deviceType);
        values.put("deviceImei", device.deviceImei);
        values.put("devicePhone", device.devicePhone);
        values.put("carPelak", device.carPelak);
        values.put("carOwner", device.carOwner);
        values.put("carOwnerPhone", device.carOwnerPhone);
        values.put("carOwnerCellPhone", device.carOwnerCellPhone);
        values.put("color", device.color);
        values.put("expireDate", device.expireDate);
        values.put("deviceIp", device.deviceIp);
        values.put("devicePort", device.devicePort);
        values.put("isConnected", device.isConnected);
        values.put("locationId", device.locationId);
        values.put("lat", device.lat);
        values.put("lng", device.lng);
        values.put("expire", device.expire);
        values.put("speed", device.speed);
        values.put("dateUpdate", device.dateUpdate);
        values.put("gps", device.gps);
        values.put("acc", device.acc);
        values.put("timeOffline", device.timeOffline);
        values.put("inFreeSupport", device.inFreeSupport);
        values.put("selected", device.selected);
        values.put("lastAlarmId", device.lastAlarmId);
        db.insertWithOnConflict(DatabaseHelper.TABLE_DEVICE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static ArrayList<DeviceInformation> query(Context context, String selection, String[] args) {
        ArrayList<DeviceInformation> devices = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        try (Cursor cursor = db.query(DatabaseHelper.TABLE_DEVICE, COLUMNS, selection, args, null, null, "rowNo")) {
            while (cursor.moveToNext()) {
                DeviceInformation device = new DeviceInformation(
                        cursor.getInt(0), cursor.isNull(1) ? null : cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8), cursor.getString(9),
                        cursor.getString(10), cursor.getString(11), cursor.getString(12),
                        cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getInt(16),
                        cursor.getString(17), cursor.getString(18), cursor.getInt(19) == 1,
                        cursor.getString(20), cursor.getString(21), cursor.getString(22),
                        cursor.getString(23), cursor.getString(24), cursor.getInt(25) == 1);
                device.selected = cursor.getInt(26) == 1;
                device.lastAlarmId = cursor.getInt(27);
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Devices are equal when their server ids are.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceInformation && ((DeviceInformation) o).pkId == pkId;
    }

    @Override
    public int hashCode() {
        return pkId;
    }
}
