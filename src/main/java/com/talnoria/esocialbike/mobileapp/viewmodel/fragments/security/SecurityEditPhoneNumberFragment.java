/*
 * Edits the security phone number as a country dial prefix plus a local number. onCreate loads the
 * country list from a raw JSON resource and reads the current number from the arguments.
 * onCreateView splits that number into the two fields and makes the prefix field open a country
 * picker instead of taking typing. While resumed the fragment is registered on the Otto bus: a
 * confirm event from the activity validates the combined number and sends it to the server. After
 * a successful save it posts the new number as an event, and it also produces the latest number
 * for new subscribers.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SetSecuritySettingsRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSecurityEditPhoneNumberActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SelectCountryCodeDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class that represents the security edit phone number fragment
 */

public class SecurityEditPhoneNumberFragment extends Fragment implements VolleyResponseListener, SelectCountryCodeDialog.OnCountryCodeSelectedListener{
    public static final String TAG = SecurityEditPhoneNumberFragment.class.getSimpleName();

    /**
     * Set in onAttach and used for its support fragment manager, which shows the progress, error
     * and country dialogs.
     */
    private AppCompatActivity activity;
    /**
     * Starts as the "PHONE_NUMBER" argument and is replaced by the combined fields after a
     * successful save; the producer hands out this value.
     */
    private String phoneNumber;
    private EditText phonePrefixEdit;
    private EditText phoneNumberEdit;
    /**
     * Filled in onCreate from the raw resource; it stays null if reading or parsing fails, since
     * the error is only recorded.
     */
    private JSONArray countryCodes;
    /**
     * Created once and reused for every save; the fragment tag check before show keeps it from
     * being shown twice.
     */
    private ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);

    /**
     * Function that reads the json file with the countries codes
     * @return JSON with the data
     * @throws IOException if the resource can't be read
     */
    private String readCountriesJson() throws IOException {
        // Lines are appended with no separators, which keeps JSON valid because line breaks carry
        // no meaning there.
        StringBuilder builder = new StringBuilder();
        InputStream in = getResources().openRawResource(R.raw.countries);

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = "";

        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            // Runs even when a read throws; closing the BufferedReader also closes the raw
            // resource stream it wraps.
            reader.close();
        }
        return builder.toString();
    }

    /**
     * Fragment constructor
     * @param fragmentArgs with the args
     * @return Fragment created
     */
    public static SecurityEditPhoneNumberFragment newInstance(@Nullable Bundle fragmentArgs) {
        SecurityEditPhoneNumberFragment fragment = new SecurityEditPhoneNumberFragment();
        fragment.setArguments(fragmentArgs);

        return fragment;
    }

    /**
     * Event of Otto for know if the number has changed
     */
    public class OnSecurityPhoneNumberChanged{
        /**
         * The full number, dial prefix followed by the local part.
         */
        public String phoneNumber;
        public OnSecurityPhoneNumberChanged(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * Produces the last updated phone number for new subscribers
     * @return phone number
     */
    @Produce
    public OnSecurityPhoneNumberChanged notityLastUpdatedNumber(){
        // Otto calls this when a subscriber registers while this fragment is on the bus, so late
        // subscribers still get the current number.
        return new OnSecurityPhoneNumberChanged(phoneNumber);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that is not an AppCompatActivity makes this cast throw
        // ClassCastException.
        this.activity = (AppCompatActivity) activity;
    }

    /**
     * Event of Otto for confirming the phone number; validates and saves it
     * @param event confirmation event
     */
    @Subscribe
    public void onConfirmPhoneNumEvent(NewSecurityEditPhoneNumberActivity.OnConfirmPhoneNumEvent event) {
        // Prefix and local part are joined with no separator; "+44" and "7000000000" give
        // "+447000000000".
        String numberEdittext= phonePrefixEdit.getText().toString() + phoneNumberEdit.getText().toString();
        // Both fields must be non-empty; otherwise the same invalid-number dialog as a failed
        // pattern match is shown.
        if(!"".equals(phonePrefixEdit.getText().toString()) && !("".equals(phoneNumberEdit.getText().toString()))) {

            // Offline, nothing is validated or sent and only a toast appears.
            if (ConnectionHelper.isConnected(getActivity())) {
                // The whole combined string must match Android's phone pattern, not just part of
                // it.
                boolean validNumber = Patterns.PHONE.matcher(numberEdittext).matches();
                if(validNumber) {
                    SetSecuritySettingsRequest settings = new SetSecuritySettingsRequest();
                    settings.setUserId(UserSingleton.get().getUser().getUserId());
                    settings.setPhoneNumber(numberEdittext);
                    // The result comes back to onResponseSuccess or onResponseError under the tag
                    // "securitySetSettings".
                    SecurityLogic.getInstance().setSecuritySettings(settings, this);
                    if (activity != null && activity.getSupportFragmentManager() != null &&
                            activity.getSupportFragmentManager().findFragmentByTag("TAG_PROGRESS_DIALOG") == null)
                        progressDialog.show(activity.getSupportFragmentManager(), "TAG_PROGRESS_DIALOG");
                }else{
                    // The tag check keeps repeated confirms from stacking several error dialogs.
                    if(activity != null && activity.getSupportFragmentManager().findFragmentByTag("ERROR_PHONE_NUMBER") == null)
                        ErrorDialog.newInstance(R.string.security_edit_phone_not_valid_body, getString(R.string.security_edit_phone_not_valid_title)).
                            show(activity.getSupportFragmentManager(), "ERROR_PHONE_NUMBER");
                }
            } else
                Toast.makeText(getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();

        }else{
            if(activity != null && activity.getSupportFragmentManager().findFragmentByTag("ERROR_PHONE_NUMBER") == null)
                ErrorDialog.newInstance(R.string.security_edit_phone_not_valid_body, getString(R.string.security_edit_phone_not_valid_title)).
                        show(activity.getSupportFragmentManager(), "ERROR_PHONE_NUMBER");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Each entry is later read for its "dial_code" and "code" values.
            countryCodes = new JSONArray(readCountriesJson());
        } catch (JSONException | IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        phoneNumber = getArguments().getString("PHONE_NUMBER");

    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_security_settings_edit_number, container, false);
        phoneNumberEdit = layout.findViewById(R.id.securityEditPhoneNumber);
        phonePrefixEdit = layout.findViewById(R.id.securityEditPhoneNumberPrefix);
        // The first country entry whose dial code occurs anywhere in the number wins, so list
        // order decides between overlapping codes. The local part is whatever follows that
        // occurrence: "+34600111222" with "+34" gives prefix "+34" and local "600111222".
        String phoneNum = getArguments().getString("PHONE_NUMBER");
        boolean found = false;
        if(phoneNum !=null && !phoneNum.isEmpty()) {
            for (int i = 0; i < countryCodes.length() && !found; i++) {
                try {
                    String phonePrefix = countryCodes.getJSONObject(i).optString("dial_code");
                    if (phonePrefix != null && phoneNum.contains(phonePrefix)) {
                        found = true;
                        String phone = phoneNum.substring(phoneNum.indexOf(phonePrefix) + phonePrefix.length());
                        phoneNumberEdit.setText(phone);
                        phonePrefixEdit.setText(phonePrefix);
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);

                }
            }
        }

        // Without a key listener the prefix cannot be typed and changes only through the country
        // dialog.
        phonePrefixEdit.setKeyListener(null);
        phonePrefixEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (activity != null && activity.getSupportFragmentManager().findFragmentByTag("SELECT_COUNTRY_DIALOG") == null) {
                    // The dialog preselects the current prefix, or the hint when the field is
                    // empty, and reports back through onPositiveButton.
                    SelectCountryCodeDialog.newInstance(getString(R.string.security_settings_select_country_title), !phonePrefixEdit.getText().toString().isEmpty() ? phonePrefixEdit.getText().toString() : phonePrefixEdit.getHint().toString(),countryCodes, SecurityEditPhoneNumberFragment.this).
                            show(activity.getSupportFragmentManager(), "SELECT_COUNTRY_DIALOG");
                }
                // Returning false lets the touch continue to the field's normal handling.
                return false;
            }
        });

        // The hint comes from the entry whose "code" equals the default locale's country, and is
        // set only when the local-number field was filled by the split above.
        if (!phoneNumberEdit.getText().toString().isEmpty() && Locale.getDefault().getCountry() != null && !Locale.getDefault().getCountry().isEmpty()) {
            boolean hintFound = false;
            for (int i = 0; i < countryCodes.length() && !hintFound; i++) {
                try {
                    if (Locale.getDefault().getCountry().equals(countryCodes.getJSONObject(i).getString("code"))) {
                        phonePrefixEdit.setHint(countryCodes.getJSONObject(i).getString("dial_code"));
                        hintFound = true;
                    }

                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        return layout;
    }

    @Override
    public void onPause() {
        // Registered only between onResume and onPause, so confirm events are handled only while
        // the fragment is in the foreground.
        BusManager.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Function called when push positive button
     * @param countryCode selected country code
     */
    @Override
    public void onPositiveButton(String countryCode) {
        // Replaces only the prefix; the local part is kept.
        phonePrefixEdit.setText(countryCode);
    }

    @Override
    public void onResponseError(String requestTag, int errorCode) {
        // Dismissed first for any tag so a failed request never leaves the dialog up.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(requestTag.equals("securitySetSettings")) {
            if(getActivity() != null)
                Toast.makeText(getActivity(), R.string.security_edit_phone_number_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Function called when the server response is successful
     * @param requestTag request
     * @param response response
     */
    @Override
    public void onResponseSuccess(String requestTag, String response) {
        // Dismissed on every response, the same as in onResponseError.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(requestTag.equals("securitySetSettings")){
            if(getActivity() != null)
                Toast.makeText(getActivity(), R.string.security_edit_phone_number_success, Toast.LENGTH_SHORT).show();
            // The stored number is rebuilt from the fields as they are now and broadcast, so
            // listeners and later producer calls see the saved value.
            phoneNumberEdit.clearFocus();
            phoneNumber = phonePrefixEdit.getText().toString()+phoneNumberEdit.getText().toString();
            BusManager.getInstance().post(new OnSecurityPhoneNumberChanged(phoneNumber));
        }
    }

    /**
     * Parsed responses are not handled
     * @param requestTag request
     * @param response parsed response
     */
    @Override
    public void onResponseParsed(String requestTag, Object response) {
        //Nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering also makes Otto deliver this fragment's produced event to existing
        // subscribers of OnSecurityPhoneNumberChanged.
        BusManager.getInstance().register(this);
    }

    @Override
    public void onNegativeButton() {
        // Nothing
    }
}
