package com.project.gtctracker.webservice;

import com.project.gtctracker.App;
import com.project.gtctracker.R;

import retrofit2.Retrofit;

/**
 * The client of the crash logger.
 */
public class ServiceHelperException {

    private static Retrofit retrofit;

    /**
     * The shared client of the crash logger.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = ServiceHelper.client(App.getAppContext().getString(R.string.crash_logger_url));
        }
        return retrofit;
    }
}
