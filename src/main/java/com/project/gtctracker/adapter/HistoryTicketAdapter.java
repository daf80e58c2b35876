/*
 * Binds each message to a row whose whole layout gravity and message background depend on whether
 * the message came from support, decided by the two flags through isOne. Rows come straight from
 * the list handed in, which addItem grows in place, so the adapter and its caller share one list.
 */
package com.project.gtctracker.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gtctracker.R;
import com.project.gtctracker.model.TicketListDetail;

import java.util.List;

/**
 * The messages of one ticket as a thread: the user's on the start side, support's on the end side.
 */
public class HistoryTicketAdapter extends RecyclerView.Adapter<HistoryTicketAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's own list, not a copy: adding here also changes it.
     */
    private List<TicketListDetail> items;

    /**
     * @param context the hosting activity
     * @param items   the ticket's messages, oldest first
     */
    public HistoryTicketAdapter(Context context, List<TicketListDetail> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Appends one message to the thread.
     */
    public void addItem(TicketListDetail item) {
        items.add(item);
        // The new message takes the last index: with three messages before, it lands at index 3,
        // and only that row is drawn.
        notifyItemInserted(items.size() - 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_ticket_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TicketListDetail item = items.get(position);
        // Either flag equal to 1 marks a support message; a null flag counts as not set.
        boolean fromSupport = isOne(item.getIsSupport()) || isOne(item.getReplyFromAdmin());
        ((LinearLayout) holder.itemView).setGravity(fromSupport ? Gravity.END : Gravity.START);
        holder.message.setBackgroundResource(fromSupport ? R.color.support_message : R.color.user_message);
        holder.message.setText(item.getMessage());
        holder.date.setText(item.getCreated_at());
    }

    /**
     * Checks null first because comparing a null Integer with 1 would throw on unboxing.
     */
    private static boolean isOne(Integer flag) {
        return flag != null && flag == 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView message;
        TextView date;

        ViewHolder(View v) {
            super(v);
            message = v.findViewById(R.id.ticket_message);
            date = v.findViewById(R.id.ticket_message_date);
        }
    }
}
