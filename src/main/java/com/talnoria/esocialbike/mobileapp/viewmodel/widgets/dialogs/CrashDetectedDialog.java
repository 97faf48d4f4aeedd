/*
 * Shows a full-screen, non-cancelable crash alert that counts down and then notifies its listener.
 * newInstance stores the listener and puts a sequence number and device name into the fragment
 * arguments. onViewCreated reads the user's stored crash countdown in seconds, or keeps 10 seconds
 * when none is stored. It then starts a one-second CountDownTimer that writes mm:ss into the timer
 * view, and wires the cancel button to send a crash reset over Bluetooth. The rotation sensor is
 * ignored while the dialog is attached.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CrashDetectedDialog extends DialogFragment {

    public interface CrashDetectedListener {

        void onTimerFinished(CrashDetectedDialog dialog);

        void onCancel();
    }

    public static final String TAG = CrashDetectedDialog.class.getSimpleName();

    private CrashDetectedListener crashListener;
    private TextView timerView;
    /**
     * The default countdown of 10000 ms applies when the user has no stored crash countdown.
     */
    private long countdownMillis = 10 * 1000;

    public static CrashDetectedDialog newInstance(CrashDetectedListener plainTextListener, final String sequenceNumber, final String btName) {
        CrashDetectedDialog dialog = new CrashDetectedDialog();
        dialog.setCrashDetectedListener(plainTextListener);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        // Back presses and outside taps do not dismiss the alert.
        dialog.setCancelable(false);
        final Bundle args = new Bundle();
        // The sequence number and device name go in the arguments, which the framework keeps with
        // the fragment across recreation.
        args.putString("ARG_SEQUENCE_NUMBER", sequenceNumber);
        args.putString("ARG_BT_NAME", btName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Activity activity = getActivity();
        if(activity != null) {
            // Makes the activity ignore the rotation sensor while the crash alert is attached.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_crash_alert, container);
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to fill the screen on every resume.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Formatting in UTC keeps the Date a pure duration; a local zone with an offset that is
        // not a whole number of hours would shift the minutes.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (UserSingleton.get().getUser() != null
                && UserSingleton.get().getUser().getEsbParam() != null
                && UserSingleton.get().getUser().getEsbParam().getCrash() != null
                && UserSingleton.get().getUser().getEsbParam().getCrash().getCountdown() != null) {
            // The stored countdown is in seconds, so 45 becomes 45000 ms; unlike the picker, no 30
            // to 60 clamp is applied here.
            countdownMillis = UserSingleton.get().getUser().getEsbParam().getCrash().getCountdown() * 1000L;
        }

        // Ticks every 1000 ms; a tick with 44000 ms left builds Date(44000), which formats in UTC
        // as 00:44.
        final CountDownTimer timer = new CountDownTimer(countdownMillis, 1000) {

            @Override
            public void onFinish() {
                if (crashListener != null) {
                    // Passes the dialog itself, so the listener can act on this instance.
                    crashListener.onTimerFinished(CrashDetectedDialog.this);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                //Convert milliseconds into minute:seconds format
                final Date date = new Date(millisUntilFinished);
                timerView.setText(dateFormat.format(date));
            }
        };

        // timerView is assigned before timer.start, so the first onTick already has a view to
        // write to.
        timerView = view.findViewById(R.id.timer);
        final Button cancel = view.findViewById(R.id.cancel_crash);
        // The click does not stop the timer here; the timer and this dialog are handed to
        // CrashStatusWriteListener together with the reset write.
        cancel.setOnClickListener(view1 -> BleCommandSendManager.setCrashStatus(CrashStatus.CRASH_RESET, new CrashStatusWriteListener(CrashDetectedDialog.this, timer)));

        timer.start();
    }

    public void setCrashDetectedListener(CrashDetectedListener plainTextListener) {
        this.crashListener = plainTextListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); // disable rotation when showing a dialog
    }
}
