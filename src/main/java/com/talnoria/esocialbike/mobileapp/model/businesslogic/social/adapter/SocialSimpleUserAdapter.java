/*
 * Binds SocialSimpleUser entries to rows, building each row's full name, loading its round picture
 * or a placeholder, and colouring each row by its position.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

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
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialSimpleUser;

import java.util.List;

import app.text.AppHelpers;

/**
 * Plain user rows (round picture and full name) with alternating backgrounds, as in the users
 * who liked a post. It reuses the search result row, without its follow icon. The users list is
 * shared with the caller, which fills it and refreshes the adapter.
 */
public class SocialSimpleUserAdapter extends RecyclerView.Adapter<SocialSimpleUserAdapter.SimpleUserViewHolder> {

    private final Context context;
    /**
     * Read at each bind and count, so changes to it show only after the adapter is notified.
     */
    private final List<SocialSimpleUser> users;

    public SocialSimpleUserAdapter(Context context, List<SocialSimpleUser> users) {
        this.context = context;
        this.users = users;
    }

    @NonNull
    @Override
    public SimpleUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's; attachToRoot is false
        // because RecyclerView adds the row itself.
        return new SimpleUserViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_socialsearchresult_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleUserViewHolder holder, int position) {
        SocialSimpleUser user = users.get(position);

        // A null first name becomes "", and the surname is appended after a space only when
        // present, e.g. "Anna" and "Rossi" give "Anna Rossi", while a null surname gives "Anna".
        String name = user.getName() != null ? user.getName() : "";
        if (user.getSurname() != null && !user.getSurname().isEmpty()) {
            name = name + " " + user.getSurname();
        }
        holder.name.setText(name);

        if (user.getUrlImage() != null && !user.getUrlImage().isEmpty()) {
            AppHelpers.applyCircleTransform(Picasso.with(context).load(user.getUrlImage())
                    .placeholder(R.drawable.esb_photo_placeholder).error(R.drawable.esb_photo_placeholder))
                    .into(holder.picture);
        } else {
            // Set directly when there is no URL, so a reused row does not show the previous user's
            // picture.
            holder.picture.setImageResource(R.drawable.esb_photo_placeholder);
        }

        // Even positions are white and odd ones grey, e.g. rows 0, 1, 2 give white, grey, white;
        // it is set on every bind because holders move between positions.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                position % 2 == 0 ? R.color.solid_white : R.color.color_grey_alternate));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class SimpleUserViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView picture;

        SimpleUserViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_description);
            picture = itemView.findViewById(R.id.profile_icon);
            // The shared row layout may hold a follow control; it is hidden when found, and a
            // layout without it is left as it is.
            View followIcon = itemView.findViewById(R.id.follow_unfollow_icon);
            if (followIcon != null) {
                followIcon.setVisibility(View.GONE);
            }
        }
    }
}
