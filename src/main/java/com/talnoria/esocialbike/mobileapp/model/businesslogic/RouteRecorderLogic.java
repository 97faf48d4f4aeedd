/*
 * Finishes a recorded ride: the totals, averages and maxima gathered by the
 * RouteRegistrationManager singleton are copied into the caller's NavigationEndRequestV2, which is
 * then POSTed as JSON. The POST goes with high priority and the current user's API key and id. The
 * reply is reduced to one integer for the caller's handler: listed error statuses become
 * HTTP_INTERNAL_ERROR, other status strings are parsed into the what, and a reply with no object
 * gives 3. The request object is changed in place, so the caller sees the filled-in values
 * afterwards.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.request.routes.NavigationEndRequestV2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends a recorded route with its statistics to the server
 */
public class RouteRecorderLogic  extends BaseLogic {

  public RouteRecorderLogic() {
    super();
  }

  public void saveRoute(NavigationEndRequestV2 request, final Handler handler) {
    String serverPath = getServerPath();
    String path = AppHelpers.appendAppPath(mApp, "navigationEnd", new StringBuilder(serverPath));
    // The user is read once, so the key and id sent are those current when saveRoute is called.
    User user = UserSingleton.get().getUser();
    RouteRegistrationManager mRouteRegistrationManager;

    // Any exception here is only printed. Setters after the failing line are skipped and the
    // request is sent with the values set so far. A null cadence average or maximum leaves that
    // cadence field unset.
    try {
      mRouteRegistrationManager = RouteRegistrationManager.getInstance();

      // Kcal and elevation totals use sums; the pace, speed, slope, cadence and power fields below
      // use averages and maxima.
      request.setTotKcal(mRouteRegistrationManager.getKcalStatistics().getSum());
      request.setTotElevationGain(mRouteRegistrationManager.getElevationGainStatistics().getSum());
      request.setTotElevationLoss(mRouteRegistrationManager.getElevationLossStatistics().getSum());

      Double avgPace = mRouteRegistrationManager.getPaceStatistics().getAvg();
      request.setAvgPace(avgPace);

      Double avgSpeed = mRouteRegistrationManager.getSpeedStatistics().getAvg();
      Double maxSpeed = mRouteRegistrationManager.getSpeedStatistics().getMax();
      request.setAvgSpeed(avgSpeed);
      request.setMaxSpeed(maxSpeed);

      request.setMaxElevationGain(mRouteRegistrationManager.getElevationStatistics().getMax());

      final Double avgSlope = mRouteRegistrationManager.getSlopeStatistics().getAvg();
      final Double maxSlope = mRouteRegistrationManager.getSlopeStatistics().getMax();
      request.setAvgSlope(avgSlope);
      request.setMaxSlope(maxSlope);

      Double cadenceAvg = mRouteRegistrationManager.getCadenceStatistics().getAvg();
      Double cadenceMax = mRouteRegistrationManager.getCadenceStatistics().getMax();
      if (cadenceAvg != null) {
        // Cadence passes through float for the conversion to RPM, so it carries float precision
        // when widened back to double.
        Float cadenceAvgRpm = DataConversionHelper.fromRadSToRPM(cadenceAvg.floatValue());
        request.setAvgCadence(cadenceAvgRpm.doubleValue());
      }
      if (cadenceMax != null) {
        Float cadenceMaxRpm = DataConversionHelper.fromRadSToRPM(cadenceMax.floatValue());
        request.setMaxCadence(cadenceMaxRpm.doubleValue());
      }

      request.setAvgRiderPower(mRouteRegistrationManager.getRiderStatistics().getAvg());
      request.setMaxRiderPower(mRouteRegistrationManager.getRiderStatistics().getMax());
      request.setAvgMotorPower(mRouteRegistrationManager.getMotorStatistics().getAvg());
      request.setMaxMotorPower(mRouteRegistrationManager.getMotorStatistics().getMax());
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // toJSON runs inside this try, so a failure while building the body is recorded to
      // Crashlytics and nothing is sent; the caller's handler then receives no message.
      VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(), "POST",
              path, request.toJSON(), true,
              user.getApiKey(), user.getUserId(), user.getUserId(),
              socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler() {
                @Override
                public void handleMessage(final Message inputMessage) {
                  super.handleMessage(inputMessage);

                  // Messages with a what other than 0 are dropped.
                  if (inputMessage.what == 0 && inputMessage.obj != null) {
                    String code = String.valueOf(inputMessage.obj);
                    // 404, 401, 405, 400, 500 and 503 all reach the caller as the single value
                    // HTTP_INTERNAL_ERROR (500).
                    if (code.equals(String.valueOf(HttpsURLConnection.HTTP_NOT_FOUND)) ||
                            code.equals(String.valueOf(HttpsURLConnection.HTTP_UNAUTHORIZED)) ||
                            code.equals(String.valueOf(HttpsURLConnection.HTTP_BAD_METHOD)) ||
                            code.equals(String.valueOf(HttpsURLConnection.HTTP_BAD_REQUEST)) ||
                            code.equals(String.valueOf(HttpsURLConnection.HTTP_INTERNAL_ERROR)) ||
                            code.equals(String.valueOf(503))) {
                      handler.obtainMessage(HttpsURLConnection.HTTP_INTERNAL_ERROR).sendToTarget();
                    } else {
                      String responseJson = String.valueOf(inputMessage.obj);
                      // Any other reply is read as a numeric status and sent as the what, e.g.
                      // "200" arrives as what 200.
                      handler.sendEmptyMessage(Integer.parseInt(code));
                    }
                  } else if (inputMessage.what == 0) {
                    // A reply with no object is reported as what 3.
                    handler.obtainMessage(3).sendToTarget();
                  }
                }
              }
      );
    } catch (Exception e) {
      // Send failures are recorded to Crashlytics and not reported to the handler.
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }
}
