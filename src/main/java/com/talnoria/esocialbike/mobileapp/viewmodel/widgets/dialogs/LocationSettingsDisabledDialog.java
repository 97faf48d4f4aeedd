/*
 * Builds a non-cancelable alert that shows an HTML-formatted message from a string resource, with
 * an optional title resource, and forwards its two buttons to a listener as a settings choice or
 * an ignore choice. The factories store the resource IDs both in fields and in the fragment's
 * arguments. onCreateDialog reads them back from the arguments, so a fragment recreated by the
 * framework, whose fields start at zero, still finds them. A title resource ID of 0 means the
 * default location-settings title is used.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

public class LocationSettingsDisabledDialog extends GenericAppDialog<LocationSettingsDisabledDialog.LocalizationSettingsDisabledDialogListener> {

    public static final String TAG = LocationSettingsDisabledDialog.class.getSimpleName();

    private static final String ARG_MESSAGE_RES_ID = "messageResId";
    private static final String ARG_TITLE_RES_ID = "titleResId";

    private int messageResId;
    private int titleResId;

    /**
     * Single-resource form: it stores 0 as the title ID, which makes onCreateDialog fall back to
     * the default title.
     */
    public static LocationSettingsDisabledDialog newInstance(int messageResId, LocalizationSettingsDisabledDialogListener listener) {
        LocationSettingsDisabledDialog fragment = new LocationSettingsDisabledDialog();
        fragment.setCancelable(false);
        fragment.messageResId = messageResId;
        fragment.setListener(listener);
        putResIdArguments(fragment, messageResId, 0);
        return fragment;
    }

    public static LocationSettingsDisabledDialog newInstance(int messageResId, int titleResId, LocalizationSettingsDisabledDialogListener listener) {
        LocationSettingsDisabledDialog fragment = new LocationSettingsDisabledDialog();
        fragment.setCancelable(false);
        fragment.messageResId = messageResId;
        fragment.setListener(listener);
        fragment.titleResId = titleResId;
        putResIdArguments(fragment, messageResId, titleResId);
        return fragment;
    }

    private static void putResIdArguments(LocationSettingsDisabledDialog fragment, int messageResId, int titleResId) {
        // Reuses an existing arguments bundle when there is one, so other entries already in it
        // are kept, then overwrites both IDs.
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putInt(ARG_MESSAGE_RES_ID, messageResId);
        args.putInt(ARG_TITLE_RES_ID, titleResId);
        fragment.setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // The arguments win over the fields when present, since plain fields are not restored when
        // the framework recreates the fragment; putResIdArguments always writes both keys
        // together.
        if (args != null && args.containsKey(ARG_MESSAGE_RES_ID)) {
            messageResId = args.getInt(ARG_MESSAGE_RES_ID);
            titleResId = args.getInt(ARG_TITLE_RES_ID);
        }

        String title = getString(R.string.alert_dialog_location_settings_title);

        // Example: newInstance(msg, listener) stores title 0, so the default title stays;
        // newInstance(msg, t, listener) with a non-zero t replaces it.
        if (titleResId != 0) {
            title = getString(titleResId);
        }

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).setTitle(title)
                .setMessage(Html.fromHtml(getString(messageResId)))
                .setPositiveButton(R.string.location_settings_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // When there is no listener, the button only closes the alert, as
                        // AlertDialog buttons do.
                        if (getListener() != null) {
                            getListener().onSettingsClicked();
                        }
                    }
                }).setNegativeButton(R.string.location_settings_ignore, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (getListener() != null) {
                            getListener().onIgnore();
                        }
                    }
                });

        return builder.create();
    }

    public interface LocalizationSettingsDisabledDialogListener {

        void onSettingsClicked();

        void onIgnore();
    }
}
