/*
 * Shows, for one device, a list of notification types that can each be switched on or off.
 * onCreateView takes the DeviceInformation from the "info" argument, and notificationSetting
 * fetches that device's alarm settings by its pk id. A 200 response is parsed by Gson into
 * notificationTypeModelArrayList, and initList binds that list to the RecyclerView. Each toggle
 * from the adapter goes to the server through setSettingAlarm. If the device is offline, the
 * request fails or the server returns another code, the matching entry is replaced and redrawn in
 * its earlier state.
 */
package com.project.gtctracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.gtctracker.App;
import com.project.gtctracker.LoginActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.adapter.SettingAlarmNotificationAdapter;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.NotificationTypeModel;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingFragmentNotification extends Fragment {
    private View v;
    RecyclerView mRecyclerView;
    private DeviceInformation information;
    SettingAlarmNotificationAdapter settingAlarmNotificationAdapter;

    /**
     * Shared by the load, the adapter and both revert paths; the parsed response replaces it as a
     * whole, and initList hands that new list to the adapter.
     */
    List<NotificationTypeModel> notificationTypeModelArrayList = new ArrayList<>();

    public SettingFragmentNotification() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_notification_alarm_setting, container, false);
        PreferenceHandler.setActiveFragmentNow(getActivity(), SettingFragmentNotification.class.getName());
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_notification_list_device);


        Log.e("onCreateView", "true:");

        // Needs arguments holding a DeviceInformation under "info"; its pk id keys both server
        // calls.
        information = (DeviceInformation) getArguments().getSerializable("info");
        notificationSetting();
        return v;
    }

    private void notificationSetting() {
        Log.e("notificationSetting", "true:");

        ServiceHelper.getInstance()
                .getAlarmSetting(information.getPkId())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call,@NonNull Response<String> response) {

                        // Any exception while parsing or binding the list is caught and only
                        // printed.
                        try {
                            if (response.body() != null) {
                                // A non-null body with a code other than 200 is ignored, and no
                                // list is shown.
                                if (response.code() == 200) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<List<NotificationTypeModel>>() {
                                    }.getType();
                                    notificationTypeModelArrayList = gson.fromJson(response.body(), type);
                                    initList();
                                }
                            } else {
                                // Retrofit leaves the body null for non-2xx responses, so error
                                // codes also take this path: the user is told the session is
                                // invalid and LoginActivity is started.
                                Toaster.toast(App.getAppContext(), getResources().getString(R.string.invalid_user));
                                startActivity(new Intent(App.getAppContext(), LoginActivity.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call,@NonNull Throwable t) {
                        // A network failure is only logged, and no list is shown.
                        Log.e("onFailure", "body:" + t.getMessage() + "  code:" + call.request().url());
                    }
                });
    }

    private void initList() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_right_to_left);
        settingAlarmNotificationAdapter = new SettingAlarmNotificationAdapter(getActivity(), notificationTypeModelArrayList);
        settingAlarmNotificationAdapter.setSetOnSettingAlarmNotificationAdapterListener(new SettingAlarmNotificationAdapter.setOnSettingAlarmNotificationAdapterListener() {
            @Override
            public void onClickItem(int id, boolean isActive) {
                // Online, the toggle goes to the server for this device's pk id, with id as the
                // type and isActive as the requested state.
                if (GeneralHelper.isOnline(getActivity())) {
                    setSettingAlarm(information.getPkId(), id, isActive);
                } else {
                    Toaster.toast(getActivity(), getString(R.string.check_your_internet));
                    // Offline, nothing is sent and the row is reverted at once. Each entry with a
                    // matching id is rebuilt with flag 0 if activation was asked and 1 otherwise,
                    // the opposite of the request, and only that row is redrawn.
                    for (int i = 0; i < notificationTypeModelArrayList.size(); i++) {
                        if (notificationTypeModelArrayList.get(i).getId() == id) {
                            notificationTypeModelArrayList.set(i, new NotificationTypeModel(id, notificationTypeModelArrayList.get(i).getName(), isActive ? 0 : 1));
                            settingAlarmNotificationAdapter.notifyItemChanged(i, notificationTypeModelArrayList);
                        }
                    }
                }
            }
        });

        // A fixed size lets RecyclerView skip measuring itself again when items change; the loaded
        // layout animation plays on the first layout of the rows.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setLayoutAnimation(controller);
        mRecyclerView.setAdapter(settingAlarmNotificationAdapter);
    }

    /**
     * Only code 200 counts as success, and success needs no change to the list here.
     */
    private void setSettingAlarm(int pkId, int typeId, boolean isActive) {
        ServiceHelper.getInstance()
                .setAlarmSetting(pkId, typeId, isActive)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call,@NonNull Response<String> response) {
                        // A toggle the server rejects is undone like one that never reached it.
                        if (response.code() != 200)
                            onFailure(call, new IOException(String.valueOf(response.code())));
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call,@NonNull Throwable t) {
                        // The server kept the old state: the user is told and the row shows it again.
                        try {
                            // The try also catches the exception getString throws if the callback
                            // arrives after the fragment is detached.
                            Toaster.toast(getActivity(), getString(R.string.problem_with_server));
                            for (int i = 0; i < notificationTypeModelArrayList.size(); i++) {
                                if (notificationTypeModelArrayList.get(i).getId() == typeId) {
                                    // Same revert as the offline path: flag 0 when activation was
                                    // asked, 1 otherwise.
                                    notificationTypeModelArrayList.set(i, new NotificationTypeModel(typeId, notificationTypeModelArrayList.get(i).getName(), isActive ? 0 : 1));
                                    settingAlarmNotificationAdapter.notifyItemChanged(i, notificationTypeModelArrayList);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }



    @Override
    public void onDestroyView() {
        // Sets back the active-fragment marker that onCreateView stored.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }
}
