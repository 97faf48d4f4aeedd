package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

/**
 * Answer to the "end navigation" confirmation. OK closes the navigation screen; its onDestroy
 * clears the route, stops the navigation and ends an active recording. Cancel just closes the
 * dialog.
 */
class LeaveNavigationListener implements OkCancelDialog.OkCancelDialogListener {

    final NavigationActivity activity;

    LeaveNavigationListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkPressed(OkCancelDialog dialog) {
        activity.finish();
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {
        // Nothing to do => it simply closes
    }
}
