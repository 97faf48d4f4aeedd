package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Non-cancelable alert that asks the user to open the location settings or carry on. Each button
 * press sends exactly one callback to the listener, if one is set.
 */
public class LocationSettingsDisabledDialog extends GenericAppDialog<LocationSettingsDisabledDialog.LocalizationSettingsDisabledDialogListener> {

    public static final String TAG = LocationSettingsDisabledDialog.class.getSimpleName();

    private int messageResId;
    private int titleResId;

    /**
     * titleResId stays 0 here, so the dialog shows the default location-settings title.
     */
    public static LocationSettingsDisabledDialog newInstance(int messageResId, LocalizationSettingsDisabledDialogListener listener) {
        LocationSettingsDisabledDialog fragment = new LocationSettingsDisabledDialog();
        fragment.setCancelable(false);
        fragment.messageResId = messageResId;
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * A titleResId of 0 gives the same default title as the two-argument factory.
     */
    public static LocationSettingsDisabledDialog newInstance(int messageResId, int titleResId, LocalizationSettingsDisabledDialogListener listener) {
        LocationSettingsDisabledDialog fragment = new LocationSettingsDisabledDialog();
        fragment.setCancelable(false);
        fragment.messageResId = messageResId;
        fragment.setListener(listener);
        fragment.titleResId = titleResId;
        return fragment;
    }

    /**
     * The message resource is parsed as HTML, so its text may carry simple markup.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getString(R.string.alert_dialog_location_settings_title);

        // 0 is never a valid resource id, so it means "no custom title".
        if (titleResId != 0) {
            title = getString(titleResId);
        }

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).setTitle(title)
                .setMessage(Html.fromHtml(getString(messageResId)))
                .setPositiveButton(R.string.location_settings_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is optional. Without one, the buttons only close the
                        // dialog.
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
