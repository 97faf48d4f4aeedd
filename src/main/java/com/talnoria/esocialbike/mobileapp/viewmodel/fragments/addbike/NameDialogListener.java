package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelTextDialog;

/**
 * A listener for a text input dialog that sets the serial number of the page
 */
class NameDialogListener implements OkCancelTextDialog.OkCancelDialogListener {
    final AddBikeFragmentPage4 page;
    
    /**
     * Constructor
     *
     * @param page the page running this task
     */
    NameDialogListener(final AddBikeFragmentPage4 page) {
        this.page = page;
    }
    
    @Override
    public void onOkPressed(final OkCancelTextDialog dialog, final String serialNumber) {
        // The dialog text goes both to the visible view and to the stored field. The page then
        // re-evaluates whether its form is complete. Cancel changes nothing.
        page.serialNumberView.setText(serialNumber);
        page.serialNumber = serialNumber;
        page.isFormComplete();
    }
    
    @Override
    public void onCancelPressed(final OkCancelTextDialog dialog) {}
}
