/*
 * Shows a full-screen, bottom-anchored sheet that names a destination and has a single finish
 * button. That button notifies an optional listener and then dismisses the fragment. The
 * destination name and listener are plain fields set by newInstance and read when the dialog is
 * created. The fragment is cancelable, and show commits it without the usual saved-state check.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class NavigatorComingSoonDialog extends AppDialog<NavigatorComingSoonDialog.OnFinishButtonClickedListener> {

    public static final String TAG = NavigatorComingSoonDialog.class.getSimpleName();

    private OnFinishButtonClickedListener listener;
    private String destinationName;

    public static NavigatorComingSoonDialog newInstance(String destinationName, OnFinishButtonClickedListener listener) {
        NavigatorComingSoonDialog fragment = new NavigatorComingSoonDialog();
        fragment.setCancelable(true);
        fragment.destinationName = destinationName;
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with a null parent because the Dialog supplies its own window; the layout must
        // contain the finish button and the destination text view looked up below.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.navigator_coming_soon_dialog, null);

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        FloatingActionButton buttonFinish = contentView.findViewById(R.id.action_finish);
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener is notified before dismissal, so it runs while the fragment is
                // still attached.
                if (listener != null) {
                    listener.onFinish();
                }

                // The allowing-state-loss variant lets the tap dismiss the sheet even after the
                // activity has saved its state.
                NavigatorComingSoonDialog.this.dismissAllowingStateLoss();
            }
        });

        TextView tvDestination = contentView.findViewById(R.id.destination_name);
        tvDestination.setText(destinationName);

        mBottomSheetDialog.setContentView(contentView);
        // The window fills the screen in both directions and sits at the bottom, and it pans
        // rather than resizes when a soft keyboard opens.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        return mBottomSheetDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment in a transaction committed with commitAllowingStateLoss, so showing it
        // after the host has saved state does not throw.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    public interface OnFinishButtonClickedListener {
        void onFinish();
    }
}
