package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.UnitHelper;

/**
 * Picks a weight either in kilograms or in pounds with one picker; the neutral button switches
 * the unit. The stored and reported weight is always in kilograms.
 */
public class WeightPickerDialog
        extends AppDialog<WeightPickerDialog.OnWeightSelectedListener> {

    public static final String TAG = WeightPickerDialog.class.getSimpleName();

    private static final int MIN_KILOS = 30;
    private static final int MAX_KILOS = 200;
    private static final int MIN_POUNDS = 66;
    private static final int MAX_POUNDS = 440;

    private OnWeightSelectedListener listener;
    private String title;

    private Double weight;
    /**
     * True shows kilograms, false shows pounds.
     */
    private boolean isMetric;

    private TextView unitView;
    private NumberPicker picker;

    /**
     * Creates a new instance of the weight picker.
     *
     * @param title    Dialog title
     * @param listener Dialog listener
     * @param weight   Default value for weight, in kilograms.
     * @param isMetric True for a kilograms picker, false for a pounds picker.
     * @return Weight picker dialog.
     */
    public static WeightPickerDialog newInstance(String title, OnWeightSelectedListener listener, Double weight, boolean isMetric) {
        final WeightPickerDialog dialog = new WeightPickerDialog();

        dialog.listener = listener;
        dialog.setCancelable(true);

        dialog.title = title;
        dialog.weight = weight;
        dialog.isMetric = isMetric;

        return dialog;
    }

    /**
     * Flips the unit, sets the picker's range and value again and relabels the neutral button
     * with the unit it now switches to.
     */
    static void toggleUnit(WeightPickerDialog dialog) {
        dialog.isMetric = !dialog.isMetric;

        dialog.setupPicker();
        dialog.syncPickerWithWeight();

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setText(dialog.getNeutralButtonText());
    }

    private String getNeutralButtonText() {
        return String.format(getString(R.string.select_weight_unit),
                getString(isMetric ? R.string.picker_unit_lbs : R.string.picker_unit_kg));
    }

    private void setupPicker() {
        // The value is set after the range, because setValue works within the current min and max.
        if (isMetric) {
            picker.setMinValue(MIN_KILOS);
            picker.setMaxValue(MAX_KILOS);
            unitView.setText(R.string.picker_unit_kg);
        } else {
            picker.setMinValue(MIN_POUNDS);
            picker.setMaxValue(MAX_POUNDS);
            unitView.setText(R.string.picker_unit_lbs);
        }
    }

    /**
     * Shows the current weight in the picker's unit (rounded to whole kilos or pounds).
     */
    private void syncPickerWithWeight() {
        if (weight != null && weight > 0) {
            picker.setValue((int) Math.round(UnitHelper.getWeightValueUserRelated(weight, isMetric)));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                    // With no picker move, the shown value is reported, so an unset weight gets
                    // the picker's value too.
                    weight = isMetric ? Double.valueOf(picker.getValue()) : UnitHelper.fromLbToKilos(picker.getValue());
                    // After recreation the listener is gone and the pick is not reported.
                    if (getListener() != null) {
                        getListener().onWeightSelected(weight, isMetric);
                    }
                })
                .setNegativeButton(R.string.select_country_code_dialog_cancel, (dialog, which) -> {
                })
                // Needed so the neutral button is created. onResume replaces its click handling
                // with a View listener, which switches the unit without dismissing the dialog.
                .setNeutralButton(getNeutralButtonText(), (dialog, which) -> {
                });

        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.height_picker_dialog, null);

        picker = (NumberPicker) dialogLayout.findViewById(R.id.numberPicker1);
        unitView = (TextView) dialogLayout.findViewById(R.id.picker_unit_first);

        // One picker is enough for a weight.
        dialogLayout.findViewById(R.id.numberPicker2).setVisibility(View.GONE);
        dialogLayout.findViewById(R.id.picker_unit_second).setVisibility(View.GONE);

        setupPicker();

        picker.setOnValueChangedListener((numberPicker, oldVal, newVal) ->
                weight = isMetric ? Double.valueOf(newVal) : UnitHelper.fromLbToKilos(newVal));

        builder.setView(dialogLayout);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(view -> toggleUnit(WeightPickerDialog.this));
        syncPickerWithWeight();
    }

    @Override
    public void onStart() {
        // Buttons exist only after super.onStart shows the dialog, so they are colored here.
        super.onStart();

        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.color_esb_blue));
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.black_alpha_90));
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(getContext(), R.color.color_esb_red));
    }

    @Override
    public OnWeightSelectedListener getListener() {
        return listener;
    }

    public interface OnWeightSelectedListener {
        /**
         * The weight is in kilograms; isMetric tells the unit the user picked it in.
         */
        void onWeightSelected(Double weightInKilos, boolean isMetric);
    }
}
