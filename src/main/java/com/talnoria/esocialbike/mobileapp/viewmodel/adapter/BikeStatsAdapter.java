/*
 * Lists bike statistics in a RecyclerView. Each row has an icon, a label from a string resource
 * and a text value, all taken from a BikeStatsViewHolderItem. The adapter keeps the list it is
 * given and reads it on every bind, so a value changed with setValue appears once its row is bound
 * again.
 */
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

import com.talnoria.esocialbike.mobileapp.R;

import java.util.List;

public class BikeStatsAdapter extends RecyclerView.Adapter< BikeStatsAdapter.BikeStatsViewHolder > {

    private Context context;
    private List<BikeStatsViewHolderItem> items;

    public BikeStatsAdapter(Context context, List<BikeStatsViewHolderItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull BikeStatsViewHolder vh, int position) {
        // iconRes and labelRes are resolved here at bind time, so each must be a valid drawable or
        // string resource id.
        vh.imageView.setImageDrawable(ContextCompat.getDrawable(context, this.items.get(position).iconRes));
        vh.labelView.setText(context.getString(this.items.get(position).labelRes));
        vh.valueView.setText(this.items.get(position).value);

        // The stripes run opposite to BikeInfosAdapter: position 0 and other even rows use the
        // silver row colour, odd rows white.
        if (position % 2 == 1)
            vh.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.solid_white));
        else
            vh.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_silver_row_odd));
    }

    @Override
    @NonNull
    public BikeStatsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View item = LayoutInflater.from(this.context).inflate(R.layout.bike_stats_item, viewGroup, false);
        return new BikeStatsViewHolder(item);
    }

    class BikeStatsViewHolder extends RecyclerView.ViewHolder{
        TextView labelView;
        TextView valueView;
        ImageView imageView;

        public BikeStatsViewHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.bikestats_detail_item_label);
            valueView = view.findViewById(R.id.bikestats_detail_item_value);
            imageView = view.findViewById(R.id.bikestats_detail_item_image);
        }
    }

    /**
     * Holds an icon resource id, a label resource id and an already formatted value; only the
     * value can change after construction.
     */
    public static class BikeStatsViewHolderItem {
        private int iconRes;
        private int labelRes;
        private String value;

        public BikeStatsViewHolderItem(int iconRes, int labelRes, String value) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
