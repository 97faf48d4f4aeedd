/*
 * Shows a map of bike properties in a RecyclerView, one row per key. Row order is fixed when the
 * adapter is built, by copying the map's keys into an array, and each row looks up its value by
 * key. Keys also serve as string resource names. A matching resource gives the label, and the name
 * plus "_hint" gives the hint. Comparison with the full resource names of some bike_info strings
 * picks date or distance formatting and decides which rows show an icon. Rows alternate grey and
 * white and share one click listener.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.Date;
import java.util.HashMap;

public class BikeInfosAdapter extends RecyclerView.Adapter< BikeInfosAdapter.BikeInfoViewHolder >{
    /**
     * Row order, taken from HashMap iteration and therefore unsorted; every entry is looked up in
     * data when its row is bound. setmData leaves this array unchanged.
     */
    private String[] keys;
    private HashMap<String,String> data;

    private Context context;
    private View.OnClickListener listener;


    public BikeInfosAdapter(Context context, HashMap<String,String> data, View.OnClickListener listener) {
        this.context = context;
        this.data = data;
        // A snapshot of the keys, so keys added to the map later get no row unless setmKeys is
        // called.
        this.keys = data.keySet().toArray(new String[data.size()]);
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return keys.length;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public HashMap<String, String> getmData() {
        return data;
    }

    public String[] getmKeys() {
        return keys;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setmData(HashMap<String, String> data) {
        this.data = data;
    }

    public void setmKeys(String[] keys) {
        this.keys = keys;
    }

    @Override
    public void onBindViewHolder(@NonNull final BikeInfoViewHolder viewHolder, final int position) {
        final String key = keys[position];
        final String value = data.get(key).trim();

        // getIdentifier returns 0 when no string resource has this name, and then the raw key is
        // shown as the label.
        int i = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (i>0)
            (viewHolder).propertyNameView.setText( context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName())) );
        else
            (viewHolder).propertyNameView.setText(key);

        // For a key k the hint comes from a string resource named k_hint; without one the
        // not_available string is the hint.
        int h = context.getResources().getIdentifier(AppHelpers.concatTwoStrings(key, "_hint"), "string", context.getPackageName());
        if (h > 0 )
            (viewHolder).propertyValueView.setHint( context.getString(context.getResources().getIdentifier(AppHelpers.concatTwoStrings(key, "_hint"), "string", context.getPackageName())) );
        else
            (viewHolder).propertyValueView.setHint(R.string.not_available);

        (viewHolder).propertyValueView.setTag(key);

        // getResourceName gives the full package:type/entry name, so these branches match only
        // keys stored in that full form. The purchase date is read as seconds and multiplied by
        // 1000 for Date, e.g. 1500000000 becomes 1500000000000 ms.
        if(key.equals(context.getResources().getResourceName(R.string.bike_info_purchase_date))
                && value != null && !value.isEmpty() ) {
            //Format the date
            (viewHolder).propertyValueView.setText(FormatUtils.formatDate(new Date(Long.parseLong(value) * 1000), context));
        } else if (key.equals(context.getResources().getResourceName(R.string.bike_info_distance_recorded))
            && value != null && !value.isEmpty() ) {

            if (context != null){

                String temp_value = null;
                // The stored distance is in kilometres. Metric users see it with the km label;
                // others see it converted by DistanceHelper with the miles label.
                if (AppHelpers.isMetricUnits()) {
                    temp_value = AppHelpers.newStringBuilderTwo(value, " ").append(context.getResources()
                            .getString(R.string.route_km)).toString();
                } else {

                    temp_value = DistanceHelper.fromKmToMiles( Double.parseDouble(value)) + " " + context.getResources()
                            .getString(R.string.route_miglia);
                }

                (viewHolder).propertyValueView.setText(temp_value);
            }
        } else
            (viewHolder).propertyValueView.setText(value);

        // && binds tighter than ||, so the can_change_model check applies only to the model key.
        // The nickname row always gets the edit icon, and the model row gets the change icon only
        // when that integer is 0.
        if(key.equals(context.getResources().getResourceName(R.string.bike_info_bike_model)) && context.getResources().getInteger(R.integer.can_change_model) == 0
                || key.equals(context.getResources().getResourceName(R.string.bike_info_bike_nickname))) {
            if (key.equals(context.getResources().getResourceName(R.string.bike_info_bike_nickname))){
                (viewHolder).iconView.setImageResource(R.drawable.esb_edit_icon_circle);
            } else {
                (viewHolder).iconView.setImageResource(R.drawable.esb_change_icon_circle);
            }
            (viewHolder).iconView.setVisibility(View.VISIBLE);
        } else {
            (viewHolder).iconView.setVisibility(View.GONE);
        }

        // Odd positions get the grey alternate colour and even positions white.
        if (position % 2 == 1)
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_grey_alternate));
        else
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.solid_white));

        (viewHolder).itemView.setOnClickListener(this.listener);
    }

    @Override
    @NonNull
    public BikeInfoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View propertyItem = LayoutInflater.from(this.context).inflate(R.layout.bike_info_item_list_view, viewGroup, false);

        return new BikeInfoViewHolder(propertyItem);
    }

    class BikeInfoViewHolder extends RecyclerView.ViewHolder{
        TextView propertyNameView;
        TextView propertyValueView;
        ImageView iconView;

        public BikeInfoViewHolder(View view) {
            super(view);
            propertyNameView = view.findViewById(R.id.propertyName);
            propertyValueView = view.findViewById(R.id.propertyValue);
            iconView = view.findViewById(R.id.icon);
        }
    }
}
