/*
 * Shows the new message and warranty warning push switches and keeps the server's push permissions
 * in step with them. Two Boolean fields hold the values last sent, both starting true. A switch
 * change sends a request only when it differs from its field, and each request carries both
 * fields. The current permissions are requested once the listeners are attached, and
 * restoreSwitchStates copies the fields onto the switches. Toggles made offline are undone, and
 * opening the screen offline with the app in the foreground shows a no-network toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PushNotificationsLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;

public class PushNotificationsSettingsFragment extends Fragment
{
    /**
     * TAG identify the PushNotificationsSettingsFragment class
     */
    public static final String TAG = PushNotificationsSettingsFragment.class.getSimpleName();

    /**
     * Created in onCreate, before onCreateView uses it to read the permissions and
     * sendPushInfoToServer uses it to write them.
     */
    private PushNotificationsLogic logic;

    private SwitchCompat newMessageSwitch;
    private SwitchCompat warrantyWarningsSwitch;

    // Default value of notifications
    Boolean warrantyWarningsEnabled = true;
    /**
     * restoreSwitchStates applies these values to the switches, and the listeners compare the
     * switches against them to decide whether a request is needed.
     */
    Boolean newMessageEnabled = true;

    Boolean lastSavedWarrantyWarnings;
    Boolean lastSavedNewMessage;

    /**
     * Restores the state of the Push Notifications switches.
     * @param parent Instance of the class holding the switches.
     */
    static void restoreSwitchStates(PushNotificationsSettingsFragment parent)
    {
        // Setting a switch to a different value fires its listener; when online, the new value
        // then equals its field, so no request is sent.
        parent.newMessageSwitch.setChecked(parent.newMessageEnabled);
        parent.warrantyWarningsSwitch.setChecked(parent.warrantyWarningsEnabled);
    }

    /**
     * Returns a new PushNotificationsSettingsFragment instance.
     */
    public static PushNotificationsSettingsFragment newInstance()
    {
        PushNotificationsSettingsFragment fragment = new PushNotificationsSettingsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        logic = new PushNotificationsLogic();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_push_notifications_layout_new, parent, false);

        newMessageSwitch = (SwitchCompat)view.findViewById(R.id.new_mess_id);
        warrantyWarningsSwitch = (SwitchCompat)view.findViewById(R.id.warranty_warnings_id);
                
        // set color switches
        DrawableCompat.setTintList(newMessageSwitch.getThumbDrawable(), getResources().getColorStateList(R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(warrantyWarningsSwitch.getThumbDrawable(), getResources().getColorStateList(R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(newMessageSwitch.getTrackDrawable(), getResources().getColorStateList(R.color.esb_switch_color_default));
        DrawableCompat.setTintList(warrantyWarningsSwitch.getTrackDrawable(), getResources().getColorStateList(R.color.esb_switch_color_default));

        //new message switch (SOCIAL message)
        newMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication()))
                {
                    // Unboxes the field; an equal value means the switch already matches what was
                    // last sent, so nothing is sent.
                    if (newMessageEnabled != isChecked)
                    {
                        // The field is updated before sending because sendPushInfoToServer reads
                        // both fields. Example: with both true, turning new messages off sends
                        // false for messages and true for warranty warnings.
                        newMessageEnabled = isChecked;
                        sendPushInfoToServer();
                    }
                }
                else
                {
                    // The change is undone and the field keeps its previous value.
                    newMessageSwitch.setChecked(!isChecked);
                }
            }
        });

        //warranty warnings switch
        warrantyWarningsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    if (warrantyWarningsEnabled != isChecked) {
                        warrantyWarningsEnabled = isChecked;
                        sendPushInfoToServer();
                    }
                }
                else
                {
                    warrantyWarningsSwitch.setChecked(!isChecked);
                }
            }
        });

        logic.getPushNotificationPermissions(new PushPermissionListener(this));

        // The toast is shown only when there is no connection and LifecycleManager reports the app
        // in the foreground.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication()) && !LifecycleManager.get().isInBackground()) {
            Toast.makeText(getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Updates the Push Notifications settings on the server
     */
    public void sendPushInfoToServer()
    {
        // The no-argument Handler binds to the calling thread's looper, here the UI thread that
        // runs the switch listener, so handleMessage can show a toast; both fields are passed
        // between two false flags.
        logic.setPushNotificationPermissions(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                // Only the codes 2 and 503 produce the server error toast; any other result is
                // ignored.
                switch (msg.what)
                {
                    case 2:
                    case 503:
                        Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, false, newMessageEnabled, warrantyWarningsEnabled, false);
    }

}
