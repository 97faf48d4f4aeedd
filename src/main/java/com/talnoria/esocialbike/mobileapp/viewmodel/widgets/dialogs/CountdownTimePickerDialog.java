/*
 * Shows a dialog with a number picker bounded to 30 through 60 for choosing the crash countdown,
 * starting from the current user's stored crash countdown. onCreateDialog builds the alert, its
 * custom title and the picker, and loads the starting value into the countdown field. The picker's
 * change listener keeps that field in step, and onResume pushes it back into the picker. On OK, a
 * demo account gets an error dialog instead, and any other user has the field's value sent to the
 * listener. Create it through newInstance, so the listener and title are set before onCreateDialog
 * reads them.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;

public class CountdownTimePickerDialog extends AppDialog<CountdownTimePickerDialog.OnCountdownSelectedListener> {

    public static final String TAG = CountdownTimePickerDialog.class.getSimpleName();

    /**
     * These are the picker bounds, and the stored countdown is clamped into this range so the
     * picker never starts outside it.
     */
    public static final int MAX_VALUE = 60;
    public static final int MIN_VALUE = 30;

    private OnCountdownSelectedListener listener;
    private String title;
    private NumberPicker picker;
    /**
     * Holds the current selection, the one value shared by the picker listener, onResume and the
     * OK handler.
     */
    private long countdown;

    /**
     * The listener and title are plain fields, not fragment arguments, so they exist only on this
     * instance.
     */
    public static CountdownTimePickerDialog newInstance(String title, OnCountdownSelectedListener listener) {
        CountdownTimePickerDialog dialog = new CountdownTimePickerDialog();
        dialog.listener = listener;
        dialog.setCancelable(true);
        dialog.title = title;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                    // Demo accounts get an error dialog and the listener is not called;
                    // getActivity is checked because the branch casts it to BaseActivity for its
                    // fragment manager.
                    if(UserSingleton.get().getUser() != null &&
                            UserSingleton.get().getUser().isDemoAccount() && getActivity() != null) {
                        ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity)getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                    } else {
                        if (getListener() != null) {
                            getListener().onCountdownSelected(countdown);
                        }
                    }
                }).setNegativeButton(R.string.select_country_code_dialog_cancel, (dialog, which) -> {
                    // do nothing
                });

        // customize title
        TextView mTitle = new TextView(getActivity());
        mTitle.setText(title);
        mTitle.setGravity(Gravity.START);
        // Uses the same 16dp padding on all four sides, each converted to pixels.
        mTitle.setPadding(UserInterfaceHelper.fromDpToPx(getActivity(), 16),
                UserInterfaceHelper.fromDpToPx(getActivity(), 16),
                UserInterfaceHelper.fromDpToPx(getActivity(), 16),
                UserInterfaceHelper.fromDpToPx(getActivity(), 16));

        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Loading the typeface needs the activity's assets, so it is skipped when there is no
        // activity.
        if (getActivity() != null) {
            mTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),getActivity().getString(R.string.font_path_regular)));
        }
        builder.setCustomTitle(mTitle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View data = inflater.inflate(R.layout.countdown_timer_picker_dialog, null);
        picker = data.findViewById(R.id.numberPicker1);

        // Each link of the chain is null-checked, and any missing one falls back to MIN_VALUE; a
        // stored 90 gives min(60, 90) = 60, then max(30, 60) = 60, while a stored 10 gives min =
        // 10, then max(30, 10) = 30.
        if (UserSingleton.get().getUser() != null
                && UserSingleton.get().getUser().getEsbParam() != null
                && UserSingleton.get().getUser().getEsbParam().getCrash() != null
                && UserSingleton.get().getUser().getEsbParam().getCrash().getCountdown() != null) {
            // The stored value is limited to the bounds, the same as the picker display.
            countdown = Math.max(MIN_VALUE, Math.min(MAX_VALUE, UserSingleton.get().getUser().getEsbParam().getCrash().getCountdown()));
        } else {
            countdown = MIN_VALUE;
        }

        setupPickerVisibility();
        // Keeps countdown in step with scrolling, so OK reports the last value shown.
        picker.setOnValueChangedListener((picker, oldVal, newVal) -> countdown = newVal);
        builder.setView(data);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies countdown, as last updated by the change listener, to the picker each time
        // the fragment resumes.
        picker.setValue((int)countdown);
    }

    @Override
    public void onStart() {
        // Button colors are set after super.onStart because the AlertDialog creates its buttons
        // only once it is shown.
        super.onStart();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.color_esb_blue));
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(),R.color.black_alpha_90));
    }

    /**
     * Sets the range first and the value last, so the value lands inside bounds already in place.
     */
    protected void setupPickerVisibility() {
        picker.setMaxValue(MAX_VALUE);
        picker.setMinValue(MIN_VALUE);
        picker.setValue((int)countdown);
    }

    /**
     * Returns the listener set in newInstance, which may be null; the OK handler checks for that.
     */
    @Override
    public OnCountdownSelectedListener getListener() { return listener; }

    /**
     * Interface that should be implemented by any class that wants to attach to this dialog and receive
     * callbacks when a new select is made.
     */
    public interface OnCountdownSelectedListener {
        void onCountdownSelected(long countdown);
    }
}
