/*
 * Android bound service that connects app code to one static BleManager. Calls to enable services,
 * write data or read characteristics go straight to the manager. The manager reports back to this
 * service, which onCreate registers as its listener. For most events the service sends a broadcast
 * intent, writes a debug CSV line when the PRE_CONNECTION level allows it, and passes the event to
 * the one registered BleServiceListener. A BleCommandChain listener is called at once on the
 * calling thread; any other listener is posted to the main looper. Clients get the instance
 * through LocalBinder and then call setServiceListener.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import app.text.AppHelpers;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.BleServicesDictionary;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BleCommandChain;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleService extends Service implements BleServiceListener {

    /**
     * Tag for the debug log line written by setServiceListener.
     */
    private static final String logTag = BleService.class.getSimpleName();
    // BLE Service actions
    private static final String packageName = BleService.class.getPackage().getName();
    /**
     * Every action and extra key is prefixed with this package name, e.g.
     * "com.talnoria.esocialbike.mobileapp.bluetooth.ble.ACTION_GATT_CONNECTED". Receivers must
     * match these exact strings.
     */
    public static final String ACTION_GATT_CONNECTED = AppHelpers.appendTwoStrings(new StringBuilder(), packageName, ".ACTION_GATT_CONNECTED");
    public static final String ACTION_GATT_DISCONNECTED = AppHelpers.appendTwoStrings(new StringBuilder(), packageName, ".ACTION_GATT_DISCONNECTED");
    public static final String ACTION_GATT_SERVICES_DISCOVERED = AppHelpers.appendTwoStrings(new StringBuilder(), packageName, ".ACTION_GATT_SERVICES_DISCOVERED");
    /**
     * The broadcast for this action is built in onDataAvailable and carries the service UUID,
     * characteristic UUID, text and raw-byte extras defined below.
     */
    public static final String ACTION_DATA_AVAILABLE = AppHelpers.appendTwoStrings(new StringBuilder(), packageName, ".ACTION_DATA_AVAILABLE");
    public static final String ACTION_REQUEST_NOT_SUPPORTED = AppHelpers.appendTwoStrings(new StringBuilder(), packageName, ".ACTION_REQUEST_NOT_SUPPORTED");
    public static final String EXTRA_SERVICE_UUID = AppHelpers.appendTwoStrings(new StringBuilder(), packageName, ".EXTRA_SERVICE_UUID");
    public static final String EXTRA_CHARACTERISTIC_UUID = AppHelpers.appendTwoStrings(new StringBuilder(), packageName, ".EXTRA_CHARACTERISTIC_UUI");
    public static final String EXTRA_DATA = AppHelpers.appendTwoStrings(new StringBuilder(), packageName, ".EXTRA_DATA");
    public static final String EXTRA_TEXT = AppHelpers.appendTwoStrings(new StringBuilder(), packageName, ".EXTRA_TEXT");

    // BLE
    private final static BleManager bleManager = new BleManager();
    /**
     * The same binder is handed to every client that binds; it only exposes this service instance.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * The single listener that receives forwarded events. It may be null, in which case posted
     * events are dropped when they run.
     */
    private BleServiceListener serviceListener;

    /**
     * Bound to the main looper, so posted listener calls run on the UI thread whatever thread the
     * manager reported on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The broadcast carries no extras, so receivers learn only which action happened.
     */
    private void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Returns true only if a discovered service's UUID string equals serviceUUID exactly and one
     * of its characteristics' UUID strings equals characteristicUUID. UUID.toString() gives
     * lowercase hex, so an uppercase argument never matches even when the device has that
     * characteristic.
     */
    public boolean checkGattCharacteristic(String serviceUUID, String characteristicUUID) {
        // get required service
        List<BluetoothGattService> services = getSupportedGattServices();
        String serviceName = BleServicesDictionary.getInstance().getServiceName(serviceUUID);
        String charName = BleServicesDictionary.getInstance().getCharacteristicName(characteristicUUID);

        // With no service list from the manager, the answer is false rather than an exception.
        if ((services == null))
            return false;

        // verify if that services provides that characteristic
        for (BluetoothGattService service : services) {
            // Equality is called on serviceUUID, so a null serviceUUID throws NullPointerException
            // as soon as any service is listed.
            if (serviceUUID.equals(service.getUuid().toString())) {
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    if (characteristic.getUuid().toString().equals(characteristicUUID)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same exact, case-sensitive string match as checkGattCharacteristic, but on the service UUID
     * only. A null list or no match gives false.
     */
    public boolean checkGattService(String serviceUUID) {
        List<BluetoothGattService> services = getSupportedGattServices();

        if (services != null) {
            for (BluetoothGattService service : services) {
                if (service.getUuid().toString().equals(serviceUUID)) {
                    return true;
                }
            }
            return false;
        } else return false;
    }

    /**
     * Enables or disables a service on the currently connected device.
     */
    public void enableService(BleDiscoverableService<?> service, boolean enable) {
        // The manager does the actual work. The rest of this method only builds a debug line.
        bleManager.enableService(service, enable);
        // tab first holds the dictionary name of the service, then is overwritten with the whole
        // log line built from the enable flag, that name and the service UUID.
        String tab = BleServicesDictionary.getInstance().getServiceName(service.getServiceUUID());
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            StringBuilder builder = new StringBuilder();
            AppHelpers.appendFourStrings(builder, enable ? "Enabled" : "Disabled", " Service: ", tab, " - ");
            tab = builder.append(service.getServiceUUID()).toString();
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, tab);
        }
    }

    /**
     * Writes the service data.
     */
    public void writeServiceData(BleDiscoverableService<?> service, String uuid, byte[] value) {
        // Passes the arguments to the shared manager unchanged; nothing is broadcast or logged
        // here.
        bleManager.writeServiceData(service, uuid, value);
    }


    /**
     * The dependencies array is passed unchanged to the manager; this method adds no logging.
     */
    public void enableServiceMultiple(BleDiscoverableService<?> service, boolean enable, final String[] dependencies) {
        bleManager.enableServiceMultiple(service, enable, dependencies);
    }

    /**
     * Returns the static manager, which every instance of this service shares.
     */
    public BleManager getBleManager() {
        return bleManager;
    }

    public BleServiceListener getServiceListener() {
        return this.serviceListener;
    }

    /**
     * Enables or disables a service for the given UUID on the currently connected device.
     */
    public void enableService(BleDiscoverableService<?> service, boolean enable, String uuid) {
        // Same as the two-argument overload, but also passes a UUID to the manager. The log line
        // still names only the service UUID, not this argument.
        bleManager.enableService(service, enable, uuid);

        String tab = BleServicesDictionary.getInstance().getServiceName(service.getServiceUUID());
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            StringBuilder builder = new StringBuilder();
            AppHelpers.appendFourStrings(builder, enable ? "Enabled" : "Disabled", " Service: ", tab, " - ");
            tab = builder.append(service.getServiceUUID()).toString();
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, tab);
        }
    }

    /**
     * The result may be null; both check methods treat null as "not found".
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        return bleManager.getSupportedGattServices();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Order is broadcast, then debug log, then listener, so broadcast receivers hear of the
     * connection before a posted listener call runs.
     */
    @Override
    public void onConnected(String address) {
        broadcastAction(ACTION_GATT_CONNECTED);
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            String tab = AppHelpers.concatTwoStrings("Connected with ", address);
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, tab);
        }

        // The listener is read once here to choose the path. A BleCommandChain is called
        // synchronously, before this callback returns to the manager.
        BleServiceListener listener = this.serviceListener;
        if (listener instanceof BleCommandChain) {
            listener.onConnected(address);
        } else {
            // The posted task reads the field again when it runs. If the listener was replaced or
            // set to null in the meantime, the new one or no one gets the event.
            mainHandler.post(() -> {
                BleServiceListener current = this.serviceListener;
                if (current != null) {
                    current.onConnected(address);
                }
            });
        }
    }

    /**
     * Required by the interface; the manager's no-argument connection event is ignored here.
     */
    @Override
    public void onConnected() {

    }

    /**
     * A failed connection is broadcast as ACTION_GATT_DISCONNECTED, so broadcast receivers cannot
     * tell it apart from a disconnect; only the listener gets onConnectionFailed.
     */
    @Override
    public void onConnectionFailed() {
        broadcastAction(ACTION_GATT_DISCONNECTED);
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            String tab = "Connection failed";
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, tab);
        }

        BleServiceListener listener = this.serviceListener;
        if (listener instanceof BleCommandChain) {
            listener.onConnectionFailed();
        } else {
            mainHandler.post(() -> {
                BleServiceListener current = this.serviceListener;
                if (current != null)
                    current.onConnectionFailed();
            });
        }
    }

    /**
     * Without this registration the manager's callbacks never reach this service. Because the
     * manager is static, the most recently created instance wins.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // receive the manager's callbacks
        bleManager.setServiceListener(this);
    }

    /**
     * Both the decoded text and the raw bytes go out in the broadcast and to the listener, so
     * consumers can pick either form.
     */
    @Override
    public void onDataAvailable(String serviceUUID, String characteristicUUID, String normalData, byte[] rawData) {
        final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_SERVICE_UUID, serviceUUID);
        intent.putExtra(EXTRA_CHARACTERISTIC_UUID, characteristicUUID);
        intent.putExtra(EXTRA_TEXT, normalData);
        intent.putExtra(EXTRA_DATA, rawData);
        sendBroadcast(intent);

        BleServiceListener listener = this.serviceListener;
        if (listener instanceof BleCommandChain) {
            listener.onDataAvailable(serviceUUID, characteristicUUID, normalData, rawData);
        } else {
            mainHandler.post(() -> {
                BleServiceListener current = this.serviceListener;
                if (current != null) {
                    current.onDataAvailable(serviceUUID, characteristicUUID, normalData, rawData);
                }
            });
        }
    }

    /**
     * After the broadcast and the listener call, the debug CSV log is sent under a device-based
     * name.
     */
    @Override
    public void onDisconnected(String address) {
        broadcastAction(ACTION_GATT_DISCONNECTED);
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            String tab = AppHelpers.concatTwoStrings("Disconnected from ", address);
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, tab);
        }
        BleServiceListener listener = this.serviceListener;
        if (listener instanceof BleCommandChain) {
            listener.onDisconnected(address);
        } else {
            mainHandler.post(() -> {
                BleServiceListener current = this.serviceListener;
                if (current != null) {
                    current.onDisconnected(address);
                }
            });
        }
        // The log is named after the bike's Bluetooth name when there is one. Otherwise the colons
        // are stripped from the address, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        String btName = AppHelpers.getBikeBtName();
        if (btName != null) {
            BleDebuggerCsv.getInstance().sendLogFile(btName);
        } else {
            BleDebuggerCsv.getInstance().sendLogFile(address.replace(":", ""));
        }
    }

    /**
     * The status is always written to the debug log, and every status is broadcast as
     * ACTION_GATT_DISCONNECTED.
     */
    @Override
    public void onDisconnected(String address, final int status) {
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            String tab = "Disconnected from " + address + " with status code: " + status;
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, tab);
        }
        // Only status 133 reaches the listener through the two-argument callback with its status.
        // For example, status 8 goes to the else branch and the listener gets
        // onDisconnected(address) without a status.
        if (status == 133) {
            broadcastAction(ACTION_GATT_DISCONNECTED);
            BleServiceListener listener = this.serviceListener;
            if (listener instanceof BleCommandChain) {
                listener.onDisconnected(address, status);
            } else {
                mainHandler.post(() -> {
                    BleServiceListener current = this.serviceListener;
                    if (current != null) {
                        current.onDisconnected(address, status);
                    }
                });
            }
        } else {
            broadcastAction(ACTION_GATT_DISCONNECTED);
            BleServiceListener listener = this.serviceListener;
            if (listener instanceof BleCommandChain) {
                listener.onDisconnected(address);
            } else {
                mainHandler.post(() -> {
                    BleServiceListener current = this.serviceListener;
                    if (current != null) {
                        current.onDisconnected(address);
                    }
                });
            }
        }
        // Sends the log the same way as onDisconnected(String), so this runs once per disconnect
        // event, whichever overload the manager calls.
        String btName = AppHelpers.getBikeBtName();
        if (btName != null) {
            BleDebuggerCsv.getInstance().sendLogFile(btName);
        } else {
            BleDebuggerCsv.getInstance().sendLogFile(address.replace(":", ""));
        }

    }

    /**
     * The broadcast does not include the supported flag; only the listener receives that value.
     */
    @Override
    public void onRequestNotSupported(boolean supported) {
        broadcastAction(ACTION_REQUEST_NOT_SUPPORTED);

        BleServiceListener listener = this.serviceListener;
        if (listener instanceof BleCommandChain) {
            listener.onRequestNotSupported(supported);
        } else {
            mainHandler.post(() -> {
                BleServiceListener current = this.serviceListener;
                if (current != null) {
                    current.onRequestNotSupported(supported);
                }
            });
        }
    }

    /**
     * Write results are not broadcast; only the registered listener learns of them.
     */
    @Override
    public void onRequestWriteGenericError(int errorCode, String characteristicUUID) {
        BleServiceListener listener = this.serviceListener;
        if (listener instanceof BleCommandChain) {
            listener.onRequestWriteGenericError(errorCode, characteristicUUID);
        } else {
            mainHandler.post(() -> {
                BleServiceListener current = this.serviceListener;
                if (current != null) {
                    current.onRequestWriteGenericError(errorCode, characteristicUUID);
                }
            });
        }
    }

    /**
     * Like the error path: there is no broadcast, and the event is lost if no listener is set when
     * the posted task runs.
     */
    @Override
    public void onRequestWriteSuccess(final String characteristicUUID) {
        BleServiceListener listener = this.serviceListener;
        if (listener instanceof BleCommandChain) {
            listener.onRequestWriteSuccess(characteristicUUID);
        } else {
            mainHandler.post(() -> {
                BleServiceListener current = this.serviceListener;
                if (current != null) {
                    current.onRequestWriteSuccess(characteristicUUID);
                }
            });
        }
    }

    /**
     * Broadcast and log come before the listener call. Once this event has arrived,
     * getSupportedGattServices is what the check methods search.
     */
    @Override
    public void onServiceDiscovered() {
        broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            String tab = "Service discovered";
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, tab);
        }

        BleServiceListener listener = this.serviceListener;
        if (listener instanceof BleCommandChain) {
            listener.onServiceDiscovered();
        } else {
            this.mainHandler.post(() -> {
                BleServiceListener current = this.serviceListener;
                if (current != null) {
                    current.onServiceDiscovered();
                }
            });
        }
    }

    /**
     * The default result is returned and the listener is not cleared, so it keeps getting events
     * after clients unbind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Requests a read on a given characteristicUuid for the given service.
     */
    public void readCharacteristicData(BleDiscoverableService<?> service, String characteristicUuid) {
        // Only forwards the read request to the manager; this method broadcasts nothing itself.
        bleManager.readCharacteristicData(service, characteristicUuid);
    }

    // Binders and callbacks

    @Override
    public void writeAssistLevel(final int assistLevel, BleCommandSendManager.SetAssistLevelListener setAssistLevelListener) {

    }


    @Override
    public void writeCrashStatus(final CrashStatus crashStatus, BleCommandSendManager.CrashStatusListener crashStatusListener) {

    }

    @Override
    public void writeSetStatusAntitheft(final String status) {

    }

    @Override
    public void writeThrustFactors(int[] thrustFactors, BleCommandSendManager.ThrustFactorListener thrustFactorListener) {

    }

    @Override
    public void writeLockStatus(final boolean isLocked) {

    }

    /**
     * Replaces any earlier listener and accepts null. Posted events that have not run yet go to
     * whatever is set when they run.
     */
    public void setServiceListener(final BleServiceListener serviceListener) {
        TalnoriaLogger.logDebug(logTag, "Listener: " + serviceListener);
        this.serviceListener = serviceListener;
    }

    /**
     * A client in the same process casts the IBinder from onBind to this type and calls getService
     * to reach the service's public methods.
     */
    public class LocalBinder extends Binder {
        /**
         * Get the service instance
         *
         * @return BleService
         */
        public BleService getService() {
            return BleService.this;
        }
    }
}
