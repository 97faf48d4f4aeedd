/*
 * Lets the user pick an integer from a bounded range in an alert dialog and reports the chosen
 * value, or the cancel, to a listener. newInstance stores the title, message, range, button labels
 * and listener in fields. onCreateDialog builds the dialog from them and keeps the picker and the
 * dialog in fields so the button and show callbacks can reach them. Both button colors are set
 * once the dialog is shown.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.talnoria.esocialbike.mobileapp.R;

import org.jetbrains.annotations.NotNull;

public class NumberPickerDialog extends DialogFragment {
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private NumberPicker numberPicker;
    private int minValue;
    private int maxValue;
    private AlertDialog alertDialog;

    private NumberPickerDialogListener listener;

    public static NumberPickerDialog newInstance(@NotNull String title, @NotNull String message, @NotNull int minValue, @NotNull int maxValue,
                                                 @NotNull String positiveButtonText, @NotNull String negativeButtonText,
                                                 NumberPickerDialogListener listener) {
        // The bundle stays empty; every setting travels in the fields set below.
        Bundle args = new Bundle();

        NumberPickerDialog fragment = new NumberPickerDialog();
        fragment.setArguments(args);
        fragment.title = title;
        fragment.message = message;
        fragment.minValue = minValue;
        fragment.maxValue = maxValue;
        fragment.listener = listener;
        fragment.positiveButtonText = positiveButtonText;
        fragment.negativeButtonText = negativeButtonText;

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_number_picker, null);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setView(contentView);

        this.numberPicker = (NumberPicker) contentView.findViewById(R.id.dialog_number_picker);
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        // Without wrapping, the wheel stops at its ends: with min 1 and max 10, scrolling past 10
        // stays at 10 instead of returning to 1.
        numberPicker.setWrapSelectorWheel(false);

        // Reads the picker's value at the moment of the tap, so the confirmed number is whatever
        // the wheel shows then.
        alertDialogBuilder.setPositiveButton(positiveButtonText, (dialog, which) -> listener.onConfirm(numberPicker.getValue()));
        alertDialogBuilder.setNegativeButton(negativeButtonText, (dialog, which) -> listener.onCancel(dialog, which));

        this.alertDialog = alertDialogBuilder.create();
        // Button colors are applied in the show listener because AlertDialog.getButton returns
        // null until the dialog has been shown.
        this.alertDialog.setOnShowListener(dialog -> {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.color_esb_blue));
        });

        return alertDialog;
    }

    public interface NumberPickerDialogListener {
        void onConfirm(int value);

        void onCancel(DialogInterface dialog, int which);
    }
}
