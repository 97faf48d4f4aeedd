package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Serialises GATT operations: the stack accepts one outstanding operation per client, so every
 * read, write and notification change is queued and the next one is started only when the
 * previous one has completed. All callbacks are forwarded to the {@link BleExecutorListener}.
 * <p>
 * Operations on a service or characteristic the connected device does not have are skipped.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleGattExecutor extends BluetoothGattCallback {

    private static final String TAG = BleGattExecutor.class.getSimpleName();

    // Client Characteristic Configuration Descriptor
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * One queued GATT operation.
     */
    private interface GattAction {
        /**
         * Starts the operation.
         *
         * @return true if a completion callback is now awaited, false if nothing was started.
         */
        boolean execute(BluetoothGatt gatt);
    }

    private final BleExecutorListener listener;
    private final LinkedList<GattAction> queue = new LinkedList<>();
    // Operation waiting for its completion callback
    private GattAction currentAction;
    // True while execute() is starting operations (completion callbacks may arrive in between)
    private boolean executing;

    BleGattExecutor(BleExecutorListener listener) {
        this.listener = listener;
    }

    /**
     * Queues enabling or disabling the notifications of the service data characteristic.
     */
    public void enable(final BleDiscoverableService<?> service, final boolean enable) {
        enable(service, enable, service.getDataUUID());
    }

    /**
     * Queues enabling or disabling the notifications of the given characteristic.
     */
    public void enable(final BleDiscoverableService<?> service, final boolean enable, final String charUuid) {
        addAction(gatt -> {
            final BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, service, charUuid);
            if (characteristic == null) {
                return false;
            }
            gatt.setCharacteristicNotification(characteristic, enable);

            final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
            if (descriptor == null) {
                return false;
            }
            if (!enable) {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                    && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            return gatt.writeDescriptor(descriptor);
        });
    }

    /**
     * Queues enabling or disabling the notifications of each given characteristic.
     */
    public void enableMultiple(final BleDiscoverableService service, final boolean enable, final String[] charUuids) {
        if (charUuids == null) {
            return;
        }
        for (String charUuid : charUuids) {
            enable(service, enable, charUuid);
        }
    }

    /**
     * Queues a read of the given characteristic; the value arrives in onCharacteristicRead.
     */
    public void read(final BleDiscoverableService<?> service, final String charUuid) {
        addAction(gatt -> {
            final BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, service, charUuid);
            return characteristic != null && gatt.readCharacteristic(characteristic);
        });
    }

    /**
     * Queues a write of data to the given characteristic; the outcome arrives in
     * onCharacteristicWrite.
     */
    public void write(final BleDiscoverableService<?> service, final String charUuid, final byte[] data) {
        addAction(gatt -> {
            final BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, service, charUuid);
            if (characteristic == null) {
                return false;
            }
            characteristic.setValue(data);
            return gatt.writeCharacteristic(characteristic);
        });
    }

    /**
     * Starts the queued operations on the given client, unless one is already outstanding.
     */
    public void execute(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        synchronized (this) {
            if (executing) {
                // The running loop will also start what has just been queued
                return;
            }
            executing = true;
        }
        while (true) {
            final GattAction action;
            synchronized (this) {
                if (currentAction != null || queue.isEmpty()) {
                    executing = false;
                    return;
                }
                action = queue.poll();
                currentAction = action;
            }
            boolean started;
            try {
                started = action.execute(gatt);
            } catch (RuntimeException e) {
                TalnoriaLogger.logError(TAG, "GATT operation failed: " + e.getMessage());
                started = false;
            }
            if (!started) {
                synchronized (this) {
                    if (currentAction == action) {
                        currentAction = null;
                    }
                }
            }
        }
    }

    private synchronized void addAction(GattAction action) {
        queue.add(action);
    }

    private synchronized void clear() {
        queue.clear();
        currentAction = null;
    }

    /**
     * The outstanding operation has completed: start the next one.
     */
    private void next(BluetoothGatt gatt) {
        synchronized (this) {
            currentAction = null;
        }
        execute(gatt);
    }

    private static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, BleDiscoverableService<?> service, String charUuid) {
        if (service == null || service.getServiceUUID() == null || charUuid == null) {
            return null;
        }
        final BluetoothGattService gattService = gatt.getService(UUID.fromString(service.getServiceUUID()));
        if (gattService == null) {
            return null;
        }
        return gattService.getCharacteristic(UUID.fromString(charUuid));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Pending operations belong to the lost link
            clear();
        }
        listener.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        listener.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        listener.onCharacteristicRead(gatt, characteristic, status);
        next(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        listener.onCharacteristicWrite(gatt, characteristic, status);
        next(gatt);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        next(gatt);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        listener.onCharacteristicChanged(gatt, characteristic);
    }
}
