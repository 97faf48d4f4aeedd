/*
 * Binds a list of FoundDeviceItem to item_found_device rows. getView reuses a recycled row through
 * a ViewHolder stored as its tag, then fills in the name, an optional battery-serial line, the
 * RSSI text and a three-level signal icon, and alternates the row background. Every field is
 * rewritten on each call because a recycled row still carries the previous item's values.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.List;

public class FoundDeviceAdapter extends ArrayAdapter<FoundDeviceItem> {

    public FoundDeviceAdapter(Context context, List<FoundDeviceItem> foundDeviceItemList) {
        super(context, R.layout.item_found_device, foundDeviceItemList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FoundDeviceItem foundDeviceItem = getItem(position);
        ViewHolder holder;

        // Only a new row is inflated and has its views looked up; a recycled row gets its holder
        // back from getTag, which skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_found_device, parent, false);
            holder.deviceNameView = (TextView)convertView.findViewById(R.id.deviceName);
            holder.batterySerialView = (TextView)convertView.findViewById(R.id.battery_serial);
            holder.signalImageView = (ImageView)convertView.findViewById(R.id.signal_strength_image);
            holder.signalTextView = (TextView)convertView.findViewById(R.id.signal_strength_text);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.deviceNameView.setText(foundDeviceItem.deviceName);

        Resources resources = getContext().getResources();
        String batterySerial = foundDeviceItem.batterySerial;
        // Visibility is set in both branches because a recycled row may have been hidden by an
        // earlier item with no serial.
        if (batterySerial != null) {
            holder.batterySerialView.setText(resources.getString(R.string.battery_serial, batterySerial));
            holder.batterySerialView.setVisibility(View.VISIBLE);
        } else {
            holder.batterySerialView.setVisibility(View.GONE);
        }

        // For an rssi of -42 the text reads "-42 dB"; the concatenation already yields a String.
        holder.signalTextView.setText(String.valueOf(foundDeviceItem.rssi + " dB"));
        // Levels follow the drawable's image level: -1 to -25 gives 2, -26 to -50 gives 1, and
        // anything else, including 0, positive values and values below -50, gives 0. For example,
        // -30 gives 1 and -60 gives 0.
        if (foundDeviceItem.rssi <= -1 && foundDeviceItem.rssi >= -25) { // Excellent
            holder.signalImageView.setImageLevel(2);
        } else if (foundDeviceItem.rssi < -25 && foundDeviceItem.rssi >= -50) { // Good
            holder.signalImageView.setImageLevel(1);
        } else { // Weak Signal
            holder.signalImageView.setImageLevel(0);
        }

        int COLOR_ODD = Color.parseColor("#f9f9f9");
        int COLOR_EVEN = Color.WHITE;

        // Color odd and even rows with two different shades of white
        if (position % 2 == 1) {
            // Odd positions get #f9f9f9 and even positions get white; both branches set the colour
            // because recycled rows keep their old background.
            convertView.setBackgroundColor(COLOR_ODD);
        } else {
            convertView.setBackgroundColor(COLOR_EVEN);
        }

        return convertView;
    }

    /** ViewHolder for reusable views optimization */
    private static class ViewHolder {
        TextView deviceNameView;
        TextView batterySerialView;
        ImageView signalImageView;
        TextView signalTextView;
    }
}
