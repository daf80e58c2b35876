/*
 * Shows tickets in a RecyclerView. onCreateViewHolder inflates row_ticket, and onBindViewHolder
 * fills a row from the ticket at its position and attaches a click that posts that ticket on the
 * greenrobot EventBus for whichever screen subscribes. The adapter works on the caller's list, so
 * clear() and getItemCount see the caller's changes.
 */
package com.project.gtctracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gtctracker.R;
import com.project.gtctracker.event.SendTicketEvent;
import com.project.gtctracker.model.TicketList;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The user's tickets, one row each with its subject and date. A tap posts SendTicketEvent.
 */
public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.ViewHolder> {

    private List<TicketList> items;
    private Context context;

    /**
     * @param items   the tickets; the adapter keeps this very list
     * @param context the hosting activity
     */
    public TicketAdapter(List<TicketList> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Empties the list the adapter was given.
     */
    public void clear() {
        items.clear();
        // Without this the RecyclerView keeps showing the old rows while getItemCount already
        // returns 0.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_ticket, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TicketList ticket = items.get(position);
        holder.subject.setText(ticket.getSubject());
        // created_at is shown as it comes, with no formatting.
        holder.date.setText(ticket.getCreated_at());
        // The lambda captures this bind's ticket, so a recycled row posts the ticket it shows now,
        // not the one it showed before.
        holder.itemView.setOnClickListener(v -> EventBus.getDefault().post(new SendTicketEvent(ticket)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView subject;
        TextView date;

        ViewHolder(View v) {
            super(v);
            subject = v.findViewById(R.id.ticket_subject);
            date = v.findViewById(R.id.ticket_date);
        }
    }
}
