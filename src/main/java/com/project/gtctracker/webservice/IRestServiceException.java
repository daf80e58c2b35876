/*
 * Posts a crash report to a logger script as form fields, one String each, with the crash text in
 * Crash_Details.
 */
package com.project.gtctracker.webservice;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IRestServiceException {

	/**
	 * Retrofit skips null fields, so a null value leaves that field out of the report.
	 */
	@FormUrlEncoded
	@POST("/crash_logger.php")
	Call<String> sendException(
			@Field("Android_Version") String Android_Version,
			@Field("SKD_Version") String SKD_Version,
			@Field("Phone_Model") String Phone_Model,
			@Field("Internet_Type") String Internet_Type,
			@Field("App_Version") String App_Version,
			@Field("App_Version_Code") String App_Version_Code,
			@Field("Crash_Details") String Crash_Details);

}
