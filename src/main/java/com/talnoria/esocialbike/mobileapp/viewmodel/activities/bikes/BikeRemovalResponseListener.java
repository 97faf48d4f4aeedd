/*
 * Handles the server's answer to a bike-removal request made from the bike details screen. An
 * error with code 412 shows an antitheft info dialog and leaves the screen open. Any other error
 * shows a server-error toast and closes the screen. On success it closes the Bluetooth connection,
 * sets result 111 for the caller and lowers the user's owned-bike count by one. It then refreshes
 * the bike list and finishes once the refresh answers.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.content.Intent;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShowInfoDialog;

/**
 * Bike removal response listener.
 */
/* default visibility */ class BikeRemovalResponseListener implements VolleyResponseListener {

    final BikeDetailsActivity activity;

    /**
     * Default constructor.
     *
     * @param activity The activity.
     */
    /* default visibility */ BikeRemovalResponseListener(final BikeDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseError(String TAG, int error) {
        switch (error) {
            // The 412 case only shows an informational dialog and does not call finish, so the
            // user stays on the details screen.
            case 412://ANTITHEFT_ON
                //Remove bike with antitheft on:
                ShowInfoDialog.newInstance(activity.getString(R.string.remove_bike), activity.getString(R.string.remove_bike_antitheft_is_on)).show(activity.getSupportFragmentManager(), ShowInfoDialog.TAG);
                break;
            default:
                //Remove bike default error:
                Toast.makeText(activity.context, activity.context.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
        }
    }

    @Override
    public void onResponseParsed(String TAG, Object response) {
        //Remove bike success:
        Toast.makeText(activity.context, activity.context.getString(R.string.bike_removed_successfully), Toast.LENGTH_SHORT).show();
        // The force-stop flag is raised before the close call, so closeConnectionAndSendToServer
        // runs with it already set.
        BikeConnectionLogic.getInstance().setmForceStopConnection(true);
        BikeConnectionLogic.getInstance().closeConnectionAndSendToServer(true);
        // Send the result code back to the caller
        Intent intent = new Intent();
        intent.putExtra("requestCode", 111);
        // The result is set before any finish call, so the caller's onActivityResult receives code
        // 111 with the same value in the "requestCode" extra.
        activity.setResult(111, intent);
        // Local counter adjusted immediately, e.g. 2 owned bikes becomes 1, without waiting for
        // the refreshed list below.
        UserSingleton.get().getUser().setOwnedBikeNumber(UserSingleton.get().getUser().getOwnedBikeNumber() -1);
        // The activity finishes only after the list refresh answers, through either the parsed or
        // the success callback. On a refresh error a toast is shown through the application
        // context and finish is not called here.
        BikeListLogic.getBikeList(new VolleyResponseListener() {
            @Override
            public void onResponseParsed(String TAG, Object response) {
                activity.finish();
            }

            @Override
            public void onResponseSuccess(String TAG, String response) {
                activity.finish();
            }

            @Override
            public void onResponseError(String TAG, int error) {
                Toast.makeText(ApplicationSingleton.getApplication(),
                        activity.getString(R.string.alert_server_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResponseSuccess(String TAG, String response) {
    }
}
