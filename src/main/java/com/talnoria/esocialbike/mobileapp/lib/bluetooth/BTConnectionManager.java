/*
 * Manages the Bluetooth link to the bike, mostly through static state shared by every caller: the
 * adapter, the socket, the current ConnectThread and ConnectedThread, the selected device and a
 * connection generation counter. connectDevice stops discovery, waits, and looks up a MAC address
 * first among bonded devices and then in the scanned newDevices list. It then starts a
 * ConnectThread, which opens the socket and on success calls connected. connected starts a
 * ConnectedThread on an executor unless closeConnection ran in the meantime. The write methods
 * first point the ConnectedThread's reply handler at the caller and then send bytes through it.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import app.text.AppHelpers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BTConnectionManager {

    // Message types sent to the handler
    protected static final int SUCCESS_CONNECT = 0;
    /**
     * isBluetoothEnabled reuses these codes: 0 when the device has no adapter, 1 when the adapter
     * is off; the enabled case sends message type 2 instead.
     */
    protected static final int MESSAGE_READ = 1;

    public static final String EXCEPTION_OCCURRED = "Exception occurred: ";

    /**
     * Created lazily by getInstance; the other static fields are shared whether or not an instance
     * exists.
     */
    private static BTConnectionManager instance;

    //Bluetooth Adapter
    private static BluetoothAdapter bluetoothAdapter;

    //BT Socket for connection
    private static BluetoothSocket socket;

    //Paired devices
    private Set<BluetoothDevice> pairedDevices;

    //New devices
    private static List<BluetoothDevice> newDevices;

    //Thread
    private static ConnectThread connectThread;
    /**
     * Declared volatile so that the write methods, which read it without holding the lock, see the
     * thread that the executor task in connected assigns.
     */
    private static volatile ConnectedThread connectedThread;
    // Incremented by closeConnection under the class lock
    private static int connectionGeneration;

    //Selected Bike
    private static BluetoothDevice device;
    /**
     * Set from outside through setBtState; isBluetoothActivated treats the value 2 as active, and
     * ConnectThread.run aborts when it equals BluetoothAdapter.STATE_TURNING_OFF.
     */
    private static int btState;

    //Pass results to UI
    private Handler handler;

    //String used to authenticate the App
    public static final String AUTHENTICATION_KEY = "SITAELSPA";

    //Bluetooth listener
    private BTConnectionManagerListener listener;

    // Status changed when the BT connection is lost or on startup
    private static boolean bikeConnected = false;

    /**
     * Each construction re-points the static adapter and replaces the static newDevices list, so
     * scanned devices from an earlier instance are dropped. pairedDevices is a snapshot taken here
     * and stays null when the device has no adapter.
     */
    public BTConnectionManager() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            pairedDevices = bluetoothAdapter.getBondedDevices();
        }
        newDevices = new ArrayList<>();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BTConnectionManager getInstance() {
        if (instance == null) {
            instance = new BTConnectionManager();
        }
        return instance;
    }

    /**
     * Close BT connection (Thread and Socket)
     */
    public static void closeConnection() {
        // Holding the class lock serializes teardown with the static synchronized methods and with
        // the task in connected. Bumping the generation makes any task already queued by connected
        // return without starting a ConnectedThread.
        synchronized (BTConnectionManager.class) {
            bikeConnected = false;
            connectionGeneration++;

            // Teardown runs in order: the connect thread (which closes the shared socket), then
            // the connected thread, then the socket itself. Each step catches and logs its own
            // failure, so the later steps still run.
            if (connectThread != null) {
                try {
                    connectThread.cancel(socket);
                } catch (Exception e) {
                    TalnoriaLogger.logError("BTConnectionManager", "Problem in cancelling the BT connection on the connect Thread", e);
                }
                connectThread = null;
            }

            if (connectedThread != null) {
                try {
                    connectedThread.cancel();
                } catch (Exception e) {
                    TalnoriaLogger.logError("BTConnectionManager", "Problem in cancelling the BT connection on the connected Thread", e);
                }
                connectedThread = null;
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    TalnoriaLogger.logError("BTConnectionManager", "Problem in closing the BT socket", e);
                }
                socket = null;
            }
        }
    }

    /**
     * Closes only the socket, without the class lock, and leaves the threads, the generation
     * counter and bikeConnected untouched.
     */
    public static void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                TalnoriaLogger.logError("BTConnectionManager", "Problem in closing the BT socket", e);
            }
            socket = null;
        }
    }

    public void cancelDiscovery() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Connect to a device (Insert MAC address and handler for UI message).
     *
     * @param MAC
     * @param returnHandler
     * @throws InterruptedException
     */
    public static void connectDevice(Handler returnHandler, String MAC) throws InterruptedException {
        // Discovery is cancelled before a connection attempt; the null check covers devices
        // without a Bluetooth adapter.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }

        try {
            // Waits one second before the lookup. An interruption is logged and then rethrown to
            // the caller.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            TalnoriaLogger.logError("BTConnectionManager", EXCEPTION_OCCURRED, e);
            throw e;
        }

        // Cleared first so that a device from an earlier call is not reused when the MAC address
        // matches nothing.
        device = null;

        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            //Get the MAC from BT Adapter
            for (BluetoothDevice sglPairedDevice : pairedDevices) {
                // The address is compared by exact, case-sensitive string equality, and the loop
                // does not stop early, so a later match would replace an earlier one.
                if (sglPairedDevice.getAddress().equals(MAC)) {
                    device = sglPairedDevice;
                }
            }
        }

        // The fallback searches the list held in newDevices, which setNewDevice can replace and
        // getNewDevices exposes for adding entries.
        if (null == device) {
            //Device not found in paired devices, looking for scanned devices
            for (BluetoothDevice sglPairedDevice : newDevices) {
                if (sglPairedDevice.getAddress().equals(MAC)) {
                    device = sglPairedDevice;
                }
            }
        }

        // The new ConnectThread creates the socket in its constructor and publishes it through
        // setSocket. The reference kept here lets closeConnection and start cancel it.
        connectThread = new ConnectThread(device, returnHandler);
        connectThread.start();
    }

    /**
     * Start the connected thread on the given BT socket
     *
     * @param socket
     * @param device
     */
    public static synchronized void connected(BluetoothSocket socket, BluetoothDevice device, Handler handler) {
        // The generation is captured while holding the class lock (the method is synchronized) and
        // checked again under the same lock inside the task. For example, if 3 is captured and
        // closeConnection raises the counter to 4 before the task runs, the task returns without
        // starting anything.
        final int generation = connectionGeneration;
        // A new single-thread executor is created for each call; shutdown lets the one submitted
        // task finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            synchronized (BTConnectionManager.class) {
                if (generation != connectionGeneration) {
                    return;
                }
                //Establish connection thread on a newly created socket
                connectedThread = new ConnectedThread(socket, handler);
                connectedThread.start();
            }
        });
        executor.shutdown();
    }

    /**
     * Retry the connection to the selected device
     */
    public static void connectionFailed(Handler handler) {
        // Retries with the device chosen by the last connectDevice call, and replaces the stored
        // connectThread reference with a new thread.
        connectThread = new ConnectThread(device, handler);
        connectThread.start();
    }

    /**
     * Discover BT devices nearby
     */
    public void discoverDevices() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }
    }

    public static BluetoothAdapter getAdapter() {
        return bluetoothAdapter;
    }

    public static void setAdapter(BluetoothAdapter adapter) {
        bluetoothAdapter = adapter;
    }

    public BTConnectionManagerListener getBTConnectionManagerListener() {
        return listener;
    }

    public static int getBtState() {
        return btState;
    }

    public static void setBtState(int btState) {
        BTConnectionManager.btState = btState;
    }

    public static ConnectThread getConnectThread() {
        return connectThread;
    }

    public static void setConnectThread(ConnectThread connectThread) {
        BTConnectionManager.connectThread = connectThread;
    }

    public static ConnectedThread getConnectedThread() {
        return connectedThread;
    }

    public static void setConnectedThread(ConnectedThread connectedThread) {
        BTConnectionManager.connectedThread = connectedThread;
    }

    public static BluetoothDevice getDevice() {
        return device;
    }

    public static void setDevice(BluetoothDevice device) {
        BTConnectionManager.device = device;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public static List<BluetoothDevice> getNewDevices() {
        return newDevices;
    }

    public static void setNewDevice(List<BluetoothDevice> newDevices) {
        BTConnectionManager.newDevices = newDevices;
    }

    public Set<BluetoothDevice> getPairedDevices() {
        return pairedDevices;
    }

    public void setPairedDevices(Set<BluetoothDevice> pairedDevices) {
        this.pairedDevices = pairedDevices;
    }

    public static BluetoothSocket getSocket() {
        return socket;
    }

    public static void setSocket(BluetoothSocket socket) {
        BTConnectionManager.socket = socket;
    }

    /**
     * Depends entirely on the value stored through setBtState; it does not query the adapter.
     */
    public static boolean isBluetoothActivated() {
        // Check if bluetooth is enable for the app
        return getBtState() == 2;
    }

    /**
     * Check if the bluetooth are on. The result is on Handler
     */
    public void isBluetoothEnabled() {
        // Reads a resource integer; when it equals 2, the handler receives message type 2 with 2
        // as its payload without the adapter being checked. This is the same message the
        // adapter-enabled branch sends.
        int devicetypeId = ApplicationSingleton.getApplication().getContext().getResources().getInteger(R.integer.has_hw_tracker);
        int HW_TRACKER = 2;

        if (devicetypeId == HW_TRACKER) {
            handler.obtainMessage(2, HW_TRACKER).sendToTarget();
            return;
        }

        int BTMessageType;

        // Each branch passes its code twice to AppHelpers.sendIntMessage, together with the
        // handler set through setHandler, which must be non-null.
        if (bluetoothAdapter == null) {
            BTMessageType = SUCCESS_CONNECT;
            AppHelpers.sendIntMessage(BTMessageType, handler, BTMessageType);
        } else if (!bluetoothAdapter.isEnabled()) {
            BTMessageType = MESSAGE_READ;
            AppHelpers.sendIntMessage(BTMessageType, handler, BTMessageType);
        } else {
            handler.obtainMessage(2, HW_TRACKER).sendToTarget();
        }
    }

    /**
     * Check if the bluetooth are on. The result is on Interface
     */
    public void isBluetoothEnabledWithListener(String cardId) {
        // setListener must be called first. Exactly one of the three callbacks fires, and each
        // receives the given cardId unchanged.
        if (bluetoothAdapter == null) {
            listener.onBluetoothAdapterNotFound(cardId);
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            listener.onBluetoothAdapterEnabled(cardId);
            return;
        }
        listener.onBluetoothAdapterNotEnabled(cardId);
    }

    public void setListener(BTConnectionManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Cancel the running connect and connected threads
     */
    public static synchronized void start() {
        // Cancel any thread connected to connect to the device
        if (connectThread != null) {
            // cancel closes the socket passed in and clears bikeConnected. Unlike closeConnection,
            // this method leaves the generation counter and the socket field unchanged.
            // ConnectThread calls it after a failed connect.
            connectThread.cancel(socket);
            connectThread = null;
        }

        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    /**
     * Set the bike connection status
     *
     * @param bikeConnected
     */
    public static void setBikeConnected(boolean bikeConnected) {

        // ConnectThread sets the flag to true after a successful connect and to false on failure
        // or cancel; closeConnection also clears it.
        BTConnectionManager.bikeConnected = bikeConnected;
    }

    /**
     * Return the bike connection state
     *
     * @return
     */
    public static boolean isBikeConnected() {
        // When the settings report a no-hardware configuration, the method reports the bike as
        // connected whatever the flag holds.
        if (ApplicationSingleton.getApplication().getSettings().isNoHWConfig()) {
            return true;
        }
        return bikeConnected;
    }

    public static String read(byte[] readBuf) {
        // The bytes are decoded with the platform's default charset.
        return new String(readBuf);
    }

    /**
     * Write the byte to Bluetooth
     *
     * @param receivedHandler
     * @param byteToSend
     * @throws InterruptedException
     */
    public static void write(Handler receivedHandler, byte[] byteToSend) throws InterruptedException {
        try {
            // The reply handler is switched before writing so that the response reaches this
            // caller. There are 300 ms pauses before and after the write. When there is no
            // connected thread, the NullPointerException is logged and the connection is closed
            // instead of the error reaching the caller.
            connectedThread.sethConnected(receivedHandler);
            Thread.sleep(300);
            connectedThread.write(byteToSend, 0, byteToSend.length);
            Thread.sleep(300);
        } catch (InterruptedException e) {
            TalnoriaLogger.logError("BTConnectionManager", "Interrupted exception: ", e);
            throw e;
        } catch (NullPointerException ex) {
            TalnoriaLogger.logError("BTConnectionManager", EXCEPTION_OCCURRED, ex);
            closeConnection();
        }
    }

    /**
     * Write the byte to Bluetooth
     *
     * @param receivedHandler
     * @param byteToSend
     */
    public static void writeAllBytes(Handler receivedHandler, byte[] byteToSend) {
        // This version has no pauses and no null handling: any exception from the handler switch
        // or the write reaches the caller.
        connectedThread.sethConnected(receivedHandler);
        try {
            connectedThread.write(byteToSend, 0, byteToSend.length);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static void writeAllBytesNoSleep(Handler receivedHandler, byte[] byteToSend) {
        // Same as writeAllBytes, without the try block.
        connectedThread.sethConnected(receivedHandler);
        connectedThread.write(byteToSend, 0, byteToSend.length);
    }

    /**
     * Writing to byte
     *
     * @param command
     * @param receivedHandler
     */
    public static void write(String command, Handler receivedHandler, byte[] byteToSend) throws UnsupportedEncodingException, InterruptedException {
        try {
            // The command string selects the path. When it equals the authentication key, the key
            // itself is encoded as ASCII and sent, and byteToSend is ignored. If no connected
            // thread exists yet, the method waits 300 ms once; if the thread is still missing, the
            // resulting NullPointerException is caught below and the connection is closed. For any
            // other command, byteToSend is written, or the connection is closed when no connected
            // thread exists.
            if (connectedThread != null) {
                connectedThread.sethConnected(receivedHandler);
            }
            if (AUTHENTICATION_KEY.equals(command)) {
                byte[] send = command.getBytes("ASCII");
                if (connectedThread == null) {
                    Thread.sleep(300);
                }
                connectedThread.write(send);
            } else {
                if (connectedThread != null) {
                    connectedThread.write(byteToSend, 0, byteToSend.length);
                } else {
                    closeConnection();
                }
            }
        } catch (NullPointerException ex) {
            TalnoriaLogger.logError("BTConnectionManager", EXCEPTION_OCCURRED, ex);
            closeConnection();
        } catch (UnsupportedEncodingException ex) {
            TalnoriaLogger.logError("BTConnectionManager", EXCEPTION_OCCURRED, ex);
            throw ex;
        } catch (InterruptedException ex) {
            TalnoriaLogger.logError("BTConnectionManager", EXCEPTION_OCCURRED, ex);
            throw ex;
        }
    }


    /**
     * Listener interface
     */
    public interface BTConnectionManagerListener {
        /**
         * isBluetoothEnabledWithListener calls exactly one of these three methods, each time with
         * the cardId it was given.
         */
        void onBluetoothAdapterNotFound(String cardId);

        void onBluetoothAdapterEnabled(String cardId);

        void onBluetoothAdapterNotEnabled(String cardId);
    }

}
