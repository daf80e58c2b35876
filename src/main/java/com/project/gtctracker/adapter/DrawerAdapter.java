package com.project.gtctracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.gtctracker.R;
import com.project.gtctracker.model.MenuItem;

import java.util.List;

/**
 * Rows of the main screen's side drawer: an icon glyph and a title per menu item. A tap on a row
 * goes to the listener given with setOnItemClickListener, with the row's position in the list.
 */
public class DrawerAdapter extends BaseAdapter {
    private Context context;
    private List<MenuItem> menuItems;
    private AdapterView.OnItemClickListener onItemClickListener;
    private int selectedPosition = -1;

    /**
     * @param context   the hosting activity
     * @param menuItems the drawer entries, in the order they are shown
     */
    public DrawerAdapter(Context context, List<MenuItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    /**
     * Sets who receives row taps.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Highlights the row at this position; -1 highlights none.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row from the given items, for example after an item's colour changed.
     */
    public void resetAllViews(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_drawer, parent, false);
        }
        MenuItem item = menuItems.get(position);
        TextView icon = convertView.findViewById(R.id.drawer_icon);
        TextView title = convertView.findViewById(R.id.drawer_title);
        icon.setText(item.getIconRes());
        title.setText(item.getTitleRes());
        int color = context.getResources().getColor(item.getColorRes());
        icon.setTextColor(color);
        title.setTextColor(color);
        convertView.setActivated(position == selectedPosition);
        final View row = convertView;
        convertView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick((AdapterView<?>) parent, row, position, position);
            }
        });
        return convertView;
    }
}
