package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Uses an {@link BleGattExecutor} to handle GATT operations.
 * <p>
 * State control is implemented using a simple Finite-State Machine to a certain degree.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleManager implements BleExecutorListener {

    // Misc
    private final BleGattExecutor gattExecutor = BleUtils.createExecutor(this);
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    private BleServiceListener serviceListener;

    // Connection state
    private int connectionState = STATE_DISCONNECTED;
    private String connectedAddress;

    // Handler
    private CountDownTimer connectTimer = new CountDownTimer(15 * 1000, 7500) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Do nothing
        }

        @Override
        public void onFinish() {
            // Acts only if the state is still CONNECTING. Once onConnectionStateChange has moved
            // the state to CONNECTED or DISCONNECTED, the timer expiring has no effect.
            if (connectionState == STATE_CONNECTING) {
                // No connection progress has been made, stop trying
                connectionState = STATE_DISCONNECTED;
                // Tears down the half-open client so that a later connect() passes its gatt ==
                // null check.
                resetGatt();

                if (serviceListener != null)
                    serviceListener.onConnectionFailed();
            }
        }
    };

    /**
     * Values of connectionState returned by getState(). They are separate from BluetoothProfile's
     * STATE_* values, which arrive as newState in onConnectionStateChange.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * Necessary to ensure that the previous GATT client object is closed and you initialize a new
     * one.
     */
    private void resetGatt() {


        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Reset GATT method called");
            }
        }
        // Disconnects before closing, then drops the reference, so gatt == null means no client
        // exists.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Broadcast data available for a connected service.
     *
     * @param characteristic The characteristic whose value is reported.
     */
    private void handleCharacteristicData(BluetoothGattCharacteristic characteristic) {
        // Listeners receive UUIDs as strings. The same string is the key used to look up the
        // service in BleServiceFactory.
        final String serviceUuid = characteristic.getService().getUuid().toString();
        final String charUuid = characteristic.getUuid().toString();
        final BleDiscoverableService service = BleServiceFactory.getService(serviceUuid);
        final String dataString;
        final byte[] data;

        if (service != null) {
            // We're communicating with a known service
            service.onCharacteristicChanged(characteristic);
            dataString = service.getDataString();
            // For a known service, both the text and the bytes come from the service after it has
            // parsed the characteristic, not from the raw value.
            data = (byte[]) service.getData();

        } else {
            // Unknown service: report the raw value as text followed by its hex dump
            data = characteristic.getValue();
            // A null or empty value gives a null dataString. data is still passed through
            // unchanged, as null or as an empty array.
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    // Negative bytes print as two unsigned hex digits, e.g. (byte) 0xFF -> "FF".
                    // Each byte is followed by a space, so {0x41, 0x42} gives "41 42 ".
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                // Example: the bytes 0x41 0x42 give "AB\n41 42 ". The text part is decoded with
                // the platform default charset.
                dataString = new String(data) + "\n" + stringBuilder.toString();
            } else {
                dataString = null;
            }
        }

        // Notify any listeners that we've received data
        if (serviceListener != null) {
            serviceListener.onDataAvailable(serviceUuid, charUuid, dataString, data);
        }
    }

    /**
     * Writes a debug entry telling that the adapter or the GATT client is not initialized.
     *
     * @param method Method from which the logging operation was initiated.
     */
    private void logNotInitialized(String method) {
        // Debugger
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            final String briefMessage = "BluetoothAdapter not initialized from " + method + " -> null state (true = is null): "
                    + "gatt: " + (gatt == null) + ", adapter: " + (bluetoothAdapter == null);
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, briefMessage);
            }
        }
    }

    /**
     * Starts off the connection by initiating the connection to the underlying GATT server. This
     * method should only be called once per session.
     * If the connection is still pending when the connection timer runs out, the GATT client is
     * reset and {@link BleServiceListener#onConnectionFailed()} is called.
     */
    public boolean connect(Context appcontext, String deviceAddress) {
        // Rejects a second connect once a client exists. The client is only assigned when the
        // posted connectToDevice runs, so two calls in quick succession both pass this check.
        if (gatt != null) {
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                    BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Gatt already initialized when trying to connecting. Returning.");
                }
            }
            return false;

        }

        if (bluetoothAdapter == null || deviceAddress == null) {
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                    BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "BluetoothAdapter not initialized or unspecified address.");
                }
            }
            return false;
        }

        // Get BluetoothDevice object for connectGatt
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        if (device == null) {
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                    BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Device not found. Unable to connect.");
                }
            }
            return false;
        }

        // Clear BLE Caches
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && gatt != null) {
            refreshGattCache(gatt);
        }

        // Connect to the remote device
        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            final String connectionRequest = "Connecting to " + deviceAddress + "...";
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, connectionRequest);
            }
        }

        // Connect to the remote device on the main thread
        final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
        // The GATT client is created asynchronously on the main looper, so gatt is still unset
        // when connect() returns true.
        uiThreadHandler.post(() -> connectToDevice(device, appcontext));

        // Remaining actions will be performed when the gatt client receives a listener update
        connectedAddress = deviceAddress;
        // State and timer are set right after posting, not when the client exists. The timer
        // therefore measures from the request, including the main-thread delay.
        connectionState = STATE_CONNECTING;

        connectTimer.start(); // Kick off the timer that looks for connection failures

        return true;
    }

    /**
     * Disconnects an existing connection or cancels a pending connection. The disconnection result
     * is reported asynchronously through the {@link BluetoothGattCallback#onConnectionStateChange(BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || gatt == null) {
            logNotInitialized("disconnect");
            return;
        }

        // Only starts the disconnect. State changes, close() and the listener call happen in
        // onConnectionStateChange when the stack reports it.
        gatt.disconnect();

        // Clear BLE Caches after disconnecting
        if (gatt == null) return;
        // Forces the stack to drop its cached service table for this client, so services are
        // rediscovered on the next connection.
        refreshGattCache(gatt);
    }

    /**
     * Sets the char or descriptor to notify for the the given service to be notified or stopped
     * from being notified of data changes.
     *
     * @param service A {@link BleDiscoverableService} object.
     * @param enable  Start or stop notification.
     */
    public void enableService(BleDiscoverableService<?> service, boolean enable) {

        if (service == null) {
            return;
        }

        if (bluetoothAdapter == null || gatt == null) {
            logNotInitialized("enableService");
            return;
        }

        // Queues the operation, then asks the executor to run its queue on the current client.
        // Operations are never issued to the GATT client directly from here.
        gattExecutor.enable(service, enable);
        gattExecutor.execute(gatt);
    }

    /**
     * Sets the char or descriptor or multiples chars to notify for the the given service.
     *
     * @param service        A {@link BleDiscoverableService} object.
     * @param enable         Start or stop notification.
     * @param servicesToEnable Array of UUIDs of characteristics whose notify changes should be enabled or disabled.
     */
    public void enableServiceMultiple(BleDiscoverableService service, boolean enable, String[] servicesToEnable) {

        if (service == null) {
            return;
        }

        if (bluetoothAdapter == null || gatt == null) {
            logNotInitialized("enableServiceMultiple");
            return;
        }

        // servicesToEnable holds characteristic UUIDs, despite its name. All of them are queued in
        // one call before execution starts.
        gattExecutor.enableMultiple(service, enable, servicesToEnable);
        gattExecutor.execute(gatt);
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device to be defined.
     *
     * @param device the device to which we need to connect
     */
    public void connectToDevice(BluetoothDevice device, Context appcontext) {
        // A second posted connect must not open (and leak) another client.
        if (gatt != null) return;

        // Below API 23 the connectGatt overload that takes a transport is called through
        // reflection. TRANSPORT_LE forces an LE link on dual-mode devices.
        if (Build.VERSION.SDK_INT < 23) {
            Method connectGatt = null;
            try {
                connectGatt = device.getClass().getMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                gatt = device.connectGatt(appcontext, false, gattExecutor);
                return;
            }
            try {
                // autoConnect is false, so this is a direct connect attempt. All callbacks go to
                // gattExecutor, which forwards them to this class as BleExecutorListener.
                gatt = (BluetoothGatt) connectGatt.invoke(device, appcontext, false, gattExecutor, BluetoothDevice.TRANSPORT_LE);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        } else {
            gatt = device.connectGatt(appcontext, false, gattExecutor, BluetoothDevice.TRANSPORT_LE);
        }
    }

    /**
     * Obtains the address of the currently connected bluetooth device.
     *
     * @return String with the device address
     */
    public String getConnectedDeviceAddress() { return connectedAddress;}

    public int getState() {return connectionState;}


    /**
     * Retrieves a list of supported GATT services on the connected device. This should be invoked
     * only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null when there is no client, not an empty list.
        return (gatt == null) ? null : gatt.getServices();
    }

    /**
     * Obtains a reference to the BluetoothAdapter if not yet available.
     *
     * @param context The application context.
     * @return True, if the initialization is successful.
     */
    public boolean initialize(Context context) {

        if (bluetoothAdapter == null) {
            // The adapter is looked up once and cached. Later calls reuse it even with a different
            // context.
            bluetoothAdapter = BleUtils.getBluetoothAdapter(context);
        }

        if (bluetoothAdapter == null) {
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                    BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Unable to obtain a BluetoothAdapter.");
                }
            }
            return false;
        }

        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "BluetoothAdapter initialized.");
            }
        }
        return true;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        handleCharacteristicData(characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // Read error, handle here as necessary
            return;
        }

        final BleDiscoverableService service = BleServiceFactory.getService(characteristic.getService().getUuid().toString());

        // A service returning true from onCharacteristicRead has consumed the read, and listeners
        // get no onDataAvailable for it. Failed reads are dropped above without notifying anyone.
        if (service != null && service.onCharacteristicRead(characteristic)) {
            return;
        }

        handleCharacteristicData(characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Status 6 is reported separately from other write errors. Every other non-success status
        // goes to onRequestWriteGenericError with the raw status.
        if (status == 6) { // BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED = 6;
            if (serviceListener != null)
                serviceListener.onRequestNotSupported(false);

        } else if (status == BluetoothGatt.GATT_SUCCESS) {
            // Write successful
            if (serviceListener != null)
                serviceListener.onRequestWriteSuccess(characteristic.getUuid().toString());

        } else {
            // Any other write error
            if (serviceListener != null)
                serviceListener.onRequestWriteGenericError(status, characteristic.getUuid().toString());
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Debugger
        final StringBuilder stringBuilder = new StringBuilder();

        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {


            String stateString = "";
            // Logs the state from before this callback, since connectionState is only updated
            // further down.
            switch (getState()) {
                case STATE_CONNECTED: {
                    stateString = "CONNECTED";
                }break;
                case STATE_CONNECTING: {
                    stateString = "CONNECTING";
                }break;
                case STATE_DISCONNECTED: {
                    stateString = "DISCONNECTED";
                }break;
            }
            final String briefMessage = "onConnectionStateChange: previous state: " + "BleManager state -> connectionState: " + stateString + ", deviceAddress: " + (getConnectedDeviceAddress() != null ? getConnectedDeviceAddress() : "na") + ", adapter is initialized: " + (bluetoothAdapter != null);
            stringBuilder.append(briefMessage);
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, stringBuilder.toString());
            }


            String state_conn = "";
            switch (newState){
                case BluetoothProfile.STATE_CONNECTED: {

                    state_conn = "STATE_CONNECTED";

                }break;
                case BluetoothProfile.STATE_CONNECTING: {

                    state_conn = "STATE_CONNECTING";

                }break;
                case BluetoothProfile.STATE_DISCONNECTED: {

                    state_conn = "STATE_DISCONNECTED";

                }break;
                case BluetoothProfile.STATE_DISCONNECTING: {

                    state_conn = "STATE_DISCONNECTING";
                }break;
                default:{

                    state_conn = "STATE_UNKNOWN";
                }
            }


            // The first %s reflects the status code, not the new state. The second names newState.
            final String briefMessage2 = String.format("onConnectionStateChange: new state: %s, connection state: %s", status == BluetoothGatt.GATT_SUCCESS ? "Success" : "Failure", state_conn);
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, briefMessage2);
            }
        }

        // Notify that connection was successful. If not, close the connection and reset the server
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                // To prevent further setting of connected state after being set to 'connected'
                if (connectionState == STATE_CONNECTED) return;

                connectionState = STATE_CONNECTED;

                if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                    if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                        BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Connected to GATT server.");
                    }
                }
                // Attempt to discover services after successful connection.
                Handler dicoveryHandler = new Handler(Looper.getMainLooper());
                // Service discovery is delayed 600 ms and posted to the main looper instead of
                // being started inside the callback.
                dicoveryHandler.postDelayed(() -> gatt.discoverServices(), 600);

                if (serviceListener != null) {
                    // The name comes from the remote device and may be null.
                    serviceListener.onConnected(gatt.getDevice().getName());
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                connectionState = STATE_DISCONNECTED;

                if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                    if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                        BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Disconnected to GATT server.");
                    }
                }

                // Close the connection if it still exists
                if (gatt != null) {
                    // close() releases and clears the field. The local parameter still references
                    // the closed client, which is why its device address can be reported below.
                    close();
                }

                if (serviceListener != null && gatt != null) {
                    serviceListener.onDisconnected(gatt.getDevice().getAddress(), status);
                }
            }

        } else {
            // Any non-success status counts as a disconnection, whatever newState says. The client
            // is closed and the listener gets the raw status.
            connectionState = STATE_DISCONNECTED;

            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                    BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "onConnectionStateChange: gatt operation failed");
                }
            }

            // Close the connection if it still exists
            if (gatt != null) {
                close();
            }

            if (serviceListener != null && gatt != null) {
                serviceListener.onDisconnected(gatt.getDevice().getAddress(), status);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (serviceListener != null) {
                // Listeners are only told about successful discovery. A failed discovery produces
                // no callback.
                serviceListener.onServiceDiscovered();
            }
        }
    }

    /**
     * <p/>
     * OPERATIONS ON CHARACTERISTICS
     * <p/>
     */

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(BluetoothGatt,
     * BluetoothGattCharacteristic, int)} callback.
     *
     * @param service A {@link BleDiscoverableService} object.
     * @param uuid    The characteristic UUID to read.
     */
    public void readCharacteristicData(BleDiscoverableService<?> service, String uuid) {

        if (service == null) {
            return;
        }

        if (bluetoothAdapter == null || gatt == null) {
            logNotInitialized("readCharacteristicData");
            return;
        }

        // The read result arrives later in onCharacteristicRead, and the service may consume it
        // there.
        gattExecutor.read(service, uuid);
        gattExecutor.execute(gatt);
    }

    /**
     * Set a new operation listener.
     *
     * @param listener An {@link BleServiceListener} object.
     */
    public void setServiceListener(BleServiceListener listener) {
        this.serviceListener = listener;
    }

    /**
     * Writes some data to a given {@link BluetoothGattCharacteristic}. The write result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicWrite(BluetoothGatt,
     * BluetoothGattCharacteristic, int)} callback.
     *
     * @param service A {@link BleDiscoverableService} object.
     * @param charUuid The characteristic UUID to write to.
     * @param data    A byte array.
     */
    public void writeServiceData(BleDiscoverableService<?> service, String charUuid, byte[] data) {

        if (service == null) {
            return;
        }

        if (bluetoothAdapter == null || gatt == null) {
            logNotInitialized("writeServiceData");
            return;
        }

        // The outcome arrives in onCharacteristicWrite as success, not-supported or a generic
        // error.
        gattExecutor.write(service, charUuid, data);
        gattExecutor.execute(gatt);
    }

    /**
     * Enables or disables notification on a given characteristic of the service.
     *
     * @param service A {@link BleDiscoverableService} object.
     * @param enable  If true, enable notification. False otherwise.
     * @param uuid    The characteristic UUID to act on.
     */
    public void enableService(BleDiscoverableService<?> service, boolean enable, String uuid) {

        if (service == null) {
            return;
        }

        if (bluetoothAdapter == null || gatt == null) {
            logNotInitialized("enableService");
            return;
        }

        gattExecutor.enable(service, enable, uuid);
        gattExecutor.execute(gatt);
    }

    /**
     * Disables the use of the BluetoothGatt for all GATT client operations.
     * <p>
     * Close this GATT client and release its resources. BluetoothGatt must be closed to ensure
     * release of system resources.
     */
    public void close() {

        // Safe to call repeatedly. Once gatt is null, this returns immediately.
        if (gatt == null) return;

        try {
            // Exceptions from close() are swallowed, and the finally block always clears the
            // reference, so the client is never reused after this call.
            gatt.close();
        } catch (Exception e) {
        } finally {
            gatt = null;
        }
    }

    /**
     * The Bluetooth Specification does not provide any mechanism for the Client to manage the GATT
     * Database, so there needs to be an indication to the Client that the GATT database has changed.
     * <p/>
     * Users can use the refresh method from the BluetoothGatt class to tell the stack to discovery
     * the services and reload the GATT database. The refresh method is hidden and needs to be called
     * using java reflection (Refer below).
     *
     * @param gatt The Bluetooth GATT object to refresh
     */
    private boolean refreshGattCache(BluetoothGatt gatt) {
        try {
            // refresh is not public API and is looked up by name. Any failure, including a missing
            // method, yields false.
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                return (Boolean) localMethod.invoke(gatt);
            }
        } catch (Exception localException) {
            // Do nothing
        }
        return false;
    }
}
