/*
 * Bottom sheet for the home bike screen. Four shortcut buttons dismiss it and ask the host
 * activity, which must implement HomeBikeFragmentListener, to open a screen, while a plus-bike
 * section shows Bluetooth status and an antitheft switch. onCreateDialog builds the first look
 * from the arguments, the current bike and an asynchronous Bluetooth check. Afterwards Otto
 * events, received while resumed, update the same views through updateBluetoothState,
 * onUpdateAntitheftStatus and the alarm methods. Neither toggle listener lets a user toggle stick
 * while a host is attached: one only reverts it, the other sends ANTITHEFT_ON or ANTITHEFT_OFF to
 * the host and then reverts, so the shown state follows status updates.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.NotifyAlarmLand;
import com.talnoria.esocialbike.mobileapp.eventbus.events.NotifyAntitheftStatusLand;
import com.talnoria.esocialbike.mobileapp.eventbus.events.UpdateBTStateHomeBikeBottomLand;
import com.talnoria.esocialbike.mobileapp.interfaces.HomeBikeFragmentListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.MediaPlayerHelpers;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeBikeFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

public class HomeBikeFragmentBottomDialog extends AppDialog<HomeBikeFragmentBottomDialog.OnFinishButtonClickedListener> {

    public static final String TAG = HomeBikeFragmentBottomDialog.class.getSimpleName();
    /**
     * Set only through newInstance; a dialog the framework recreates with the empty constructor
     * has it null, so finish and cancel callbacks are then skipped.
     */
    private OnFinishButtonClickedListener finishButtonClickedListener;
    /**
     * The host activity, cast in onCreateDialog; it is null until then, which the click handlers
     * check.
     */
    private HomeBikeFragmentListener fragmentListener;

    private ImageButton securityButton;
    private ImageButton diagnosticButton;
    private ImageButton infoButton;
    private ImageButton warrantyButton;

    //Section Antitheft
    private LinearLayout morphLayout;
    private RelativeLayout antiTheftLayout;
    private ImageView bluetoothStatusIcon;
    private TextView bluetoothStatusDescription;
    private SwitchCompat antitheftSwitch;
    private TextView antitheftLabel;

    //Disabled listener
    private CompoundButton.OnCheckedChangeListener disabledToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Undoes every user toggle, so the switch appears fixed while controls are disabled.
            antitheftSwitch.setChecked(!isChecked);
        }
    };
    //Enabled listener
    private CompoundButton.OnCheckedChangeListener enabledToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Sends the requested state to the host and then flips the switch back, so the shown
            // state changes only when a later status update arrives. Example: the switch is off,
            // the user turns it on, ANTITHEFT_ON is sent, and the switch returns to off. With no
            // host listener the toggle stays as the user left it.
            if (fragmentListener != null) {
                if (isChecked) {
                    fragmentListener.setStatusAntitheft("ANTITHEFT_ON");
                } else {
                    // Turning antitheft off also silences the alarm sound first.
                    MediaPlayerHelpers.getInstance(getActivity().getApplicationContext()).handleAlarmSound(0);
                    fragmentListener.setStatusAntitheft("ANTITHEFT_OFF");
                }
                // Cached alarm routes are dropped because the antitheft state is about to change.
                SecurityLogic.getInstance().invalidateAlarmRouteListCache();
                antitheftSwitch.setChecked(!isChecked);
            }
        }
    };


    public HomeBikeFragmentBottomDialog() {
    }

    /**
     * The listener is kept in a field, not in the arguments. Callers must also set a Bundle
     * holding mIsAntitheftEnabled and mBluetoothStateHomeBikeBottomLand before showing, because
     * onCreateDialog reads it without a null check.
     */
    public static HomeBikeFragmentBottomDialog newInstance(OnFinishButtonClickedListener listener) {
        HomeBikeFragmentBottomDialog fragment = new HomeBikeFragmentBottomDialog();
        fragment.finishButtonClickedListener = listener;

        fragment.setCancelable(true);

        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent, since setContentView later attaches it to the Dialog window.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_home_bike, null);
        Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        try {
            // A host that does not implement HomeBikeFragmentListener fails here with a message
            // naming the activity.
            fragmentListener = (HomeBikeFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement HomeBikeFragmentListener");
        }
        Bundle arguments = getArguments();

        BikeListLogic logic = BikeListLogic.get();
        boolean hasBike = false;
        // With no user logged in, hasBike stays false and the Bluetooth check below is skipped.
        if (UserSingleton.get().getUser() != null) {
            hasBike = logic.checkIfBike(UserSingleton.get().getUser().getUserId());
        }
        if (hasBike) {

            // Bound to the creating thread's looper. The Bluetooth check reports through msg.what:
            // 0 and 1 map to DISABLED, 2 maps to ENABLED, and any other value is ignored.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                        case 1:
                            applyBluetoothState(HomeBikeFragmentBottomDialog.this, HomeBikeFragment.BluetoothState.DISABLED);
                            break;
                        case 2:
                            applyBluetoothState(HomeBikeFragmentBottomDialog.this, HomeBikeFragment.BluetoothState.ENABLED);
                            break;
                    }
                }
            };
            BikeListLogic.get().checkIfBTisEnabled(handler);
        }

        // The finish button only notifies the listener; dismissing is left to it.
        FloatingActionButton finishButton = (FloatingActionButton) contentView.findViewById(R.id.action_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (finishButtonClickedListener != null) {
                    finishButtonClickedListener.onFinishButtonClicked(HomeBikeFragmentBottomDialog.this,
                            DismissAction.FINISH);
                }
            }
        });


        securityButton = (ImageButton) contentView.findViewById(R.id.home_button_security_land);
        securityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentListener != null) {
                    // Each shortcut dismisses this sheet before asking the host to open its
                    // screen; with no host listener the tap does nothing.
                    dismiss();
                    fragmentListener.onOpenSecurityActivity();
                }
            }
        });
        diagnosticButton = (ImageButton) contentView.findViewById(R.id.home_button_diagnostic_land);
        diagnosticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fragmentListener != null) {
                    dismiss();
                    fragmentListener.onOpenDiagnosticActivity();
                }
            }
        });
        infoButton = (ImageButton) contentView.findViewById(R.id.home_button_info_land);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fragmentListener != null) {
                    dismiss();
                    fragmentListener.onOpenBikeInfoActivity();
                }
            }
        });
        warrantyButton = (ImageButton) contentView.findViewById(R.id.home_button_warranty_land);
        warrantyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fragmentListener != null) {
                    dismiss();
                    fragmentListener.onOpenWarrantyInfoActivity();
                }
            }
        });

        // Morphing component / Antitheft component
        morphLayout = (LinearLayout) contentView.findViewById(R.id.morph_layout_inner_land);
        // Runs right after morphLayout is found, since the method returns early while that field
        // is null.
        onSetupMorphLayoutInnerEvent();

        antiTheftLayout = (RelativeLayout) contentView.findViewById(R.id.anti_theft_layout_land);

        bluetoothStatusIcon = (ImageView) contentView.findViewById(R.id.bluetooth_status_icon_land);
        bluetoothStatusDescription = (TextView) contentView.findViewById(R.id.bluetooth_status_description_land);

        antitheftSwitch = (SwitchCompat) contentView.findViewById(R.id.antitheftSwitch_land);
        antitheftLabel = (TextView) contentView.findViewById(R.id.antitheft_label_land);

        // A missing key reads as false.
        boolean antitheft = arguments.getBoolean("mIsAntitheftEnabled");
        // The listener is detached so that setting the initial checked state sends no command.
        antitheftSwitch.setOnCheckedChangeListener(null);
        // Without a bike connection the switch shows the stored value but reverts toggles; when
        // connected it sends commands.
        if (!BTConnectionManager.isBikeConnected()) {
            antitheftSwitch.setChecked(antitheft);
            antitheftSwitch.setOnCheckedChangeListener(disabledToggleListener);
        } else {
            antiTheftLayout.setEnabled(true);
            antitheftSwitch.setEnabled(true);
            if (antitheft)
                antitheftSwitch.setChecked(true);
            else {
                antitheftSwitch.setChecked(false);
            }
            antitheftSwitch.setOnCheckedChangeListener(enabledToggleListener);
        }

        // updateBluetoothState reads this state's ordinal, so the argument must be present.
        HomeBikeFragment.BluetoothState state = (HomeBikeFragment.BluetoothState) arguments.getSerializable("mBluetoothStateHomeBikeBottomLand");
        updateBluetoothState(state);
        // Only plus bikes show the antitheft section, and an alarm takes priority over the plain
        // on/off display.
        if (UserSingleton.get().getCurrentBike() != null && UserSingleton.get().getCurrentBike().isPlus()) {
            if (UserSingleton.get().getCurrentBike().isInAlarm()) {
                notifyAlarmEvent();
            } else {
                onUpdateAntitheftStatus(UserSingleton.get().getCurrentBike().isAntitheftOn());
            }
            antiTheftLayout.setVisibility(View.VISIBLE);
        } else {
            antiTheftLayout.setVisibility(View.GONE);
        }
        //Default Color Thumb and Track
        DrawableCompat.setTintList(antitheftSwitch.getThumbDrawable(), getResources().getColorStateList(R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(antitheftSwitch.getTrackDrawable(), getResources().getColorStateList(R.color.esb_switch_color_default));
        // Runs after the steps above, so the dialog opens with the antitheft controls disabled and
        // the reverting listener attached, whatever those steps chose. The runnable posted by
        // notifyAlarmEvent runs later and can still change that.
        setControlsEnabled(false);



        dialog.setContentView(contentView);
        // Fills the window and pins it to the bottom; the soft keyboard pans the content instead
        // of resizing it.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Otto events reach this dialog only while it is resumed.
        BusManager.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusManager.getInstance().register(this);
    }

    /**
     * This method is called by otto bus; won't call them directly in the application
     */
    @Subscribe public void onUpdateBTStateHomeBikeBottomLand(UpdateBTStateHomeBikeBottomLand event) {
        // Each event is applied the same way as the initial state taken from the arguments.
        updateBluetoothState(event.bluetoothState);
    }

    @Subscribe
    public void onNotifyAntitheftStatusLand(NotifyAntitheftStatusLand event) {
        onUpdateAntitheftStatus(event.antitheftStatus);
    }

    @Subscribe
    public void onNotifyAlarmLand(NotifyAlarmLand event) {
        // isInAlarm chooses between the alarm look and a return to the normal one.
        if (event.isInAlarm) {
            notifyAlarmEvent();
        } else {
            notifyNotInAlarmEvent();
        }
    }

    public void notifyAlarmEvent() {
        // Only bikes recorded in the stored alarm list get the alarm look; any other call does
        // nothing.
        if (UserSingleton.get().getCurrentBike() != null && DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName())) {
            // Posted to the main looper so the view changes run on the UI thread, whichever thread
            // calls this.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // The colors and the label need a context; the switch updates below run even
                    // when the dialog is detached.
                    if (getActivity() != null) {
                        DrawableCompat.setTintList(antitheftSwitch.getThumbDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_thumb_color_alarm));
                        DrawableCompat.setTintList(antitheftSwitch.getTrackDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_switch_color_alarm));
                        morphLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red));
                        antitheftLabel.setText(getString(R.string.plus_antitheft_remove_alarm));
                    }
                    // Shown checked while in alarm, with the listener detached first so no command
                    // is sent. When connected, turning it off sends ANTITHEFT_OFF and silences the
                    // sound.
                    antitheftSwitch.setOnCheckedChangeListener(null);
                    antitheftSwitch.setChecked(true);
                    if (BTConnectionManager.isBikeConnected()) {
                        antitheftSwitch.setEnabled(true);
                        antitheftSwitch.setOnCheckedChangeListener(enabledToggleListener);
                    } else {
                        antitheftSwitch.setOnCheckedChangeListener(disabledToggleListener);
                        antitheftSwitch.setEnabled(false);
                    }
                }
            });
        }
    }

    public void notifyNotInAlarmEvent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    DrawableCompat.setTintList(antitheftSwitch.getThumbDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_thumb_color_default));
                    DrawableCompat.setTintList(antitheftSwitch.getTrackDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_switch_color_default));
                    morphLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_blue));
                }

                // Without a connection the switch is reset to unchecked and disabled, with no
                // listener attached.
                if (!BTConnectionManager.isBikeConnected()) {
                    if (getActivity() != null)
                        antitheftLabel.setText(getString(R.string.home_page_anti_theft));
                    antitheftSwitch.setOnCheckedChangeListener(null);
                    antitheftSwitch.setEnabled(false);
                    antitheftSwitch.setChecked(false);
                } else {
                    // When connected the switch mirrors the current bike's antitheft flag; with no
                    // current bike it is left unchanged.
                    if (UserSingleton.get().getCurrentBike() != null) {
                        antitheftSwitch.setEnabled(true);
                        antitheftSwitch.setChecked(UserSingleton.get().getCurrentBike().isAntitheftOn());
                        antitheftSwitch.setOnCheckedChangeListener(enabledToggleListener);
                    }
                }
            }
        });
    }

    /**
     * Cancelling the sheet reports FINISH to the listener, the same as the finish button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (finishButtonClickedListener != null) {
            finishButtonClickedListener.onFinishButtonClicked(this, DismissAction.FINISH);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committed allowing state loss, so showing after the host saved its state does not throw,
        // but the add may be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    // Switches on the declaration order of HomeBikeFragment.BluetoothState
    private static void applyBluetoothState(HomeBikeFragmentBottomDialog fragment, HomeBikeFragment.BluetoothState bluetoothState) {
        // Called from the handler, which can fire after the dialog is detached; in that case it
        // returns without touching views.
        if (fragment.getActivity() == null) {
            return;
        }
        // Applied only while no bike is connected or connecting, so the handler's result cannot
        // overwrite a live connection status. Ordinals 0 and 2 show the off text and ordinal 1 the
        // error text, all with image level 0.
        if(!BTConnectionManager.isBikeConnected() && !BikeConnectionLogic.getInstance().isConnectionInProgress()){
            switch (bluetoothState.ordinal()) {
                case 0:
                    fragment.bluetoothStatusIcon.setImageLevel(0);
                    fragment.bluetoothStatusDescription.setText(fragment.getString(R.string.bt_text_off));
                    break;
                case 1:
                    fragment.bluetoothStatusIcon.setImageLevel(0);
                    fragment.bluetoothStatusDescription.setText(fragment.getString(R.string.bt_text_ko));
                    break;
                case 2:
                    fragment.bluetoothStatusIcon.setImageLevel(0);
                    fragment.bluetoothStatusDescription.setText(fragment.getString(R.string.bt_text_off));
                    break;
            }
        }
    }

    // Switches on the declaration order of HomeBikeFragment.BluetoothState
    private void updateBluetoothState(HomeBikeFragment.BluetoothState state) {
        // Ordinals 0 and 2 show off. Ordinal 1 changes the row only when no bike is selected.
        // Ordinal 3 is the only case that enables the controls, with level 1 and the OK text.
        // Ordinal 4 shows the error text, 5 shows level 2 with the connecting text, and 6 shows
        // level 3 with the Bluetooth error. Any other ordinal leaves the row as it is.
        switch (state.ordinal()) {
            case 0:
                setControlsEnabled(false);
                bluetoothStatusIcon.setImageLevel(0);
                bluetoothStatusDescription.setText(getString(R.string.bt_text_off));
                break;
            case 1:
                if (UserSingleton.get().getCurrentBike() == null) {
                    setControlsEnabled(false);
                    bluetoothStatusIcon.setImageLevel(0);
                    bluetoothStatusDescription.setText(getString(R.string.home_page_no_bike_added));
                }
                break;
            case 2:
                setControlsEnabled(false);
                bluetoothStatusIcon.setImageLevel(0);
                bluetoothStatusDescription.setText(getString(R.string.bt_text_off));
                break;
            case 3:
                setControlsEnabled(true);
                bluetoothStatusIcon.setImageLevel(1);
                bluetoothStatusDescription.setText(getString(R.string.bt_text_ok));
                break;
            case 4:
                setControlsEnabled(false);
                bluetoothStatusIcon.setImageLevel(0);
                bluetoothStatusDescription.setText(getString(R.string.bt_text_ko));
                break;
            case 5:
                setControlsEnabled(false);
                bluetoothStatusIcon.setImageLevel(2);
                bluetoothStatusDescription.setText(getString(R.string.home_page_connection_in_progress));
                break;
            case 6:
                setControlsEnabled(false);
                bluetoothStatusIcon.setImageLevel(3);
                bluetoothStatusDescription.setText(getString(R.string.home_page_bt_error));
                break;
            default:
                break;
        }
    }

    private void setControlsEnabled(boolean enabled) {
        // The enabled state and the listener change together; the checked state is left alone.
        antiTheftLayout.setEnabled(enabled);
        antitheftSwitch.setEnabled(enabled);

        if (enabled) {
            antitheftSwitch.setOnCheckedChangeListener(enabledToggleListener);
        } else {
            antitheftSwitch.setOnCheckedChangeListener(disabledToggleListener);
        }
    }

    /**
     * Splits the row between the shortcut buttons by weight. With a plus bike each child gets 0.25
     * and the security button shows, so four buttons share the width; otherwise each gets 0.33 and
     * security is hidden, leaving three. Assumes a logged-in user, since getUser() is used without
     * a check.
     */
    public void onSetupMorphLayoutInnerEvent() {
        if (morphLayout == null) {
            return;
        }
        if (UserSingleton.get().getUser().userHasPlusBike()) {
            updateMorphLayoutChildren(0.25f, View.VISIBLE);
        } else {
            updateMorphLayoutChildren(0.33f, View.GONE);
        }
    }

    /**
     * Each child gets fresh wrap-content params, centered vertically with the given weight, which
     * replaces any margins set in the layout; only the security button's visibility changes.
     */
    private void updateMorphLayoutChildren(float value, int securityLayoutVisibility) {
        for (int i = 0; i < morphLayout.getChildCount(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, value);
            params.gravity = Gravity.CENTER_VERTICAL;
            morphLayout.getChildAt(i).setLayoutParams(params);
            if (morphLayout.getChildAt(i).getId() == R.id.home_button_security_land)
                morphLayout.getChildAt(i).setVisibility(securityLayoutVisibility);
        }
    }

    /**
     * Skipped when there is no current bike, while the bike is in the stored alarm list, or when
     * the dialog is detached, so a plain status update never hides the alarm look. It resets the
     * colors and the label, then sets the switch to antitheftOn with the listener detached.
     * Finally it reattaches the reverting listener or the command-sending one, depending on the
     * connection.
     */
    public void onUpdateAntitheftStatus(boolean antitheftOn) {
        if (UserSingleton.get().getCurrentBike() != null && !DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName())) {
            if (getActivity() != null) {
                DrawableCompat.setTintList(antitheftSwitch.getThumbDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_thumb_color_default));
                DrawableCompat.setTintList(antitheftSwitch.getTrackDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_switch_color_default));
                morphLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_esb_blue));
                antitheftLabel.setText(getString(R.string.home_page_anti_theft));
                antitheftSwitch.setOnCheckedChangeListener(null);
                if (!BTConnectionManager.isBikeConnected()) {
                    if (getActivity() != null)
                        antitheftSwitch.setChecked(antitheftOn);
                    antitheftSwitch.setOnCheckedChangeListener(disabledToggleListener);
                } else {
                    if (antitheftOn)
                        antitheftSwitch.setChecked(true);
                    else {
                        antitheftSwitch.setChecked(false);
                    }
                    antitheftSwitch.setOnCheckedChangeListener(enabledToggleListener);
                }
            }
        }
    }

    /**
     * A simple dismiss actions enum
     */
    public enum DismissAction {
        FINISH;
    }

    /**
     * Callback notified when the dialog is finished or cancelled.
     */
    public interface OnFinishButtonClickedListener {

        /**
         * action is FINISH in every call made from this class.
         */
        public void onFinishButtonClicked(HomeBikeFragmentBottomDialog dialog, DismissAction action);
    }
}
