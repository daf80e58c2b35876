package com.project.gtctracker.webservice;

import com.project.gtctracker.App;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;

import retrofit2.Call;

/**
 * The route replay call, on its own client of the tracker server.
 */
public class ServiceHelperX3 {

    private static ServiceHelperX3 instance;

    private final IRestService restService;

    private ServiceHelperX3() {
        restService = ServiceHelper.client(App.getAppContext().getString(R.string.base_url))
                .create(IRestService.class);
    }

    /**
     * The shared helper.
     */
    public static synchronized ServiceHelperX3 getInstance() {
        if (instance == null) {
            instance = new ServiceHelperX3();
        }
        return instance;
    }

    /**
     * Fetches a device's route between two dates ("Y-M-D H:m:s"), from the position after
     * lastLocationId on.
     */
    public Call<String> devicePlayBack(Boolean isNew, Integer deviceId, String startDate, String endDate,
                                       String lastLocationId) {
        return restService.devicePlayBack(isNew, PreferenceHandler.getSecure(App.getAppContext()), deviceId,
                startDate, endDate, lastLocationId);
    }
}
