/*
 * Single-choice list dialog for picking a gender string from a caller-supplied list. newInstance
 * stores the title, list, current choice and listener in plain fields. onCreateDialog builds an
 * AlertDialog from them and keeps it so the item handler can close it. Tapping an item reports
 * that string and dismisses at once, with no confirm button.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.List;

public class AddBikeSelectGenderDialog extends AppDialog<AddBikeSelectGenderDialog.OnGenderSelectedListener> {

    //--------------------------------------------------------------------------------
    // Public interfaces
    //--------------------------------------------------------------------------------
    public interface OnGenderSelectedListener {
        void onGenderSelected(String gender);
    }

    //--------------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------------
    public static AddBikeSelectGenderDialog newInstance(String title, String selectedGender, List<String> genders, OnGenderSelectedListener listener) {
        AddBikeSelectGenderDialog fragment = new AddBikeSelectGenderDialog();
        fragment.listener = listener;
        fragment.setCancelable(true);
        fragment.title = title;
        fragment.genders = genders;
        fragment.selectedGender = selectedGender;
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] gendersArray;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setTitle(title);
        // The array is sized to the list, so toArray fills it in place instead of allocating
        // another.
        gendersArray = new String[genders.size()];
        // indexOf gives the initially checked row: for genders A and B with B selected, row 1 is
        // checked. A missing or null selection gives -1, so no row is checked.
        builder.setSingleChoiceItems(genders.toArray(gendersArray), genders.indexOf(selectedGender),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (getListener() != null) {
                            getListener().onGenderSelected(genders.get(item));
                        }
                        // Qualified with the outer class because the onClick parameter named
                        // dialog hides the field.
                        AddBikeSelectGenderDialog.this.dialog.dismiss();
                    }
                });
        dialog = builder.create();
        return dialog;
    }

    //--------------------------------------------------------------------------------
    // Extended methods
    //--------------------------------------------------------------------------------
    @Override
    public OnGenderSelectedListener getListener() {
        // Returns this class's own field, which the AppDialog onAttach check reads to decide
        // whether to fall back to the activity.
        return this.listener;
    }

    //--------------------------------------------------------------------------------
    // Private attributes
    //--------------------------------------------------------------------------------
    private OnGenderSelectedListener listener;
    private AlertDialog dialog;
    private List<String> genders;
    private String title;
    private String selectedGender;
}
