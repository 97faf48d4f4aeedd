/*
 * Consent screen where the user must accept the terms and the privacy policy and may set two
 * optional agreements. The confirm action in the options menu is enabled only while both required
 * switches are on. Each change of those switches invalidates the menu, so onPrepareOptionsMenu
 * checks them again. Confirming passes only the two optional choices to the host listener. In
 * update mode, the required switches are shown accepted and locked, and the optional ones start
 * from the stored user flags.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import app.text.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.NewPrivacyPolicyActivity;

public class TermsConsentFragment extends Fragment {

    public static final String TAG = TermsConsentFragment.class.getSimpleName();
    private static final String ARG_FOR_UPDATE = "ARG_FOR_UPDATE";

    /**
     * Receives the two optional consents; the required ones are implied, since confirm cannot be
     * pressed without them.
     */
    public interface TermsConsentFragmentListener {
        void onConfirm(boolean choice1, boolean choice2);
    }

    /**
     * Set in onAttach only when the host implements the listener; otherwise confirming calls
     * nothing.
     */
    private TermsConsentFragmentListener listener;
    private SwitchCompat privacyPolicySwitch;
    private SwitchCompat termsSwitch;
    private SwitchCompat optionalSettingOneSwitch;
    private SwitchCompat optionalSettingTwoSwitch;

    public TermsConsentFragment() {}

    /**
     * forUpdate selects the locked, prefilled mode applied at the end of onCreateView.
     */
    public static TermsConsentFragment newInstance(boolean forUpdate) {
        TermsConsentFragment fragment = new TermsConsentFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_FOR_UPDATE, forUpdate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof TermsConsentFragmentListener){
            listener = (TermsConsentFragmentListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.confirm_button, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_consent, container, false);
        LinearLayout containerView = view.findViewById(R.id.settings_fragment_container);
        TextView promotionalCommunication = view.findViewById(R.id.promotional_communication_text);
        TextView promotionalCommunicationPartner = view.findViewById(R.id.promotional_communication_partner_text);
        TextView termsAndConditionTextView = view.findViewById(R.id.terms_and_condition_text);
        TextView privacyPolicyTextView = view.findViewById(R.id.privacy_policy_text);

        // Both links open the same policy screen; the "privacy" extra chooses which text, "terms"
        // here and "privacy" below.
        termsAndConditionTextView.setOnClickListener( v-> {
            Intent intent = new Intent(getActivity(), NewPrivacyPolicyActivity.class);
            intent.putExtra("privacy", "terms");
            intent.putExtra("caller", NewLoginActivity.class.getSimpleName());
            startActivity(intent);
        });

        privacyPolicyTextView.setOnClickListener( v-> {
            Intent intent = new Intent(getActivity(), NewPrivacyPolicyActivity.class);
            intent.putExtra("privacy", "privacy");
            intent.putExtra("caller", NewLoginActivity.class.getSimpleName());
            startActivity(intent);
        });

        UserInterfaceHelper.mediumAndLightFontFamily(view.getContext(), getString(R.string.privacy_policy), getString(R.string.privacy_policy_second), R.string.font_path_medium, R.string.font_path_light, privacyPolicyTextView, true, true, false);
        termsSwitch = view.findViewById(R.id.terms_and_condition_switch);
        privacyPolicySwitch = view.findViewById(R.id.privacy_policy_switch);
        optionalSettingOneSwitch = view.findViewById(R.id.optional_setting_one_switch);
        optionalSettingTwoSwitch = view.findViewById(R.id.optional_setting_two_switch);
        // Invalidating the menu makes the platform call onPrepareOptionsMenu again, which
        // refreshes the confirm button's enabled state.
        privacyPolicySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> getActivity().invalidateOptionsMenu());
        termsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> getActivity().invalidateOptionsMenu());

        // Each optional line joins the agreement text, formatted with the app label, with a
        // trailing optional-field label, each part styled by the helper.
        UserInterfaceHelper.combineMultipleStringWithSizeAndColor(view.getContext(), String.format(getString(R.string.agree_promotional_communication), getString(R.string.app_label)),
                AppHelpers.newStringBuilder(" ").append(getString(R.string.optional_field)).toString(), R.string.font_path_light, R.string.font_path_medium,
                14, 9, promotionalCommunication, Typeface.NORMAL, R.color.color_esb_blue);
        UserInterfaceHelper.combineMultipleStringWithSizeAndColor(view.getContext(), String.format(getString(R.string.agree_promotional_communication_partner), getString(R.string.app_label)),
                AppHelpers.newStringBuilder(" ").append(getString(R.string.optional_field)).toString(), R.string.font_path_light, R.string.font_path_medium,
                14, 9, promotionalCommunicationPartner, Typeface.NORMAL, R.color.color_esb_blue);

        // Alternate the background colour of the visible rows
        int totalChildCount = containerView.getChildCount();
        // Counts only visible rows, so hidden ones don't break the pattern; e.g. with rows A, B
        // gone, and C, A gets white, B is skipped and C gets the second colour.
        int usefulViewsCount = 0;
        for (int i=0; i < totalChildCount; i++) {
            View child = containerView.getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            if (usefulViewsCount%2 == 0)
                child.setBackgroundColor(getActivity().getResources().getColor(R.color.solid_white));
            else
                child.setBackgroundColor(getActivity().getResources().getColor(R.color.alarm_route_box_color));
            usefulViewsCount++;
        }

        // The arguments come from newInstance, which always stores this flag.
        if (getArguments().getBoolean(ARG_FOR_UPDATE)) {
            // Turning the required switches on fires their listeners, so the menu is refreshed and
            // confirm becomes enabled.
            privacyPolicySwitch.setChecked(true);
            termsSwitch.setChecked(true);
            privacyPolicySwitch.setEnabled(false);
            termsSwitch.setEnabled(false);
            // A missing stored flag counts as not agreed.
            optionalSettingOneSwitch.setChecked(UserSingleton.get().getUser().getPrivacyPolicyFlag1() == null ? false : UserSingleton.get().getUser().getPrivacyPolicyFlag1());
            optionalSettingTwoSwitch.setChecked(UserSingleton.get().getUser().getPrivacyPolicyFlag2() == null ? false : UserSingleton.get().getUser().getPrivacyPolicyFlag2());
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Returning true marks the click as handled even when no listener is attached.
            case R.id.action_confirm:
                if(listener != null)
                    listener.onConfirm(optionalSettingOneSwitch.isChecked(), optionalSettingTwoSwitch.isChecked());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs after every invalidateOptionsMenu; e.g. terms on but privacy off keeps confirm
        // disabled.
        menu.findItem(R.id.action_confirm).setEnabled(privacyPolicySwitch.isChecked() && termsSwitch.isChecked());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TermsConsentFragmentListener) {
            listener = (TermsConsentFragmentListener) activity;
        }
    }
}
