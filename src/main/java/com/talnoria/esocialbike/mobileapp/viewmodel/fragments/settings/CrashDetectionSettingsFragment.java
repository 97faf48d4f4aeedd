/*
 * Shows and saves the crash detection settings kept in the signed-in user's profile. bindSettings
 * reads the values from UserSingleton on every resume and after each save attempt. The switch and
 * the countdown picker each build a partial CrashParam, which saveCrashParam sends as a profile
 * update. applyChanges copies the values into the in-memory user and rebinds only once the server
 * accepts them. With no network, a server error or a demo account, the views are rebound to the
 * stored values, which undoes the switch change. The message, contacts and requests rows only open
 * their own activities.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.CrashParam;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.EsbParam;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionContactListActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionEditAlertMessageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionReceivedRequestsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.CountdownTimePickerDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

import app.text.AppHelpers;

/**
 * Crash detection ("keep me safe") settings: the on/off switch and the alarm countdown, saved to
 * the user profile, plus the entries to the alert message, the emergency contacts and the requests
 * received from people who chose the user as their contact. The values shown come from the
 * signed-in user and are read again on every resume.
 */
public class CrashDetectionSettingsFragment extends Fragment {

    public static final String TAG = CrashDetectionSettingsFragment.class.getSimpleName();

    /**
     * Set in onCreateView and refreshed by bindSettings, so bindSettings must not run before the
     * view exists.
     */
    private SwitchCompat enabledSwitch;
    private TextView countdownValue;
    private TextView messageValue;

    public static CrashDetectionSettingsFragment newInstance() {
        CrashDetectionSettingsFragment fragment = new CrashDetectionSettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /** The user's crash settings, or null when not known yet. */
    private static CrashParam getCrashParam() {
        User user = UserSingleton.get().getUser();
        return user != null && user.getEsbParam() != null ? user.getEsbParam().getCrash() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crash_detection_settings, container, false);

        enabledSwitch = view.findViewById(R.id.crash_settings_enabled);
        // Tints the switch's thumb and track with colour state lists from resources, so their
        // colours can change with the switch state.
        DrawableCompat.setTintList(enabledSwitch.getThumbDrawable(), getResources().getColorStateList(R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(enabledSwitch.getTrackDrawable(), getResources().getColorStateList(R.color.esb_switch_color_default));

        countdownValue = view.findViewById(R.id.crash_settings_countdown_value);
        messageValue = view.findViewById(R.id.crash_settings_message_value);

        // The picker reports the chosen value to saveCountdown. The cast requires a host that
        // extends BaseActivity, to get its support fragment manager.
        view.findViewById(R.id.crash_settings_countdown_row).setOnClickListener(v ->
                CountdownTimePickerDialog.newInstance(getString(R.string.crash_settings_countdown), this::saveCountdown)
                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), CountdownTimePickerDialog.TAG));
        view.findViewById(R.id.crash_settings_message_row).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), CrashDetectionEditAlertMessageActivity.class)));
        view.findViewById(R.id.crash_settings_contacts_row).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), CrashDetectionContactListActivity.class)));
        view.findViewById(R.id.crash_settings_requests_row).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), CrashDetectionReceivedRequestsActivity.class)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume shows values that changed while another screen was on top.
        bindSettings();
    }

    private void bindSettings() {
        CrashParam crash = getCrashParam();
        // The listener is removed while the stored value is shown, so nothing is sent.
        enabledSwitch.setOnCheckedChangeListener(null);
        enabledSwitch.setChecked(crash != null && crash.isCrashEnabled());
        enabledSwitch.setOnCheckedChangeListener((button, isChecked) -> saveEnabled(isChecked));

        // A missing countdown is shown as the picker's minimum value rather than left blank.
        long countdown = crash != null && crash.getCountdown() != null ? crash.getCountdown() : CountdownTimePickerDialog.MIN_VALUE;
        countdownValue.setText(getString(R.string.crash_settings_countdown_value, countdown));

        String message = null;
        if (crash != null) {
            // An empty custom message falls back to the base message, as on the edit screen.
            message = crash.getCustomCrashMsg() != null && !crash.getCustomCrashMsg().isEmpty()
                    ? crash.getCustomCrashMsg() : crash.getBaseCrashMsg();
        }
        messageValue.setText(message != null ? message : "");
    }

    private void saveEnabled(boolean enabled) {
        User user = UserSingleton.get().getUser();
        // A demo account may not change the flag. The error dialog is shown, and rebinding flips
        // the switch back to the stored state.
        if (user != null && user.isDemoAccount()) {
            ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
            bindSettings();
            return;
        }
        // Only the flag is set. The countdown stays null, so applyChanges keeps the stored
        // countdown.
        CrashParam crash = new CrashParam();
        crash.setCrashEnabled(enabled);
        saveCrashParam(crash);
    }

    private void saveCountdown(long countdown) {
        CrashParam current = getCrashParam();
        CrashParam crash = new CrashParam();
        // The flag always travels with an update, so the current one is sent unchanged.
        crash.setCrashEnabled(current != null && current.isCrashEnabled());
        // For example, picking 30 sends the current flag together with a countdown of 30, and both
        // end up in the user once saved.
        crash.setCountdown(countdown);
        saveCrashParam(crash);
    }

    /**
     * Sends the changed crash settings to the profile; once saved they are applied to the
     * signed-in user too. On failure the stored values are shown again.
     */
    private void saveCrashParam(final CrashParam changes) {
        // Offline, nothing is sent, and rebinding restores the stored values on screen.
        if (!ConnectionHelper.isConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            bindSettings();
            return;
        }
        // The update carries the user's id and token, an EsbParam holding only the changed crash
        // settings, and the user's fbId.
        UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getUserToken());
        EsbParam esbParam = new EsbParam();
        esbParam.setCrash(changes);
        updateUserDTO.setEsbParam(esbParam);
        updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());

        // Either success callback applies the changes, so the in-memory user is updated whichever
        // form the answer takes.
        new PersonalPageLogic().updateProfile(updateUserDTO, false, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
                applyChanges(changes);
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
                applyChanges(changes);
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                // The answer can come after the fragment has left its activity. Then nothing is
                // shown or rebound.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                bindSettings();
            }
        });
    }

    /**
     * Copies the accepted values into the in-memory user, creating its CrashParam if it has none.
     * The flag is always copied, and the countdown only when the update carried one. If the user
     * or its EsbParam is missing, nothing is stored, but the views are still rebound.
     */
    private void applyChanges(CrashParam changes) {
        User user = UserSingleton.get().getUser();
        if (user != null && user.getEsbParam() != null) {
            if (user.getEsbParam().getCrash() == null) {
                user.getEsbParam().setCrash(new CrashParam());
            }
            CrashParam crash = user.getEsbParam().getCrash();
            crash.setCrashEnabled(changes.isCrashEnabled());
            if (changes.getCountdown() != null) {
                crash.setCountdown(changes.getCountdown());
            }
        }
        // The user is updated even after the fragment has left its activity. Only the rebinding
        // needs the views.
        if (getActivity() != null) {
            bindSettings();
        }
    }
}
