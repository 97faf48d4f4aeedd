/*
 * Wraps the platform's indeterminate spinner dialog in a non-cancelable fragment with an optional
 * title and message resource. Both show and dismiss check isShowing before acting, and dismiss
 * also checks that the fragment is attached.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

public class ProgressDialog extends AppDialog<ProgressDialog.ProgressDialogListener> {

    public static final String TAG = ProgressDialog.class.getSimpleName();

    private int messageResId;
    private String title;

    public static ProgressDialog newInstance(int messageResId, String title) {
        ProgressDialog fragment = new ProgressDialog();
        fragment.setCancelable(false);
        fragment.messageResId = messageResId;
        fragment.title = title;
        return fragment;
    }

    @Override
    public void dismiss() {
        // Dismisses only when isShowing() reports true and the fragment is attached; otherwise the
        // call is ignored.
        if (isShowing() && isAdded()) super.dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        android.app.ProgressDialog mProgressDialog = new android.app.ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setTitle(title);
        mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);

        // A message ID of 0 leaves the spinner without a message.
        if (this.messageResId != 0) {
            mProgressDialog.setMessage(getString(this.messageResId));
        }

        return mProgressDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // Skips the call when isShowing() already reports true, so the same fragment is not added
        // a second time.
        if (!isShowing()) {
            super.show(manager, tag);
        }
    }

    public static ProgressDialog newInstance(int messageResId) {
        // Delegates with a null title.
        return newInstance(messageResId, null);
    }

    public interface ProgressDialogListener {
        void onDismiss(ProgressDialog dialog);
    }
}
