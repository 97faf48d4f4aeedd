/*
 * Each list entry becomes an inflated item view whose icon, title and body views are looked up
 * once in the holder. RecyclerView asks for holders through onCreateViewHolder, then fills them
 * per position through onBindViewHolder. Both that and getItemCount read the list passed to the
 * constructor at call time, so its changes show only once the adapter is notified.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.warrantyinfo.WarrantyInfoFragment;

import java.util.List;

/**
 * Rows of the warranty information screen: icon, title and value. The rows list is shared with
 * the fragment, which refills it and refreshes the adapter.
 */
public class WarrantyInfoListAdapter extends RecyclerView.Adapter<WarrantyInfoListAdapter.WarrantyInfoViewHolder> {

    private final Context context;
    /**
     * Kept as the caller's reference, so each bind and count sees the list's current contents.
     */
    private final List<WarrantyInfoFragment.SingleRowWarrantyInfo> rows;

    public WarrantyInfoListAdapter(Context context, List<WarrantyInfoFragment.SingleRowWarrantyInfo> rows) {
        this.context = context;
        this.rows = rows;
    }

    @NonNull
    @Override
    public WarrantyInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // still lets the item's layout params resolve.
        return new WarrantyInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.warranty_info_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WarrantyInfoViewHolder holder, int position) {
        WarrantyInfoFragment.SingleRowWarrantyInfo row = rows.get(position);
        // A zero icon means no resource; clearing the drawable stops a recycled holder from
        // keeping the previous row's icon.
        if (row.getImageIcon() != 0) {
            holder.icon.setImageResource(row.getImageIcon());
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(row.getTitle());
        // Rows without a value show "not available".
        if (row.getBody() != null) {
            holder.body.setText(row.getBody());
        } else {
            holder.body.setText(R.string.not_available);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class WarrantyInfoViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView body;

        WarrantyInfoViewHolder(View itemView) {
            // Views are found once per holder, so each bind skips searching the view tree.
            super(itemView);
            icon = itemView.findViewById(R.id.warranty_item_icon);
            title = itemView.findViewById(R.id.warranty_item_title);
            body = itemView.findViewById(R.id.warranty_item_body);
        }
    }
}
