/*
 * Listens to the Facebook sync confirmation dialog: OK requests the Facebook profile for the edit
 * profile fragment, and cancel does nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.FbSyncConfirmDialog;

class EditProfileSyncDialogListener implements FbSyncConfirmDialog.FbSyncDialogListener {

    final EditProfileFragment fragment;

    EditProfileSyncDialogListener(EditProfileFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onOk() {
        EditProfileFragment.requestFacebookMe(fragment);

    }

    @Override
    public void onCancel() {

    }
}
