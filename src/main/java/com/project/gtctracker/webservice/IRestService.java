/*
 * Declares the tracking server's HTTP API for Retrofit, covering user accounts, devices,
 * geofences, alarm settings, playback, news, tickets and renewals. Every method except the
 * URL-based update posts a form-encoded body and yields a Call<String> carrying the reply as text.
 * A reply body that equals one of ErrorHandler's constants can be turned into a message by
 * retrunEror. Most calls carry a session token in the token field. register, login, forgetPassword
 * and the resend-activation calls identify the user by phone number instead.
 */
package com.project.gtctracker.webservice;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation from these annotations. Each method only creates a Call, and
 * nothing is sent until execute or enqueue runs it. A Call runs once, so it must be cloned to
 * retry.
 */
public interface IRestService {

	// User
	@FormUrlEncoded
	@POST("/api/register")
	Call<String> register(@Field("firstName") String firstName,
						   @Field("lastName") String lastName, @Field("email") String email,
						   @Field("phone") String phone,
						   @Field("password") String password,
						   @Field("pushToken") String pushToken,
						   @Field("phoneType") String phoneType,
						   @Field("lang") String lang);

	/**
	 * Sends the token together with the code the user entered. Both are Strings, so a code with
	 * leading zeros keeps them.
	 */
	@FormUrlEncoded
	@POST("/api/activation")
	Call<String> activation(@Field("token") String token,
							 @Field("activationCode") String activationCode);

	/**
	 * This path has no leading slash, so Retrofit resolves it relative to the base URL's path. The
	 * slash-prefixed paths in this interface instead replace that path from the host root. The two
	 * styles only reach the same place when the base URL has no path.
	 */
	@FormUrlEncoded
	@POST("api/activate")
	Call<String> reSendActivate(@Field("phone") String phone);
	
	
	  /**
	   * Boxed Integer fields that are null are left out of the form, since Retrofit ignores null
	   * field values. The primitive isTest is always sent, as "true" or "false".
	   */
	  @FormUrlEncoded
	  @POST("/api/update")
	  Call<String> update(@Field("token") String token,
	  					@Field("operationSystem") String operationSystem,
	  					@Field("currentVersion") String currentVersion,
	  					@Field("currentVersionCode") Integer currentVersionCode,
	  					@Field("userId") Integer userId,
	                    @Field("isTest") boolean isTest);

	@FormUrlEncoded
	@POST("/api/forgetPassword")
	Call<String> forgetPassword(@Field("phone") String phone);

	/**
	 * userId is a String here but an Integer in calls such as userAddDevice. Either way it is
	 * written into the form as text.
	 */
	@FormUrlEncoded
	@POST("/api/userDevices")
	Call<String> userDevices(
			@Field("token") String token,
			@Field("userId") String userId);

	@FormUrlEncoded
	@POST("/api/devicePlayBack")
	Call<String> devicePlayBack(@Field("new") Boolean isNew,
								@Field("token") String token,
								@Field("deviceId") Integer deviceId,
								@Field("startDate") String startDate,
								@Field("endDate") String endDate,
								@Field("lastLocationId") String lastLocationId);

	/**
	 * Sends the same device fields as userAddDevice, but selects the device by deviceId and sends
	 * no deviceImei or userId.
	 */
	@FormUrlEncoded
	@POST("/api/userEditDevice")
	Call<String> userEditDevice(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId,
			@Field("deviceName") String deviceName,
			@Field("deviceType") String deviceType,
			@Field("deviceColor") String deviceColor,
			@Field("devicePlate") String devicePlate,
			@Field("deviceOwner") String deviceOwner,
			@Field("deviceOwnerPhone") String deviceOwnerPhone,
			@Field("deviceOwnerCellPhone") String deviceOwnerCellPhone,
			@Field("devicePhone") String devicePhone);

	@FormUrlEncoded
	@POST("/api/userAddDevice")
	Call<String> userAddDevice(
			@Field("token") String token,
			@Field("userId") Integer userId,
			@Field("deviceName") String deviceName,
			@Field("deviceType") String deviceType,
			@Field("deviceImei") String deviceImei,
			@Field("deviceColor") String deviceColor,
			@Field("devicePlate") String devicePlate,
			@Field("deviceOwner") String deviceOwner,
			@Field("deviceOwnerPhone") String deviceOwnerPhone,
			@Field("deviceOwnerCellPhone") String deviceOwnerCellPhone,
			@Field("devicePhone") String devicePhone);

	/**
	 * isActive is an Integer, not a Boolean, so it goes as the decimal text of the number rather
	 * than true or false.
	 */
	@FormUrlEncoded
	@POST("/api/deviceStatusFence")
	Call<String> deviceStatusFence(@Field("token") String token,
								   @Field("isActive") Integer isActive,
								   @Field("fenceId") Integer fenceId);

	/**
	 * latitude and longitude are Strings, so the caller chooses their format and precision. radius
	 * and alarmType are sent as decimal integers, and the fence is tied to deviceId.
	 */
	@FormUrlEncoded
	@POST("/api/deviceAddFence")
	Call<String> deviceAddFence(
			@Field("token") String token,
			@Field("latitude") String latitude,
			@Field("longitude") String longitude,
			@Field("radius") Integer radius,
			@Field("fenceName") String fenceName,
			@Field("mode") String mode,
			@Field("deviceId") Integer deviceId,
			@Field("alarmType") Integer alarmType);

	/**
	 * Same fields as deviceAddFence, except that fenceId replaces deviceId and selects the fence
	 * to change.
	 */
	@FormUrlEncoded
	@POST("/api/deviceEditFence")
	Call<String> deviceEditFence(
			@Field("token") String token,
			@Field("latitude") String latitude,
			@Field("longitude") String longitude,
			@Field("radius") Integer radius,
			@Field("fenceName") String fenceName,
			@Field("mode") String mode,
			@Field("fenceId") Integer fenceId,
			@Field("alarmType") Integer alarmType);

	@FormUrlEncoded
	@POST("/api/deviceFences")
	Call<String> deviceFences(@Field(encoded = false, value = "token") String token);

	/**
	 * The brackets belong to the field names as written, so the body carries keys such as
	 * data[deviceId]. The device id is a String, while the last heartbeat id and the count are
	 * integers.
	 */
	@FormUrlEncoded
	@POST("/api/userDeviceHeartBeats")
	Call<String> userDeviceHeartBeats(
			@Field("token") String token,
			@Field("data[deviceId]") String dataDeviceId,
			@Field("data[lastHeartBeatId]") Integer dataLastHeartBeatId,
			@Field("data[count]") Integer dataCount);

	@FormUrlEncoded
	@POST("/api/userDeviceTrack")
	Call<String> userDeviceTrack(
			@Field("token") String token,
			@Field("userId") String userId);

	/**
	 * data is a single String, so the caller must pack any set of devices into it before sending.
	 */
	@FormUrlEncoded
	@POST("/api/userDeviceTracks")
	Call<String> userDeviceTracks(
			@Field("token") String token,
			@Field("data") String data,
			@Field("count") Integer count);

	@FormUrlEncoded
	@POST("/api/getNews")
	Call<String> getNews(@Field("token") String token,
						  @Field("lastNewsId") Integer lastNewsId);

	@FormUrlEncoded
	@POST("/api/getNewsDetail")
	Call<String> getNewsDetail(
			@Field("token") String token,
			@Field("newsId") Integer newsId);

	/**
	 * Overloaded with the method below on the same path, and Java picks between them at compile
	 * time by argument types. An Integer userId with a String lastTicketId selects this one, which
	 * also sends isIOS. A String userId with an Integer lastTicketId selects the other.
	 */
	@FormUrlEncoded
	@POST("/api/getTickets")
	Call<String> getTickets(@Field("token") String token,
							 @Field("userId") Integer userId,
							 @Field("lastTicketId") String lastTicketId,
							 @Field("isIOS") Boolean isIOS);

	@FormUrlEncoded
	@POST("/api/getTickets")
	Call<String> getTickets(@Field("token") String token,
							 @Field("userId") String userId,
							 @Field("lastTicketId") Integer lastTicketId);

	@FormUrlEncoded
	@POST("/api/newTicket")
	Call<String> newTicket(
			@Field("token") String token,
			@Field("userId") String userId,
			@Field("subject") String subject,
			@Field("message") String message,
			@Field("priority") Integer priority);

	@FormUrlEncoded
	@POST("/api/getAlarmSetting")
	Call<String> getAlarmSetting(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/accAlarm")
	Call<String> accAlarm(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId,
			@Field("command") String command);

	@FormUrlEncoded
	@POST("/api/doorAlarm")
	Call<String> doorAlarm(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId,
			@Field("command") String command);

	/**
	 * Shares /api/getDeviceAlarms with userDeviceAlarms but sends deviceId and offset, while that
	 * method sends a devices field.
	 */
	@FormUrlEncoded
	@POST("/api/getDeviceAlarms")
	Call<String> DeviceAlarms(@Field("token") String token,
							   @Field("deviceId") String deviceId,
							   @Field("offset") Integer offset);

	@FormUrlEncoded
	@POST("/api/getAlarmDetail")
	Call<String> getAlarmDetail(
			@Field("token") String token,
			@Field("alarmId") Integer alarmId);

	@FormUrlEncoded
	@POST("/api/setAlarmSetting")
	Call<String> setAlarmSetting(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId,
			@Field("alarmId") Integer alarmId,
			@Field("setting") boolean setting);

	@FormUrlEncoded
	@POST("/api/getOilStatus")
	Call<String> getoilStatus(@Field("token") String token,
							   @Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/x3Control")
	Call<String> x3control(@Field("token") String token,
							@Field("deviceId") Integer deviceId,
							@Field("command") String command);

	@FormUrlEncoded
	@POST("/api/lowBatteryAlarm")
	Call<String> lowBatteryAlarm(
			@Field("token") String token,
			@Field("active") Boolean active,
			@Field("mode") Integer mode,
			@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/powerOffAlarm")
	Call<String> powerOffAlarm(
			@Field("token") String token,
			@Field("active") Boolean active,
			@Field("mode") Integer mode,
			@Field("time1") Integer time1,
			@Field("time2") Integer time2,
			@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/movingAlarm")
	Call<String> movingAlarm(@Field("token") String token,
							  @Field("active") Boolean active,
							  @Field("mode") Integer mode,
							  @Field("radius") Integer radius,
							  @Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/overSpeedAlarm")
	Call<String> overSpeedAlarm(
			@Field("token") String token,
			@Field("active") Boolean active,
			@Field("speed") Integer speed,
			@Field("time") Integer time,
			@Field("mode") Integer mode,
			@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/vibrationAlarm")
	Call<String> vibrationAlarm(@Field("token") String token,
								 @Field("active") Boolean active,
								 @Field("mode") Integer mode,
								 @Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/changeGmt")
	Call<String> changeGmt(@Field("token") String token,
							@Field("gZone") String gZone,
							@Field("gHour") Integer gHour,
							@Field("gMinute") Integer gMinute,
							@Field("check") Boolean check,
							@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/balanceDevice")
	Call<String> balanceDevice(@Field("token") String token,
								@Field("balanceCode") String balanceCode,
								@Field("deviceId") Integer deviceId);

	/**
	 * The userId key comes from the annotation; the parameter's snake_case name never reaches the
	 * wire.
	 */
	@FormUrlEncoded
	@POST("/api/getTicketList")
	Call<String> getTicketList(@Field("token") String token,
								@Field("userId") String user_id);

	/**
	 * The ticket id goes under the snake_case key ticket_id. replyTicket and ticketIsRead use
	 * ticketId, so each key must match what its endpoint reads.
	 */
	@FormUrlEncoded
	@POST("/api/getTicketDetail")
	Call<String> getTicketDetail(
			@Field("ticket_id") String ticket_id,
			@Field("token") String token);

	@FormUrlEncoded
	@POST("/api/replyTicket")
	Call<String> replyTicket(
			@Field("token") String token,
			@Field("userId") Integer userId,
			@Field("ticketId") Integer ticketId,
			@Field("message") String message);

	@FormUrlEncoded
	@POST("/api/ticketIsRead")
	Call<String> ticketIsRead(@Field("token") String token,
							   @Field("ticketId") Integer ticketId);

	/**
	 * delete is a Boolean here but a String in sosNumber, and each is sent as its text form.
	 */
	@FormUrlEncoded
	@POST("/api/centerNumber")
	Call<String> centerNumber(
			@Field("token") String token,
			@Field(encoded = false, value = "phoneNumber") String phoneNumber,
			@Field("delete") Boolean delete,
			@Field("deviceId") Integer deviceId);

	/**
	 * phoneNumbers is one String, so the caller must already have joined several numbers into it.
	 */
	@FormUrlEncoded
	@POST("/api/sosNumber")
	Call<String> sosNumber(
			@Field(encoded = false, value = "token") String token,
			@Field(encoded = false, value = "phoneNumbers") String phoneNumbers,
			@Field(encoded = false, value = "delete") String delete,
			@Field(encoded = false, value = "deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/manualCommand")
	Call<String> manualCommand(
			@Field("token") String token,
			@Field("command") String command,
			@Field("deviceId") Integer deviceId);

	/**
	 * The Java parameter is named deviceId, but the key sent is devices.
	 */
	@FormUrlEncoded
	@POST("/api/getDeviceAlarms")
	Call<String> userDeviceAlarms(
			@Field("token") String token,
			@Field("devices") String deviceId);

	@FormUrlEncoded
	@POST("/api/changeLang")
	Call<String> changeLang(@Field("token") String token,
							 @Field("userId") Integer userId,
							 @Field("lang") String lang);

	@FormUrlEncoded
	@POST("/api/logout")
	Call<String> logout(
			@Field("token") String token,
			@Field("pushToken") String pushToken);

	@FormUrlEncoded
	@POST("/api/reSendActivationProfile")
	Call<String> reSendActivationprofile(
			@Field("oldPhone") String oldPhone,
			@Field("newPhone") String newPhone);

	@FormUrlEncoded
	@POST("api/reSendActivation")
	Call<String> reSendActivationCode(
			@Field("phone") String phone);

	@FormUrlEncoded
	@POST("/api/editUser")
	Call<String> editUser(
			@Field("token") String token,
			@Field("userId") Integer userId,
			@Field("firstName") String firstName,
			@Field("lastName") String lastName,
			@Field("email") String email,
			@Field("phone") String phone,
			@Field("password") String password,
			@Field("activeCode") String activeCode);
	
	/**
	 * Builds exactly the same request as editUser: same path, same fields, same order.
	 */
	@FormUrlEncoded
	@POST("/api/editUser")
	Call<String> editUserAndActive(
			@Field("token") String token,
			@Field("userId") Integer userId,
			@Field("firstName") String firstName,
			@Field("lastName") String lastName,
			@Field("email") String email,
			@Field("phone") String phone,
			@Field("password") String password,
			@Field("activeCode") String activeCode);

	@FormUrlEncoded
	@POST("/api/rechargeDevice")
	Call<String> reChargeDevice(
			@Field("token") String token,
			@Field("userId") Integer userId,
			@Field("price") Integer price,
			@Field("operator") String operator,
			@Field("phone") String phone,
			@Field("bank") Integer bank);

	/**
	 * The parameter dissable is sent under the key disable. The password travels in the form body
	 * alongside the token.
	 */
	@FormUrlEncoded
	@POST("/api/remoteControl")
	Call<String> remoteControl(@Field(encoded = false, value = "token") String token,
								@Field(encoded = false, value = "disable") Boolean dissable,
								@Field(encoded = false, value = "deviceId") Integer deviceId,
								@Field(encoded = false, value = "password") String password);
	/**
	 * The parameter bank is sent under the key bankId, while reChargeDevice sends its bank id
	 * under bank.
	 */
	@FormUrlEncoded
	@POST("/api/deviceRenew")
	Call<String> deviceRenew(@Field("token") String token,
							  @Field("userId") Integer userId,
							  @Field("time") Integer time,
							  @Field("deviceId") Integer deviceId,
		              		  @Field("bankId") Integer bank);

	@FormUrlEncoded
	@POST("/api/emergencyRenew")
	Call<String> emergencyRenew(@Field("token") String token,
							  @Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/deviceExtending ")
	Call<String> deviceExtending(@Field(encoded = false, value = "token") String token,
								 @Field(encoded = false, value = "date") String date,
								 @Field(encoded = false, value = "extendTime") String extendTime,
								 @Field(encoded = false, value = "deviceId") Integer deviceId,
								 @Field(encoded = false, value = "price") Integer price,
								 @Field(encoded = false, value = "fromCard") Integer fromCard,
								 @Field(encoded = false, value = "toCard") Integer toCard);

	@FormUrlEncoded
	@POST("/api/getCenterNumber")
	Call<String> getCenterNumber(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/getSosNumbers")
	Call<String> getSosNumbers(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/getDisplacement")
	Call<String> getDisplacement(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/getOverSpeed")
	Call<String> getOverSpeed(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/getPowerOff")
	Call<String> getPowerOff(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/getVibration")
	Call<String> getVibration(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/getBatteryLow")
	Call<String> getBatteryLow(
			@Field("token") String token,
			@Field("deviceId") Integer deviceId);

	@FormUrlEncoded
	@POST("/api/getRenewsBank")
	Call<String> getRenewsBank(
			@Field("token") String token);

	@FormUrlEncoded
	@POST("/api/getRenewPrice")
	Call<String> getRenewPrice(
			@Field("token") String token,
			@Field("userId") Integer userId);

	/**
	 * The push token goes under pushToken whatever the Java parameter is called, and no token
	 * field is sent.
	 */
	@FormUrlEncoded
	@POST("/api/login")
	Call<String> login(@Field("phone") String phone,
						@Field("pushToken") String pishToken,
						@Field("password") String password,
						@Field("phoneType") String phoneType);
	
	  @GET
	  Call<String> update(@Url String url);

}
