/*
 * Confirms an unfollow from the OK/Cancel dialog opened by FollowIconClickListener. OK sends the
 * toggle for the row's item, which is still followed, so the toggle becomes an unfollow; Cancel
 * changes nothing.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

class UnfollowDialogListener implements OkCancelDialog.OkCancelDialogListener {


    final FollowIconClickListener clickListener;


    UnfollowDialogListener(FollowIconClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onOkPressed(OkCancelDialog dialog) {
        //perform unfollow
        clickListener.adapter.followUnfollowUser(clickListener.holder);
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {
    }
}
