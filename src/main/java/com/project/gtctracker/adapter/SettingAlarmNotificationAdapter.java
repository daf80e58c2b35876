package com.project.gtctracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gtctracker.R;
import com.project.gtctracker.model.NotificationTypeModel;

import java.util.List;

/**
 * One row per alarm type of a device, with a switch that turns its notification on or off. A
 * toggle stores the new state in the caller's list (a new item at the same position) and is then
 * reported with the alarm type's id.
 */
public class SettingAlarmNotificationAdapter extends RecyclerView.Adapter<SettingAlarmNotificationAdapter.ViewHolder> {

    /**
     * Receives each toggle: the alarm type's id and its new state.
     */
    public interface setOnSettingAlarmNotificationAdapterListener {
        void onClickItem(int id, boolean isActive);
    }

    private Context context;
    private List<NotificationTypeModel> items;
    private setOnSettingAlarmNotificationAdapterListener listener;

    /**
     * @param context the hosting activity
     * @param items   the alarm types; the adapter keeps and updates this list itself
     */
    public SettingAlarmNotificationAdapter(Context context, List<NotificationTypeModel> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Sets who receives the toggles.
     */
    public void setSetOnSettingAlarmNotificationAdapterListener(setOnSettingAlarmNotificationAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_alarm_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationTypeModel item = items.get(position);
        holder.name.setText(item.getName());
        holder.active.setOnCheckedChangeListener(null);
        holder.active.setChecked(item.getSetting() == 1);
        holder.active.setOnCheckedChangeListener((button, isChecked) -> {
            int at = holder.getAdapterPosition();
            items.set(at, new NotificationTypeModel(item.getId(), item.getName(), isChecked ? 1 : 0));
            if (listener != null) {
                listener.onClickItem(item.getId(), isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CompoundButton active;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.alarm_name);
            active = v.findViewById(R.id.alarm_active);
        }
    }
}
