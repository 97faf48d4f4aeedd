package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Runs while the classic (RFCOMM) link is up: every chunk read from the socket is sent to the
 * current handler as MESSAGE_READ with the bytes read, and write() sends bytes to the bike.
 */
public class ConnectedThread extends Thread {
    //Logger TAG
    private static final String logTag = ConnectedThread.class.getName();

    // Message types sent to the handler
    protected static final int MESSAGE_READ = 1;
    protected static final int MESSAGE_PROBLEM = 4;

    private static final int BUFFER_SIZE = 1024;

    private final BluetoothSocket socket;
    private final InputStream inStream;
    private final OutputStream outStream;

    /**
     * Receives the bytes read; replaced by the sender of each command so that the reply goes to it.
     */
    private volatile Handler hConnected;
    private volatile boolean running = true;

    public ConnectedThread(BluetoothSocket socket, Handler handler) {
        this.socket = socket;
        this.hConnected = handler;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            TalnoriaLogger.logError(logTag, "Streams of the connected socket not available", e);
        }

        inStream = tmpIn;
        outStream = tmpOut;
    }

    @Override
    public void run() {
        setName("ConnectedThread");
        byte[] buffer = new byte[BUFFER_SIZE];

        while (running) {
            try {
                // Blocks until bytes arrive; only the bytes read are passed on
                int bytes = inStream.read(buffer);
                if (bytes < 0) {
                    throw new IOException("End of stream");
                }
                Handler handler = hConnected;
                if (handler != null && bytes > 0) {
                    handler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException | NullPointerException e) {
                // A cancel() closes the socket on purpose; anything else is a lost link
                if (running) {
                    TalnoriaLogger.logError(logTag, "Connection lost", e);
                    BTConnectionManager.setBikeConnected(false);
                    Handler handler = hConnected;
                    if (handler != null) {
                        handler.obtainMessage(MESSAGE_PROBLEM, e.getMessage()).sendToTarget();
                    }
                }
                running = false;
            }
        }
    }

    /**
     * Sets the handler that receives the next reads; null drops them.
     */
    public void sethConnected(Handler handler) {
        this.hConnected = handler;
    }

    public void write(byte[] data) {
        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int length) {
        try {
            outStream.write(data, offset, length);
            outStream.flush();
        } catch (IOException e) {
            TalnoriaLogger.logError(logTag, "Write to the connected socket failed", e);
            Handler handler = hConnected;
            if (handler != null) {
                handler.obtainMessage(MESSAGE_PROBLEM, e.getMessage()).sendToTarget();
            }
        }
    }

    /**
     * Stops the read loop and closes the socket.
     */
    public void cancel() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            TalnoriaLogger.logError(logTag, "close() of connected socket failed", e);
        }
    }
}
