package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

/**
 * Answer to the "route calculation failed" dialog. Retry sends the same routing request again
 * (same start and destination as the screen was opened with); cancel keeps the screen as it is.
 */
class RetryRouteCalculationListener implements OkCancelDialog.OkCancelDialogListener {

    final SelectRouteActivity activity;

    RetryRouteCalculationListener(SelectRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkPressed(OkCancelDialog dialog) {
        activity.startRouteCalculation(
                activity.getIntent().getDoubleArrayExtra(SelectRouteActivity.EXTRA_START_POSITION),
                activity.getIntent().getDoubleArrayExtra(SelectRouteActivity.EXTRA_SELECTED_POSITION),
                500);
    }

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {
        // Nothing to do => it simply closes
    }
}
