/*
 * Builds the app info screen. Its rows open the FAQ web page, the terms screen with
 * EXTRA_FOR_UPDATE set, the contacts screen and, when a network is available, the tutorial list; a
 * label shows the version. The logo hides a developer menu. Five taps within three seconds of the
 * first tap open a dialog whose rows call BikeConnectionLogic's soft reset and force OTA commands.
 * This happens only when the resource flag is on and a bike is connected. The tap count and its
 * reset handler are shared by the logo listener, the dialog and onPause.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import app.text.AppHelpers;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ChooseTutorialActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ContactsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;

public class AppInfoFragment extends Fragment {

    public static final String TAG = AppInfoFragment.class.getSimpleName();

    //Developer command
    private ImageView logoView;

    /**
     * Posts the delayed task that zeroes tapCount three seconds after the first tap of a series.
     */
    private final Handler tapResetHandler = new Handler();
    private int tapCount = 0;

    /**
     * Disables the logo so extra taps cannot stack dialogs. Each of the three dialog rows enables
     * it again and dismisses the dialog. The dialog is not cancelable, so back or an outside touch
     * cannot close it and leave the logo disabled.
     */
    void showDeveloperCommands() {
        logoView.setEnabled(false);
        tapCount = 0;

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_fragment_app_info_developer_commands);

        RelativeLayout softResetLayout = dialog.findViewById(R.id.dialog_fragment_app_info_dev_soft_reset);
        softResetLayout.setOnClickListener(v -> {
            BikeConnectionLogic.getInstance().sendSoftResetCommand();
            logoView.setEnabled(true);
            dialog.dismiss();
        });

        RelativeLayout forceOtaLayout = dialog.findViewById(R.id.dialog_fragment_app_info_dev_force_ota);
        forceOtaLayout.setOnClickListener(v -> {
            BikeConnectionLogic.getInstance().sendForceOtaCommand();
            logoView.setEnabled(true);
            dialog.dismiss();
        });

        View dismissButton = dialog.findViewById(R.id.dialog_fragment_app_info_dev_dismiss);
        dismissButton.setOnClickListener(v -> {
            logoView.setEnabled(true);
            dialog.dismiss();
        });

        //If not connected to a bike, commands will be unavailable
        if (!BTConnectionManager.isBikeConnected()) {
            // The labels are only greyed. Disabling the rows below is what stops their click
            // listeners from sending commands.
            UserInterfaceHelper.turnTextDisabled((TextView) dialog.findViewById(R.id.dialog_fragment_app_info_dev_soft_reset_text));
            UserInterfaceHelper.turnTextDisabled((TextView) dialog.findViewById(R.id.dialog_fragment_app_info_dev_force_ota_text));
            softResetLayout.setEnabled(false);
            forceOtaLayout.setEnabled(false);
        } else {
            softResetLayout.setEnabled(true);
            forceOtaLayout.setEnabled(true);
        }

        dialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_app_info, container, false);

        final RelativeLayout privacyPolicy = rootView.findViewById(R.id.privacy_policy);
        final View contacts = rootView.findViewById(R.id.contacts);
        final View faq = rootView.findViewById(R.id.faq);

        faq.setOnClickListener(v -> {
            Intent faqPage = new Intent(Intent.ACTION_VIEW);
            faqPage.setData(Uri.parse(ApplicationSingleton.getApplication().getSettings().getUrlToFAQ()));
            startActivity(faqPage);
        });

        privacyPolicy.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), TermsConsentActivity.class);
            intent.putExtra("EXTRA_FOR_UPDATE", true);
            startActivity(intent);
        });

        contacts.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ContactsActivity.class);
            startActivity(intent);
        });

        final RelativeLayout tutorial = rootView.findViewById(R.id.tutorial);
        tutorial.setOnClickListener(v -> {
            // Tutorials need a network connection; without one only a short toast appears and
            // nothing starts.
            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                Intent tutorialsListIntent = new Intent(getActivity(), ChooseTutorialActivity.class);
                startActivity(tutorialsListIntent);
            } else AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        });

        //Developer command
        logoView = rootView.findViewById(R.id.app_info_fragment_logo);
        logoView.setOnClickListener(v -> {
            // Only the first tap of a series schedules the reset, so the window runs from that
            // tap. Taps at 0, 0.5, 1, 1.5 and 2 seconds reach five and act. A fifth tap at 3.2
            // seconds comes after the count was zeroed, so it starts a new series.
            if (tapCount == 0) {
                int tapTimeout = 3000;
                tapResetHandler.postDelayed(() -> tapCount = 0, tapTimeout);
            }

            int requiredTaps = 5;
            tapCount++;
            // Acts on exactly the fifth tap and does not reset the count here. Taps six and beyond
            // in the same window therefore do nothing, and with the resource flag off five taps
            // show nothing.
            if (tapCount == requiredTaps) {
                if (getResources().getBoolean(R.bool.show_app_info_developer_fragment)) {
                    //Developer settings available only if bike connected
                    if (!BTConnectionManager.isBikeConnected()) {
                        Toast.makeText(getActivity(), R.string.app_info_developer_not_connected, Toast.LENGTH_LONG).show();
                    } else {
                        showDeveloperCommands();
                    }
                }
            }
        });

        final TextView versionText = rootView.findViewById(R.id.app_version);
        versionText.setText(String.format(getString(R.string.app_info_positional), "1.5.1"));

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        //Reset developer tap count and handler
        tapResetHandler.removeCallbacksAndMessages(null);
        tapCount = 0;
    }
}
