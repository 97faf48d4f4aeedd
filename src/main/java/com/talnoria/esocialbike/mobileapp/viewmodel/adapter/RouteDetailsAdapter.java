/*
 * Binds a fixed list of statistics rows into a RecyclerView, one inflated route_details_item view
 * per row. Each RouteDetailsViewHolderItem holds an icon resource, a label string resource and the
 * already formatted value text. The view holders look up their three child views once, and
 * onBindViewHolder copies an item into them.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.List;

/**
 * Statistics rows of a route's detail page: an icon, a label and the already formatted value.
 */
public class RouteDetailsAdapter extends RecyclerView.Adapter<RouteDetailsAdapter.RouteDetailsViewHolder> {

    /**
     * One statistics row: icon and label resources and the value text.
     */
    public static class RouteDetailsViewHolderItem {
        /**
         * This is a drawable resource id used as the row icon.
         */
        @DrawableRes
        final int iconResId;
        /**
         * This is a string resource id, resolved when the row is bound.
         */
        @StringRes
        final int labelResId;
        /**
         * This text is shown exactly as given.
         */
        final String value;

        public RouteDetailsViewHolderItem(@DrawableRes int iconResId, @StringRes int labelResId, String value) {
            this.iconResId = iconResId;
            this.labelResId = labelResId;
            this.value = value;
        }
    }

    private final Context context;
    /**
     * The list is kept as passed in, not copied. getItemCount reads its current size.
     */
    private final List<RouteDetailsViewHolderItem> items;

    public RouteDetailsAdapter(Context context, List<RouteDetailsViewHolderItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RouteDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without attaching it to the parent, because RecyclerView adds it
        // itself.
        return new RouteDetailsViewHolder(LayoutInflater.from(context).inflate(R.layout.route_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RouteDetailsViewHolder holder, int position) {
        RouteDetailsViewHolderItem item = items.get(position);
        holder.icon.setImageResource(item.iconResId);
        // setText with an int resolves the label resource.
        holder.label.setText(item.labelResId);
        holder.value.setText(item.value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The three child views are found once per holder and reused on every bind.
     */
    static class RouteDetailsViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final TextView value;

        RouteDetailsViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.route_detail_icon);
            label = itemView.findViewById(R.id.route_detail_label);
            value = itemView.findViewById(R.id.route_detail_value);
        }
    }
}
