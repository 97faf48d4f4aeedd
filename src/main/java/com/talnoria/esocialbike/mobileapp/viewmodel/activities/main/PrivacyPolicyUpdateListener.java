/*
 * A Handler, bound to the looper of the thread that creates it, that turns result codes into
 * outcomes on the privacy policy screen: a short server-error toast, the screen's noNet show()
 * call, or closing the screen with RESULT_OK. Any other code is ignored.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Handles the result messages sent to {@link NewPrivacyPolicyActivity}.
 */
class PrivacyPolicyUpdateListener extends Handler {

    final NewPrivacyPolicyActivity activity;

    PrivacyPolicyUpdateListener(NewPrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // 2: server error, 3: success, 503: no internet connection
        switch (msg.what) {
            case 2:
            {
                Toast.makeText(activity, activity.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                break;
            }
            case 503: {
                activity.noNet.show();
                break;
            }
            case 3: {
                // Setting the result before finish() is what lets the launching activity receive
                // RESULT_OK.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
        }
    }
}
