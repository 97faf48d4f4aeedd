package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

/**
 * Answer to the "no route found" dialog. "New search" leaves route selection (clearing the drawn
 * routes), back to the map where another destination can be searched; cancel keeps the screen.
 */
class NewSearchDialogListener implements OkCancelDialog.OkCancelDialogListener {

    final SelectRouteActivity activity;

    NewSearchDialogListener(SelectRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkPressed(OkCancelDialog dialog) {
        activity.goBack();
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {
        // Nothing to do => it simply closes
    }
}
