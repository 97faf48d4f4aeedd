/*
 * Records a ride as a list of GPS points and uploads it to the server in aggregated form.
 * navigationStart asks the server to open a route. Its reply comes back through onResponseSuccess
 * or onResponseError on this same instance, which stores the route id, resets the session speed
 * totals and informs each registered NavigationRecordLogicListener. While recording and not
 * paused, notifyPositionChanged turns each accurate, moving position into a RecordingGeoData
 * point, keeps it only if it moved far enough, and updates the session speed and distance
 * counters. Once 1000 m of kept distance has built up, sendBikeRecord reduces the points to
 * averages, maxima and sums, posts them and starts a new point list.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation;

import app.text.AppHelpers;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationRecordAggregateReq;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationRecordRequest;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationStartRequest;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.RecordingGeoData;
import com.talnoria.esocialbike.mobileapp.services.rest.response.NavigationStartResponse;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.talnoria.esocialbike.mobileapp.util.StatisticsUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.skobbler.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NavigationRecordLogic extends BaseLogic implements VolleyResponseListener {

    /**
     * Created lazily by getInstance. The static speed totals below live at class level rather than
     * in this instance.
     */
    private static NavigationRecordLogic instance;

    /**
     * While true, sendBikeRecord sends nothing and keeps the point list, so points keep building
     * up.
     */
    boolean recordInFlight = false;
    VolleyResponseListener responseListener;
    private int routeId;
    private List<RecordingGeoData> recordingGeoData;
    /**
     * When true, the next moving position is kept whatever its distance, with a delta distance of
     * 0, and the flag is then reset.
     */
    public boolean hasBeenStopped;
    private List<NavigationRecordLogicListener> listeners;

    // Distance accumulated since the recorded points were last cleared
    private double pendingDistance;

    /**
     * Count and sum of positive speed samples in km/h or mph; their quotient is the session
     * average. Both are reset when a navigationStart reply succeeds.
     */
    private static int sessionSpeedCount;
    private static double sessionSpeedSum;

    /**
     * routeId stays 0 until a navigationStart reply carries a positive id.
     */
    private NavigationRecordLogic(){
        new Handler();


        pendingDistance = 0;

        hasBeenStopped = false;
        routeId = 0;

        // Server responses are handled by this instance
        responseListener = this;

        // Create empty list of recorded points
        recordingGeoData = new ArrayList<>();

        // Create list of listeners
        listeners = new ArrayList<>();
    }

    public static NavigationRecordLogic getInstance() {
        if (instance == null) {
            instance = new NavigationRecordLogic();
        }
        return instance;
    }



    /**
     * Assigns a new list rather than clearing the old one, so a list already handed to a request
     * keeps its points. pendingDistance restarts at 0.
     */
    public void clearNavigationGeoData(){
        recordingGeoData = new ArrayList<RecordingGeoData>();
        pendingDistance = 0;
    }

    //list containing gps points
    public List<RecordingGeoData> getData() {
        return recordingGeoData;
    }

    public int getRouteId() {
        return routeId;
    }

    /**
     * Posts the start request with the current user's API key and id at high priority. A
     * JSONException from request.toJSON is reported to Crashlytics, and in that case nothing is
     * sent.
     */
    public void navigationStart(final NavigationStartRequest request){
        // build path for base URI
        StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPath());
        String path = AppHelpers.appendAppPath(mApp, "navigationStart", builder);

        // get user
        User user = UserSingleton.get().getUser();

        // Create JSON to include in body and send to server
        try {

            // Check for connection
            boolean connected = ConnectionHelper.isConnected(mApp);

            // Send Volley request
            VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                    "POST",
                    path,
                    request.toJSON(),
                    true,
                    user.getApiKey(),
                    user.getUserId(),
                    user.getUserId(),
                    socialRequestPriorityHigh,
                    connected, new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // A non-zero msg.what, or a null msg.obj, counts as error 503.
                            if(msg.what != 0){
                                responseListener.onResponseError("navigationStart", 503);
                            }
                            else {
                                if (msg.obj != null) {
                                    String errorCode = String.valueOf(msg.obj);
                                    // These six status codes are forwarded as errors with their
                                    // own value. Any other text in msg.obj is taken as the success
                                    // JSON.
                                    if (errorCode.equals(String.valueOf(404))
                                            || errorCode.equals(String.valueOf(401)) /* unauthorized */
                                            || errorCode.equals(String.valueOf(405)) /* method not allowed */
                                            || errorCode.equals(String.valueOf(400)) /* bad input */
                                            || errorCode.equals(String.valueOf(500))
                                            || errorCode.equals(String.valueOf(503))) {
                                        responseListener.onResponseError("navigationStart", Integer.parseInt(errorCode));
                                    } else {
                                        String json = String.valueOf(msg.obj);
                                        responseListener.onResponseSuccess("navigationStart", json);
                                    }
                                }
                                else{
                                    responseListener.onResponseError("navigationStart", 503);
                                }
                            }
                        }
                    });

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Positions are dropped while not recording, while paused, and when horizontal accuracy is not
     * in the range (0, 30].
     */
    public void notifyPositionChanged(SKPosition position){

        //do not log if stopped or paused
        if (!RouteRegistrationManager.getInstance().isRecording() || RouteRegistrationManager.getInstance().isPaused()){
            return;
        }

        if(position.getHorizontalAccuracy() <= 0 || position.getHorizontalAccuracy() > 30.0){
            return;
        }

        // Each point stores altitude, coordinates, session calories, speed, the last motor and
        // rider power, and a timestamp in whole seconds. Cadence is set only when the controller
        // reports a pedal speed.
        RecordingGeoData current = new RecordingGeoData();
        current.setAlt((float) position.getAltitude());
        current.setLat(position.getCoordinate().getLatitude());
        current.setLon(position.getCoordinate().getLongitude());
        current.setKcal((float) RouteCountersManager.getInstance().getSessionCalories());
        current.setSpeed((float) position.getSpeed());
        // set motor and cyclist power
        current.setMotorPower((float) CaloriesManager.get().getLastMotorPower());
        current.setRiderPower((float) CaloriesManager.get().getLastCyclistPower());
        // set timestamp in unix format (in seconds)
        current.setTimestamp(System.currentTimeMillis() / 1000);

        // set cadence, can be null
        if(DataLoggerLogic.get().getControllerLiveData()!=null && DataLoggerLogic.get().getControllerLiveData().getActualPedalSpeed()!=null)
            current.setCadence(DataLoggerLogic.get().getControllerLiveData().getActualPedalSpeed());

        RouteRegistrationManager registrationManager = RouteRegistrationManager.getInstance();
        if (registrationManager.isRecording()) current.setPause(registrationManager.isPaused());

        // distance
        double distanceBetween = 0;
        // Delta distance is measured only from an existing point and not right after a stop. The
        // first point of a list, or the first point after a stop, gets 0.
        if (!recordingGeoData.isEmpty() && !hasBeenStopped) {
            // get last location to this one and create distance
            //first apply horizontal accuracy filtering at calculating delta distance
            if(position.getHorizontalAccuracy() > 0 && position.getHorizontalAccuracy() <= 30.0) {
                Location lastLocation = new Location("mock");
                lastLocation.setLatitude(position.getCoordinate().getLatitude());
                lastLocation.setLongitude(position.getCoordinate().getLongitude());

                // Distance in metres from this position to the recorded point that
                // AppHelpers.getWithOffset returns for offset -1.
                distanceBetween = DistanceHelper.distanceInMtBetweenEarthCoordinates(
                        position.getCoordinate().getLatitude(), position.getCoordinate().getLongitude(),
                        AppHelpers.getWithOffset(recordingGeoData, -1).getLat(),
                        AppHelpers.getWithOffset(recordingGeoData, -1).getLon()
                );
                current.setDeltaDistance(distanceBetween);
            }
        } else {
            current.setDeltaDistance(0.0f);
        }

        //calculate recorded speed info
        RouteCountersManager manager = RouteCountersManager.getInstance();
        // Positions with a speed of 0 or less neither update the average nor get stored.
        if(manager!=null && position.getSpeed() > 0) {
            sessionSpeedCount++;
            // convert m/s to km/h or mph
            double speedToUse = position.getSpeed() *(AppHelpers.isMetricUnits()?3.6:2.23694);
            // Example: 5 m/s gives 5 × 3.6 = 18 km/h with metric units, or 5 × 2.23694 ≈ 11.18 mph
            // otherwise.
            sessionSpeedSum +=speedToUse;

            // While the manager's average is still 0, the sample becomes the average directly.
            // After that the running mean is used, e.g. samples 18 then 22 give 18 and then 40 / 2
            // = 20.
            if(manager.getSessionAvgspeed() > 0){
                manager.setSessionAvgspeed(sessionSpeedSum/(double)sessionSpeedCount);
            }else{
                manager.setSessionAvgspeed(speedToUse);
            }

            // we add point and reset stop if distance is at least 10 meters
            if (distanceBetween >= 10.0 || recordingGeoData.isEmpty() || hasBeenStopped == true) {
                // A point is kept when it moved at least 10 m, is the first of the list, or
                // follows a stop. Keeping it adds its distance to pendingDistance and to the
                // manager's distance counter. It is then stored and its position is passed to
                // RouteRegistrationManager.
                if (hasBeenStopped == true) hasBeenStopped = false;
                pendingDistance += distanceBetween;
                manager.notifyDistanceValue(current.getDeltaDistance());

                notifyRecordingGeoData(current);
                RouteRegistrationManager.getInstance().addLocation(position);
            }
        }
    }

    /**
     * Appends the point and calls sendBikeRecord once pendingDistance reaches 1000 m, e.g. after a
     * hundred kept 10 m moves. While a record is in flight the list is kept, so the check fires
     * again on each later point.
     */
    public void notifyRecordingGeoData(RecordingGeoData data) {
        //append new point
        recordingGeoData.add(data);
        // send the record once 1 km has been accumulated
        if (pendingDistance >= 1000) {
            // call send bike record
            sendBikeRecord();
        }
    }

    /**
     * Dispatches by path key. "navigationStart" errors go to onStartNavigationError and
     * "navigationRecord" errors go to onBikeRecordError on each listener; other paths are ignored.
     */
    @Override
    public void onResponseError(String path, int errorCode) {
        // do stuff with error code according to navigation start or bike record
        if (path.equals("navigationStart")) {
            // run on start navigation error for all listeners
            if (!listeners.isEmpty()) {
                for (NavigationRecordLogicListener listener : listeners) {
                    listener.onStartNavigationError(errorCode);
                }
            }
        }
        if (path.equals("navigationRecord")) {
            // run on bike record error for all listeners
            if (!listeners.isEmpty()) {
                for (NavigationRecordLogicListener listener : listeners) {
                    listener.onBikeRecordError(errorCode);
                }
            }
        }
    }

    @Override
    public void onResponseSuccess(String path, String response) {

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        // A non-positive route id in the reply leaves the current route id unchanged. The static
        // speed totals are reset either way.
        if (path.equals("navigationStart")) {
            NavigationStartResponse res = gson.fromJson(response, NavigationStartResponse.class);
            if(res.getRouteId() > 0)
                this.routeId = res.getRouteId();

            //reset session average speed counters
            sessionSpeedSum = 0;
            sessionSpeedCount = 0;

            // run on start navigation success for all listeners
            if (!listeners.isEmpty()) {
                for (NavigationRecordLogicListener listener : listeners) {
                    listener.onStartNavigationSuccess();
                }
            }
        }
        if (path.equals("navigationRecord")) {
            // Whenever successful, run bikeRecordSuccess on all listeners
            if (!listeners.isEmpty()){
                for (NavigationRecordLogicListener listener : listeners) {
                    listener.onBikeRecordSuccess();
                }
            }
        }
    }

    @Override
    public void onResponseParsed(String path, Object object) {

    }

    /**
     * Adding the same listener twice has no effect, so a listener gets each callback once.
     */
    public void registerListener(NavigationRecordLogicListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    /**
     * Returns without sending when there are no points, no user or no current bike, and leaves the
     * points in place.
     */
    public void sendBikeRecord () {
        // If we don't have anything saved, return
        if (this.recordingGeoData.isEmpty()) return;

        // get user
        User user = UserSingleton.get().getUser();
        if (user==null || user.getCurrentBike()==null) return;


        // set request content
        final NavigationRecordRequest navigationRecord = new NavigationRecordRequest();
        navigationRecord.setBikeId(user.getCurrentBike().getId());
        // The request refers to the live point list rather than a copy.
        navigationRecord.setRecordingGeodata(recordingGeoData);
        RouteRegistrationManager manager = RouteRegistrationManager.getInstance();
        // The route id is sent only while recording and not paused; otherwise it is null.
        if ( manager.isRecording() && !manager.isPaused() ) navigationRecord.setRouteId(getRouteId());
        else navigationRecord.setRouteId(null);
        navigationRecord.setRequestUserId(user.getUserId());

        // Build path
        if(!recordInFlight) {
            // build path for base URI
            StringBuilder builder = new StringBuilder().append(BaseLogic.getServerPathDiagnostic());
            // Points are reduced to statistics and sent only when no record is in flight. After
            // that the list is replaced, even if building the JSON failed.
            String path = AppHelpers.appendAppPath(mApp, "navigationRecord3", builder);

            StatisticsUtil speedStatistic = new StatisticsUtil();
            StatisticsUtil riderPowerStatistic = new StatisticsUtil();
            StatisticsUtil motorPowerStatistic = new StatisticsUtil();
            StatisticsUtil cadenceStatistic = new StatisticsUtil();
            StatisticsUtil timeStatistic = new StatisticsUtil();
            StatisticsUtil distanceStatistic = new StatisticsUtil();
            StatisticsUtil altitudeStatistic = new StatisticsUtil();
            StatisticsUtil elevationGain = new StatisticsUtil();
            StatisticsUtil elevationLoss = new StatisticsUtil();

            StatisticsUtil timeDeltaStatistic = new StatisticsUtil();
            // Every point adds its speed, rider and motor power, cadence, altitude and delta
            // distance. Pace and elevation change need the previous point, so they start at the
            // second point.
            for(int i = 0; i < navigationRecord.getRecordingGeodata().size(); i++){
                RecordingGeoData current = navigationRecord.getRecordingGeodata().get(i);
                speedStatistic.addSample(current.getSpeed());
                riderPowerStatistic.addSample(current.getRiderPower());
                motorPowerStatistic.addSample(current.getMotorPower());
                cadenceStatistic.addSample(current.getCadence());
                altitudeStatistic.addSample(current.getAlt());

                if (i > 0) {
                    long lastTimeStamp = navigationRecord.getRecordingGeodata().get(i - 1).getTimestamp();
                    long currentTimeStamp = current.getTimestamp();
                    // Pace is sampled only when time moved forward between the two points and
                    // NavigationUtil.calculatePace returns a positive value.
                    if (currentTimeStamp > lastTimeStamp) {
                        Float paceResult = NavigationUtil.calculatePace(i, (float) current.getDeltaDistance(), currentTimeStamp, lastTimeStamp);
                        if(paceResult != null && paceResult > 0.0f)
                            timeStatistic.addSample(paceResult);
                    }
                    Double alti = 0.0;
                    // A NaN altitude on either point makes the change 0. A positive change adds to
                    // gain and anything else adds its absolute value to loss. Example: altitudes
                    // 100, 103, 101 give a gain of 3 and a loss of 2; a zero change adds 0 to
                    // loss.
                    if(!Double.isNaN(current.getAlt()) && !Double.isNaN(navigationRecord.getRecordingGeodata().get(i - 1).getAlt())){
                        alti = current.getAlt() - navigationRecord.getRecordingGeodata().get(i - 1).getAlt();
                    }

                    if (Math.signum(alti) > 0) {
                        //elevation gain
                        elevationGain.addSample(alti);
                    }
                    else {
                        //elevation loss
                        elevationLoss.addSample(Math.abs(alti));
                    }

                }
                distanceStatistic.addSample(current.getDeltaDistance());
            }

            //build json with the average recorded data
            try {
                NavigationRecordAggregateReq recordAggregateReq = new NavigationRecordAggregateReq();
                recordAggregateReq.setRequestUserId(navigationRecord.getRequestUserId());
                recordAggregateReq.setBikeId(navigationRecord.getBikeId());
                recordAggregateReq.setRouteId(navigationRecord.getRouteId());
                // This stats timestamp is in milliseconds, while the point timestamps are in whole
                // seconds.
                recordAggregateReq.getBikeStats().setTimestamp(System.currentTimeMillis());

                // Each figure is set only when its statistic has samples; figures without samples
                // are left unset.
                if (speedStatistic.getCount() > 0) {
                    recordAggregateReq.getBikeStats().setAvg_speed(speedStatistic.getAvg());
                    recordAggregateReq.getBikeStats().setMax_speed(speedStatistic.getMax());
                }
                if(riderPowerStatistic.getCount() > 0){
                    recordAggregateReq.getBikeStats().setAvg_rider_power(riderPowerStatistic.getAvg());
                    recordAggregateReq.getBikeStats().setMax_rider_power(riderPowerStatistic.getMax());
                }
                if(motorPowerStatistic.getCount() > 0){
                    recordAggregateReq.getBikeStats().setAvg_motor_power(motorPowerStatistic.getAvg());
                    recordAggregateReq.getBikeStats().setMax_motor_power(motorPowerStatistic.getMax());
                }
                if(cadenceStatistic.getCount() > 0){
                    recordAggregateReq.getBikeStats().setAvg_cadence(cadenceStatistic.getAvg());
                    recordAggregateReq.getBikeStats().setMax_cadence(cadenceStatistic.getMax());
                }
                if (timeStatistic.getCount() > 0) {
                    recordAggregateReq.getBikeStats().setPace(timeStatistic.getAvg());
                }
                if (distanceStatistic.getCount() > 0) {
                    // Distance is the sum of the delta distances in metres, and samples is the
                    // number of points.
                    recordAggregateReq.getBikeStats().setDistance(distanceStatistic.getSum());
                    recordAggregateReq.getBikeStats().setSamples(distanceStatistic.getCount());
                }
                if (altitudeStatistic.getCount() > 0){
                    recordAggregateReq.getBikeStats().setElevation(altitudeStatistic.getAvg());
                }
                if(elevationGain.getCount() > 0){
                    recordAggregateReq.getBikeStats().setElevation_gain(elevationGain.getSum());
                }
                if(elevationLoss.getCount() > 0){
                    recordAggregateReq.getBikeStats().setElevation_loss(elevationLoss.getSum());
                }

                User userLog = UserSingleton.get().getUser();
                String jsonstring = recordAggregateReq.toJson().toString();

                // Marks the record as in flight just before the request is queued.
                recordInFlight = true;

                // Replies go to a NavigationRecordHandler that is given this instance.
                VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                        "POST",
                        path,
                        recordAggregateReq.toJson(),
                        true,
                        userLog.getApiKey(),
                        userLog.getUserId(),
                        userLog.getUserId(),
                        socialRequestPriorityHigh,
                        ConnectionHelper.isConnected(mApp),
                        new NavigationRecordHandler(this));

            } catch (JSONException e) {
                // A JSON failure is reported to Crashlytics and no request is sent, but the points
                // are still discarded below. If the failure came from building jsonstring,
                // recordInFlight is still unchanged.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Clear record list
            clearNavigationGeoData();
        }
    }

    /**
     * Replaces the point list by reference and leaves pendingDistance unchanged.
     */
    public void setData(List<RecordingGeoData> parameters) {
        this.recordingGeoData = parameters;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void unregisterListener(NavigationRecordLogicListener listener) {
        if (listeners.isEmpty() || !listeners.contains(listener)) return;
        listeners.remove(listener);
    }

    /**
     * Callbacks for the start and record results; each one runs on every registered listener.
     */
    public interface NavigationRecordLogicListener {
        void onStartNavigationSuccess ();
        void onStartNavigationError (int errorCode);
        void onBikeRecordSuccess ();
        void onBikeRecordError (int errorCode);
    }
}
