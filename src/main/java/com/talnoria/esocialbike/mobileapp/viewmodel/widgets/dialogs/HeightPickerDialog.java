/*
 * Lets the user pick a height either as a single centimeter value or as feet plus inches, keeps
 * the choice in centimeters, and reports it with the current mode to an OnHeightSelectedListener
 * on OK. The useInches flag selects the mode: true shows one picker from 100 to 250 cm, false
 * shows feet from 3 to 8 and inches from 0 to 11. onCreateDialog builds the alert and the pickers,
 * onStart colors the buttons, and onResume hooks the neutral button to toggleUnit and loads the
 * pickers from height. Title, height and mode survive recreation through the saved state, but the
 * listener does not.
 */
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

public class HeightPickerDialog
        extends AppDialog<HeightPickerDialog.OnHeightSelectedListener> {

    public static final String TAG = HeightPickerDialog.class.getSimpleName();

    private static final String STATE_TITLE = "title";
    private static final String STATE_HEIGHT = "height";
    private static final String STATE_USE_INCHES = "useInches";

    private OnHeightSelectedListener listener;
    private String title;

    /**
     * Always held in centimeters: every picker change converts to centimeters before it is stored,
     * and syncPickersWithHeight converts back when showing feet and inches.
     */
    private Double height;
    private boolean useInches;

    private TextView firstUnitView;
    private TextView secondUnitView;

    private NumberPicker firstPicker;
    private NumberPicker secondPicker;

    /**
     * Flips the mode, resets picker ranges and visibility, reloads the pickers from height and
     * relabels the neutral button. The dialog must already be showing, because the button is read
     * from the live AlertDialog.
     */
    static void toggleUnit(HeightPickerDialog dialog) {
        dialog.useInches = !dialog.useInches;

        dialog.setupPickerVisibility();
        dialog.syncPickersWithHeight();

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setText(
                String.format(
                        dialog.getString(R.string.select_height_unit),
                        dialog.getString(
                                dialog.useInches
                                        ? R.string.inches
                                        : R.string.centimeters
                        )));
    }

    /**
     * Updated picker numbers to reflect current height value.
     */
    private void syncPickersWithHeight() {
        if (!useInches) {
            // In feet-and-inches mode, the first two entries returned by UnitHelper fill the feet
            // and inches pickers, truncated to whole numbers by the int casts.
            double[] feetzinchez = UnitHelper.getHeightValueUserRelated(height, false);
            firstPicker.setValue((int) feetzinchez[0]);
            secondPicker.setValue((int) feetzinchez[1]);
        } else {
            // Centimeter mode drops the fraction, so 175.6 becomes 175.
            firstPicker.setValue(height.intValue());
        }
    }

    /**
     * Creates a new instance of the height picker.
     *
     * @param title    Dialog title
     * @param listener Dialog listener
     * @param height   Default value for height, in centimeters.
     * @param useFeet  True for a centimeters-only picker, false for a feet-inches two fields picker.
     * @return Height picker dialog.
     */
    public static HeightPickerDialog newInstance(String title, OnHeightSelectedListener listener, Double height, boolean useFeet) {
        final HeightPickerDialog dialog = new HeightPickerDialog();

        dialog.listener = listener;
        dialog.setCancelable(true);

        dialog.title = title;
        dialog.height = height;
        // The useFeet argument is stored in useInches unchanged, so true opens the centimeter
        // picker, as the parameter note above says.
        dialog.useInches = useFeet;

        return dialog;
    }

    private void setupPickerVisibility() {
        if (useInches) {
            this.firstPicker.setMaxValue(250);
            this.firstPicker.setMinValue(100);

            this.firstUnitView.setText(R.string.centimeters);

            this.secondPicker.setVisibility(View.GONE);
            this.secondUnitView.setVisibility(View.GONE);
        } else {
            this.secondPicker.setVisibility(View.VISIBLE);
            this.secondUnitView.setVisibility(View.VISIBLE);

            this.firstPicker.setMaxValue(8);
            this.secondPicker.setMaxValue(11);

            this.firstPicker.setMinValue(3);
            this.secondPicker.setMinValue(0);

            this.secondUnitView.setText("''");
            this.firstUnitView.setText("'");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(STATE_TITLE);
            useInches = savedInstanceState.getBoolean(STATE_USE_INCHES);
            // Height is written only when it is non-null, so the containsKey check keeps the field
            // null instead of reading a default 0.0 for a missing key.
            if (savedInstanceState.containsKey(STATE_HEIGHT)) {
                height = savedInstanceState.getDouble(STATE_HEIGHT);
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getListener() != null) {
                            // Reports the stored centimeter value, not the pickers' raw values;
                            // the null check covers instances rebuilt by the system, which have no
                            // listener.
                            getListener().onHeightSelected(height, useInches);
                        }
                    }
                })
                .setNegativeButton(R.string.select_country_code_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNeutralButton(String.format(getString(R.string.select_height_unit), getString(useInches
                                ? R.string.inches
                                : R.string.centimeters)),
                        new DialogInterface.OnClickListener() {
                            // This empty listener only makes the neutral button exist, and its
                            // real handler is set in onResume. The label names inches while the
                            // centimeter picker is shown and centimeters otherwise, and toggleUnit
                            // keeps it in step.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.height_picker_dialog, null);


        firstPicker = (NumberPicker) dialogLayout.findViewById(R.id.numberPicker1);
        firstUnitView = (TextView) dialogLayout.findViewById(R.id.picker_unit_first);

        secondPicker = (NumberPicker) dialogLayout.findViewById(R.id.numberPicker2);
        secondUnitView = (TextView) dialogLayout.findViewById(R.id.picker_unit_second);

        setupPickerVisibility();

        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (useInches) {
                    height = Double.valueOf(newVal);
                } else {
                    // In feet mode both pickers feed the conversion: turning the feet wheel to 5
                    // with inches at 10 converts (5, 10) to centimeters.
                    height = UnitHelper.fromFeetInchesToCentimeters(newVal, secondPicker.getValue());
                }
            }
        });

        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (useInches) {
                    height = Double.valueOf(newVal);
                } else {
                    height = UnitHelper.fromFeetInchesToCentimeters(firstPicker.getValue(), newVal);
                }
            }
        });


        builder.setView(dialogLayout);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TITLE, title);
        outState.putBoolean(STATE_USE_INCHES, useInches);
        if (height != null) {
            outState.putDouble(STATE_HEIGHT, height);
        }
    }

    @Override
    public void onResume() {
        // super.onStart has already shown the dialog, so getButton works here. Replacing the
        // button's view listener bypasses the alert's own handler, which would dismiss the dialog,
        // so toggling the unit keeps it open.
        super.onResume();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleUnit(HeightPickerDialog.this);
                return;
            }
        });
        // The pickers get their values here rather than in onCreateDialog, and again on every
        // resume, always from the stored height.
        syncPickersWithHeight();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and the buttons can be looked up and colored only after
        // that.
        super.onStart();

        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.color_esb_blue));
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.black_alpha_90));
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(getContext(), R.color.color_esb_red));
    }

    @Override
    public OnHeightSelectedListener getListener() {
        return listener;
    }

    public interface OnHeightSelectedListener {
        void onHeightSelected(Double heightInCentimeters, boolean useFeet);
    }
}
