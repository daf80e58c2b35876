/*
 * Turns a raw server reply into a localized message for the user. The constants hold whole JSON
 * reply bodies. retrunEror compares its input against them text for text and loads the matching
 * string resource through the given Context. Anything unmatched gets a generic failure message.
 */
package com.project.gtctracker.webservice;

import android.content.Context;

import com.project.gtctracker.R;

public class ErrorHandler {

	/**
	 * Success body. Every constant below shares the {"error":"..."} shape and differs only in its
	 * code string.
	 */
	public static final String isOk = "{\"message\":\"OK!\"}";
	public static final String cellPhoneNotExist = "{\"error\":\"E_fF5KfQQpwu\"}";
	public static final String cellPhoneIsExist = "{\"error\":\"E_76pwFHsn79\"}";
	/**
	 * Differs from cellPhoneNotExist only in the case of one letter. String switch matching is
	 * case-sensitive, so each of the two maps to its own message.
	 */
	public static final String isNotPhoneNumber = "{\"error\":\"E_fF5KfQQpWu\"}";
	public static final String canSaveInformationDevice = "{\"error\":\"E_em9jnMvPMa\"}";
	public static final String cantActiveUser = "{\"error\":\"E_bdCqyU6hjF\"}";
	public static final String cantSaveNewUser = "{\"error\":\"E_sx9z9UGbIf\"}";
	public static final String cantSaveDevice = "{\"error\":\"E_LX8hzPUJX2\"}";
	public static final String isNotCorrectActivationCode = "{\"error\":\"E_Krrkip8Od6\"}";
	public static final String deviceNoContent = "{\"error\":\"E_z6s6zZLlP0\"}";
	public static final String ticketNoContent = "{\"error\":\"E_kKcH20HWDf\"}";
	public static final String newsNoContent = "{\"error\":\"E_xqwtxyzJ2u\"}";
	public static final String errorNoContent = "{\"error\":\"E_z6s6zZLIP\"}";
	public static final String tokenInvalid = "{\"error\":\"E_vAvZCzU68X\"}";
	public static final String errorOfflineDevice = "{\"error\":\"E_PXUYq9C4Sn\"}";
	public static final String errorEditDevice = "{\"error\":\"E_j4bfpEKNxp\"}";
	public static final String errorNotActiveAdmin = "{\"error\":\"E_XbJD56LDcf\"}";
	public static final String notActive = "{\"error\":\"E_qmMUL8vAsl\"}";
	public static final String errorAlreadyActive = "{\"error\":\"E_aB7MjHvvDp\"}";
	public static final String resetPasswordCantSave = "{\"error\":\"E_mRFLr7EhMX\"}";
	public static final String passwordIncorrect = "{\"error\":\"E_EgwlRVSSM6\"}";
	public static final String deviceExist = "{\"error\":\"E_VUURx2kBlQ\"}";
	public static final String notDeviceFound = "{\"error\":\"E_9hdvyHnkhH\"}";
	public static final String alarmNotFound = "{\"error\":\"E_pm2trbK7Yp\"}";
	public static final String notFindeLocation = "{\"error\":\"E_VSASsYg73k\"}";
	public static final String notDataFoundForReplay = "{\"error\":\"E_J6mW2rEHpQ\"}";
	public static final String userDontHaveDevice = "{\"error\":\"E_V8IZLdMktR\"}";

	/**
	 * The error must not be null, because switching on a null String throws NullPointerException.
	 * The reply must equal a constant exactly, including braces, quotes and spacing. An extra
	 * space or a trailing newline in the body falls through to the generic message. For example,
	 * passing the exact text of notDeviceFound returns the device_not_registered string.
	 */
	public static String retrunEror(String error, Context context) {

		// The case labels can be these fields because they are compile-time String constants.
		// Duplicate labels would not compile, so each code string here is distinct.
		switch (error) {

		// isOk maps to a success message, so callers get text for success and failure alike.
		case isOk:
			return context.getString(R.string.mission_accomplished);
		case cellPhoneNotExist:
			return context.getString(R.string.no_mobile_number_entered);
		case cellPhoneIsExist:
			return context.getString(R.string.exit_number);
		case isNotPhoneNumber:
			return context.getString(R.string.phone_number_not_valid);
		case canSaveInformationDevice:
			return context
					.getString(R.string.system_unable_store_device_information);
		case cantActiveUser:
			return context.getString(R.string.system_able_activate_user);
		case cantSaveNewUser:
			return context.getString(R.string.store_user_information);
		case isNotCorrectActivationCode:
			return context
					.getString(R.string.verification_code_incorrect_try_again);
		case cantSaveDevice:
			return context.getString(R.string.device_cannot_registered);
		case deviceNoContent:
			return context.getString(R.string.no_response_received_device);
		case errorNoContent:
			return context.getString(R.string.no_response_received);
		case newsNoContent:
			return context.getString(R.string.no_news_recorded_yet);
		case ticketNoContent:
			return context.getString(R.string.no_ticket_has_been_registered);
		case tokenInvalid:
			return context.getString(R.string.invalid_user);
		case errorOfflineDevice:
			return context.getString(R.string.not_registered_device_offline);
		case errorEditDevice:
			return context
					.getString(R.string.system_error_when_saving_information);
		case errorAlreadyActive:
			return context.getString(R.string.account_already_activated);
		case notActive:
			return context.getString(R.string.account_inactive);
		case errorNotActiveAdmin:
			return context.getString(R.string.your_account_inactive_watch_support);
		case resetPasswordCantSave:
			return context.getString(R.string.system_unable_store_new_password);
		case passwordIncorrect:
			return context.getString(R.string.password_entered_incorrect);
		case deviceExist:
			return context.getString(R.string.device_already_registered);
		case notDeviceFound:
			return context.getString(R.string.device_not_registered);
		case alarmNotFound:
			return context.getString(R.string.message_details_are_not_available);
		case notFindeLocation:
			return context.getString(R.string.no_position_device);
		case notDataFoundForReplay:
			return context.getString(R.string.there_no_path_replay);
		case userDontHaveDevice:
			return context.getString(R.string.no_device_registered_you);

		}

		// Reached for any body that matched no case, such as an unknown error code or a known
		// reply with different spacing.
		return context.getString(R.string.failed_operation_please_try_again);
	}

}
