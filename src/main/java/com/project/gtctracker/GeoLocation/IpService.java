/*
 * Declares a Retrofit GET to the relative path json/ that asks for JSON and returns the raw,
 * unparsed response body.
 */
package com.project.gtctracker.GeoLocation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface IpService {
        //SERVER for get device location
        @Headers("Accept: application/json")
        @GET("json/")
        Call<ResponseBody> getGeoLocationModel();
}
