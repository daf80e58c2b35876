/*
 * Sends an error message to a remote service with a description of the device: Android release,
 * SDK level, model, network type, and the app's version name and code. send() collects these
 * through the private getters, builds the call from ServiceHelperException's client and enqueues
 * it, so the request runs asynchronously and the empty callback drops its outcome.
 */
package com.project.gtctracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.project.gtctracker.webservice.IRestServiceException;
import com.project.gtctracker.webservice.ServiceHelperException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendErrException {
    private Context context;
    private String message;

    public SendErrException(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * Any exception thrown while collecting the fields or building and enqueuing the call is
     * caught and printed, so the caller never sees it; a failed request reaches onFailure and is
     * ignored.
     */
    public void send() {
        try {
            ServiceHelperException.getClient()
                    .create(IRestServiceException.class)
                    .sendException(getAndroidVersion(),
                            getSdkVersion(),
                            getPhoneModel(),
                            getInternetType(context),
                            getappVersion(),
                            getAppVersionCode(),
                            message)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private String getPhoneModel() {
        return Build.MODEL;

    }

    /**
     * The first network entry whose type name matches WIFI or MOBILE, ignoring case, decides the
     * result, so list order matters; with no match the four-letter string "null" is sent, not a
     * null reference.
     */
    private String getInternetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            if (network.getTypeName().equalsIgnoreCase("WIFI")) {
                return "wifi";
            } else if (network.getTypeName().equalsIgnoreCase("MOBILE")) {
                return "mobile";
            }
        }
        return "null";
    }

    /**
     * The version code and name are fixed here rather than read from the installed package, so
     * they must be changed in this file for each release.
     */
    private String getAppVersionCode() {
        int appVersionCode = 56;
        return String.valueOf(appVersionCode);
    }


    private String getappVersion() {
        String version = "2.1.13";
        return version;
    }
}
