/*
 * Turns messages posted to this handler into "navigationRecord" callbacks on the record logic's
 * response listener. A message with what 0 carries the record response: it clears the logic's
 * in-flight flag and reports either an error code or the response text. Any other what value is
 * reported as error 503.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation;

import android.os.Handler;
import android.os.Message;

class NavigationRecordHandler extends Handler {
    final NavigationRecordLogic logic;

    NavigationRecordHandler(NavigationRecordLogic logic) {
        this.logic = logic;
    }

    /**
     * Handles the message
     *
     * @param msg the message to be handled
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String response = "";
        int serviceType = msg.what;

        switch (serviceType) {
            case 0:
                logic.recordInFlight = false;
                // A null obj is reported as success with an empty string. Otherwise obj is
                // compared as text: for example, Integer 404 becomes "404", matches the error list
                // and is parsed back to 404, while any other text goes to onResponseSuccess.
                if (msg.obj != null) {
                    response = String.valueOf(msg.obj);
                    //ERROR CASE
                    if (response.equals(String.valueOf(404)) || response.equals(String.valueOf(401))
                            || response.equals(String.valueOf(503)) || response.equals(String.valueOf(400))
                            || response.equals(String.valueOf(405)) || response.equals(String.valueOf(500))) {
                        logic.responseListener.onResponseError("navigationRecord", Integer.parseInt(response));

                    } else {
                        //SUCCESS CASE
                        response = String.valueOf(msg.obj);
                        logic.responseListener.onResponseSuccess("navigationRecord", response);
                    }
                } else
                    logic.responseListener.onResponseSuccess("navigationRecord", response);

                break;

            default:
                logic.responseListener.onResponseError("navigationRecord", 503);
                break;
        }
    }
}
