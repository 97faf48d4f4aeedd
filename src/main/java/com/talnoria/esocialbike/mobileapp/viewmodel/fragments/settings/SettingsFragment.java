/*
 * Settings menu screen: it inflates a list of rows, wires each row to its settings activity or to
 * a check that gates it, and hides rows by user, bike and resource flags. updateRowColors runs in
 * onCreateView and again in onResume, hiding or restoring the bike-dependent rows and then
 * striping the visible ones. The security row starts a network request with this fragment as
 * listener, and onResponseSuccess and onResponseError then open the matching screen or show a
 * toast. The demo-account and not-connected alerts are shown through the host's support fragment
 * manager, so the host must be a BaseActivity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecuritySettingsResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.NewPrivacyPolicyActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.AccountSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.BikeSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewRoutesSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSecuritySettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.SettingsLockActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionSettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.google.gson.Gson;

public class SettingsFragment extends Fragment implements VolleyResponseListener, ErrorDialog.ErrorDialogListener {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    private RelativeLayout routeSettingLayout;
    private RelativeLayout securitySettingLayout;
    private RelativeLayout lockSettingLayout;
    private RelativeLayout pushSettingLayout;
    private RelativeLayout privacyPolicyLayout;
    private RelativeLayout crashDetectionLayout;
    private View accountSettingsView;
    private LinearLayout settingsContainer;
    private RelativeLayout bikeSettingsLayout;

    /**
     * Demo accounts get an alert dialog instead of the account screen. When there is no user or no
     * activity, the code falls through to starting AccountSettingsActivity.
     */
    private void openAccountSettings() {
        if (UserSingleton.get().getUser() != null &&
                UserSingleton.get().getUser().isDemoAccount() && getActivity() != null) {
            ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
        } else {
            Intent intent = new Intent(getActivity(), AccountSettingsActivity.class);
            startActivity(intent);
        }
    }

    private void openBikeSettings() {
        Intent intent = new Intent(getActivity(), BikeSettingsActivity.class);
        startActivity(intent);
    }

    private void openCrashDetectionSettings() {
        Intent intent = new Intent(getActivity(), CrashDetectionSettingsActivity.class);
        startActivity(intent);
    }

    private void openSettingsLock() {
        Intent intent = new Intent(getActivity(), SettingsLockActivity.class);
        startActivity(intent);
    }

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static SettingsFragment newInstance() {

        Bundle args = new Bundle();

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a bike-dependent row again, applying the same rules as onCreateView. Needs a user.
     */
    private void restoreRowVisibility(View child) {
        // Rows are matched by view id, so a row whose id is not listed keeps the visibility it
        // already has.
        int id = child.getId();
        if (id == R.id.crash_detection || id == R.id.bike_settings) {
            child.setVisibility(View.VISIBLE);
        } else if (id == R.id.route_setting) {
            // The route flag works inverted: true hides the row, the same way the check near the
            // end of onCreateView uses it.
            child.setVisibility(getResources().getBoolean(R.bool.settings_fragment_route_row) ? View.GONE : View.VISIBLE);
        } else if (id == R.id.push_setting) {
            child.setVisibility(getResources().getBoolean(R.bool.inbox_notifications_menu_show) ? View.VISIBLE : View.GONE);
        } else if (id == R.id.security_setting) {
            // For a user with a plus bike, the integer resource is passed straight to
            // setVisibility. This is the same value onCreateView applies at start.
            child.setVisibility(UserSingleton.get().getUser().userHasPlusBike() ? getResources().getInteger(R.integer.security_settings_code) : View.GONE);
        }
    }

    /**
     * Sets the even rows of the settings list to white and the odd ones to gray
     */
    private void updateRowColors(LinearLayout view) {
        // Counts only rows that stay visible, so hiding a row shifts the stripe of every row after
        // it. Example: rows A, B (gone), C give A white at count 0 and C gray at count 1.
        int visibleRow = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            // With a user who owns no bike (count null or 0) or has no current bike, the
            // bike-dependent rows are hidden before striping. Otherwise they are shown again by
            // their usual rules. With no user, nothing is changed.
            if (UserSingleton.get().getUser() != null &&
                    (UserSingleton.get().getUser().getOwnedBikeNumber() == null
                            || UserSingleton.get().getUser().getOwnedBikeNumber() == 0 || UserSingleton.get().getCurrentBike() == null)) {
                if ((child.getId() == R.id.route_setting)
                        || (child.getId() == R.id.security_setting)
                        || (child.getId() == R.id.push_setting)
                        || (child.getId() == R.id.crash_detection)
                        || (child.getId() == R.id.bike_settings)) {
                    child.setVisibility(View.GONE);
                }
            } else if (UserSingleton.get().getUser() != null) {
                restoreRowVisibility(child);
            }
            // The visibility check comes after the hide or restore step above, so each row is
            // striped by the visibility it has just been given.
            if (child.getVisibility() != View.GONE) {
                if (visibleRow % 2 == 0) {
                    // white - even rows
                    child.setBackgroundColor(getActivity().getResources().getColor(R.color.solid_white));
                } else {
                    // gray - odd rows
                    child.setBackgroundColor(getActivity().getResources().getColor(R.color.alarm_route_box_color));
                }
                visibleRow++;
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // findViewById can return null for any of these, so most rows are null-checked before a
        // listener is set.
        routeSettingLayout = v.findViewById(R.id.route_setting);
        lockSettingLayout = v.findViewById(R.id.lock_setting_layout);
        securitySettingLayout = v.findViewById(R.id.security_setting);
        pushSettingLayout = v.findViewById(R.id.push_setting);
        privacyPolicyLayout = v.findViewById(R.id.privacy_policy);
        crashDetectionLayout = v.findViewById(R.id.crash_detection);
        accountSettingsView = v.findViewById(R.id.account_settings);
        settingsContainer = v.findViewById(R.id.settings_fragment_container);
        bikeSettingsLayout = v.findViewById(R.id.bike_settings);

        // This sets the security row before any listener is attached. updateRowColors below may
        // change it again depending on the user's bikes.
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().userHasPlusBike()) {
            securitySettingLayout.setVisibility(getResources().getInteger(R.integer.security_settings_code));
        } else {
            securitySettingLayout.setVisibility(View.GONE);
        }


        if (routeSettingLayout != null) {
            // Same preference gate as PushNotificationsClickListener: without the personal page
            // flag the user gets a toast and no screen.
            routeSettingLayout.setOnClickListener(view -> {
                if (SharedPreferenceManager.get().getBoolean("PERSONAL_PAGE_OBTAINED", false)) {
                    Intent intent = new Intent(getActivity(), NewRoutesSettingsActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.personal_page_no_data, Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (securitySettingLayout != null) {
            // Nothing opens yet. The reply comes back to onResponseSuccess under the tag
            // securityGetSettings, and that callback starts the security screen. A click with no
            // user set fails here, since getUserId is called on getUser().
            securitySettingLayout.setOnClickListener(view -> SecurityLogic.getInstance().getSecuritySettings(UserSingleton.get().getUser().getUserId(), SettingsFragment.this));
        }

        if (pushSettingLayout != null) {
            pushSettingLayout.setOnClickListener(new PushNotificationsClickListener(this));
        }

        if (privacyPolicyLayout != null) {
            privacyPolicyLayout.setOnClickListener(new AppInfoClickListener(this));
        }

        if (crashDetectionLayout != null) {
            crashDetectionLayout.setOnClickListener(view -> {
                openCrashDetectionSettings();
            });
        }

        if (accountSettingsView != null) {
            accountSettingsView.setOnClickListener(view -> {
                openAccountSettings();
            });
        }

        if (bikeSettingsLayout != null) {
            bikeSettingsLayout.setOnClickListener(view -> {
                openBikeSettings();
            });
        }

        if (lockSettingLayout != null) {
            lockSettingLayout.setOnClickListener(view -> {
                // The lock settings screen needs a live Bluetooth link to the bike, so without one
                // an error dialog is shown instead.
                if (BTConnectionManager.isBikeConnected()) {
                    openSettingsLock();
                } else {
                    ErrorDialog.newInstance(R.string.motor_tuning_not_connected).show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                }

            });
        }

        // Striping runs before the resource flags below are applied to the push and route rows.
        // onResume stripes again afterwards.
        updateRowColors(settingsContainer);

        // When a user with bikes is set, updateRowColors has already applied this rule and the
        // route rule through restoreRowVisibility. With no user, only these lines set them.
        boolean isInboxVisible = getResources().getBoolean(R.bool.inbox_notifications_menu_show);
        pushSettingLayout.setVisibility(isInboxVisible ? View.VISIBLE : View.GONE);
        // Hide route setting row of settings menu.
        if (getActivity().getResources().getBoolean(R.bool.settings_fragment_route_row)) {
            routeSettingLayout.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDismiss(ErrorDialog dialog) {
    }

    @Override
    public void onResponseError(String tag, int statusCode) {
        // A reply can arrive after the fragment has left its activity. Every branch below needs
        // that activity for a toast or an intent, so the reply is dropped.
        if (getActivity() == null) {
            return;
        }

        if (tag.equals("loginGet_privacy_policy")) {
            // A 503 on the privacy policy request still opens the policy screen, but with the
            // placeholder text in place of the server text. Any other status, or any other tag,
            // gets the generic server-error toast.
            if (statusCode == 503) {
                Intent intent = new Intent(getActivity(), NewPrivacyPolicyActivity.class);
                intent.putExtra("privacy", getString(R.string.privacy_policy_placeholder));
                intent.putExtra("caller", NewSettingsActivity.class.getSimpleName());
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponseSuccess(String tag, String response) {
        if (getActivity() == null) {
            return;
        }

        // The tag selects the branch: the security reply is parsed with Gson into
        // SecuritySettingsResponse and passed on as an extra. The privacy policy reply is passed
        // on as the raw response string. Other tags are ignored.
        Gson gson = new Gson();
        if (tag.equals("securityGetSettings")) {
            SecuritySettingsResponse getSettingsResponse = gson.fromJson(response, SecuritySettingsResponse.class);
            Intent intent = new Intent(getActivity(), NewSecuritySettingsActivity.class);
            intent.putExtra("GET_SETTINGS_RESPONSE", getSettingsResponse);
            startActivity(intent);
        } else if (tag.equals("loginGet_privacy_policy")) {
            Intent intent = new Intent(getActivity(), NewPrivacyPolicyActivity.class);
            intent.putExtra("privacy", response);
            intent.putExtra("caller", NewSettingsActivity.class.getSimpleName());
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // settingsContainer is still null if onResume runs before onCreateView has assigned it.
        // Restriping here picks up user or bike changes made while another screen was in front.
        if (settingsContainer != null) {
            updateRowColors(settingsContainer);
        }
    }

    public interface TwitterConnectionListener {

        void onSuccess();
    }

    @Override
    public void onResponseParsed(String requestTag, Object parsedResponse) {
    }
}
