/*
 * Callback contract for BLE events: connection, failure and disconnect, incoming data, write
 * results, unsupported requests and service discovery, plus write commands. BleService implements
 * it to receive BleManager events and then forwards each event to another implementation it holds.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;

public interface BleServiceListener {
    void onConnected(String deviceAddress);

    void onConnected();

    void onConnectionFailed();

    void onDataAvailable(String serviceUUID, String characteristicUUID, String normalData, byte[] rawData);

    void onDisconnected(String deviceAddress);

    /**
     * BleService calls this overload only for status 133; other statuses arrive through
     * onDisconnected(String).
     */
    void onDisconnected(String deviceAddress, int status);

    /**
     * BleService passes its own boolean argument through here unchanged.
     */
    void onRequestNotSupported(boolean successful);

    void onRequestWriteGenericError(int errorCode, String characteristicUUID);

    void onRequestWriteSuccess(String characteristicUUID);

    void onServiceDiscovered();

    void writeAssistLevel(int assistLevel, BleCommandSendManager.SetAssistLevelListener listener);

    void writeCrashStatus(CrashStatus crashStatus, BleCommandSendManager.CrashStatusListener listener);

    void writeLockStatus(boolean isLocked);

    void writeSetStatusAntitheft(String status);

    void writeThrustFactors(int[] thrustFactors, BleCommandSendManager.ThrustFactorListener listener);

}
