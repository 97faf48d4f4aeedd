/*
 * Shows the push, SMS and e-mail notification switches and sends each toggle to the server as a
 * security settings request that holds the user id and that one setting. The fragment's arguments
 * bundle is the shared state. onCreate copies the server response into three boolean keys and the
 * phone number key, and the switches are loaded from those keys. A successful save writes the
 * switch states back, and a failed save reloads the switches from them. A toggle is undone when
 * there is no user or no network, and SMS also needs a stored phone number, which
 * updatePhoneNumArg can replace.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecuritySettingsResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SetSecuritySettingsRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.NewSecuritySettingsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

public class NewSecuritySettingsFragment extends Fragment implements VolleyResponseListener, NewSecuritySettingsActivity.NewPhoneNumListener
{
    /**
     * TAG identify the NewSecuritySettingsFragment class
     */
    public static final String TAG = NewSecuritySettingsFragment.class.getSimpleName();

    /**
     * UI reference to the switch to enable in app notifications
     */
    private SwitchCompat pushNotificationSwitch;

    /**
     * UI reference to the switch to enable sms notifications
     */
    private SwitchCompat smsNotificationSwitch;

    /**
     * UI reference to the switch to enable e-mail notifications
     */
    private SwitchCompat emailNotificationSwitch;

    /**
     * UI reference to the layout that opens the sms number editor
     */
    private RelativeLayout smsNumberLayout;

    /**
     * Arguments key for the user's phone number; a missing or empty value blocks any change of the
     * SMS switch, whichever way it is toggled.
     */
    public static final String PHONE_NUMBER = "PHONE_NUMBER";

    private AppCompatActivity activity;

    /**
     * True while the switches are being restored from the arguments, so their listeners ignore it
     */
    private boolean restoringSwitches;


    /**
     * Synchronizes the notification switches with the values stored in the arguments
     *
     * @param update true to restore the switches from the arguments, false to store the switch states into the arguments
     */
    private void syncNotificationSwitches(boolean update)
    {
        //record the new local notifications setting in case they have been updated
        if (update) // we have not updated the local choice and server has been call, gets back last server choice
        {
            // Raised around the three setChecked calls because, once listeners are attached, each
            // programmatic change would otherwise send a new settings request; after a failed
            // save, the reloaded values must not be sent again.
            restoringSwitches = true;
            pushNotificationSwitch.setChecked(getArguments().getBoolean("PUSH_NOTIFICATION", false));
            smsNotificationSwitch.setChecked(getArguments().getBoolean("SMS_NOTIFICATION", false));
            emailNotificationSwitch.setChecked(getArguments().getBoolean("EMAIL_NOTIFICATION", false));
            restoringSwitches = false;
        } else
        {
            // Reached after the server accepted a change, so the current switch states become the
            // last confirmed values that a later failure returns to. Example: push is toggled on
            // and saved, so PUSH_NOTIFICATION becomes true; if a later e-mail save fails, push
            // stays on and e-mail goes back to its stored value.
            getArguments().putBoolean("PUSH_NOTIFICATION", pushNotificationSwitch.isChecked());
            getArguments().putBoolean("SMS_NOTIFICATION", smsNotificationSwitch.isChecked());
            getArguments().putBoolean("EMAIL_NOTIFICATION", emailNotificationSwitch.isChecked());
        }
    }

    /**
     * Returns a new NewSecuritySettingsFragment instance initialized with arguments contained in the Bundle param
     *
     * @param bundle bundle to initialize the new instance
     * @return new instance
     */
    public static NewSecuritySettingsFragment newInstance(Bundle bundle)
    {
        NewSecuritySettingsFragment newSecuritySettingsFragment = new NewSecuritySettingsFragment();
        // The bundle must not be null, since onCreate and the listeners read and write
        // getArguments(), and it should hold GET_SETTINGS_RESPONSE or the three notification keys;
        // a missing key loads its switch as off.
        newSecuritySettingsFragment.setArguments(bundle);

        return newSecuritySettingsFragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast fails for a host that is not an AppCompatActivity; the reference is kept for
        // its support fragment manager, which shows the missing-number error dialog.
        this.activity = (AppCompatActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing response leaves any values already in the arguments untouched.
        final SecuritySettingsResponse securityMap = (SecuritySettingsResponse)getArguments().getSerializable("GET_SETTINGS_RESPONSE");
        if (null != securityMap)
        {
            getArguments().putBoolean("SMS_NOTIFICATION", securityMap.isSmsNotification());
            getArguments().putBoolean("EMAIL_NOTIFICATION", securityMap.isEmailNotification());
            getArguments().putBoolean("PUSH_NOTIFICATION", securityMap.isPushNotification());

            // The number is copied only when it is non-empty, so an empty server value does not
            // clear a number already stored.
            if (securityMap.getPhoneNumber() != null && !securityMap.getPhoneNumber().isEmpty())
                getArguments().putString(PHONE_NUMBER, securityMap.getPhoneNumber());
        }
    }

    /**
     * Returns a View associated to the components of the Activity layout
     *
     * @param inflater inflater used to create the View
     * @param container container in which the View should be placed
     * @param savedInstanceState savedInstance to initialize the View
     */
    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_security_settings_new, container, false);

        pushNotificationSwitch = (SwitchCompat)view.findViewById(R.id.in_app_notification_id);
        smsNotificationSwitch = (SwitchCompat)view.findViewById(R.id.sms_notifications);
        emailNotificationSwitch = (SwitchCompat)view.findViewById(R.id.e_mail_notifications);
        smsNumberLayout = (RelativeLayout)view.findViewById(R.id.set_sms_number);

        // set color switches
        DrawableCompat.setTintList(pushNotificationSwitch.getThumbDrawable(), getResources().getColorStateList(R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(smsNotificationSwitch.getThumbDrawable(), getResources().getColorStateList(R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(emailNotificationSwitch.getThumbDrawable(), getResources().getColorStateList(R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(pushNotificationSwitch.getTrackDrawable(), getResources().getColorStateList(R.color.esb_switch_color_default));
        DrawableCompat.setTintList(smsNotificationSwitch.getTrackDrawable(), getResources().getColorStateList(R.color.esb_switch_color_default));
        DrawableCompat.setTintList(emailNotificationSwitch.getTrackDrawable(), getResources().getColorStateList(R.color.esb_switch_color_default));

        // The switches are loaded before the listeners are attached, so these first setChecked
        // calls cannot send requests.
        syncNotificationSwitches(true);

        //application notifications
        pushNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // Ignores changes made by syncNotificationSwitches while it reloads the stored
                // values.
                if (restoringSwitches) return;
                // Without a logged-in user or a network connection, nothing is sent and the switch
                // is set back to its previous state.
                if (UserSingleton.get().getUser() != null && ConnectionHelper.isConnected(ApplicationSingleton.getApplication()))
                {
                    SetSecuritySettingsRequest  request = new SetSecuritySettingsRequest();
                    request.setUserId(UserSingleton.get().getUser().getUserId());
                    // Only the push field is set, so the request carries a single setting; the
                    // fragment acts on the outcome only when the reported method name is
                    // securitySetSettings.
                    request.setPushNotification(isChecked);
                    SecurityLogic.getInstance().setSecuritySettings(request, NewSecuritySettingsFragment.this);
                }
                else
                {
                    pushNotificationSwitch.setChecked(!isChecked);
                }
            }
        });

        //sms notifications
        smsNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (restoringSwitches) return;
                if (UserSingleton.get().getUser() != null && ConnectionHelper.isConnected(ApplicationSingleton.getApplication()))
                {
                    // Both null and the empty string count as no number; the user is told to add
                    // one and the toggle is undone.
                    if (getArguments().getString(PHONE_NUMBER) == null || "".equals(getArguments().getString(PHONE_NUMBER)))
                    {
                        ErrorDialog.newInstance(R.string.security_settings_no_phone_number_description,
                                getString(R.string.security_settings_no_phone_number_title)).show(activity.getSupportFragmentManager(), ErrorDialog.TAG);
                        smsNotificationSwitch.setChecked(!isChecked);
                    }
                    else
                    {
                        SetSecuritySettingsRequest  request = new SetSecuritySettingsRequest();
                        request.setUserId(UserSingleton.get().getUser().getUserId());
                        request.setSmsNotification(isChecked);
                        SecurityLogic.getInstance().setSecuritySettings(request, NewSecuritySettingsFragment.this);
                    }
                }
                else
                {
                    smsNotificationSwitch.setChecked(!isChecked);
                }
            }
        });

        //e-mail notifications
        emailNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (restoringSwitches) return;
                if (UserSingleton.get().getUser() != null && ConnectionHelper.isConnected(ApplicationSingleton.getApplication()))
                {
                    SetSecuritySettingsRequest  request = new SetSecuritySettingsRequest();
                    request.setUserId(UserSingleton.get().getUser().getUserId());
                    request.setEmailNotification(isChecked);
                    SecurityLogic.getInstance().setSecuritySettings(request, NewSecuritySettingsFragment.this);
                }
                else
                {
                    emailNotificationSwitch.setChecked(!isChecked);
                }
            }
        });

        // A user without an e-mail address cannot change the e-mail switch; with no user at all,
        // the switch stays enabled and its listener undoes any toggle instead.
        if (UserSingleton.get().getUser() != null && (UserSingleton.get().getUser().getEmail() == null || UserSingleton.get().getUser().getEmail().isEmpty()))
            emailNotificationSwitch.setEnabled(false);

        //sms number
        smsNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the number currently in the arguments, which may be null, so the phone
                // editor can start from it.
                BusManager.getInstance().post(new GoToSecurityEditPhoneScreen(getArguments().getString(PHONE_NUMBER)) );
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        BusManager.getInstance().unregister(this);
    }

    @Override
    public void onResponseError(String methodName, int errorCode)
    {
        // On a failed save, all three switches go back to the last confirmed values in the
        // arguments, which undoes the toggle that sent the request.
        if (methodName.equals("securitySetSettings"))
        {
            syncNotificationSwitches(true);
        }
    }

    @Override
    public void onResponseParsed(String methodName, Object o) {}

    @Override
    public void onResponseSuccess(String methodName, String jsonResponse)
    {
        if (methodName.equals("securitySetSettings"))
        {
            // Success saves all three switch states, not only the one carried in the request.
            syncNotificationSwitches(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is on the bus only from onResume to onPause, so bus events reach it only
        // while it is resumed.
        BusManager.getInstance().register(this);
    }

    @Override
    public void updatePhoneNumArg(String phoneNum) {
        // After this, the SMS switch passes its phone number check on the next toggle, and the
        // next phone editor event carries the new number.
        getArguments().putString(PHONE_NUMBER, phoneNum);
    }


    /**
     * Event bus class, to send a message to the host
     * activity to change the screen with phone editor
     */
    public class GoToSecurityEditPhoneScreen
    {
        public String phoneNumber;

        public GoToSecurityEditPhoneScreen(String number) { this.phoneNumber = number; }
    }
}
