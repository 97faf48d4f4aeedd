/*
 * Handles a tap on a row's follow icon by choosing one of three actions from the state of the item
 * bound to the holder. A pending request is withdrawn at once. An existing follow is undone only
 * after the user confirms in an OK/Cancel dialog. Otherwise a follow request is sent straight
 * away. The item is read from the holder when the tap happens, so the action applies to whatever
 * item the holder shows at that moment.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import android.view.View;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

class FollowIconClickListener implements View.OnClickListener {

    final MySocialSearchResultRecyclerViewAdapter adapter;
    final MySocialSearchResultRecyclerViewAdapter.ItemViewHolder holder;


    FollowIconClickListener(MySocialSearchResultRecyclerViewAdapter adapter,
                            MySocialSearchResultRecyclerViewAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.mItem.isPending()) {
            //remove pending request
            adapter.clearPendingRequest(holder);
        } else if (holder.mItem.isFollowing()) {
            //add ok cancel dialog to confirm unfollow
            OkCancelDialog dialog = OkCancelDialog.newInstance(
                    new UnfollowDialogListener(FollowIconClickListener.this),
                    String.format(adapter.mCurrentActivity.getString(R.string.unfollow_user), holder.mItem.getDescription()),
                    adapter.mCurrentActivity.getString(R.string.unfollow_user_confirm)
            );
            // The adapter's activity must be a BaseActivity, because its support fragment manager
            // hosts the confirmation dialog.
            dialog.show(((BaseActivity) adapter.mCurrentActivity).getSupportFragmentManager(), OkCancelDialog.TAG);

        } else {
            // Neither pending nor following, so this sends a follow request; followUnfollowUser
            // marks the item pending instead if the profile is private.
            adapter.followUnfollowUser(holder);
        }
    }
}
