/*
 * Opens an RFCOMM socket to one device on its own thread. The constructor builds an insecure
 * socket through reflection and publishes it to BTConnectionManager. run connects, waits, signals
 * success to the handler, and then hands the socket to BTConnectionManager.connected. On failure,
 * run closes the socket, reports the error to the handler, and calls BTConnectionManager.start to
 * cancel both threads. Both the run and cancel paths update the shared bikeConnected flag.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class ConnectThread extends Thread {
    //Logger TAG
    private static final String logTag = ConnectThread.class.getName();

    /**
     * A fixed service UUID, passed to the socket factory for every device.
     */
    protected static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothDevice device;

    // Message types sent to the handler
    protected static final int SUCCESS_CONNECT = 0;
    protected static final int MESSAGE_PROBLEM = 4;

    private final Handler handler;
    private final BluetoothSocket socket;

    public ConnectThread(BluetoothDevice device, Handler handler) {
        BluetoothSocket tmp = null;
        this.device = device;

        Method m;
        try {
            // The insecure socket factory is looked up by name through reflection. On failure,
            // socket stays null and the handler, which must be non-null here, receives
            // MESSAGE_PROBLEM with the exception's message.
            m = device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class});
            tmp = (BluetoothSocket) m.invoke(device, MY_UUID);
        } catch (Exception e) {
            TalnoriaLogger.logError("BlueToothManagerService", "create() failed", e);
            handler.obtainMessage(MESSAGE_PROBLEM, e.getMessage()).sendToTarget();
        }

        socket = tmp;
        // The socket is published to the manager before run starts, so the manager's socket field
        // can be null when creation failed.
        BTConnectionManager.setSocket(tmp);
        this.handler = handler;
    }

    @Override
    public void run() {
        // When the stored Bluetooth state says the adapter is turning off, the socket is closed
        // and the thread ends without sending the handler any message.
        if (BTConnectionManager.getBtState() == BluetoothAdapter.STATE_TURNING_OFF) {
            cancel(socket);
            return;
        }

        setName("ConnectThread");

        try {
            socket.connect();
            BTConnectionManager.setSocket(socket);
            try {
                //Wait to allow bluetooth socket to load all stuff
                Thread.sleep(1500);
            } catch (Exception e) {
                TalnoriaLogger.logError(logTag, BTConnectionManager.EXCEPTION_OCCURRED, e);
            }
            handler.obtainMessage(SUCCESS_CONNECT).sendToTarget();
            BTConnectionManager.setBikeConnected(true);
        } catch (Exception e) {
            TalnoriaLogger.logError(logTag, BTConnectionManager.EXCEPTION_OCCURRED, e);
            BTConnectionManager.setBikeConnected(false);
            // The socket is closed and the problem is reported inside one try block, so a failed
            // close skips the handler message.
            try {
                if (socket != null) {
                    socket.close();
                }

                if (null != handler) {
                    handler.obtainMessage(MESSAGE_PROBLEM, e.getMessage()).sendToTarget();
                }
            } catch (IOException e2) {
                TalnoriaLogger.logError("BlueToothManagerService", "unable to close() socket during connection failure", e2);
            }

            BTConnectionManager.start();
            return;
        }

        // Do some work to manage the connection (in a separate thread)
        BTConnectionManager.connected(socket, device, handler);
    }

    /**
     * The method closes the socket passed in rather than its own field, which lets
     * BTConnectionManager pass its shared socket. It clears bikeConnected even when the socket is
     * null.
     */
    public void cancel(BluetoothSocket socket) {
        try {
            BTConnectionManager.setBikeConnected(false);
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            TalnoriaLogger.logError("BlueToothManagerService", "close() of connect socket failed", e);
        }
    }
}
