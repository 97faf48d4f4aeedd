/*
 * Lets the user turn app, SMS and email security notifications on or off, and open phone number
 * editing. The fragment's arguments Bundle holds the last confirmed settings. onCreate copies them
 * out of the serialized GET_SETTINGS_RESPONSE, onCreateView sets the switches from them, and each
 * toggle sends a request carrying only that one flag. A successful reply writes the current switch
 * states back into the arguments, while a failed one resets the switches from them, so the Bundle
 * and the switches agree after every answered request. The fragment listens on the event bus only
 * between onResume and onPause, where it picks up phone number changes.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecuritySettingsResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SetSecuritySettingsRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.SecuritySettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.squareup.otto.Subscribe;

public class SecuritySettingsFragment extends Fragment implements VolleyResponseListener {

	private Switch appNotificationSwitch;
	private Switch smsNotificationSwitch;
	private Switch emailNotificationSwitch;
	private TextView phoneNumberText;
	/**
	 * Must be an AppCompatActivity, since onAttach casts to it; its support fragment manager shows
	 * the missing phone number dialog.
	 */
	private AppCompatActivity activity;
	/**
	 * Set while the switches are changed in code, so their listeners return at once instead of
	 * sending requests.
	 */
	private boolean restoringSwitches;

	public static final String PHONE_NUMBER = "PHONE_NUMBER";

	/**
	 * args must be non-null, because the lifecycle methods and listeners read and write
	 * getArguments() without a check.
	 */
	public static SecuritySettingsFragment newInstance(Bundle args) {
		SecuritySettingsFragment fragment = new SecuritySettingsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (AppCompatActivity)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Without this entry the boolean keys keep whatever the Bundle already held, and missing
		// keys later read as false.
		SecuritySettingsResponse getSettingsResponse = (SecuritySettingsResponse)getArguments().getSerializable("GET_SETTINGS_RESPONSE");
		if (getSettingsResponse != null) {
			getArguments().putBoolean("SMS_NOTIFICATION", getSettingsResponse.isSmsNotification());
			getArguments().putBoolean("EMAIL_NOTIFICATION", getSettingsResponse.isEmailNotification());
			getArguments().putBoolean("PUSH_NOTIFICATION", getSettingsResponse.isPushNotification());
			// A null or empty number leaves any stored PHONE_NUMBER untouched; the SMS switch
			// treats an absent or empty value as no number.
			if (getSettingsResponse.getPhoneNumber() != null && !getSettingsResponse.getPhoneNumber().isEmpty()) {
				getArguments().putString(PHONE_NUMBER, getSettingsResponse.getPhoneNumber());
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_security_settings, container, false);
		appNotificationSwitch = (Switch)rootView.findViewById(R.id.security_switch_app_notifications);
		smsNotificationSwitch = (Switch)rootView.findViewById(R.id.security_switch_sms_notifications);
		emailNotificationSwitch = (Switch)rootView.findViewById(R.id.security_switch_email_notifications);
		phoneNumberText = (TextView)rootView.findViewById(R.id.security_sms_number_text);
		// Runs before the listeners are attached, so seeding the switches here cannot trigger a
		// request.
		syncNotificationSettings(true);

		appNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (restoringSwitches) return;

				if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {

					SetSecuritySettingsRequest request = new SetSecuritySettingsRequest();
					// Only the push flag is set on this request; the other settings are not filled
					// in.
					request.setUserId(UserSingleton.get().getUser().getUserId());
					request.setPushNotification(isChecked);
					SecurityLogic.getInstance().setSecuritySettings(request, SecuritySettingsFragment.this);
				}
				else {
					// No request is sent while offline, so the toggle is undone to keep the switch
					// equal to the stored value.
					appNotificationSwitch.setChecked(!isChecked);
				}
			}
		});

		smsNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (restoringSwitches) return;

				if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {

					// SMS needs a stored phone number. Without one, the error dialog is shown and
					// the toggle is undone.
					if (getArguments().getString(PHONE_NUMBER) != null && !"".equals(getArguments().getString(PHONE_NUMBER))) {
						SetSecuritySettingsRequest request = new SetSecuritySettingsRequest();
						request.setUserId(UserSingleton.get().getUser().getUserId());
						request.setSmsNotification(isChecked);
						SecurityLogic.getInstance().setSecuritySettings(request, SecuritySettingsFragment.this);
					}
					else {
						ErrorDialog.newInstance(R.string.security_settings_no_phone_number_description, getString(R.string.security_settings_no_phone_number_title))
								.show(activity.getSupportFragmentManager(), ErrorDialog.TAG);

						smsNotificationSwitch.setChecked(!isChecked);
					}
				}
				else {
					smsNotificationSwitch.setChecked(!isChecked);
				}
			}
		});

		emailNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (restoringSwitches) return;

				if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
					SetSecuritySettingsRequest request = new SetSecuritySettingsRequest();
					request.setUserId(UserSingleton.get().getUser().getUserId());
					request.setEmailNotification(isChecked);
					SecurityLogic.getInstance().setSecuritySettings(request, SecuritySettingsFragment.this);
				}
				else {
					emailNotificationSwitch.setChecked(!isChecked);
				}

			}
		});

		phoneNumberText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts the stored number, which is null if none has been saved.
				BusManager.getInstance().post(new GoToSecurityEditPhoneScreen(getArguments().getString(PHONE_NUMBER)));

			}
		});

		return rootView;
	}

	@Override
	public void onResponseSuccess(String tag, String response) {

		// Other tags are ignored. A successful set makes the switches' current states the new
		// confirmed values.
		if (tag.equals("securitySetSettings")) {
			syncNotificationSettings(false);
		}
	}

	@Override
	public void onResponseError(String tag, int error) {

		// Puts every switch back to its last confirmed value, undoing the toggle that sent the
		// failed request.
		if (tag.equals("securitySetSettings")) {
			syncNotificationSettings(true);
		}
	}

	@Override
	public void onResponseParsed(String tag, Object response) {
		//do nothing
	}

	// true: restore the switches from the arguments; false: store the switch states into the arguments
	private void syncNotificationSettings(boolean checked) {

		// The flag brackets the three setChecked calls. Each call can fire a listener, which
		// returns early while the flag is true.
		if (checked) {
			restoringSwitches = true;
			appNotificationSwitch.setChecked(getArguments().getBoolean("PUSH_NOTIFICATION", false));
			smsNotificationSwitch.setChecked(getArguments().getBoolean("SMS_NOTIFICATION", false));
			emailNotificationSwitch.setChecked(getArguments().getBoolean("EMAIL_NOTIFICATION", false));
			restoringSwitches = false;
		}
		else {
			// Reads the switches rather than the request, so all three values are stored even
			// though only one changed.
			getArguments().putBoolean("PUSH_NOTIFICATION", appNotificationSwitch.isChecked());
			getArguments().putBoolean("SMS_NOTIFICATION", smsNotificationSwitch.isChecked());
			getArguments().putBoolean("EMAIL_NOTIFICATION", emailNotificationSwitch.isChecked());
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Registered only while resumed, so phone number changes posted while paused are not
		// delivered here.
		BusManager.getInstance().register(this);
	}

	@Override
	public void onPause() {

		BusManager.getInstance().unregister(this);
		super.onPause();
	}

	/**
	 * Event carrying the number to edit. As an inner class, each instance also holds a reference
	 * to this fragment.
	 */
	public class GoToSecurityEditPhoneScreen {

		public String phoneNumber;

		public GoToSecurityEditPhoneScreen(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
	}

	@Subscribe
	public void onPhoneNumberChanged(SecuritySettingsActivity.NotifyPhoneNumberChanged data) {
		// Updates the stored number that the SMS switch check and the phone text click both read.
		getArguments().putString(PHONE_NUMBER, data.phoneNumber);
	}
}
