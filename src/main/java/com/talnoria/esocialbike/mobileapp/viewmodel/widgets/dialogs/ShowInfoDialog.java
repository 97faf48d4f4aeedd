/*
 * Displays a title and a description in a full-screen sheet anchored to the bottom. It is not
 * cancelable, so only its close button dismisses it. The text passes through newInstance into
 * plain fields, and show adds the fragment with commitAllowingStateLoss.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ShowInfoDialog extends AppDialog<ShowInfoDialog.ShowInfoDialogListener> {
    public static final String TAG = ShowInfoDialog.class.getSimpleName();

    /**
     * Filled only by newInstance; setText receives these values as they are.
     */
    private String title;
    private String description;

    public static ShowInfoDialog newInstance(String title, String description) {
        ShowInfoDialog fragment = new ShowInfoDialog();
        fragment.setCancelable(false);
        fragment.title = title;
        fragment.description = description;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_info, null);

        // Because the dialog is not cancelable, the close button below is the only user path to
        // dismiss.
        Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        ((TextView) dialogView.findViewById(R.id.info_title)).setText(title);
        ((TextView) dialogView.findViewById(R.id.info_text_description)).setText(description);

        ((FloatingActionButton) dialogView.findViewById(R.id.action_close)).setOnClickListener(view -> dismiss());

        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT and bottom gravity the sheet covers the window; ADJUST_PAN pans the
        // content when the keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Allows showing after the host has saved its state, at the cost that the added fragment
        // may be lost if that state is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Empty; it only fills AppDialog's listener type parameter.
     */
    public interface ShowInfoDialogListener {

    }
}
