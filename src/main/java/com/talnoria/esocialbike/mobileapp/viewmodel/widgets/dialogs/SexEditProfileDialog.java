/*
 * Presents a non-cancelable single-choice dialog of three sex options, preselecting the one that
 * matches the "sex" string in the fragment arguments, and keeps the pick in sexSelected. Tapping
 * an item only updates that field. The positive button hands the dialog itself to the listener,
 * which reads getSexSelected(), and the negative button reports onCancel.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

public class SexEditProfileDialog extends AppDialog<SexEditProfileDialog.SelectSexDialogListener> {
    public static final String TAG = SexEditProfileDialog.class.getSimpleName();
    /**
     * Holds the argument value at first, then the short stored form of the last tapped option, not
     * the verbose label that is displayed.
     */
    private String sexSelected;

    public SexEditProfileDialog() {
        setCancelable(false);
    }

    public static SexEditProfileDialog getInstance() {
        return new SexEditProfileDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Arguments must be set before the dialog is shown; a missing "sex" key falls into the
        // null branch below.
        sexSelected = arguments.getString("sex");

        final CharSequence[] items = {getActivity().getString(R.string.editProfileMaleVerbose), getActivity().getString(R.string.editProfileFemaleVerbose), getActivity().getString(R.string.edit_p_diver)};

        int selection;
        // Maps the stored value to a list index, ignoring case: null or empty gives -1, so nothing
        // is checked. The male string gives 0, the female string gives 1, and any other non-empty
        // value, such as "D", gives 2.
        if (sexSelected == null || sexSelected.isEmpty()) {
            selection = -1;
        } else {
            if (sexSelected.equalsIgnoreCase(getActivity().getString(R.string.editProfileMale))) {
                selection = 0;
            } else if (sexSelected.equalsIgnoreCase(getActivity().getString(R.string.editProfileFemale))) {
                selection = 1;
            } else {
                selection = 2;
            }
        }

        return new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.sexDialogTitle)
                .setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the short form rather than the label, so reopening with this
                        // value maps back to the same index; option 2 stores the literal "D".
                        switch (which) {
                            case 0:
                                sexSelected = getActivity().getString(R.string.editProfileMale);
                                break;
                            case 1:
                                sexSelected = getActivity().getString(R.string.editProfileFemale);
                                break;
                            case 2:
                                sexSelected = "D";
                        }
                    }
                })
                .setPositiveButton(R.string.sexSelect, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener receives the dialog, not a value; if no item was tapped,
                        // getSexSelected() still returns the initial argument.
                        getListener().onSelected(SexEditProfileDialog.this);
                    }
                })
                .setNegativeButton(R.string.sexCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onCancel(SexEditProfileDialog.this);
                    }
                })
                .setCancelable(false)
                .create();
    }

    public String getSexSelected() {
        return sexSelected;
    }

    @Override
    protected boolean isListenerOptional() {
        return false;
    }

    /**
     * Overwritten on the next onCreateDialog, which reads the value from the arguments again.
     */
    public void setSexSelected(String sexSelected) {
        this.sexSelected = sexSelected;
    }

    public interface SelectSexDialogListener {
        void onSelected(SexEditProfileDialog dialog);

        void onCancel(SexEditProfileDialog dialog);
    }
}
