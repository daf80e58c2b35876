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
import com.project.gtctracker.event.SendFence;
import com.project.gtctracker.model.Fence;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The safe zones of one device. A tap on a row posts SendFence with a null isActive (edit the
 * zone); its switch posts SendFence with 1 (enable) or 0 (disable).
 */
public class SafeZoneAdapter extends RecyclerView.Adapter<SafeZoneAdapter.ViewHolder> {

    private List<Fence> items;
    private Context context;
    private View parentGuide;
    private View activeGuide;

    /**
     * @param items   the device's zones
     * @param context the hosting activity
     */
    public SafeZoneAdapter(List<Fence> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Empties the list.
     */
    public void remove() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The first row, the anchor of the edit guide; null until it is shown.
     */
    public View getParentGuide() {
        return parentGuide;
    }

    /**
     * The first row's switch, the anchor of the disable guide; null until it is shown.
     */
    public View getActiveGuide() {
        return activeGuide;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_safe_zone, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Fence fence = items.get(position);
        if (position == 0) {
            parentGuide = holder.itemView;
            activeGuide = holder.active;
        }
        holder.name.setText(fence.getFenceName());
        holder.active.setOnCheckedChangeListener(null);
        holder.active.setChecked(fence.getIsActive() != null && fence.getIsActive() == 1);
        holder.active.setOnCheckedChangeListener((button, isChecked) ->
                EventBus.getDefault().post(new SendFence(fence, isChecked ? 1 : 0)));
        holder.itemView.setOnClickListener(v -> EventBus.getDefault().post(new SendFence(fence, null)));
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
            name = v.findViewById(R.id.zone_name);
            active = v.findViewById(R.id.zone_active);
        }
    }
}
