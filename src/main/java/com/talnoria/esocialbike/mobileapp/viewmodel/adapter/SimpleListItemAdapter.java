package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.talnoria.esocialbike.mobileapp.R;

import java.util.List;

import app.text.AppHelpers;

/**
 * A striped list of simple_list_item rows (round picture, title, text, date, icon); a tap hands
 * the row's item to the listener. Subclasses fill a row from their item.
 */
public abstract class SimpleListItemAdapter<T> extends RecyclerView.Adapter<SimpleListItemAdapter.ItemViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    protected final Context context;
    private final List<T> items;
    private final OnItemClickListener<T> listener;

    protected SimpleListItemAdapter(Context context, List<T> items, OnItemClickListener<T> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    protected abstract void bind(ItemViewHolder holder, T item);

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        T item = items.get(position);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                position % 2 == 0 ? R.color.solid_white : R.color.color_grey_alternate));
        bind(holder, item);
        holder.itemView.setOnClickListener(view -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows the picture at the address, round, or the placeholder when there is none.
     */
    protected void showPicture(ItemViewHolder holder, String picture) {
        if (picture != null && !picture.isEmpty()) {
            AppHelpers.applyCircleTransform(Picasso.with(context).load(picture)
                    .placeholder(R.drawable.esb_photo_placeholder).error(R.drawable.esb_photo_placeholder))
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.esb_photo_placeholder);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView text;
        public final TextView date;
        public final ImageView icon;

        ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.simple_item_image);
            title = itemView.findViewById(R.id.simple_item_title);
            text = itemView.findViewById(R.id.simple_item_text);
            date = itemView.findViewById(R.id.simple_item_date);
            icon = itemView.findViewById(R.id.simple_item_icon);
        }
    }
}
