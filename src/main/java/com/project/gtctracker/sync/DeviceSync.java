package com.project.gtctracker.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInfoResponse;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.DeviceType;
import com.project.gtctracker.webservice.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One refresh of the user's device states: asks the server for the devices, stores whether each
 * is online, and then tells the listener on the main thread. The map screens start one every few
 * seconds.
 */
public class DeviceSync {

    private final Context context;
    private final Integer userId;
    private volatile onSyncListener listener;

    /**
     * Prepares a refresh of this user's devices.
     */
    public DeviceSync(Context context, Integer userId) {
        this.context = context.getApplicationContext();
        this.userId = userId;
    }

    /**
     * Starts the refresh; it answers later, through the listener.
     */
    public void sync() {
        ServiceHelper.getInstance().getDevice(userId, PreferenceHandler.getSecure(context))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.code() != 200 || response.body() == null) {
                            return;
                        }
                        List<DeviceInfoResponse> devices = new Gson().fromJson(response.body(),
                                new TypeToken<List<DeviceInfoResponse>>() {
                                }.getType());
                        if (devices == null) {
                            return;
                        }
                        for (DeviceInfoResponse device : devices) {
                            DeviceInformation.updateStatus(context, device.getIsConnected(), device.getId());
                        }
                        if (listener != null) {
                            listener.onSync();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    /**
     * Sets who is told when the refresh is done.
     */
    public void setOnSyncListener(onSyncListener listener) {
        this.listener = listener;
    }

    /**
     * The stored devices with their types and online states.
     */
    public List<DeviceType> getDeviceList() {
        List<DeviceType> list = new ArrayList<>();
        for (DeviceInformation device : DeviceInformation.getAll(context)) {
            list.add(new DeviceType(device.getPkId(), device.getDeviceType(), device.getIsConnected()));
        }
        return list;
    }

    /**
     * Told on the main thread when a refresh is done.
     */
    public interface onSyncListener {
        /**
         * The device states are stored and can be read with getDeviceList.
         */
        void onSync();
    }
}
