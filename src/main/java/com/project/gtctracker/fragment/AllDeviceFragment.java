/*
 * Builds the device list once per view from the stored DeviceInformation table, filtered through
 * isShown. Selection is kept in that table: a tick runs select, which rewrites the stored rows,
 * posts the selection events on the greenrobot bus, broadcasts for a tab rebuild, and then
 * refreshes the list. continueGuide walks two tour steps over the first row. It depends on the
 * list field, which onCreateView sets and onDestroyView clears. onResume records the tab as the
 * active fragment in preferences.
 */
package com.project.gtctracker.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gtctracker.GuidePage;
import com.project.gtctracker.R;
import com.project.gtctracker.event.SendDeviceEvent;
import com.project.gtctracker.event.SendRemoveDevice;
import com.project.gtctracker.event.SendSelectDevice;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Device tab "all": every stored device with a check box that selects it for the live map, and
 * its actions control, safe zone, setting and replay, which go to MainActivity as SendDeviceEvent.
 * After a selection change it broadcasts its simple class name so the tabs are rebuilt.
 */
public class AllDeviceFragment extends Fragment {
    /**
     * When set, continueGuide first scrolls the list to its first device.
     */
    public static boolean selectSmoothGuide = false;
    /**
     * Set in onCreateView and cleared in onDestroyView, so a null here tells continueGuide there
     * is no view to walk through.
     */
    private RecyclerView list;

    /**
     * Whether this tab lists the device; this tab lists every device.
     */
    protected boolean isShown(DeviceInformation device) {
        // Overridable; onCreateView consults it once for each stored device when the view is
        // built.
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_device_list, container, false);
        list = v.findViewById(R.id.device_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh filtered copy of the stored devices for this view; later changes to the table do
        // not add or remove rows here.
        List<DeviceInformation> devices = new ArrayList<>();
        for (DeviceInformation device : DeviceInformation.getAll(getActivity())) {
            if (isShown(device)) {
                devices.add(device);
            }
        }
        list.setAdapter(new DeviceAdapter(devices));
        return v;
    }

    @Override
    public void onResume() {
        // Stores this class's full name as the active fragment each time the tab resumes.
        PreferenceHandler.setActiveFragmentNow(getActivity(), AllDeviceFragment.class.getName());
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference makes a late continueGuide return at once instead of touching a
        // destroyed list.
        list = null;
        super.onDestroyView();
    }

    /**
     * Main-page tour steps on the first device row: select a device, then its actions. It then
     * hands the tour back to MainActivity at the add-device step.
     */
    public void continueGuide() {
        if (list == null || getActivity() == null) {
            return;
        }
        // One-shot: the flag is cleared before the scroll, so only the next call scrolls.
        if (selectSmoothGuide) {
            selectSmoothGuide = false;
            list.smoothScrollToPosition(0);
        }
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // With no bound row at position 0, as with an empty list, both steps are skipped and the
        // tour goes straight back at step 1.
        if (row == null) {
            com.project.gtctracker.event.EventBus.getInstance().postShowGuideBackAddDeviceAction(1);
            return;
        }
        // The activity is captured for the callbacks, which run later and use it rather than the
        // fragment for strings and preferences.
        Context context = getActivity();
        GuidePage.show(context, row.itemView.findViewById(R.id.device_select),
                getString(R.string.guide_select_device_title),
                getString(R.string.guide_select_device_description),
                view -> {
                    // Each step's flag is stored only when the tour moves past that step through
                    // its first listener; the second listeners do nothing.
                    PreferenceHandler.setGuideMainPageSelectDevice(context, true);
                    GuidePage.show(context, row.itemView.findViewById(R.id.device_actions),
                            context.getString(R.string.guide_device_menu_title),
                            context.getString(R.string.guide_device_menu_description),
                            view2 -> {
                                PreferenceHandler.setGuideMainPageDeviceMenu(context, true);
                                // The same hand-back as in the no-row case, now after both steps.
                                com.project.gtctracker.event.EventBus.getInstance().postShowGuideBackAddDeviceAction(1);
                            },
                            view2 -> {
                            });
                },
                view -> {
                });
    }

    /**
     * Stores the device's selection, unless the device is expired or has no expiry date, and
     * reports the new selection to MainActivity. MainActivity refuses expired devices.
     */
    private void select(DeviceInformation device, boolean selected) {
        Context context = getActivity();
        // Only a device that is not expired and has an expiry date may change. For any other
        // device nothing is stored and no select or remove event is posted, but the event and
        // broadcast below still go out.
        if (!device.getExpire() && device.getExpireDate() != null) {
            device.setSelected(selected);
            // The whole stored table is read, the row with the matching pkId is updated, then the
            // table is cleared and written back, so the stored selection matches the in-memory
            // device.
            List<DeviceInformation> all = DeviceInformation.getAll(context);
            for (DeviceInformation item : all) {
                if (item.getPkId() == device.getPkId()) {
                    item.setSelected(selected);
                }
            }
            DeviceInformation.clear(context);
            DeviceInformation.insert(context, all);
            EventBus.getDefault().post(selected ? new SendSelectDevice(device.getPkId()) : new SendRemoveDevice(device.getPkId()));
        }
        // An empty isFrom marks this as a selection report; the list is read from the table just
        // written.
        EventBus.getDefault().post(new SendDeviceEvent(device, DeviceInformation.getAllSelectedDevice(context), ""));
        // The action is the simple name of the running class, so a subclass tab broadcasts its own
        // name.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(getClass().getSimpleName()));
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Row> {
        private final List<DeviceInformation> devices;

        DeviceAdapter(List<DeviceInformation> devices) {
            this.devices = devices;
        }

        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_device, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Row row, int position) {
            DeviceInformation device = devices.get(position);
            row.name.setText(device.getDeviceName());
            // Any value other than 1 shows offline.
            row.status.setText(device.getIsConnected() == 1 ? R.string.online : R.string.offline);
            row.expire.setText(device.getExpireDate());
            // Cleared before setChecked, so restoring a recycled row's state does not fire the
            // previous device's listener and call select.
            row.select.setOnCheckedChangeListener(null);
            row.select.setChecked(device.getSelected());
            row.select.setOnCheckedChangeListener((button, checked) -> {
                // If select refused the change, device.getSelected() is unchanged, so the refresh
                // below rebinds the box to its stored state.
                select(device, checked);
                // Posted so the refresh runs after this callback returns, not from inside it.
                button.post(this::notifyDataSetChanged);
            });
            row.control.setOnClickListener(v -> post(device, "control"));
            row.safe.setOnClickListener(v -> post(device, "safe"));
            row.setting.setOnClickListener(v -> post(device, "setting"));
            row.replay.setOnClickListener(v -> post(device, "replay"));
        }

        private void post(DeviceInformation device, String isFrom) {
            // Actions carry no device list; receivers tell them apart by isFrom.
            EventBus.getDefault().post(new SendDeviceEvent(device, null, isFrom));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        class Row extends RecyclerView.ViewHolder {
            final CheckBox select;
            final TextView name, status, expire, control, safe, setting, replay;

            Row(View v) {
                super(v);
                select = v.findViewById(R.id.device_select);
                name = v.findViewById(R.id.device_name);
                status = v.findViewById(R.id.device_status);
                expire = v.findViewById(R.id.device_expire);
                control = v.findViewById(R.id.device_control);
                safe = v.findViewById(R.id.device_safe);
                setting = v.findViewById(R.id.device_setting);
                replay = v.findViewById(R.id.device_replay);
            }
        }
    }
}
