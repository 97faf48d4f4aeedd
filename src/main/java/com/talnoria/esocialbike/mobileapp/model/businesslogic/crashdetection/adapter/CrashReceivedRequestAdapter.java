/*
 * Binds a list of crash support contacts to RecyclerView rows, each showing the contact's full
 * name, a circular profile photo and confirm and delete icons. onCreateViewHolder inflates a row
 * and onBindViewHolder fills it. onBindViewHolder also forwards confirm and delete taps, with the
 * contact's crash user id, to the OnItemClickListener given at construction.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.adapter;

import app.text.AppHelpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.CrashSupportContact;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CrashReceivedRequestAdapter extends RecyclerView.Adapter<CrashReceivedRequestAdapter.CrashContactViewHolder> {
    private List<CrashSupportContact> mUsers;
    private Context mContext;
    private OnItemClickListener mListener;

    class CrashContactViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mContentDescription;
        final ImageView mProfileIcon;
        final ImageView mConfirmIcon;
        final ImageView mCancelIcon;

        CrashContactViewHolder(View view) {
            super(view);
            mView = view;
            mContentDescription = view.findViewById(R.id.item_description);
            mProfileIcon = view.findViewById(R.id.profile_icon);
            mConfirmIcon = view.findViewById(R.id.confirm_icon);
            mCancelIcon = view.findViewById(R.id.delete_icon);
        }
    }

    public CrashReceivedRequestAdapter(Context context, List<CrashSupportContact> items, OnItemClickListener list) {
        this.mUsers = items;
        this.mContext = context;
        this.mListener = list;
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    /**
     * The background is set on every bind because recycled rows keep their last color. Even
     * positions (0, 2, ...) are white and odd positions are grey.
     */
    @Override
    public void onBindViewHolder(CrashContactViewHolder holder, int position) {
        // set item alternate color for list
        if (position % 2 == 0)
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.solid_white));
        else
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_grey_alternate));

        CrashSupportContact contact = mUsers.get(position);

        // set username
        String username = contact.getName();
        String surname = contact.getSurname();
        // A null surname leaves just the name; otherwise the two are joined with one space, e.g.
        // name "A" and surname "B" give "A B".
        if (surname != null) username = username.concat(" ").concat(surname);
        holder.mContentDescription.setText(username);

        // set profile icon
        RequestCreator icon = Picasso.with(mContext).load(contact.getImageLink())
                .fit()
                .centerCrop()
                .error(R.drawable.esb_photo_placeholder)
                .placeholder(R.drawable.esb_photo_placeholder);
        // The placeholder drawable is shown while the photo loads and again if loading fails. The
        // request is passed through AppHelpers.applyCircleTransform before it targets the profile
        // icon.
        AppHelpers.applyCircleTransform(icon).into(holder.mProfileIcon);

        // set confirm icon
        holder.mConfirmIcon.setVisibility(contact.isConfirmed() ? View.GONE : View.VISIBLE);
        // set on confirm click listener
        holder.mConfirmIcon.setOnClickListener(v -> {
            // The confirm icon is visible only while the contact is unconfirmed. Taps do nothing
            // when no listener was supplied. Both listeners are reset on every bind, so a recycled
            // row reports the crash user id of the contact it now shows.
            if (null != mListener) mListener.onConfirmClicked(contact.getCrashUserId());
        });

        // set on cancel click listener
        holder.mCancelIcon.setOnClickListener(v -> {
            if (null != mListener) mListener.onCancelClicked(contact.getCrashUserId());
        });
    }

    @Override
    public CrashContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, because the RecyclerView
        // attaches rows itself.
        View view = AppHelpers.inflateView(parent, R.layout.fragment_crash_received_request_item, parent, false);
        return new CrashContactViewHolder(view);
    }

    public interface OnItemClickListener {
        void onConfirmClicked(String userID);
        void onCancelClicked(String userID);
    }
}
