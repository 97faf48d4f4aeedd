package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Scans for BLE devices for a fixed period with the adapter's LE scan. Results are delivered to the
 * given callback on the main thread. When the period runs out (or the scan cannot start) the stop
 * callback is called; an explicit {@link #stop()} does not call it.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleDevicesScanner {

    // Scan length: shorter than the 15 s connection timer, long enough for the 600 ms connect delay
    private static final long SCAN_PERIOD = 10 * 1000;

    private final BluetoothAdapter bluetoothAdapter;
    private final BluetoothAdapter.LeScanCallback leScansPoster;
    private final LeScanStopCallback stopCallback;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private boolean isScanning = false;

    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (stopCallback != null) {
                stopCallback.onLeScanStopped();
            }
        }
    };

    public BleDevicesScanner(BluetoothAdapter adapter, final BluetoothAdapter.LeScanCallback callback, LeScanStopCallback stopCallback) {
        this.bluetoothAdapter = adapter;
        this.stopCallback = stopCallback;
        this.leScansPoster = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onLeScan(device, rssi, scanRecord);
                } else {
                    mainThreadHandler.post(() -> callback.onLeScan(device, rssi, scanRecord));
                }
            }
        };
    }

    public synchronized boolean isScanning() {
        return isScanning;
    }

    /**
     * Starts a scan, unless one is already running.
     */
    @SuppressWarnings("deprecation")
    public synchronized void start() {
        if (isScanning) {
            return;
        }
        isScanning = true;
        mainThreadHandler.removeCallbacks(scanTimeoutRunnable);
        if (bluetoothAdapter.startLeScan(leScansPoster)) {
            mainThreadHandler.postDelayed(scanTimeoutRunnable, SCAN_PERIOD);
        } else {
            // The scan ended before it began (e.g. Bluetooth off): report it like a scan that ran out
            isScanning = false;
            mainThreadHandler.post(scanTimeoutRunnable);
        }
    }

    /**
     * Stops the running scan without calling the stop callback.
     */
    public synchronized void stop() {
        mainThreadHandler.removeCallbacks(scanTimeoutRunnable);
        stopScan();
    }

    @SuppressWarnings("deprecation")
    private synchronized void stopScan() {
        if (isScanning) {
            isScanning = false;
            bluetoothAdapter.stopLeScan(leScansPoster);
        }
    }
}
