package com.project.gtctracker.webservice;

import android.os.Handler;
import android.os.Looper;

import com.project.gtctracker.App;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The app's calls to the tracker server. Each method returns the IRestService call with the
 * raw body; the session token is read from the preferences at call time unless the caller passes
 * it. Callbacks run on the main thread.
 */
public class ServiceHelper {

    /** Runs Retrofit callbacks on the main thread, where the callers touch their views. */
    static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    private static ServiceHelper instance;

    private final IRestService restService;

    private ServiceHelper() {
        restService = client(App.getAppContext().getString(R.string.base_url)).create(IRestService.class);
    }

    /**
     * The shared helper.
     */
    public static synchronized ServiceHelper getInstance() {
        if (instance == null) {
            instance = new ServiceHelper();
        }
        return instance;
    }

    /**
     * A Retrofit client for the base URL that hands bodies over as text, on the main thread.
     */
    static Retrofit client(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
    }

    private static String token() {
        return PreferenceHandler.getSecure(App.getAppContext());
    }

    /**
     * Logs in with the encoded phone and password; the phone type is always android.
     */
    public Call<String> login(String phone, String password, String pushToken) {
        return restService.login(phone, pushToken, password, "android");
    }

    /**
     * Registers a new user (phone and password encoded).
     */
    public Call<String> register(String phone, String password, String email, String firstName, String pushToken,
                                 String lastName, String phoneType, String lang) {
        return restService.register(firstName, lastName, email, phone, password, pushToken, phoneType, lang);
    }

    /**
     * Activates the account with the code from the SMS.
     */
    public Call<String> activeUser(String activationCode) {
        return restService.activation(token(), activationCode);
    }

    /**
     * Asks for an activation code for the (encoded) phone.
     */
    public Call<String> reSendActivate(String phone) {
        return restService.reSendActivate(phone);
    }

    /**
     * Asks the server to send the activation code again.
     */
    public Call<String> reSendActivationCode(String phone) {
        return restService.reSendActivationCode(phone);
    }

    /**
     * Asks for a new password for the phone.
     */
    public Call<String> newPassword(String phone) {
        return restService.forgetPassword(phone);
    }

    /**
     * Ends the session on the server.
     */
    public Call<String> logout(String pushToken) {
        return restService.logout(token(), pushToken);
    }

    /**
     * Changes the user's profile; null fields are not sent.
     */
    public Call<String> editUser(String phone, Integer userId, String password, String email, String firstName,
                                 String lastName) {
        return restService.editUser(token(), userId, firstName, lastName, email, phone, password, null);
    }

    /**
     * Sends the code for the profile's new phone again.
     */
    public Call<String> reSendActivationprofile(String oldPhone, String newPhone) {
        return restService.reSendActivationprofile(oldPhone, newPhone);
    }

    /**
     * Changes the user's profile with the activation code of a new phone.
     */
    public Call<String> editUserAndActive(String phone, Integer userId, String password, String email,
                                          String firstName, String lastName, String activeCode) {
        return restService.editUserAndActive(token(), userId, firstName, lastName, email, phone, password, activeCode);
    }

    /**
     * Stores the user's language on the server.
     */
    public Call<String> changeLang(String token, Integer userId, String lang) {
        return restService.changeLang(token, userId, lang);
    }

    /**
     * Lists the user's devices.
     */
    public Call<String> getDevice(int userId, String token) {
        return restService.userDevices(token, String.valueOf(userId));
    }

    /**
     * Adds a device; simNo is the number of the SIM in the device.
     */
    public Call<String> addDevice(Integer userId, String name, String type, String imei, String simNo, String color,
                                  String plate, String owner, String ownerPhone, String ownerCellPhone) {
        return restService.userAddDevice(token(), userId, name, type, imei, color, plate, owner, ownerPhone,
                ownerCellPhone, simNo);
    }

    /**
     * Changes a device; the IMEI stays as it is.
     */
    public Call<String> editDevice(Integer deviceId, String name, String type, String simNo, String color, String plate,
                                   String owner, String ownerPhone, String ownerCellPhone) {
        return restService.userEditDevice(token(), deviceId, name, type, color, plate, owner, ownerPhone,
                ownerCellPhone, simNo);
    }

    /**
     * Fetches the positions newer than those given (a JSON list of LocationDevices).
     */
    public Call<String> getLocationDevice(String data) {
        return restService.userDeviceTracks(token(), data, null);
    }

    /**
     * Checks for a newer version of the app.
     */
    public Call<String> update(String operationSystem, String currentVersion, Integer currentVersionCode, Integer userId,
                               boolean isTest) {
        return restService.update(token(), operationSystem, currentVersion, currentVersionCode, userId, isTest);
    }

    /**
     * Fetches the details of an alarm.
     */
    public Call<String> getAlarmDetail(Integer alarmId) {
        return restService.getAlarmDetail(token(), alarmId);
    }

    /**
     * Fetches the alarms of the given devices (their ids as a JSON list), newest first.
     */
    public Call<String> userDeviceAlarms(String devices) {
        return restService.userDeviceAlarms(token(), devices);
    }

    /**
     * Fetches the alarm types of a device with their notification settings.
     */
    public Call<String> getAlarmSetting(Integer deviceId) {
        return restService.getAlarmSetting(token(), deviceId);
    }

    /**
     * Turns the notification of an alarm type of a device on or off.
     */
    public Call<String> setAlarmSetting(Integer deviceId, Integer alarmId, boolean setting) {
        return restService.setAlarmSetting(token(), deviceId, alarmId, setting);
    }

    /**
     * Fetches the news newer than the given id.
     */
    public Call<String> getNews(Integer lastNewsId) {
        return restService.getNews(token(), lastNewsId);
    }

    /**
     * Fetches one news item.
     */
    public Call<String> getNewsDetail(Integer newsId) {
        return restService.getNewsDetail(token(), newsId);
    }

    /**
     * Lists the user's tickets.
     */
    public Call<String> getTicketList(int userId) {
        return restService.getTicketList(token(), String.valueOf(userId));
    }

    /**
     * Fetches the messages of a ticket.
     */
    public Call<String> getTicketDetail(String ticketId) {
        return restService.getTicketDetail(ticketId, token());
    }

    /**
     * Opens a ticket.
     */
    public Call<String> newTicket(Integer userId, String subject, String message, Integer priority) {
        return restService.newTicket(token(), String.valueOf(userId), subject, message, priority);
    }

    /**
     * Answers a ticket.
     */
    public Call<String> replyTicket(Integer userId, String message, Integer ticketId) {
        return restService.replyTicket(token(), userId, ticketId, message);
    }

    /**
     * Marks a ticket as read.
     */
    public Call<String> ticketIsRead(Integer ticketId) {
        return restService.ticketIsRead(token(), ticketId);
    }

    /**
     * Lists the safe zones of the user's devices.
     */
    public Call<String> deviceFences() {
        return restService.deviceFences(token());
    }

    /**
     * Adds a safe zone to a device; the radius is in metres.
     */
    public Call<String> deviceAddFence(String latitude, String longitude, Integer deviceId, Integer alarmType,
                                       Integer radius, String mode, String fenceName) {
        return restService.deviceAddFence(token(), latitude, longitude, radius, fenceName, mode, deviceId, alarmType);
    }

    /**
     * Changes a safe zone; the radius is in metres.
     */
    public Call<String> deviceEditFence(String latitude, String longitude, Integer fenceId, Integer alarmType,
                                        Integer radius, String mode, String fenceName) {
        return restService.deviceEditFence(token(), latitude, longitude, radius, fenceName, mode, fenceId, alarmType);
    }

    /**
     * Enables (1) or disables (0) a safe zone.
     */
    public Call<String> deviceStatusFence(Integer isActive, Integer fenceId) {
        return restService.deviceStatusFence(token(), isActive, fenceId);
    }

    /**
     * Lists the bank gateways.
     */
    public Call<String> getRenewsBank() {
        return restService.getRenewsBank(token());
    }

    /**
     * Lists the renewal plans.
     */
    public Call<String> getRenewPrice(Integer userId) {
        return restService.getRenewPrice(token(), userId);
    }

    /**
     * Asks for the payment page of a device's renewal plan.
     */
    public Call<String> deviceRenew(Integer userId, Integer time, Integer deviceId, Integer bankId) {
        return restService.deviceRenew(token(), userId, time, deviceId, bankId);
    }

    /**
     * Asks for the once-a-year emergency renewal of a device.
     */
    public Call<String> emergencyRenew(Integer deviceId) {
        return restService.emergencyRenew(token(), deviceId);
    }

    /**
     * Asks for the payment page of a SIM top-up.
     */
    public Call<String> reChargeDevice(Integer userId, Integer price, String operator, String phone, Integer bank) {
        return restService.reChargeDevice(token(), userId, price, operator, phone, bank);
    }

    /**
     * Sends an X3 command to a device.
     */
    public Call<String> x3control(Integer deviceId, String command) {
        return restService.x3control(token(), deviceId, command);
    }

    /**
     * Cuts (disable true) or restores the fuel of a device; the device's password goes with it.
     */
    public Call<String> remoteControl(Boolean disable, Integer deviceId, String password) {
        return restService.remoteControl(token(), disable, deviceId, password);
    }

    /**
     * Reads whether the fuel of a device is cut ("disable").
     */
    public Call<String> getOilStatus(Integer deviceId) {
        return restService.getoilStatus(token(), deviceId);
    }

    /**
     * Sends a command as typed to a device.
     */
    public Call<String> manualCommand(String command, Integer deviceId) {
        return restService.manualCommand(token(), command, deviceId);
    }

    /**
     * Turns the ignition (ACC) alarm of a device on or off.
     */
    public Call<String> accAlarm(Integer deviceId, String command) {
        return restService.accAlarm(token(), deviceId, command);
    }

    /**
     * Turns the door alarm of a device on or off.
     */
    public Call<String> doorAlarm(Integer deviceId, String command) {
        return restService.doorAlarm(token(), deviceId, command);
    }

    /**
     * Sets the time zone of a device.
     */
    public Call<String> changeGmt(String gZone, Integer gHour, Integer gMinute, Boolean check, Integer deviceId) {
        return restService.changeGmt(token(), gZone, gHour, gMinute, check, deviceId);
    }

    /**
     * Asks a device for the balance of its SIM card with the operator's code.
     */
    public Call<String> balanceDevice(String balanceCode, Integer deviceId) {
        return restService.balanceDevice(token(), balanceCode, deviceId);
    }

    /**
     * Sets or deletes the centre number of a device.
     */
    public Call<String> centerNumber(String phoneNumber, Boolean delete, Integer deviceId) {
        return restService.centerNumber(token(), phoneNumber, delete, deviceId);
    }

    /**
     * Reads the centre number of a device.
     */
    public Call<String> getCenterNumber(Integer deviceId) {
        return restService.getCenterNumber(token(), deviceId);
    }

    /**
     * Adds or deletes (delete "true") SOS numbers of a device.
     */
    public Call<String> sosNumber(String phoneNumbers, String delete, Integer deviceId) {
        return restService.sosNumber(token(), phoneNumbers, delete, deviceId);
    }

    /**
     * Reads the SOS numbers of a device.
     */
    public Call<String> getSosNumbers(Integer deviceId) {
        return restService.getSosNumbers(token(), deviceId);
    }

    /**
     * Sets the low-battery alarm of a device.
     */
    public Call<String> lowBatteryAlarm(Boolean active, Integer mode, Integer deviceId) {
        return restService.lowBatteryAlarm(token(), active, mode, deviceId);
    }

    /**
     * Reads the low-battery alarm of a device.
     */
    public Call<String> getBatteryLow(Integer deviceId) {
        return restService.getBatteryLow(token(), deviceId);
    }

    /**
     * Sets the power-off alarm of a device.
     */
    public Call<String> powerOffAlarm(Boolean active, Integer mode, Integer time1, Integer time2, Integer deviceId) {
        return restService.powerOffAlarm(token(), active, mode, time1, time2, deviceId);
    }

    /**
     * Reads the power-off alarm of a device.
     */
    public Call<String> getPowerOff(Integer deviceId) {
        return restService.getPowerOff(token(), deviceId);
    }

    /**
     * Sets the moving alarm of a device; the radius is in metres.
     */
    public Call<String> movingAlarm(Boolean active, Integer mode, Integer radius, Integer deviceId) {
        return restService.movingAlarm(token(), active, mode, radius, deviceId);
    }

    /**
     * Reads the moving alarm of a device.
     */
    public Call<String> getDisplacement(Integer deviceId) {
        return restService.getDisplacement(token(), deviceId);
    }

    /**
     * Sets the over-speed alarm of a device.
     */
    public Call<String> overSpeedAlarm(Boolean active, Integer speed, Integer time, Integer mode, Integer deviceId) {
        return restService.overSpeedAlarm(token(), active, speed, time, mode, deviceId);
    }

    /**
     * Reads the over-speed alarm of a device.
     */
    public Call<String> getOverSpeed(Integer deviceId) {
        return restService.getOverSpeed(token(), deviceId);
    }

    /**
     * Sets the vibration alarm of a device.
     */
    public Call<String> vibrationAlarm(Boolean active, Integer mode, Integer deviceId) {
        return restService.vibrationAlarm(token(), active, mode, deviceId);
    }

    /**
     * Reads the vibration alarm of a device.
     */
    public Call<String> getVibration(Integer deviceId) {
        return restService.getVibration(token(), deviceId);
    }
}
