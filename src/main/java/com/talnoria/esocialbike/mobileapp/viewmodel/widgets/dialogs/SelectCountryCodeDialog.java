/*
 * Presents a cancelable single-choice list of countries and reports the chosen dial code, or a
 * cancel, to a listener. Each entry is labeled with its name followed by its dial code in
 * parentheses. The list is built from a JSON array of objects with name and dial_code fields, and
 * the entry whose dial_code equals the current selection starts checked. Tapping an entry updates
 * selectedDialCode, and the confirm button passes that field on, so confirming without tapping
 * returns the initial value.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectCountryCodeDialog extends AppDialog<SelectCountryCodeDialog.OnCountryCodeSelectedListener> {
    private OnCountryCodeSelectedListener listener;
    private String title;
    private JSONArray countryCodes;
    /**
     * Starts as the caller's value and changes only when an item is tapped.
     */
    private String selectedDialCode;

    public static SelectCountryCodeDialog newInstance(String title, String selectedDialCode, JSONArray countryCodes, OnCountryCodeSelectedListener listener) {
        SelectCountryCodeDialog fragment = new SelectCountryCodeDialog();
        fragment.listener = listener;
        fragment.setCancelable(true);
        fragment.title = title;
        fragment.countryCodes = countryCodes;
        fragment.selectedDialCode = selectedDialCode;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)

                .setPositiveButton(R.string.select_country_code_dialog_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (getListener() != null) {
                            getListener().onPositiveButton(selectedDialCode);
                        }
                    }
                })

                .setNegativeButton(R.string.select_country_code_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (getListener() != null) {
                            getListener().onNegativeButton();
                        }
                    }
                });

        List<String> countries = new ArrayList<>();
        // Maps each list position to its index in countryCodes, since entries that fail to parse
        // are left out and later positions shift.
        final List<Integer> indices = new ArrayList<>();
        String[] stockArr = new String[0];
        // Stays 0 when no entry matches, so the first country is preselected.
        int checkedItem = 0;
        for (int i = 0; i < countryCodes.length(); i++) {
            try {
                // The label is built before anything is added, so a missing key throws first and
                // the entry is skipped, which keeps countries and indices the same length.
                // Example: if entry 1 lacks dial_code, positions 0 and 1 map to source indices 0
                // and 2.
                countries.add(countryCodes.getJSONObject(i).getString("name") + " (" + countryCodes.getJSONObject(i).getString("dial_code") + ")");
                indices.add(i);
                // checkedItem is a position in the visible list, not an index in countryCodes,
                // hence size minus one right after the add.
                if (countryCodes.getJSONObject(i).optString("dial_code") != null && countryCodes.getJSONObject(i).optString("dial_code").equals(selectedDialCode)) {
                    checkedItem = countries.size() - 1;
                }
            } catch (JSONException e) {
                // A malformed entry is reported to Crashlytics and skipped, and the loop goes on
                // with the rest.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        builder.setSingleChoiceItems(countries.toArray(stockArr), checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The tapped position is mapped back to countryCodes by the source index recorded for it.
                    selectedDialCode = countryCodes.getJSONObject(indices.get(which)).getString("dial_code");
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        return builder.create();
    }

    @Override
    public OnCountryCodeSelectedListener getListener() {
        return listener;
    }

    public interface OnCountryCodeSelectedListener {
        void onPositiveButton(String countryCode);

        void onNegativeButton();
    }
}
