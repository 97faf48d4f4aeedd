/*
 * Unbound started service. On each start it uploads a leftover BLE debug log named after the
 * current user, and when the task is removed it closes the log writer.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talnoria.esocialbike.mobileapp.BuildConfig;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

public class BleDebuggerCsvService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        User user = UserSingleton.get().getUser();
        if(user!=null) {
            if (user.getEmail() != null) {
                BleDebuggerCsv.getInstance().checkAndSendPreviousLog(user.getEmail().substring(0, user.getEmail().indexOf("@")));
            } else if (user.getFbId() != null) {
                BleDebuggerCsv.getInstance().checkAndSendPreviousLog(user.getFbId());
            } else {
                BleDebuggerCsv.getInstance().checkAndSendPreviousLog(BuildConfig.FLAVOR + "_UserUndefined");
            }
        }

        // START_NOT_STICKY means the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Closing here flushes buffered rows to log.csv so the next start can upload them.
        BleDebuggerCsv.getInstance().closeFileOnAppClosed();
        this.stopSelf();
    }
}
