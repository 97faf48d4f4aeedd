/*
 * Drives one battery change as a small state machine. The start button checks for a bike and a
 * network and then runs ChangeBatteryPermissionRequester, while registerListener handles the
 * registration connection and starts readBatteryData. During reading, the fragment installs itself
 * as the BLE service's listener and puts the previous one back when reading ends, fails or the
 * fragment is destroyed. Both read paths fill newBatterySerial and batteryModelData, and
 * sendBatteryChange posts them and ends in DONE or FAILED. Each state change goes through
 * setState, which hands the redraw to ChangeBatteryMainThreadPoster.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.changebattery;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryManufacturerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryModelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatterySerialBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignCapacityBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDeviceChemistryBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.BmsStaticCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.BcpManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_STATIC;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.CHAR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceFactory;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryModelDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeChangeBatteryDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import java.util.ArrayDeque;
import java.util.Queue;

import app.text.AppHelpers;

/**
 * Registers a new battery on the current bike. After the location permission, the app connects
 * to the bike in registration mode, reads the new battery's serial and model data over BLE (BMS
 * static packet on tracker2 boards, battery reads through the addon service otherwise) and sends
 * them with BikeDetailLogic.bikeChangeBattery. Every step is shown on screen.
 */
public class ChangeBatteryFragment extends Fragment implements BleServiceListener {

    public static final String TAG = ChangeBatteryFragment.class.getSimpleName();

    /**
     * IDLE is the initial state. updateView treats CONNECTING, READING and SENDING as busy, and
     * DONE and FAILED turn the start button into close and retry.
     */
    enum State {
        IDLE, CONNECTING, READING, SENDING, DONE, FAILED
    }

    /** Bluetooth name of the bike the new battery is registered on. */
    String bikeToRegister;

    /** Receives the registration-mode connection of the bike. */
    final BikeConnectionLogic.BikeConnectionHandler registerListener = new BikeConnectionLogic.BikeConnectionHandler() {
        @Override
        public void onBikeConnected(String deviceBtName, boolean isBikePlus) {
            super.onBikeConnected(deviceBtName, isBikePlus);
            // The connection leads straight into reading; readBatteryData itself checks that the
            // link is BLE.
            readBatteryData();
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            // Both forms of lost connection go through onConnectionFailure, which acts only while
            // connecting or reading.
            onConnectionFailure();
        }

        @Override
        public void onConnectionLost(String deviceAddress) {
            super.onConnectionLost(deviceAddress);
            onConnectionFailure();
        }
    };

    /**
     * Volatile because it is written and read from BLE, network and main-thread callbacks.
     */
    private volatile State state = State.IDLE;

    private TextView statusText;
    private ProgressBar progressBar;
    private Button startButton;

    /**
     * The service's listener from before reading; it is non-null only while this fragment stands
     * in its place, and is cleared once restored so a second restore does nothing.
     */
    private BleServiceListener previousServiceListener;
    /**
     * Pending addon reads, taken from the front; it stays null on tracker2 boards, where the
     * skip-on-error callbacks then do nothing.
     */
    private Queue<BleCommand> commandQueue;
    /**
     * The command whose answer is awaited; null before the first addon read and after the queue
     * runs dry.
     */
    private BleCommand currentCommand;
    /**
     * Counts notifications for currentCommand; it is reset to 0 for each command.
     */
    private int responseCount;

    /**
     * Filled field by field as answers arrive and sent as a whole; this one object is kept for the
     * fragment's life.
     */
    private final BatteryModelDataDTO batteryModelData = new BatteryModelDataDTO();
    /**
     * Required for sending: sendBatteryChange fails the flow when it is null or empty. It is
     * cleared at each start.
     */
    private String newBatterySerial;

    public static ChangeBatteryFragment newInstance() {
        ChangeBatteryFragment fragment = new ChangeBatteryFragment();
        // An empty bundle, so getArguments is not null for instances made here.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Called once the location permission is granted, right before the connection starts.
     */
    static void onLocationPermissionGranted(ChangeBatteryFragment fragment) {
        fragment.setState(State.CONNECTING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_battery, container, false);

        TextView description = view.findViewById(R.id.change_battery_description);
        description.setText(R.string.change_battery_description);
        statusText = view.findViewById(R.id.change_battery_status);
        progressBar = view.findViewById(R.id.change_battery_progress);
        startButton = view.findViewById(R.id.change_battery_start);
        // Cancel asks for confirmation with an OkCancelDialog whose answer goes to
        // ChangeBatteryDialogListener; the host must be a BaseActivity.
        startButton.setOnClickListener(v -> onStartClicked());
        view.findViewById(R.id.change_battery_cancel).setOnClickListener(v ->
                OkCancelDialog.newInstance(new ChangeBatteryDialogListener(this), R.string.change_battery_cancel_message,
                        getString(R.string.change_battery))
                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), OkCancelDialog.TAG));

        // Draws the current state at once, so a recreated view shows the step still under way.
        updateView();
        return view;
    }

    @Override
    public void onDestroy() {
        // Puts the BLE listener back if the fragment is destroyed mid-read, so the service no
        // longer reports to this fragment.
        restoreServiceListener();
        super.onDestroy();
    }

    private void onStartClicked() {
        // In DONE the same button closes the screen with RESULT_OK instead of starting again.
        if (state == State.DONE) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
            return;
        }
        BikeEntity bike = UserSingleton.get().getCurrentBike();
        // A bike without a Bluetooth name cannot be connected, so the flow stops before any state
        // change.
        if (bike == null || bike.getBtName() == null) {
            Toast.makeText(getActivity(), R.string.change_battery_no_bike, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            return;
        }
        // A retry clears the old serial, so a value from an earlier attempt is not sent again.
        bikeToRegister = bike.getBtName();
        newBatterySerial = null;
        new ChangeBatteryPermissionRequester(this).run();
    }

    private void setState(State newState) {
        state = newState;
        // Callbacks arrive on BLE and network threads.
        new ChangeBatteryMainThreadPoster(this).run();
    }

    /**
     * Shows the current step. Runs on the main thread.
     */
    void updateView() {
        // Does nothing before the view exists or once the fragment is detached, since posted
        // updates may arrive late.
        if (statusText == null || getActivity() == null) {
            return;
        }
        // The button is disabled while busy. For example, FAILED hides the progress bar, enables
        // the button and shows the retry text.
        boolean busy = state == State.CONNECTING || state == State.READING || state == State.SENDING;
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        startButton.setEnabled(!busy);
        startButton.setText(state == State.DONE ? R.string.change_battery_close
                : state == State.FAILED ? R.string.retry : R.string.change_battery_start);
        switch (state) {
            case CONNECTING:
                statusText.setText(R.string.change_battery_connecting);
                break;
            case READING:
                statusText.setText(R.string.change_battery_reading);
                break;
            case SENDING:
                statusText.setText(R.string.change_battery_sending);
                break;
            case DONE:
                statusText.setText(R.string.change_battery_done);
                break;
            case FAILED:
                statusText.setText(R.string.change_battery_failed);
                break;
            default:
                statusText.setText("");
                break;
        }
    }

    private void onConnectionFailure() {
        // A drop after the battery was sent changes nothing.
        if (state == State.CONNECTING || state == State.READING) {
            // The listener is restored before FAILED, so a retry starts from the original one.
            restoreServiceListener();
            setState(State.FAILED);
        }
    }

    private void restoreServiceListener() {
        BleService bleService = BikeConnectionLogic.getInstance().getBleService();
        // Restores only when this fragment swapped a listener in; clearing the field makes a
        // repeat call do nothing.
        if (bleService != null && previousServiceListener != null) {
            bleService.setServiceListener(previousServiceListener);
            previousServiceListener = null;
        }
    }

    /**
     * Reads the new battery: one BMS static packet on tracker2 boards, otherwise the battery reads
     * of the addon service, one at a time.
     */
    private void readBatteryData() {
        BleService bleService = BikeConnectionLogic.getInstance().getBleService();
        if (!BikeConnectionLogic.getInstance().isBleConnection() || bleService == null) {
            // Battery data is read over BLE only.
            setState(State.FAILED);
            return;
        }
        // READING is set before the listener swap, because onDataAvailable ignores everything
        // outside READING.
        setState(State.READING);
        // Saves the service's own listener; from here on this fragment receives every notification
        // until restoreServiceListener runs.
        previousServiceListener = bleService.getServiceListener();
        bleService.setServiceListener(this);

        if (DataLoggerLogic.get().bikeHasTracker2()) {
            Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
            // A single request; its answer comes back in onDataAvailable as BCP data.
            BcpManager.INSTANCE.requestBmsStatic(bleService, tracker2BleService);
        } else {
            // The serial is read first, then the model details; the queue order is the order of
            // writes, one command at a time.
            commandQueue = new ArrayDeque<>();
            commandQueue.add(new ReadBatterySerialBleCommand());
            commandQueue.add(new ReadBatteryManufacturerBleCommand());
            commandQueue.add(new ReadBatteryModelBleCommand());
            commandQueue.add(new ReadDeviceChemistryBleCommand());
            commandQueue.add(new ReadDesignCapacityBleCommand());
            commandQueue.add(new ReadDesignVoltageBleCommand());
            readNextCommand();
        }
    }

    private void readNextCommand() {
        // Each command starts with no notifications counted.
        responseCount = 0;
        currentCommand = commandQueue != null ? commandQueue.poll() : null;
        // An empty queue means every addon read has ended, whether answered or skipped, so the
        // listener is restored before the network step.
        if (currentCommand == null) {
            restoreServiceListener();
            sendBatteryChange();
            return;
        }
        if (currentCommand instanceof AddonBleCommand) {
            AddonBleService addonBleService = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");
            // The command bytes go to the addon service's BMS data characteristic; the answer
            // returns through onDataAvailable.
            BikeConnectionLogic.getInstance().getBleService()
                    .writeServiceData(addonBleService, addonBleService.getWriteBmsDataUUID(), currentCommand.getData());
        } else {
            // A command that is not an AddonBleCommand is skipped by moving straight to the next
            // one.
            readNextCommand();
        }
    }

    /**
     * Sends the new battery to the server once its serial is known.
     */
    private void sendBatteryChange() {
        BikeEntity bike = UserSingleton.get().getCurrentBike();
        // Without a serial the flow fails even if other fields were read; model fields that were
        // not read are sent as they are.
        if (newBatterySerial == null || newBatterySerial.isEmpty() || bike == null) {
            setState(State.FAILED);
            return;
        }
        setState(State.SENDING);

        BikeChangeBatteryDTO dto = new BikeChangeBatteryDTO();
        dto.setBikeId(bike.getId());
        dto.setBtName(bikeToRegister);
        dto.setNewBatterySerial(newBatterySerial);
        dto.setBatteryModelData(batteryModelData);
        dto.setRequestUserId(AppHelpers.getCurrentUserId());

        // Copies the serial, so onBatteryChanged stores the value that was sent even if a restart
        // changes the field meanwhile.
        final String serial = newBatterySerial;
        BikeDetailLogic.bikeChangeBattery(dto, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
                // Either success callback completes the change in the same way.
                onBatteryChanged(serial);
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
                onBatteryChanged(serial);
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                TalnoriaLogger.logError(TAG, "Battery change refused: " + errorCode);
                setState(State.FAILED);
            }
        });
    }

    private void onBatteryChanged(String serial) {
        BikeEntity bike = UserSingleton.get().getCurrentBike();
        if (bike != null) {
            // Keeps the in-memory bike's battery serial in step with what the server accepted.
            bike.setBatterySerial(serial);
        }
        setState(State.DONE);
    }

    /**
     * Joins the characters after FormatUtils.cleanShitFromFW cleans each one; an empty array gives
     * the empty string.
     */
    private static String toText(CHAR_T[] chars) {
        StringBuilder text = new StringBuilder();
        for (CHAR_T letter : chars) {
            text.append(FormatUtils.cleanShitFromFW(letter.toString()));
        }
        return text.toString();
    }

    @Override
    public void onDataAvailable(String serviceUUID, String characteristicUUID, String normalData, byte[] rawData) {
        // Notifications outside READING, such as late answers during SENDING, are ignored.
        if (state != State.READING) {
            return;
        }
        if (DataLoggerLogic.get().bikeHasTracker2()) {
            Tracker2BleService tracker2Service = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
            byte[] payload = BcpManager.INSTANCE.retrieveBcpData(rawData, BikeConnectionLogic.getInstance().getBleService(), tracker2Service);
            // Null until the BCP message is complete.
            if (payload == null) {
                return;
            }
            byte[] bcpPayload = BcpManager.INSTANCE.retrievePayload(payload);
            // Other packets: keep waiting for the BMS static one.
            if (BcpManager.INSTANCE.getEsbAppPacketType(bcpPayload) != TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_BMS_STATIC) {
                return;
            }
            // A packet that cannot be deserialized ends the flow as FAILED.
            ESB_BLE_APP_BMS_STATIC bmsStatic = BmsStaticCommand.deserialize(bcpPayload);
            if (bmsStatic == null) {
                restoreServiceListener();
                setState(State.FAILED);
                return;
            }
            // Serial, manufacturer and model come from character arrays, and capacity and voltage
            // from 16-bit values widened to float; chemistry is not set on this path.
            newBatterySerial = toText(bmsStatic.vCHAR_BatterySerialNumber);
            batteryModelData.setBatteryManufacturer(toText(bmsStatic.vCHAR_BatteryManufacturerName));
            batteryModelData.setBatteryModel(toText(bmsStatic.vCHAR_BatteryModel));
            batteryModelData.setDesignCapacity((float) bmsStatic.UINT16_DesignCapacity.getValue());
            batteryModelData.setDesignVoltage((float) bmsStatic.UINT16_DesignVoltage.getValue());
            // The listener is restored before sending, as on the addon path.
            restoreServiceListener();
            sendBatteryChange();
        } else if (currentCommand != null) {
            // Each notification is added to the command before it is counted.
            currentCommand.addResponse(rawData);
            // Battery reads answer in two notifications.
            if (currentCommand.isWaitResponse() && ++responseCount != 2) {
                return;
            }
            if (currentCommand instanceof ReadBatterySerialBleCommand) {
                newBatterySerial = ((ReadBatterySerialBleCommand) currentCommand).parse();
            } else if (currentCommand instanceof ReadBatteryManufacturerBleCommand) {
                batteryModelData.setBatteryManufacturer(((ReadBatteryManufacturerBleCommand) currentCommand).parse());
            } else if (currentCommand instanceof ReadBatteryModelBleCommand) {
                batteryModelData.setBatteryModel(((ReadBatteryModelBleCommand) currentCommand).parse());
            } else if (currentCommand instanceof ReadDeviceChemistryBleCommand) {
                batteryModelData.setChemistry(((ReadDeviceChemistryBleCommand) currentCommand).parse());
            } else if (currentCommand instanceof ReadDesignCapacityBleCommand) {
                batteryModelData.setDesignCapacity(((ReadDesignCapacityBleCommand) currentCommand).parse());
            } else if (currentCommand instanceof ReadDesignVoltageBleCommand) {
                batteryModelData.setDesignVoltage(((ReadDesignVoltageBleCommand) currentCommand).parse());
            }
            // Moves on for every command; a type not matched above only skips parsing.
            readNextCommand();
        }
    }

    @Override
    public void onRequestNotSupported(boolean successful) {
        // A read the battery does not offer is skipped.
        if (state == State.READING && commandQueue != null) {
            readNextCommand();
        }
    }

    @Override
    public void onRequestWriteGenericError(int errorCode, String characteristicUUID) {
        // A failed write skips that read in the same way, so one refused field does not stop the
        // rest.
        if (state == State.READING && commandQueue != null) {
            readNextCommand();
        }
    }

    @Override
    public void onRequestWriteSuccess(String characteristicUUID) {
    }

    @Override
    public void onConnected(String deviceAddress) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onConnectionFailed() {
        // Connection losses reported to the service listener end the flow only while connecting or
        // reading.
        onConnectionFailure();
    }

    @Override
    public void onDisconnected(String deviceAddress) {
        onConnectionFailure();
    }

    @Override
    public void onDisconnected(String deviceAddress, int status) {
        onConnectionFailure();
    }

    @Override
    public void onServiceDiscovered() {
    }

    @Override
    public void writeAssistLevel(int assistLevel, BleCommandSendManager.SetAssistLevelListener listener) {
    }

    @Override
    public void writeCrashStatus(CrashStatus crashStatus, BleCommandSendManager.CrashStatusListener listener) {
    }

    @Override
    public void writeLockStatus(boolean isLocked) {
    }

    @Override
    public void writeSetStatusAntitheft(String status) {
    }

    @Override
    public void writeThrustFactors(int[] thrustFactors, BleCommandSendManager.ThrustFactorListener listener) {
    }
}
