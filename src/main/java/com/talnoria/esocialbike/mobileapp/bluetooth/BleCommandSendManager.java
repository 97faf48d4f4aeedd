package com.talnoria.esocialbike.mobileapp.bluetooth;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;

import java.util.Arrays;
import java.util.List;

/**
 * Write the data to the BLE board configuration characteristics.
 */
public class BleCommandSendManager {

    /**
    * Listener for <code>CrashStatus</code> write operation.
    */
    public interface CrashStatusListener {
        /**
        * Triggered when the crash status is written successfully.
        */
        void onWriteSuccess();

        /**
        * Triggered when a writing error occours.
        */
        void onWriteError();
    }

    /**
     * Writes the crash status on a new thread. Without a service listener nothing is written and
     * the listener is never called.
     */
    public static void setCrashStatus(CrashStatus status, CrashStatusListener listener) {

        BleServiceListener serviceListener = BikeConnectionLogic.getInstance().getBleService().getServiceListener();
        if (serviceListener != null) {
            Thread writeCrashStatusThread = new Thread(() -> serviceListener.writeCrashStatus(status, listener));
            writeCrashStatusThread.start();
        }
    }

    /**
    * Listener for <code>AssistLevel</code> write operation.
    */
    public interface SetAssistLevelListener {
        /**
        * Triggered when the assist level is written successfully.
        */
        void onWriteSuccess();

        /**
        * Triggered when a writing error occours.
        */
        void onWriteError();
    }

    /**
    * Write <code>AssistLevel</code>.
    *
    * @param level
    *            assistance level.
    * @param listener
    *            writing callback listener.
    */
    public static void setAssistLevel(int level, SetAssistLevelListener listener)
    {
        BleServiceListener serviceListener = BikeConnectionLogic.getInstance().getBleService().getServiceListener();
        // Same as setCrashStatus: no service listener means no write and no callback.
        if(serviceListener!=null) {
            Thread writeAssistLevelThread = new Thread(() -> serviceListener.writeAssistLevel(level, listener));
            writeAssistLevelThread.start();
        }
    }

    /**
     * Listener for <code>Thrust Factors</code> write operation.
     */
    public interface ThrustFactorListener
    {
        /**
         * Receives the data notified for the thrust factors.
         */
        void onNotify(byte[] data);
    }

    /**
     * Write <code>Thrust Factors</code>.
     *
     * @param factorList
     *            thrust factors. Must be integers.
     * @param listener
     *            writing callback listener.
     */
    public static void setThrustFactors(List<Integer> factorList, ThrustFactorListener listener){
        // The board always gets nine slots. The list must hold at most nine non-null values. For
        // example, [10, 20, 30] is sent as 10, 20, 30 followed by six 255s.
        int[] factorArray = new int[9];
        Arrays.fill(factorArray, 255); // unused slots stay at 255

        for(int i=0; i<factorList.size(); i++)
            factorArray[i] = factorList.get(i);

        BleServiceListener serviceListener = BikeConnectionLogic.getInstance().getBleService().getServiceListener();
        if(serviceListener!=null){
            // The write runs off the calling thread, and the caller returns before it finishes.
            Thread writeThrustFactorThread = new Thread(() -> serviceListener.writeThrustFactors(factorArray, listener));
            writeThrustFactorThread.start();
        }
    }
}
