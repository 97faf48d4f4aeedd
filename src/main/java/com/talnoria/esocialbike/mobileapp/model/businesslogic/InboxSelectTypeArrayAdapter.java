/*
 * Supplies the rows of a list for choosing an issue type, each row showing an item's title and
 * optional icon. Rows are inflated once and then recycled through a view holder kept in the row's
 * tag. Row backgrounds alternate by position, and each row gets an accessibility description
 * looked up by position in a table filled by the constructor.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.HashMap;

public class InboxSelectTypeArrayAdapter extends ArrayAdapter<InboxSelectTypeItem> {

    static class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }

    private Activity activity;
    /**
     * Keys are row positions 0 to 4, so any position past 4 gets a null content description.
     */
    private final HashMap<Integer, String> contentDescriptions = new HashMap<>();

    public InboxSelectTypeArrayAdapter(Activity activity) {
        super(activity, R.layout.inbox_new_ticket_list_item, 0);
        // getContext() is usable here because the super call has already stored the activity.
        contentDescriptions.put(0, getContext().getString(R.string.accessibility_reportpoorbatterylife));
        contentDescriptions.put(1, getContext().getString(R.string.accessibility_reportbatteryfailure));
        contentDescriptions.put(2, getContext().getString(R.string.accessibility_reportlowbatterypower));
        contentDescriptions.put(3, getContext().getString(R.string.accessibility_reporthighbatterytemp));
        contentDescriptions.put(4, getContext().getString(R.string.accessibility_reportotherissue));
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.inbox_new_ticket_list_item, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) rowView.findViewById(R.id.inbox_new_ticket_list_item_title);
            viewHolder.iconView = (ImageView) rowView.findViewById(R.id.inbox_new_ticket_list_item_icon);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Even positions get the default color and odd ones the alternate grey, so position 3 is
        // grey. This is set on every call because a recycled row keeps its old color.
        if((position % 2) == 0) {
            rowView.setBackgroundColor(getContext().getResources().getColor(R.color.default_color));
        } else {
            rowView.setBackgroundColor(getContext().getResources().getColor(R.color.color_grey_alternate));
        }
        InboxSelectTypeItem item = getItem(position);

        if (item != null) {
            // A zero icon means no icon, and GONE gives the title the space. Both branches set
            // visibility because a recycled row keeps its previous state.
            if (item.icon > 0 ){
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(item.icon);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.title);
        }

        // The description follows row position, not the item shown.
        rowView.setContentDescription(contentDescriptions.get(position));

        return rowView;
    }
}
