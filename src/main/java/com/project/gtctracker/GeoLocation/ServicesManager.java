package com.project.gtctracker.GeoLocation;

import android.os.Handler;
import android.os.Looper;

import com.project.gtctracker.App;
import com.project.gtctracker.R;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * The client of the IP lookup that tells which country the phone is in.
 */
public class ServicesManager {

    private static ServicesManager instance;

    private final IpService ipService;

    private ServicesManager() {
        ipService = new Retrofit.Builder()
                .baseUrl(App.getAppContext().getString(R.string.ip_lookup_url))
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(IpService.class);
    }

    /**
     * The shared manager.
     */
    public static synchronized ServicesManager getInstance() {
        if (instance == null) {
            instance = new ServicesManager();
        }
        return instance;
    }

    /**
     * Looks up the phone's location; the JSON body holds "countryCode".
     */
    public Call<ResponseBody> geoLocationModelCall() {
        return ipService.getGeoLocationModel();
    }
}
