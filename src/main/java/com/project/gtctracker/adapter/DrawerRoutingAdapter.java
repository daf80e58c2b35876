package com.project.gtctracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gtctracker.R;
import com.project.gtctracker.event.SendRoutingEvent;
import com.project.gtctracker.model.DeviceInformation;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The side drawer of the live map: every device of the user with a check box, on for the devices
 * shown on the map. Checking a device adds it to the shown list and posts a "drawer"
 * {@link SendRoutingEvent}; unchecking removes it, posts "remove" and tells the owner to drop its card.
 * The rows can be narrowed by name.
 */
public class DrawerRoutingAdapter extends RecyclerView.Adapter<DrawerRoutingAdapter.ViewHolder> implements Filterable {

    /**
     * Told when a device is unchecked in the drawer.
     */
    public interface OnCheckedListener {
        void uncheck(int id);
    }

    private ArrayList<DeviceInformation> allDevice;
    private List<DeviceInformation> filterDevice;
    private Context context;
    private List<DeviceInformation> itemsShow;

    /**
     * @param allDevice every device of the user
     * @param context   the hosting map screen; it is told of unchecks if it is an OnCheckedListener
     * @param itemsShow the devices shown on the map; the adapter adds and removes devices in it
     */
    public DrawerRoutingAdapter(ArrayList<DeviceInformation> allDevice, Context context, List<DeviceInformation> itemsShow) {
        this.allDevice = allDevice;
        this.filterDevice = allDevice;
        this.context = context;
        this.itemsShow = itemsShow;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_drawer_routing, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceInformation device = filterDevice.get(position);
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(device.getDeviceName());
        holder.check.setChecked(itemsShow.contains(device));
        holder.check.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                itemsShow.add(device);
                EventBus.getDefault().post(new SendRoutingEvent(device, new ArrayList<>(itemsShow), "drawer"));
            } else {
                itemsShow.remove(device);
                EventBus.getDefault().post(new SendRoutingEvent(device, new ArrayList<>(itemsShow), "remove"));
                if (context instanceof OnCheckedListener) {
                    ((OnCheckedListener) context).uncheck(device.getPkId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterDevice.size();
    }

    /**
     * @return a filter that keeps the devices whose name contains the typed text
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<DeviceInformation> found = new ArrayList<>();
                String typed = text.toString().trim().toLowerCase(Locale.ROOT);
                for (DeviceInformation device : allDevice) {
                    if (device.getDeviceName() != null && device.getDeviceName().toLowerCase(Locale.ROOT).contains(typed)) {
                        found.add(device);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                filterDevice = (List<DeviceInformation>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;

        ViewHolder(View v) {
            super(v);
            check = v.findViewById(R.id.check_device);
        }
    }
}
