/*
 * Plays an e-bike's Bluetooth LE side inside Robolectric tests, with the phone's Bluetooth state
 * reset as a new process would find it. inRange puts the bike in a static registry that scans read
 * and hooks the app's GATT connect to accept, which shows the bike's services and posts the
 * connection on the main looper. A write to the BCP TX characteristic goes through onWrite and
 * onBcpFrame, which parse the frame, record the payload in received and hand it to onEsb or onFota
 * by its first byte. Answers are built by packet, fotaStatus or the action response, split into
 * frames by send and delivered by notifyApp as RX notifications. Everything reaches the app only
 * when the test runs the main looper.
 */
package com.talnoria.esocialbike.mobileapp.bike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_ACTION;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_ACTION_RESPONSE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_DYNAMIC_1;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_DYNAMIC_2;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_EVENTS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_STATIC;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_DATA_REQUEST;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_MCU_DYNAMIC_1;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_MCU_DYNAMIC_2;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_MCU_EVENTS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_MCU_STATIC;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_TRK_EVENTS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_TRK_STATIC;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.BLE_FOTA_DATA_REQ;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.ESB_BLE_FOTA_CMD;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.ESB_BLE_FOTA_GENERIC_RESP;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.ESB_BLE_FOTA_STATUS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.TYPE_BLE_FOTA;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.BCP_MSG_SINGLE_FRAME_DATA;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.CHAR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.protocolInterfaces.BCPProtocol;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.BcpManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BleCommandChain;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import no.nordicsemi.android.ble.data.Data;

/**
 * A stand-in e-bike for the tests: the bike's Bluetooth LE side as the app expects it.
 * It advertises its name while in range (with {@link StandInAdapter}), accepts the app's GATT
 * connection (with {@link StandInGatt}) and shows the tracker 2 (BCP) service, or the tracker v1
 * service for a legacy bike (with the motor controller's thrust factors if set). BCP messages are read and written with the app's own frame and
 * packet classes: data requests are answered with the bike's packets, actions change its state
 * (antitheft, lock, alarm, crash detection, registration, FOTA) and are answered as the bike does.
 * The fields are the bike's state; a test sets them before or while the app talks to it.
 */
public class StandInBike {

    /**
     * Descriptor that characteristic() adds to each characteristic with the notify property, so
     * the app has a descriptor through which to turn notifications on.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Each bike on which inRange was called, most recent last; it is static, so it outlives a
     * test, and bikesInRange filters it through isInRange, which drops bikes built under an
     * earlier test's application. Guarded by synchronized (BIKES).
     */
    private static final List<StandInBike> BIKES = new ArrayList<>();
    /**
     * GATT client to the bike that accepted it, filled in accept and read through of(gatt); weak
     * keys let a dropped client be collected, and access is synchronized on the map.
     */
    private static final Map<BluetoothGatt, StandInBike> BY_GATT = new WeakHashMap<>();

    /**
     * Its last 12 characters must be hex digits, since the constructor turns them into the
     * address; a shorter name throws StringIndexOutOfBoundsException.
     */
    public final String btName;
    public final String serial;
    /**
     * Upper-case MAC with colons, derived from btName; device() looks the bike up by it.
     */
    public final String address;
    /** A bike with the first tracker (GATT status characteristics) instead of tracker 2 (BCP). */
    public boolean legacyTracker;

    public boolean antitheftOn;
    public boolean alarmOn;
    /**
     * Sent in the tracker events packet and in the legacy status byte; an alarm reset action or
     * status command 0x05 sets it back to no alarm, together with alarmOn.
     */
    public TYPE_ESBVAR.ALARM_SOURCE_TE alarmSource = TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_NO_ALARM;
    public boolean crashEnabled;
    public boolean userRegistered = true;
    public TYPE_ESBVAR.LOCK_STATE_TE lockState = TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_UNLOCKED;
    /**
     * Read as two bits by the peripheral action: value bit 1 is auto lock and bit 2 is auto
     * antitheft, and the new mode is rebuilt from both bits.
     */
    public TYPE_ESBVAR.BIKE_SEC_MODE_TE securityMode = TYPE_ESBVAR.BIKE_SEC_MODE_TE.BIKE_SEC_AUTO_LOCK_ANTITHEFT_OFF;
    /**
     * Sent as both relative and absolute charge, and used for the remaining capacity: 80 gives
     * 14000 * 80 / 100 = 11200.
     */
    public int batteryPercent = 80;
    public int chargeCycles = 12;
    /**
     * Sent times ten, so 25 goes out as 250.
     */
    public int speedKmh;
    public int assistLevel = 2;
    /**
     * Sent times 1000 in the MCU dynamic packet: 1234 goes out as 1234000.
     */
    public int odometerKm = 1234;
    public int remainingKm = 45;
    /**
     * Dot-separated numbers, up to four used, each parsed as a short into the tracker static
     * packet; missing parts are sent as 0, so "1.2" becomes 1, 2, 0, 0, and a non-number part
     * throws.
     */
    public String firmware = "1.2.3.4";
    /**
     * Written, like the other version and name strings, into a fixed char array: text past the
     * array length minus one is cut off and the rest is zero-filled.
     */
    public String batterySerial = "BAT-0001";
    public String batteryModel = "PACK-500";
    public String mcuVersion = "MCU-2.1";
    public String bmsVersion = "BMS-1.7";
    /**
     * A FOTA command succeeds only when this is INST_READY, which then becomes INST_IN_PROGRESS;
     * an accepted OTA start action also sets INST_IN_PROGRESS, and finishFirmwareInstall sets OK.
     */
    public TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE fotaResult = TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.ESB_BLE_FOTA_RES_NONE;
    /** How the bike answers the app's actions. */
    public TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE actionResult = TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE.ESB_BLE_ACT_EXEC_OK;
    /**
     * The motor controller's thrust factors, as it reports them: [n, n first values, n second
     * values]. Set on a legacy bike, it shows the controller service, whose thrust factor
     * characteristic answers reads with them and takes writes.
     */
    public int[] thrustFactors;

    /** Every application message the app sent (BCP payload: app type byte first), in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

    /** Prints what passes between the app and the bike (for finding out why a test waits). */
    public static boolean trace = System.getenv("STANDIN_TRACE") != null;

    /**
     * The application current when the bike was built; isInRange compares it with the current one,
     * so a bike from an earlier test is never heard or connected in a later test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every connection and notification goes through this handler, so the app sees them only when
     * the test idles the main looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean inRange;
    /**
     * The last GATT client the app opened to this bike; isConnected, outOfRange and notifyApp act
     * on it.
     */
    private BluetoothGatt gatt;

    /**
     * A bike named as the app names its bikes: the BT name ends with the 12 hex digits of the MAC
     * address (BikeListLogic.fromBtNameToMACAddress). Create it before the app starts: it also
     * gives the app a phone whose Bluetooth stack is as a new process finds it
     * ({@link #newProcessBluetooth()}).
     */
    public StandInBike(String btName, String serial) {
        // Runs before anything else, so building a bike wipes the Bluetooth layer's static state;
        // a bike built after the app has started would pull that state from under it.
        newProcessBluetooth();
        this.btName = btName;
        this.serial = serial;
        // Takes the last 12 characters upper-cased and puts a colon before each pair after the
        // first: a name ending in a1b2c3d4e5f6 gives A1:B2:C3:D4:E5:F6.
        String hex = btName.substring(btName.length() - 12).toUpperCase();
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            mac.append(i > 0 ? ":" : "").append(hex, i, i + 2);
        }
        this.address = mac.toString();
    }

    /**
     * Robolectric keeps static fields from one test to the next, where a real start is a new
     * process: TestApplicationSingleton empties the singletons, this empties what the Bluetooth
     * layer keeps elsewhere in static fields (connection flags, BCP buffers and counters, the
     * service's GATT client).
     */
    public static void newProcessBluetooth() {
        // Fields are found by name, so if one of them is renamed or removed in the app, the lookup
        // throws and every test that builds a bike fails with an IllegalStateException.
        try {
            // The connection manager's static singleton and its connection objects are dropped,
            // and its state flags are set back to their starting values on the lines that follow.
            for (String name : new String[]{"instance", "bluetoothAdapter", "socket", "newDevices", "connectThread",
                    "connectedThread", "device"}) {
                set(BTConnectionManager.class, null, name, null);
            }
            set(BTConnectionManager.class, null, "btState", 0);
            set(BTConnectionManager.class, null, "bikeConnected", false);
            set(BCPProtocol.class, null, "bufferBusyRetry", 0);
            set(BCPProtocol.class, null, "sessionIdCounter", (short) -1);
            set(BCPProtocol.class, null, "frameIdCounter", (short) -1);
            // The BCP buffers go back to null after the counters return to -1 and the retry count
            // to 0, so no half-sent or half-received message or frame numbering carries over from
            // the previous test.
            for (String name : new String[]{"senderBuffer", "receiverBuffer", "lastAckReceived"}) {
                set(BCPProtocol.class, null, name, null);
            }
            set(BcpManager.class, null, "timeoutListener", null);
            set(BleCommandChain.class, null, "fotaStarted", false);
            set(DataLoggerLogic.class, null, "bleCommandChain", null);
            // bleManager is static on BleService, so it is read with a null target; the manager
            // object itself is kept and reset field by field, which needs it to exist already.
            Field managerField = BleService.class.getDeclaredField("bleManager");
            managerField.setAccessible(true);
            BleManager manager = (BleManager) managerField.get(null);
            // The manager's client and connected address are cleared and its state set to
            // disconnected, so the app's first connection in this test starts from no link.
            for (String name : new String[]{"gatt", "connectedAddress"}) {
                set(BleManager.class, manager, name, null);
            }
            set(BleManager.class, manager, "connectionState", BleManager.STATE_DISCONNECTED);
            // The manager's GATT operation executor is reached by reflection; its pending queue is
            // emptied and its current action and busy flag cleared, so nothing from an earlier
            // test stays queued or counts as running.
            Field executorField = BleManager.class.getDeclaredField("gattExecutor");
            executorField.setAccessible(true);
            Object executor = executorField.get(manager);
            // Looked up on the executor's runtime class and cast to a List, which the clear() call
            // needs.
            Field queue = executor.getClass().getDeclaredField("queue");
            queue.setAccessible(true);
            ((List<?>) queue.get(executor)).clear();
            set(executor.getClass(), executor, "currentAction", null);
            set(executor.getClass(), executor, "executing", false);
            // Builds the connection manager singleton again, since its static instance was just
            // set to null.
            BTConnectionManager.getInstance();
        } catch (ReflectiveOperationException e) {
            // Any missing or inaccessible field ends the test here rather than leaving part of the
            // state reset.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Works for static fields (null target) and instance fields alike, private ones included.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    //----------------------------------------------------------------------------------------------
    //    Radio: range, connection
    //----------------------------------------------------------------------------------------------

    /**
     * Turns the phone's Bluetooth on (with LE) and brings the bike in range: scans hear it, and it
     * accepts a connection.
     */
    public StandInBike inRange() {
        // Turns the phone's Bluetooth on first, so a test needs only this call to make the bike
        // reachable.
        phoneBluetoothOn();
        BluetoothDevice device = device();
        shadowOf(device).setName(btName);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // From here, the app connecting a GATT client to this device calls accept with that
        // client.
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        // Remove then add keeps one entry per bike however often inRange is called, and moves it
        // to the end.
        synchronized (BIKES) {
            BIKES.remove(this);
            BIKES.add(this);
        }
        // Scans and the posted connection check this flag when they run, not when they were
        // queued.
        inRange = true;
        return this;
    }

    /** Bluetooth on, with LE, as the app needs it to scan; no bike needs to be around. */
    public static void phoneBluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The app checks for the LE feature and an enabled adapter before it scans; both are set
        // on the shadows here.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Makes sure the connection manager singleton exists, even when newProcessBluetooth has
        // just cleared it.
        BTConnectionManager.getInstance();
    }

    /** The bike leaves: scans no longer hear it and an open link drops. */
    public void outOfRange() {
        // Cleared first, so a connection or scan result already posted but not yet run is dropped
        // as well.
        inRange = false;
        if (gatt != null && shadowOf(gatt).isConnected()) {
            // Drops only a link that is open; with no client or a closed link only the flag
            // changes.
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    public boolean isInRange() {
        // Both the flag and the application check must hold; the second keeps bikes from an
        // earlier test silent.
        return inRange && app == RuntimeEnvironment.getApplication();
    }

    /** True while the app holds an open link to the bike. */
    public boolean isConnected() {
        // False before the app has opened a client and after the link has dropped.
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public BluetoothDevice device() {
        // The adapter's remote device for this bike's address; inRange sets its name, type and
        // connection hook.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /**
     * Returns a copy taken under the lock, so a caller such as the adapter's scan can iterate it
     * while bikes come and go.
     */
    static List<StandInBike> bikesInRange() {
        synchronized (BIKES) {
            List<StandInBike> out = new ArrayList<>();
            for (StandInBike bike : BIKES) {
                if (bike.isInRange()) {
                    out.add(bike);
                }
            }
            return out;
        }
    }

    /**
     * Null for a client that no bike has accepted.
     */
    static StandInBike of(BluetoothGatt gatt) {
        synchronized (BY_GATT) {
            return BY_GATT.get(gatt);
        }
    }

    /** The app opened a GATT client: the bike shows its services and, in range, connects. */
    private void accept(BluetoothGatt client) {
        // Runs for every client the app opens to this device, in range or not; only the connection
        // itself waits for range.
        log("app opens a GATT client");
        synchronized (BY_GATT) {
            // Registered before anything is posted, so the GATT shadow can find the bike as soon
            // as the app starts writing or reading.
            BY_GATT.put(client, this);
        }
        gatt = client;
        // Services are made discoverable before the connection, so the app's service discovery
        // finds them; each notifying characteristic is allowed so the app's request for
        // notifications is accepted.
        for (BluetoothGattService service : services()) {
            shadowOf(client).addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadowOf(client).allowCharacteristicNotification(c);
                }
            }
        }
        // The connection arrives on a later looper turn, and only if the bike is still in range
        // and the app has not closed the client by then; otherwise the client stays unconnected.
        main.post(() -> {
            if (isInRange() && !shadowOf(client).isClosed()) {
                log("connected");
                shadowOf(client).notifyConnection(address);
            }
        });
    }

    /**
     * New service objects on each call: a legacy bike gets the tracker service, plus the
     * controller service when thrustFactors is set; any other bike gets one BCP service with TX
     * for the app's writes and RX for the bike's notifications.
     */
    private List<BluetoothGattService> services() {
        if (legacyTracker) {
            BluetoothGattService tracker = service(TrackerBleService.UUID_SERVICE_128);
            characteristic(tracker, TrackerBleService.UUID_DATA_128,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            characteristic(tracker, TrackerBleService.UUID_GET_SET_STATUS_128, BluetoothGattCharacteristic.PROPERTY_WRITE);
            characteristic(tracker, TrackerBleService.UUID_TRACKER_GET_SET_REGISTRATION_128,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
            // Without thrust factors a legacy bike shows no controller service at all.
            if (thrustFactors == null) {
                return Collections.singletonList(tracker);
            }
            BluetoothGattService controller = service(ControllerBleService.UUID_SERVICE_128);
            characteristic(controller, ControllerBleService.READ_THRUST_FACTOR_UUID,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            characteristic(controller, ControllerBleService.WRITE_THRUST_FACTOR_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
            return Arrays.asList(tracker, controller);
        }
        BluetoothGattService bcp = service(Tracker2BleService.UUID_SERVICE_128);
        characteristic(bcp, Tracker2BleService.UUID_TX_128, BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(bcp, Tracker2BleService.UUID_RX_128,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        return Collections.singletonList(bcp);
    }

    /**
     * Primary service with the given UUID string; a malformed string makes UUID.fromString throw.
     */
    private static BluetoothGattService service(String uuid) {
        return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /**
     * Every characteristic gets read and write permission, so only its properties decide how the
     * app may use it.
     */
    private static void characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Only notifying characteristics get the CCCD descriptor.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
    }

    /** Sends a value to the app as a notification of the characteristic (on the main looper). */
    private void notifyApp(String charUuid, byte[] value) {
        // Posted, so a value sent while the link is down is dropped without notice when the post
        // runs.
        main.post(() -> {
            if (gatt == null || !shadowOf(gatt).isConnected()) {
                return;
            }
            // The first service holding the characteristic gets the value, and the app's GATT
            // callback is called with it directly, as for a notification.
            for (BluetoothGattService service : gatt.getServices()) {
                BluetoothGattCharacteristic c = service.getCharacteristic(UUID.fromString(charUuid));
                if (c != null) {
                    c.setValue(value);
                    shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
                    return;
                }
            }
        });
    }

    /**
     * Prints only when trace is set; the time is the app's uptime clock, which the tests advance
     * by idling the looper.
     */
    void log(String event) {
        if (trace) {
            System.out.println("[bike " + btName + " @" + android.os.SystemClock.uptimeMillis() + "] " + event);
        }
    }

    /**
     * Two upper-case hex digits per byte, separated by spaces: {0x0A, (byte) 0xFF} gives "0A FF".
     */
    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X ", b));
        }
        return out.toString().trim();
    }

    //----------------------------------------------------------------------------------------------
    //    What the app writes and reads
    //----------------------------------------------------------------------------------------------

    void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        // TX writes are not logged here, since onBcpFrame logs their decoded payload.
        String uuid = characteristic.getUuid().toString();
        if (!uuid.equals(Tracker2BleService.UUID_TX_128)) {
            log("app writes " + hex(value) + " to " + uuid);
        }
        if (uuid.equals(Tracker2BleService.UUID_TX_128)) {
            onBcpFrame(value);
        } else if (uuid.equals(TrackerBleService.UUID_GET_SET_STATUS_128) && value.length > 0) {
            // Status command byte: 0x00/0x01 antitheft off/on, 0x02/0x03 crash detection on/off,
            // 0x05 clears the alarm; any other byte changes nothing.
            switch (value[0]) {
                case 0x00: antitheftOn = false; break;
                case 0x01: antitheftOn = true; break;
                case 0x02: crashEnabled = true; break;
                case 0x03: crashEnabled = false; break;
                case 0x05: alarmOn = false; alarmSource = TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_NO_ALARM; break;
                default: break;
            }
            // Every status write, known or not, is answered with the new status on the data
            // characteristic.
            notifyApp(TrackerBleService.UUID_DATA_128, legacyStatus());
        } else if (uuid.equals(TrackerBleService.UUID_TRACKER_GET_SET_REGISTRATION_128) && value.length > 0) {
            // Any first byte other than 1 counts as unregistered; the app gets no notification for
            // this write.
            userRegistered = value[0] == 1;
        } else if (uuid.equals(ControllerBleService.WRITE_THRUST_FACTOR_UUID)) {
            // the controller keeps the values up to the first unused slot (255) and confirms
            // with a notification of its new factors
            int used = 0;
            // Counts the bytes before the first 255: {3, 5, 7, 255, ...} keeps [3, 5, 7]; a write
            // with no 255 keeps every byte.
            while (used < value.length && (value[used] & 0xFF) != 255) {
                used++;
            }
            thrustFactors = new int[used];
            for (int i = 0; i < used; i++) {
                thrustFactors[i] = value[i] & 0xFF;
            }
            // The confirmation is built by thrustFactorValue, so it has the same 20-byte layout
            // that reads return.
            notifyApp(ControllerBleService.READ_THRUST_FACTOR_UUID, thrustFactorValue());
        }
    }

    /**
     * Characteristics not listed here, the BCP ones included, read as an empty array.
     */
    byte[] onRead(BluetoothGattCharacteristic characteristic) {
        String uuid = characteristic.getUuid().toString();
        log("app reads " + uuid);
        if (uuid.equals(TrackerBleService.UUID_DATA_128)) {
            return legacyStatus();
        }
        if (uuid.equals(TrackerBleService.UUID_TRACKER_GET_SET_REGISTRATION_128)) {
            return new byte[]{(byte) (userRegistered ? 1 : 0)};
        }
        if (uuid.equals(ControllerBleService.READ_THRUST_FACTOR_UUID)) {
            return thrustFactorValue();
        }
        return new byte[0];
    }

    /** The thrust factor characteristic: 20 bytes, the factors then unused slots (255). */
    private byte[] thrustFactorValue() {
        // Starts all 255 and overwrites the first slots with the factors; more than 20 factors
        // would not fit and throw.
        byte[] value = new byte[20];
        Arrays.fill(value, (byte) 255);
        for (int i = 0; i < thrustFactors.length; i++) {
            value[i] = (byte) thrustFactors[i];
        }
        return value;
    }

    /** Tracker v1 status: antitheft, alarm, session (2), -, event (2), alarm source, crash. */
    private byte[] legacyStatus() {
        // Nine bytes: bytes 2 to 6 (session, spare and event) are always zero.
        return new byte[]{(byte) (antitheftOn ? 1 : 0), (byte) (alarmOn ? 1 : 0), 0, 0, 0, 0, 0,
                (byte) alarmSource.getValue(), (byte) (crashEnabled ? 1 : 0)};
    }

    //----------------------------------------------------------------------------------------------
    //    BCP (tracker 2)
    //----------------------------------------------------------------------------------------------

    private void onBcpFrame(byte[] frame) {
        // The top two bits of the first byte give the frame kind: 0xC0 is kind 3 with bit 0x20
        // clear and is read; 0xE0 has 0x20 set and 0x40 is kind 1, so both are ignored.
        int kind = (frame[0] & 0xC0) >> 6;
        if (kind != 3 || (frame[0] & 0x20) != 0) {
            // acks of the app, or split messages (the app's commands all fit one frame)
            return;
        }
        // Parsed with the app's own protocol object, so the bike reads frames exactly as the app
        // builds them; a frame it cannot parse is dropped.
        BCP_MSG_SINGLE_FRAME_DATA single = BCPProtocol.INSTANCE.parseReceivedSingleFrame(
                new BCPProtocol.TypedData(BCPProtocol.TypeMessage.SINGLE, new Data(frame)));
        if (single == null) {
            return;
        }
        // When the app asks for an end-of-session ack, it is posted before the answer, so the app
        // sees the ack frame first on RX.
        if ((single.UINT8_SyncMsgType.getValue() & BCPProtocol.AckRequest.END_SESSION.getValue()) != 0) {
            sendFrame(BCPProtocol.INSTANCE.createAckMessage(single.UINT8_SessionID.getValue(), new BYTE_T((short) 0),
                    BCPProtocol.AckRequest.END_SESSION.getValue()));
        }
        // The payload is recorded before it is handled, so a test can check the app's message even
        // when handling it fails.
        byte[] payload = new byte[single.UINT8_PayloadDataSize.getValue()];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) single.vBYTE_SF_BleCommPayload[i].getValue();
        }
        received.add(payload);
        log("app sends " + hex(payload));
        try {
            // The first payload byte picks the handler: 0 for the bike's data and actions, 1 for
            // FOTA; any other type is recorded only.
            if (payload[0] == 0) {
                onEsb(Arrays.copyOfRange(payload, 1, payload.length));
            } else if (payload[0] == 1) {
                onFota(Arrays.copyOfRange(payload, 1, payload.length));
            }
        } catch (Exception e) {
            // Any failure in reading or answering fails the test with the payload bytes in the
            // message.
            throw new IllegalStateException("Stand-in bike cannot read " + Arrays.toString(payload), e);
        }
    }

    private void sendFrame(byte[] frame) {
        notifyApp(Tracker2BleService.UUID_RX_128, frame);
    }

    /** Sends one application message to the app, split into BCP frames (no acks asked). */
    private void send(int appType, byte[] packet) {
        // Prepends the app type byte: a 3-byte packet with type 0 becomes a 4-byte message
        // starting with 0.
        byte[] message = new byte[packet.length + 1];
        message[0] = (byte) appType;
        System.arraycopy(packet, 0, message, 1, packet.length);
        log("bike answers " + hex(message));
        // Each frame is posted as its own RX notification, in order, so the app reassembles them
        // as from a real bike.
        for (BCPProtocol.TypedData frame : BCPProtocol.INSTANCE.serializeMessageIntoBCPPackets(message)) {
            sendFrame(frame.getData().getValue());
        }
    }

    private void onEsb(byte[] packet) throws Exception {
        // The packet id is the first byte, read unsigned.
        TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE id = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.valueOf(packet[0] & 0xFF);
        if (id == TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_DATA_REQUEST) {
            ESB_BLE_APP_DATA_REQUEST request = new ESB_BLE_APP_DATA_REQUEST();
            request.Deserialize(packet);
            // An id that packet() does not build gets no answer at all, so the app's request goes
            // unanswered.
            byte[] answer = packet(request.ENUM_BleDataReqId);
            if (answer != null) {
                send(0, answer);
            }
        } else if (id == TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_ACTION) {
            ESB_BLE_APP_ACTION action = new ESB_BLE_APP_ACTION();
            // Copied to the action's declared size first: a shorter packet is padded with zeros, a
            // longer one cut.
            action.Deserialize(Arrays.copyOf(packet, (int) ESB_BLE_APP_ACTION.UINT32_ESB_BLE_APP_ACTION_SIZE.getValue()));
            onAction(action.ENUM_RemoteCmd, action.UINT16_RemoteCmdParam.getValue());
        }
    }

    /**
     * State changes only when actionResult is EXEC_OK; the action response carrying the result is
     * always sent, and for some commands a fresh events packet follows even when the action
     * failed.
     */
    private void onAction(TYPE_ESBVAR.REMOTE_CMD_TE command, int param) throws Exception {
        boolean ok = actionResult == TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE.ESB_BLE_ACT_EXEC_OK;
        TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE result = actionResult;
        TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE then = null;
        switch (command) {
            case REMOTE_CMD_ANTITHEFT:
                if (ok) {
                    // Only the SET parameter turns antitheft on; any other parameter turns it off.
                    antitheftOn = param == TYPE_ESBVAR.ANTITHEFT_CMD_TE.ANTITHEFT_CMD_SET.getValue();
                }
                then = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TRK_EVENTS;
                break;
            case REMOTE_CMD_ALARM_RESET:
                if (ok) {
                    alarmOn = false;
                    alarmSource = TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_NO_ALARM;
                }
                then = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TRK_EVENTS;
                break;
            case REMOTE_CMD_CRASH_DETECTION:
                if (ok) {
                    // enabling re-arms the crash detection, which ends a crash alarm
                    crashEnabled = param == TYPE_ESBVAR.CRASH_DETECTION_CMD_TE.CRASH_DETECTION_CMD_ENABLE.getValue();
                    // An alarm from another source stays on when crash detection is enabled.
                    if (crashEnabled && alarmSource == TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_CRASH) {
                        alarmOn = false;
                        alarmSource = TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_NO_ALARM;
                    }
                }
                then = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TRK_EVENTS;
                break;
            case REMOTE_CMD_USER_REGISTRATION:
                if (ok) {
                    // A successful registration is answered REQ_RECEIVED rather than EXEC_OK; a
                    // failed one is answered with actionResult, and neither sends an events
                    // packet.
                    userRegistered = param == TYPE_ESBVAR.USER_REGISTRATION_CMD_TE.USER_REGISTRATION_CMD_ON.getValue();
                    result = TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE.ESB_BLE_ACT_REQ_RECEIVED;
                }
                break;
            case REMOTE_CMD_BIKE_PERIPHERAL:
                // Lock on/off change the lock state and are followed by MCU events; any other
                // peripheral parameter edits the security mode and sends no follow-up packet.
                if (param == TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_LOCK_ON.getValue()
                        || param == TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_LOCK_OFF.getValue()) {
                    if (ok) {
                        lockState = param == TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_LOCK_ON.getValue()
                                ? TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_LOCKED : TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_UNLOCKED;
                    }
                    then = TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_MCU_EVENTS;
                } else if (ok) {
                    // The mode's two bits are taken apart, one is changed and the mode rebuilt:
                    // value 1 (auto lock on) with AUTO_ANTITHEFT_ON becomes 1 | 2 = 3; an unknown
                    // parameter rebuilds the same mode.
                    boolean autoLock = (securityMode.getValue() & 1) != 0;
                    boolean autoAntitheft = (securityMode.getValue() & 2) != 0;
                    if (param == TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_AUTO_LOCK_ON.getValue()) {
                        autoLock = true;
                    } else if (param == TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_AUTO_LOCK_OFF.getValue()) {
                        autoLock = false;
                    } else if (param == TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_AUTO_ANTITHEFT_ON.getValue()) {
                        autoAntitheft = true;
                    } else if (param == TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE.BIKE_PERIPHERAL_AUTO_ANTITHEFT_OFF.getValue()) {
                        autoAntitheft = false;
                    }
                    securityMode = TYPE_ESBVAR.BIKE_SEC_MODE_TE.valueOf((autoLock ? 1 : 0) | (autoAntitheft ? 2 : 0));
                }
                break;
            // Only moves fotaResult to in progress; no status packet is sent unless the app asks
            // for one.
            case REMOTE_CMD_OTA_START:
                if (ok) {
                    fotaResult = TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.ESB_BLE_FOTA_RES_INST_IN_PROGRESS;
                }
                break;
            default:
                break;
        }
        // The response is posted before the follow-up packet, so the app always sees them in that
        // order.
        ESB_BLE_APP_ACTION_RESPONSE response = new ESB_BLE_APP_ACTION_RESPONSE();
        response.ENUM_ActionResponse = result;
        send(0, serialize(response::Serialize, ESB_BLE_APP_ACTION_RESPONSE.UINT32_ESB_BLE_APP_ACTION_RESPONSE_SIZE));
        if (then != null) {
            send(0, packet(then));
        }
    }

    /**
     * A data request is answered only when it asks for the FOTA status; a command is answered OK
     * only when the installation is ready, whatever the command holds.
     */
    private void onFota(byte[] packet) throws Exception {
        TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE id = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(packet[0] & 0xFF);
        if (id == TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_DATA_REQ) {
            BLE_FOTA_DATA_REQ request = new BLE_FOTA_DATA_REQ();
            request.Deserialize(packet);
            if (request.ENUM_OtaBleDataReqId == TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_STATUS) {
                send(1, fotaStatus());
            }
        } else if (id == TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_CMD) {
            ESB_BLE_FOTA_CMD command = new ESB_BLE_FOTA_CMD();
            command.Deserialize(packet);
            boolean ready = fotaResult == TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.ESB_BLE_FOTA_RES_INST_READY;
            ESB_BLE_FOTA_GENERIC_RESP response = new ESB_BLE_FOTA_GENERIC_RESP();
            response.ENUM_OtaBleCmdtId = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_CMD;
            response.ENUM_CmdExecStatus = ready ? TYPE_BLE_FOTA.ESB_BLE_FOTA_EXEC_TE.ESB_BLE_FOTA_EXEC_OK
                    : TYPE_BLE_FOTA.ESB_BLE_FOTA_EXEC_TE.ESB_BLE_FOTA_EXEC_KO;
            send(1, serialize(response::Serialize, ESB_BLE_FOTA_GENERIC_RESP.UINT32_ESB_BLE_FOTA_GENERIC_RESP_SIZE));
            // After an OK the bike reports in progress at once, as a second message after the
            // response.
            if (ready) {
                fotaResult = TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.ESB_BLE_FOTA_RES_INST_IN_PROGRESS;
                send(1, fotaStatus());
            }
        }
    }

    /** Finishes a running firmware installation (OK) and reports it to the app. */
    public void finishFirmwareInstall(String newFirmware) {
        // Sets OK whatever the current result is, and the status is sent even if no installation
        // was running.
        firmware = newFirmware;
        fotaResult = TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE.ESB_BLE_FOTA_RES_OK;
        try {
            send(1, fotaStatus());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bike's tracker reports its events unasked (e.g. an alarm, a crash). */
    public void reportTrackerEvents() {
        // The BCP message is sent even to a legacy bike; with no open link it is dropped when the
        // post runs.
        try {
            send(0, packet(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE.ESB_BLE_APP_TRK_EVENTS));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // A legacy bike also sends its v1 status on the data characteristic.
        if (legacyTracker) {
            notifyApp(TrackerBleService.UUID_DATA_128, legacyStatus());
        }
    }

    /**
     * The FOTA type is always the external device; only the result comes from the bike's state.
     */
    private byte[] fotaStatus() throws Exception {
        ESB_BLE_FOTA_STATUS status = new ESB_BLE_FOTA_STATUS();
        status.ENUM_FotaType = TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE.ESB_BLE_FOTA_TYPE_EXTERNAL_DEV;
        status.ENUM_OtaResult = fotaResult;
        return serialize(status::Serialize, ESB_BLE_FOTA_STATUS.UINT32_ESB_BLE_FOTA_STATUS_SIZE);
    }

    /**
     * Matches the packet classes' Serialize(buffer, offset) methods, so method references to them
     * can be passed to serialize.
     */
    private interface Serializer {
        void serialize(byte[] buffer, UINT32_T length) throws Exception;
    }

    /**
     * The buffer has the packet's declared size and is written from offset 0.
     */
    private static byte[] serialize(Serializer serializer, UINT32_T size) throws Exception {
        byte[] buffer = new byte[(int) size.getValue()];
        serializer.serialize(buffer, new UINT32_T(0));
        return buffer;
    }

    /**
     * Keeps the last element zero: with a field of 8 chars, "MCU-2.1" fills 7 and then 0, and
     * "BAT-0001" keeps its first 7 characters; each char is cast to a byte.
     */
    private static void chars(CHAR_T[] field, String value) {
        for (int i = 0; i < field.length; i++) {
            field[i] = new CHAR_T(i < value.length() && i < field.length - 1 ? (byte) value.charAt(i) : 0);
        }
    }

    /** The bike's packet of the given id, or null for one it does not have. */
    private byte[] packet(TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE id) throws Exception {
        // Each case builds the packet from the bike's fields; values not set here stay at the
        // packet class's defaults.
        switch (id) {
            case ESB_BLE_APP_TRK_EVENTS: {
                ESB_BLE_APP_TRK_EVENTS p = new ESB_BLE_APP_TRK_EVENTS();
                p.BOOL_IsUserRegistered.setValue((short) (userRegistered ? 1 : 0));
                p.BOOL_IsAntitheftOn.setValue((short) (antitheftOn ? 1 : 0));
                p.BOOL_IsCrashEnabled.setValue((short) (crashEnabled ? 1 : 0));
                p.BOOL_IsAlarmOn.setValue((short) (alarmOn ? 1 : 0));
                p.ENUM_AlarmSource = alarmSource;
                p.ENUM_TrkOperativeMode = TYPE_ESBVAR.TRK_OPERATIVE_MODE_TE.TRK_OPERATIVE_MODE_RUN;
                return serialize(p::Serialize, ESB_BLE_APP_TRK_EVENTS.UINT32_ESB_BLE_APP_TRK_EVENTS_SIZE);
            }
            case ESB_BLE_APP_TRK_STATIC: {
                ESB_BLE_APP_TRK_STATIC p = new ESB_BLE_APP_TRK_STATIC();
                // One entity, whose part number is 1 and whose version comes from firmware.
                p.BYTE_NumEntities.setValue((short) 1);
                p.vUINT16_EntityPN[0].setValue(1);
                String[] parts = firmware.split("\\.");
                for (int i = 0; i < 4; i++) {
                    p.vBYTE_EntityVersion[0][i].setValue(Short.parseShort(i < parts.length ? parts[i] : "0"));
                }
                byte[] all = serialize((b, l) -> p.Serialize(b, l), ESB_BLE_APP_TRK_STATIC.UINT32_ESB_BLE_APP_TRK_STATIC_SIZE);
                // Only the first 1 + 1 + 2 + 4 = 8 bytes of the serialized packet are sent, the
                // part that holds the one entity set above.
                return Arrays.copyOf(all, 1 + 1 + 2 + 4);
            }
            case ESB_BLE_APP_MCU_EVENTS: {
                ESB_BLE_APP_MCU_EVENTS p = new ESB_BLE_APP_MCU_EVENTS();
                p.BYTE_AssistLevel.setValue((short) assistLevel);
                p.ENUM_LockState = lockState;
                return serialize(p::Serialize, ESB_BLE_APP_MCU_EVENTS.UINT32_ESB_BLE_APP_MCU_EVENTS_SIZE);
            }
            case ESB_BLE_APP_MCU_STATIC: {
                ESB_BLE_APP_MCU_STATIC p = new ESB_BLE_APP_MCU_STATIC();
                // The data validity flag is set to 1, as it is for the battery static packet.
                p.UINT32_McuDataValidity.setValue(1);
                p.BYTE_MaxAssistLevel.setValue((short) 5);
                chars(p.vCHAR_McuVersion, mcuVersion);
                p.ENUM_BikeSecState = securityMode;
                return serialize(p::Serialize, ESB_BLE_APP_MCU_STATIC.UINT32_ESB_BLE_APP_MCU_STATIC_SIZE);
            }
            case ESB_BLE_APP_MCU_DYNAMIC_1: {
                ESB_BLE_APP_MCU_DYNAMIC_1 p = new ESB_BLE_APP_MCU_DYNAMIC_1();
                // Motor voltage is fixed; the odometer is odometerKm * 1000, so 1234 goes out as
                // 1234000.
                p.UINT16_MotorVoltage.setValue(36000);
                p.UINT32_Odometer.setValue(odometerKm * 1000L);
                p.UINT16_RemainingDistance.setValue(remainingKm);
                return serialize(p::Serialize, ESB_BLE_APP_MCU_DYNAMIC_1.UINT32_ESB_BLE_APP_MCU_DYNAMIC_1_SIZE);
            }
            case ESB_BLE_APP_MCU_DYNAMIC_2: {
                ESB_BLE_APP_MCU_DYNAMIC_2 p = new ESB_BLE_APP_MCU_DYNAMIC_2();
                // the app divides by 10 to show km/h
                p.UINT32_VehicleSpeed.setValue(speedKmh * 10L);
                return serialize(p::Serialize, ESB_BLE_APP_MCU_DYNAMIC_2.UINT32_ESB_BLE_APP_MCU_DYNAMIC_2_SIZE);
            }
            case ESB_BLE_APP_BMS_STATIC: {
                ESB_BLE_APP_BMS_STATIC p = new ESB_BLE_APP_BMS_STATIC();
                p.UINT32_BmsDataValidity.setValue(1);
                p.BYTE_NumCells.setValue((short) 10);
                p.UINT16_DesignCapacity.setValue(14000);
                p.UINT16_DesignVoltage.setValue(36000);
                chars(p.vCHAR_BatterySerialNumber, batterySerial);
                chars(p.vCHAR_BatteryManufacturerName, "Talnoria");
                chars(p.vCHAR_BatteryModel, batteryModel);
                chars(p.vCHAR_BmsVersion, bmsVersion);
                return serialize(p::Serialize, ESB_BLE_APP_BMS_STATIC.UINT32_ESB_BLE_APP_BMS_STATIC_SIZE);
            }
            case ESB_BLE_APP_BMS_DYNAMIC_1: {
                ESB_BLE_APP_BMS_DYNAMIC_1 p = new ESB_BLE_APP_BMS_DYNAMIC_1();
                p.UINT16_PackVoltage.setValue(36500);
                // Both charge values come from batteryPercent; health is fixed at 95.
                p.BYTE_RelativeSOC.setValue((short) batteryPercent);
                p.BYTE_AbsoluteSOC.setValue((short) batteryPercent);
                p.BYTE_BatterySOH.setValue((short) 95);
                p.UINT16_FullChargeCapacity.setValue(14000);
                // Integer division: 80 percent gives 11200, 33 percent gives 4620.
                p.UINT16_RemainingCapacity.setValue(14000 * batteryPercent / 100);
                return serialize(p::Serialize, ESB_BLE_APP_BMS_DYNAMIC_1.UINT32_ESB_BLE_APP_BMS_DYNAMIC_1_SIZE);
            }
            case ESB_BLE_APP_BMS_DYNAMIC_2: {
                ESB_BLE_APP_BMS_DYNAMIC_2 p = new ESB_BLE_APP_BMS_DYNAMIC_2();
                p.BYTE_NumCells.setValue((short) 10);
                // The first ten cells get 3650 and the rest of the array 0, matching the ten cells
                // reported above.
                for (int i = 0; i < p.vUINT16_CellVoltages.length; i++) {
                    p.vUINT16_CellVoltages[i] = new UINT16_T(i < 10 ? 3650 : 0);
                }
                p.UINT16_MaxCellVoltage = new UINT16_T(3650);
                return serialize(p::Serialize, ESB_BLE_APP_BMS_DYNAMIC_2.UINT32_ESB_BLE_APP_BMS_DYNAMIC_2_SIZE);
            }
            case ESB_BLE_APP_BMS_EVENTS: {
                ESB_BLE_APP_BMS_EVENTS p = new ESB_BLE_APP_BMS_EVENTS();
                // Only the cycle count comes from the bike; the other event fields keep their
                // defaults.
                p.UINT16_CycleCount.setValue(chargeCycles);
                return serialize(p::Serialize, ESB_BLE_APP_BMS_EVENTS.UINT32_ESB_BLE_APP_BMS_EVENTS_SIZE);
            }
            default:
                // Ids without a case answer null, which onEsb takes as "no answer".
                return null;
        }
    }
}
