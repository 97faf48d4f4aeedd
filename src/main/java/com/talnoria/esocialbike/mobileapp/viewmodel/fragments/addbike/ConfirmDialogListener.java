/*
 * Connects an OK/Cancel confirmation dialog to AddBikeFragmentPage4. Pressing OK calls the page's
 * goBackAndDisconnect, and Cancel does nothing here.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

/**
 * A listener for a confirmation dialog
 *
 * @see AddBikeFragmentPage4#goBackAndDisconnect()
 */
class ConfirmDialogListener implements OkCancelDialog.OkCancelDialogListener {
    final AddBikeFragmentPage4 page;
    
    ConfirmDialogListener(final AddBikeFragmentPage4 page) {
        this.page = page;
    }
    
    @Override
    public void onOkPressed(final OkCancelDialog dialog) {
        // The dialog argument is ignored, and the page captured at construction is the one that
        // goes back and disconnects.
        page.goBackAndDisconnect();
    }
    
    @Override
    public void onCancelPressed(final OkCancelDialog dialog) {}
}
