/*
 * Shows a date picker that starts on a given date, or on today when none is given, refuses dates
 * after today, and passes the chosen date to the listener from newInstance. A custom title view
 * carries dateTitle, and TitledDatePickerDialog keeps the platform from replacing that title.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends AppDialog<DatePickerDialog.OnDateSetListener> {

    public final static String DATE_SET_LISTENER = "listener";

    public static final String TAG = DatePickerFragment.class.getSimpleName();
    private Date date;
    private String dateTitle;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    public DatePickerFragment() {
        setCancelable(true);
    }

    /**
     * Values are held in fields rather than in arguments. date may be null, which onCreateDialog
     * treats as today.
     */
    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener, String dateTitle, Date date) {
        final DatePickerFragment fragment = new DatePickerFragment();
        fragment.dateTitle = dateTitle;
        fragment.date = date;
        fragment.dateSetListener = listener;
        return fragment;
    }

    @Override
    protected boolean isListenerOptional() {
        return false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int year;
        int month;
        int day;

        // Calendar months are zero-based, as DatePickerDialog expects, so month passes through
        // unchanged in both branches.
        if (date == null) {
            final Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // Create a new instance of DatePickerDialog and return it
        final DatePickerDialog datePickerDialog = new TitledDatePickerDialog(getActivity(), dateSetListener, year, month, day, dateTitle);

        //Set maximum date as today
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());

        // The title is a plain TextView with 20 dp padding on every side and 16 dp text, aligned
        // to the start and set as the dialog's custom title.
        final TextView titleView = new TextView(getActivity());

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        titleView.setPadding(UserInterfaceHelper.fromDpToPx(getActivity(), 20), UserInterfaceHelper.fromDpToPx(getActivity(), 20), UserInterfaceHelper.fromDpToPx(getActivity(), 20), UserInterfaceHelper.fromDpToPx(getActivity(), 20));
        titleView.setLayoutParams(layoutParams);
        titleView.setGravity(Gravity.START);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setText(dateTitle);

        datePickerDialog.setCustomTitle(titleView);

        return datePickerDialog;
    }

    /**
     * Any title passed to setTitle is swapped for the one given at construction, so the dialog
     * keeps showing dateTitle whatever the platform tries to set. The datepicker style is applied
     * through the super constructor.
     */
    private class TitledDatePickerDialog extends DatePickerDialog {

        private CharSequence title;

        public TitledDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day, CharSequence title) {
            super(context, R.style.datepicker, listener, year, month, day);
            this.title = title;
        }

        @Override
        public void setTitle(CharSequence title) {
            super.setTitle(this.title);
        }
    }
}
