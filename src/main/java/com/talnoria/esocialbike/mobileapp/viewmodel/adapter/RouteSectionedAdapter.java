/*
 * Shows a month-grouped route list in a RecyclerView with two row kinds. A header row shows its
 * title, and an item row shows a route's title, date, distance and duration. Each RouteRow's type
 * picks the view type, and onBindViewHolder casts the row to the class that matches its holder.
 * Distance units follow the signed-in user's metric setting. A tap reports the route id to the
 * listener. The long-tap delete callback is installed only when routeUserId matches the current
 * user.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteHeaderRow;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteItemRow;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteRow;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.text.AppHelpers;

/**
 * Route list grouped by month: a header row per month, then that month's routes with alternating
 * backgrounds. The rows list is shared with the caller, which rebuilds it and calls
 * notifyDataSetChanged. A tap reports the route id; a long tap (offered only on the signed-in
 * user's own routes) reports the route, to delete it.
 */
public class RouteSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kind of a route list row, which picks its layout.
     */
    public enum RouteRowViewType {
        /**
         * The ordinals of these values are the integer view types used by RecyclerView.
         */
        HEADER, ITEM
    }

    /**
     * Receives taps on the route rows.
     */
    public interface RouteListItemClickListener {
        void onClick(int routeId);

        void onLongClick(RouteEntity routeEntity);
    }

    private final Context context;
    private final List<RouteRow> rows;
    private final RouteListItemClickListener listener;
    /**
     * This is the user id whose routes are listed. A long tap is offered only when it equals the
     * signed-in user's id.
     */
    private final String routeUserId;

    public RouteSectionedAdapter(Context context, List<RouteRow> rows, RouteListItemClickListener listener, String routeUserId) {
        this.context = context;
        this.rows = rows;
        this.listener = listener;
        this.routeUserId = routeUserId;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than HEADER is treated as ITEM.
        return rows.get(position).getType() == RouteRowViewType.HEADER
                ? RouteRowViewType.HEADER.ordinal() : RouteRowViewType.ITEM.ordinal();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type is created from the same ordinal that getItemViewType returned.
        if (viewType == RouteRowViewType.HEADER.ordinal()) {
            return new HeaderViewHolder(inflater.inflate(R.layout.route_list_header_item, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.route_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RouteRow row = rows.get(position);
        if (holder instanceof HeaderViewHolder) {
            // A row of type HEADER must be a RouteHeaderRow and every other row a RouteItemRow;
            // otherwise these casts throw.
            String title = ((RouteHeaderRow) row).getTitle();
            // Titles are "<month>#<year>" keys.
            ((HeaderViewHolder) holder).title.setText(title == null ? "" : title.replace("#", " "));
        } else {
            // Every holder that is not a header is an ItemViewHolder, matching onCreateViewHolder.
            bindItem((ItemViewHolder) holder, (RouteItemRow) row);
        }
    }

    private void bindItem(ItemViewHolder holder, RouteItemRow row) {
        final RouteEntity route = row.getRouteEntity();

        // The background is set on every bind because recycled rows may carry the other color.
        holder.itemView.setBackgroundColor(row.getItemColor() == RouteItemRow.RowColor.ALTERNATE
                ? ContextCompat.getColor(context, R.color.color_silver_row_odd)
                : ContextCompat.getColor(context, R.color.solid_white));

        holder.title.setText(route.getTitle());
        // The save time is read as epoch milliseconds and shown as a medium date in the default
        // locale. A null save time leaves the date blank.
        holder.date.setText(route.getSaveTime() != null
                ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(route.getSaveTime())) : "");

        // With no signed-in user the units are metric; otherwise the units follow
        // AppHelpers.isMetricUnits.
        boolean metric = UserSingleton.get().getUser() == null || AppHelpers.isMetricUnits();
        // A missing distance counts as 0.
        double km = route.getKm() != null ? route.getKm() : 0;
        // Kilometres are turned into whole metres by truncation; for example, 1.2345 becomes 1234.
        // The unit label uses the same metric flag.
        holder.distance.setText(DistanceHelper.getDistanceUserRelated((int) (km * 1000), metric) + " "
                + context.getString(metric ? R.string.route_km : R.string.route_miglia));
        // The route time is kept in milliseconds.
        holder.duration.setText(route.getTime() != null ? DateHelper.fromSecondsToTime((int) (route.getTime() / 1000)) : "");

        holder.itemView.setOnClickListener(view -> {
            // Routes without an id ignore taps.
            if (route.getId() != null) {
                listener.onClick(route.getId());
            }
        });
        // The check runs on every bind because it reads the current signed-in user.
        if (isOwnRoutesList()) {
            holder.itemView.setOnLongClickListener(view -> {
                listener.onLongClick(route);
                return true;
            });
        } else {
            // The listener is cleared explicitly so that a recycled row cannot keep a long tap
            // from an earlier bind.
            holder.itemView.setOnLongClickListener(null);
        }
    }

    private boolean isOwnRoutesList() {
        // This is false when either id is missing. It is true only for an exact string match with
        // the signed-in user's id.
        return routeUserId != null && UserSingleton.get().getUser() != null
                && routeUserId.equals(UserSingleton.get().getUser().getUserId());
    }

    /**
     * The header title view is looked up once per holder.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.route_header_title);
        }
    }

    /**
     * The four text views are looked up once per holder and filled in bindItem.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final TextView distance;
        final TextView duration;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.route_item_title);
            date = itemView.findViewById(R.id.route_item_date);
            distance = itemView.findViewById(R.id.route_item_distance);
            duration = itemView.findViewById(R.id.route_item_duration);
        }
    }
}
