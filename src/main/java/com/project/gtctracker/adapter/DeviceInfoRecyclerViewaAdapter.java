package com.project.gtctracker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gtctracker.R;
import com.project.gtctracker.model.DeviceInfo;

import java.util.List;

/**
 * Cards of the bottom panel on the live map: one tracked device each, with its name, colour, ACC
 * state, speed, GPS, last update and offline time. A tap on a card hands its device id to the
 * owner when the owner is an {@link OnclickListener}.
 */
public class DeviceInfoRecyclerViewaAdapter extends RecyclerView.Adapter<DeviceInfoRecyclerViewaAdapter.ViewHolder> {

    /**
     * Receives the id of the device whose card was tapped.
     */
    public interface OnclickListener {
        void getDeviceId(int deviceId);
    }

    private Context context;
    private List<DeviceInfo> deviceInfoList;

    /**
     * @param context        the hosting activity; it also receives card taps if it is an OnclickListener
     * @param deviceInfoList the cards, in the order shown
     */
    public DeviceInfoRecyclerViewaAdapter(Context context, List<DeviceInfo> deviceInfoList) {
        this.context = context;
        this.deviceInfoList = deviceInfoList;
    }

    /**
     * Replaces the shown list.
     */
    public void setDeviceInfoList(List<DeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
    }

    /**
     * Shows the new values of the given list.
     */
    public void setUpdate(List<DeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_device_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceInfo info = deviceInfoList.get(position);
        holder.name.setText(info.getDeviceName());
        holder.color.setBackgroundColor(parseColor(info.getColor()));
        holder.acc.setText(info.getDeviceAcc());
        holder.speed.setText(context.getString(R.string.speed, String.format("%d", info.getSpeed())));
        holder.gps.setText(info.getGps());
        holder.dateUpdate.setText(info.getDateUpdate());
        holder.timeOffline.setText(info.getTimeOffline());
        holder.itemView.setOnClickListener(v -> {
            if (context instanceof OnclickListener) {
                ((OnclickListener) context).getDeviceId(info.getDeviceId());
            }
        });
    }

    private static int parseColor(String color) {
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (Exception e) {
            return Color.GRAY;
        }
    }

    @Override
    public int getItemCount() {
        return deviceInfoList == null ? 0 : deviceInfoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, acc, speed, gps, dateUpdate, timeOffline;
        View color;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.info_name);
            color = v.findViewById(R.id.info_color);
            acc = v.findViewById(R.id.info_acc);
            speed = v.findViewById(R.id.info_speed);
            gps = v.findViewById(R.id.info_gps);
            dateUpdate = v.findViewById(R.id.info_date);
            timeOffline = v.findViewById(R.id.info_offline);
        }
    }
}
