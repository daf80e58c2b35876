/*
 * Lists the stored devices that are not expired and do have an expiry date, lets the user tick any
 * number of them, and hands the ticked ones to a map screen. The devices list and the names list
 * are filled in the same loop, so row i of the ListView is devices.get(i). The selection travels
 * as a sticky SendRoutingEvent posted before the map activity starts, so that activity can still
 * receive it after it registers; this activity is then finished. On detach the host's direct
 * button is shown again.
 */
package com.project.gtctracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.RoutingActivity;
import com.project.gtctracker.UserLocationActivity;
import com.project.gtctracker.event.SendRoutingEvent;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.widget.Toaster;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual routing: the user ticks devices by hand and opens them on the live map, as the
 * direction button does for the selection of the device tabs. Expired devices, and devices with
 * no expiry date, are not offered.
 */
public class FragmentManualRouting extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_manual_routing, container, false);
        ListView list = v.findViewById(R.id.routing_devices);
        List<DeviceInformation> devices = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (DeviceInformation device : DeviceInformation.getAll(getActivity())) {
            // Keeps a device only if both conditions hold; for example, of an expired device, a
            // live one and a live one with a null expiry date, only the second gets a row.
            if (!device.getExpire() && device.getExpireDate() != null) {
                devices.add(device);
                names.add(device.getDeviceName());
            }
        }
        // Multiple choice makes the ListView track ticks itself, so the click handler can read
        // them back with getCheckedItemPositions.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        v.findViewById(R.id.routing_show).setOnClickListener(view -> {
            List<DeviceInformation> chosen = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < devices.size(); i++) {
                // get returns false for positions never ticked, and unticked rows are stored as
                // false, so only rows ticked right now are chosen.
                if (checked.get(i)) {
                    chosen.add(devices.get(i));
                }
            }
            // With nothing ticked, the user gets a toast and no event is posted.
            if (chosen.isEmpty()) {
                Toaster.toast(getActivity(), getString(R.string.no_device_select));
                return;
            }
            // Sticky, so the event stays on the bus for the map activity started on the next line
            // to pick up.
            EventBus.getDefault().postSticky(new SendRoutingEvent(null, chosen, "main"));
            // getDefaultMap true opens RoutingActivity, false opens UserLocationActivity.
            startActivity(new Intent(getActivity(), PreferenceHandler.getDefaultMap(getActivity()) ? RoutingActivity.class : UserLocationActivity.class));
            getActivity().finish();
        });
        return v;
    }

    @Override
    public void onDetach() {
        // The cast throws if the host is not a MainActivity or is already gone; that is printed
        // and detach continues.
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }
}
