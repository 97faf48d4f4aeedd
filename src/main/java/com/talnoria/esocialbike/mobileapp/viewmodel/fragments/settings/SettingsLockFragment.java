/*
 * Lock settings screen with two switches, auto lock and anti-theft, kept in step with the bike's
 * security mode. onAttach registers for mode updates from SecurityLogic, onCreateView shows a
 * loading dialog and arms a timeout, and onResume asks the bike for its mode when connected.
 * onSettingLockStateChanged cancels the timeout and applies the mode to the switches, but an
 * invalid mode runs the timeout task at once. Toggling a switch writes a command to the bike,
 * shows the loading dialog and re-arms the timeout. If no mode arrives in time, the timeout task
 * shows a toast, closes the dialog and goes back.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;

public class SettingsLockFragment extends Fragment implements SecurityLogic.SettingLockStateListener {
    public static final String TAG = SettingsLockFragment.class.getSimpleName();
    /**
     * Despite the name, this holds 10 000 and is only used as a postDelayed delay, which is in
     * milliseconds, so it means ten seconds.
     */
    public static final long TIMEOUT_OPERATION_FAILED_SECONDS = 10 * 1000L;
    /**
     * Last mode other than invalid reported through onSettingLockStateChanged.
     */
    TYPE_ESBVAR.BIKE_SEC_MODE_TE lockState = TYPE_ESBVAR.BIKE_SEC_MODE_TE.BIKE_SEC_MODE_INVALID;
    LinearLayout container;
    SwitchCompat automaticLockSwitch;
    SwitchCompat automaticTrackingSwitch;
    AlertDialog loadingDialog;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment. Timeout posts and cancels all go through this one handler.
     */
    private final Handler handler = new Handler();
    /**
     * One shared task for every operation. Callers remove all pending callbacks before posting it,
     * so at most one timeout is waiting at a time.
     */
    private final Runnable operationTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.lock_settings_operation_failed, Toast.LENGTH_LONG).show();
            }
            loadingDialog.dismiss();
            getActivity().onBackPressed();
        }
    };
    private final CompoundButton.OnCheckedChangeListener autoLockListener = (compoundButton, b) -> {
        if (b) {
            sendPeripheralCommand(TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_AUTO_LOCK_ON);
        } else {
            sendPeripheralCommand(TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_AUTO_LOCK_OFF);
        }
    };
    private final CompoundButton.OnCheckedChangeListener antiTheftListener = (compoundButton, b) -> {
        if (b) {
            sendPeripheralCommand(TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_AUTO_ANTITHEFT_ON);
        } else {
            sendPeripheralCommand(TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_AUTO_ANTITHEFT_OFF);
        }
    };

    /**
     * Apply stored lock state to switches.
     */
    private void applyLockState(TYPE_ESBVAR.BIKE_SEC_MODE_TE state) {
        // A reported mode ends the current operation, so the loading dialog shown by onCreateView
        // or sendPeripheralCommand closes here.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Mode order: 1 auto lock, 2 anti-theft, 3 both; 0 and 4 clear both switches
        switch (state.ordinal()) {
            case 0:
            case 4:
                setAutoLockSwitch(false);
                setAntiTheftSwitch(false);
                break;
            case 1:
                setAutoLockSwitch(true);
                setAntiTheftSwitch(false);
                break;
            case 2:
                setAutoLockSwitch(false);
                setAntiTheftSwitch(true);
                break;
            case 3:
                setAutoLockSwitch(true);
                setAntiTheftSwitch(true);
                break;
            default:
                break;
        }
    }

    private void setAutoLockSwitch(boolean value) {
        // setChecked would otherwise call the listener, which would send a command back to the
        // bike for a change that came from the bike. The listener is removed for the update and
        // then restored.
        automaticLockSwitch.setOnCheckedChangeListener(null);
        automaticLockSwitch.setChecked(value);
        automaticLockSwitch.setOnCheckedChangeListener(autoLockListener);
    }

    private void setAntiTheftSwitch(boolean value) {
        automaticTrackingSwitch.setOnCheckedChangeListener(null);
        automaticTrackingSwitch.setChecked(value);
        automaticTrackingSwitch.setOnCheckedChangeListener(antiTheftListener);
    }

    private void sendPeripheralCommand(TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE state) {
        BikeConnectionLogic.getInstance().writeAntiTheftMode(state);
        // Cancels any pending timeout, including the one from onCreateView, so the ten seconds
        // count from this command.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(operationTimeoutTask, TIMEOUT_OPERATION_FAILED_SECONDS);
        loadingDialog.show();
    }

    public static SettingsLockFragment newInstance() {
        Bundle args = new Bundle();
        SettingsLockFragment fragment = new SettingsLockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Setup fragment listeners.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here lets mode updates reach the fragment before onCreateView has run.
        // onSettingLockStateChanged may then post applyLockState, which needs the switches and the
        // dialog that onCreateView creates.
        SecurityLogic.getInstance().addSettingLockStateListener(this);
    }

    /**
     * Cleanup fragment listeners.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        SecurityLogic.getInstance().removeSettingLockStateListener(this);
        // Removing the pending timeout stops it from running against a detached fragment.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Create view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_lock, container, false);
        this.container = view.findViewById(R.id.settings_lock_fragment_container);
        automaticLockSwitch = view.findViewById(R.id.setting_automatic_lock_switch);
        automaticTrackingSwitch = view.findViewById(R.id.setting_automatic_tracking_switch);

        UserInterfaceHelper.setSwitchCompactColorDefault(getActivity(), automaticLockSwitch);
        UserInterfaceHelper.setSwitchCompactColorDefault(getActivity(), automaticTrackingSwitch);
        automaticLockSwitch.setOnCheckedChangeListener(autoLockListener);
        automaticTrackingSwitch.setOnCheckedChangeListener(antiTheftListener);
        // Unlike SettingsFragment, every child is counted here whether visible or not. Example:
        // three children get white, gray, white.
        int visibleRow = 0;
        for (int i = 0; i < this.container.getChildCount(); i++) {
            View child = this.container.getChildAt(i);
            if (visibleRow % 2 == 0) {
                // White - even rows
                child.setBackgroundColor(getActivity().getResources().getColor(R.color.solid_white));
            } else {
                // Gray - odd rows
                child.setBackgroundColor(getActivity().getResources().getColor(R.color.alarm_route_box_color));
            }
            visibleRow++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setView(R.layout.layout_loading_dialog);
        loadingDialog = builder.create();
        // The dialog can't be cancelled by the user, so it stays up until a mode arrives, the
        // timeout task runs or the view is destroyed.
        loadingDialog.show();
        handler.postDelayed(operationTimeoutTask, TIMEOUT_OPERATION_FAILED_SECONDS);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog together with the view, so it does not stay on screen once the view is
        // gone.
        loadingDialog.dismiss();
    }

    /**
     * Obtain state when resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        if (BTConnectionManager.isBikeConnected()) {
            // The bike's reply is expected to come back through onSettingLockStateChanged. When
            // the bike is not connected nothing is sent, and the timeout armed in onCreateView
            // ends the wait.
            BikeConnectionLogic.getInstance().requestUpdateAntiTheftMode();
        }
    }

    @Override
    public void onSettingLockStateChanged(TYPE_ESBVAR.BIKE_SEC_MODE_TE state) {
        if (state == TYPE_ESBVAR.BIKE_SEC_MODE_TE.BIKE_SEC_MODE_INVALID) {
            // An invalid mode is treated as a failed operation: the timeout task is posted to run
            // now, without waiting for the delay.
            handler.post(operationTimeoutTask);
        } else {
            lockState = state;
            handler.removeCallbacksAndMessages(null);
            // This is posted to the main looper so the switches and dialog are updated on the UI
            // thread, whatever thread calls this method.
            new Handler(Looper.getMainLooper()).post(() -> applyLockState(state));
        }
    }
}
