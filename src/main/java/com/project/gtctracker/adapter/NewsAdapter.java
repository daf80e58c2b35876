package com.project.gtctracker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gtctracker.R;
import com.project.gtctracker.model.News;

import java.util.List;

/**
 * One row per news item: its subject and the start of its text. A tap hands the item to the click
 * listener.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private List<News> items;
    private AdapterClick<News> click;

    /**
     * @param items the news to list
     * @param click receives the tapped item
     */
    public NewsAdapter(List<News> items, AdapterClick<News> click) {
        this.items = items;
        this.click = click;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        News item = items.get(position);
        holder.subject.setText(item.getSubject());
        holder.text.setText(item.getNewsText());
        holder.itemView.setOnClickListener(v -> click.onClick(item, holder.getAdapterPosition(), false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView subject, text;

        ViewHolder(View view) {
            super(view);
            subject = view.findViewById(R.id.subject);
            text = view.findViewById(R.id.text);
        }
    }
}
