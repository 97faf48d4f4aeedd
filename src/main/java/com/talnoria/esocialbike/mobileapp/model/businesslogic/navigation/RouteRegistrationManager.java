/*
 * Records a bike ride in a process-wide singleton. startRecording only sends a start request
 * through NavigationRecordLogic; recording actually begins in the onStartNavigationSuccess
 * callback, which resets the buffers and starts a one-second tick on the main looper that
 * publishes elapsed time to listeners. While recording, onLocationChanged adds distance from
 * accurate fixes and addLocation buffers samples. pauseRecording and resumeRecording shift
 * startTime so that paused time is left out of the elapsed time. endRecording turns the buffered
 * samples into statistics and a GPX file, starts the upload through a token request, tells the
 * backend, resets state and notifies listeners.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.LocationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.ESocialBikeNotificationManager;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationPosition;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationStartRequest;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.RecordingGeoData;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.talnoria.esocialbike.mobileapp.util.StatisticsUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.FirebaseAnalyticsManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.alternativevision.gpx.GPXParser;
import org.alternativevision.gpx.beans.GPX;
import org.alternativevision.gpx.beans.Track;
import org.alternativevision.gpx.beans.Waypoint;

/**
 * Manager of route registration operations
 * Uses an observer/observable pattern on the existing listeners
 */
public class RouteRegistrationManager implements NavigationRecordLogic.NavigationRecordLogicListener {

    //region ================== INSTANCE ============================================================
    private static RouteRegistrationManager instance;
    //endregion ========================================================================================

    //region =========================== LOGIC VARIABLES =============================================

    private ArrayList<RecordingGeoData> recordedData;

    /**
     * Null until the first successful start, and the getters return 0 while it is null.
     * endRecording replaces it with a fresh, empty instance.
     */
    private RouteRegistrationData routeData;

    /**
     * The previous accepted fix, used as the origin for the next distance step; when it is null,
     * the next accepted fix adds 0 meters. startRecording also sends it as the initial position
     * when it is present.
     */
    private Location lastLocation;

    private double lastTemperature;

    private boolean paused;
    /**
     * Holds startTime minus the time of pausing, which is minus the active time so far. For
     * example, a start at 10,000 ms and a pause at 70,000 ms give -60,000.
     */
    private long pausedOffset = 0;

    private boolean recording;

    private Handler handler;
    /**
     * A paused tick returns without reposting, which ends the chain until resumeRecording posts it
     * again. In every other case the tick reposts itself 1000 ms later, and it publishes elapsed
     * time only while recording.
     */
    private final Runnable tickRunnable = new Runnable() {
        public void run() {
            if (recording && paused)
                return;

            if (recording && !paused) {
                // elapsedRealtime keeps counting during deep sleep and ignores wall-clock changes,
                // so elapsed is measured from startTime as a monotonic base.
                routeData.setElapsed(SystemClock.elapsedRealtime() - startTime);
                // Notify listeners
                for (RouteRegistrationListener listener : listeners) {
                    listener.onRegistrationDataChanged(routeData);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * A base on the elapsedRealtime clock: set at start and moved forward on resume so that pauses
     * are not counted.
     */
    private long startTime;

    /**
     * Distance in meters of the most recently accepted location step.
     */
    private double lastDistance = 0;

    // Statistics
    private StatisticsUtil speedStatistics = new StatisticsUtil();
    /**
     * The statistics fields are filled only by endRecording from the buffered samples.
     * startRecording swaps in fresh instances for eight of them; the elevation, elevation gain and
     * elevation loss ones are replaced only through their setters.
     */
    private StatisticsUtil kcalStatistics = new StatisticsUtil();
    private StatisticsUtil motorStatistics = new StatisticsUtil();
    private StatisticsUtil riderStatistics = new StatisticsUtil();
    private StatisticsUtil timestampStatistics = new StatisticsUtil();
    private StatisticsUtil paceStatistics = new StatisticsUtil();
    private StatisticsUtil elevationStatistics = new StatisticsUtil();
    private StatisticsUtil elevationGainStatistics = new StatisticsUtil();
    private StatisticsUtil elevationLossStatistics = new StatisticsUtil();
    private StatisticsUtil cadenceStatistics = new StatisticsUtil();
    private StatisticsUtil slopeStatistics = new StatisticsUtil();
    //endregion ===================================================================================

    //region =========================== LISTENERS ===================================================
    private final Set<RouteRegistrationListener> listeners;
    //endregion ======================================================================================

    //region =========================== NAVIGATION ==================================================
    private List<SKCoordinate> nodes;
    //endregion ======================================================================================

    //region =========================== CONSTRUCTOR =================================================

    /**
     * Base constructor
     */
    private RouteRegistrationManager() {
        listeners = new HashSet<>();
        // Uses the main looper, so each tick and the listener updates it sends run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        nodes = new ArrayList<>();

        // Registration happens once, when getInstance first creates the instance, so start and
        // record results come back through the callbacks below.
        NavigationRecordLogic.getInstance().registerListener(this);
    }
    //endregion =========================================================================================

    //region =========================== SINGLETON ===================================================

    /**
     * Return the singleton instance.
     * Creates one if it does not exist.
     *
     * @return the current instance
     */
    public static RouteRegistrationManager getInstance() {
        // Not synchronized: the first call creates the instance and registers it with
        // NavigationRecordLogic.
        if (instance == null)
            instance = new RouteRegistrationManager();

        return instance;
    }
    //endregion ========================================================================================

    //region =========================== GETTERS =====================================================

    /**
     * @return the cadence statistics
     */
    public StatisticsUtil getCadenceStatistics() {
        return cadenceStatistics;
    }

    /**
     * @return the elapsed time in seconds since the recording began
     */
    public int getElapsedRouteTime() {
        // Milliseconds are truncated to whole seconds, so 61,999 ms gives 61.
        if (routeData != null)
            return (int) (routeData.getElapsed() / 1000);
        else
            return 0;
    }

    /**
     * @return the elevation gain statistics
     */
    public StatisticsUtil getElevationGainStatistics() {
        return elevationGainStatistics;
    }

    /**
     * @return the elevation loss statistics
     */
    public StatisticsUtil getElevationLossStatistics() {
        return elevationLossStatistics;
    }

    /**
     * @return the elevation statistics
     */
    public StatisticsUtil getElevationStatistics() {
        return elevationStatistics;
    }

    /**
     * @return the kcal statistics
     */
    public StatisticsUtil getKcalStatistics() {
        return kcalStatistics;
    }

    /**
     * @return the last distance covered
     */
    public double getLastDistance() {
        return lastDistance;
    }

    /**
     * @return the last temperature registered
     */
    public double getLastTemperature() {
        return lastTemperature;
    }

    /**
     * @return the meters covered in the current route (recorded)
     */
    public double getMeters() {
        if (routeData != null)
            return routeData.getMeters();
        else
            return 0;
    }

    /**
     * @return the motor statistics
     */
    public StatisticsUtil getMotorStatistics() {
        return motorStatistics;
    }

    /**
     * @return the pace statistics
     */
    public StatisticsUtil getPaceStatistics() {
        return paceStatistics;
    }

    /**
     * @return the recorded data
     */
    public ArrayList<LocationEntity> getRecordedGeoData() {
        ArrayList<LocationEntity> records = new ArrayList<>();
        // Builds a new list holding the same element objects; each RecordingGeoData is assigned to
        // LocationEntity, so it must be a subtype. recordedData is null until the first successful
        // start, so calling this earlier throws NullPointerException.
        for (LocationEntity record : recordedData) {
            records.add(record);
        }
        return records;
    }

    /**
     * @return the rider statistics
     */
    public StatisticsUtil getRiderStatistics() {
        return riderStatistics;
    }

    /**
     * @return the slope statistics
     */
    public StatisticsUtil getSlopeStatistics() {
        return slopeStatistics;
    }

    /**
     * @return the speed statistics
     */
    public StatisticsUtil getSpeedStatistics() {
        return speedStatistics;
    }

    /**
     * @return the timestamp statistics
     */
    public StatisticsUtil getTimestampStatistics() {
        return timestampStatistics;
    }

    /**
     * @return the list of the routes's nodes
     */
    public List<SKCoordinate> getmListOfNodes() {
        return nodes;
    }
    //endregion ========================================================================================

    //region =========================== PUBLICS =====================================================

    /**
     * Adds a location point to the recording set
     *
     * @param skPosition position to be added to the recording
     */
    public void addLocation(SKPosition skPosition) {
        // Needs recordedData, which onStartNavigationSuccess creates; power and calorie values are
        // read from their managers at the moment of the call.
        RecordingGeoData locationEntity = new RecordingGeoData();
        locationEntity.setLat(skPosition.getCoordinate().getLatitude());
        locationEntity.setLon(skPosition.getCoordinate().getLongitude());
        locationEntity.setAlt(skPosition.getAltitude());
        locationEntity.setSpeed((float) skPosition.getSpeed());
        locationEntity.setKcal((float) RouteCountersManager.getInstance().getSessionCalories());
        locationEntity.setMotorPower((float) CaloriesManager.get().getLastMotorPower());
        locationEntity.setRiderPower((float) CaloriesManager.get().getLastCyclistPower());
        // The cast applies to currentTimeMillis before the division, so this is integer division
        // into whole seconds: 12,345 ms gives 12.
        locationEntity.setTimestamp((long) System.currentTimeMillis() / 1000);
        // Cadence keeps its default when there is no controller live data or no pedal speed.
        if (DataLoggerLogic.get().getControllerLiveData() != null && DataLoggerLogic.get().getControllerLiveData().getActualPedalSpeed() != null)
            locationEntity.setCadence(DataLoggerLogic.get().getControllerLiveData().getActualPedalSpeed());
        recordedData.add(locationEntity);
    }

    /**
     * Ends the recording process and uploads the recorded route.
     */
    public void endRecording() {

        // A single pass over the buffer builds the GPX waypoints and feeds every sample into the
        // per-sample statistics.
        ArrayList<Waypoint> waypoints = new ArrayList<>();
        for (int i = 0; i < recordedData.size(); i++) {

            RecordingGeoData geoData = recordedData.get(i);

            Waypoint wp = new Waypoint();
            wp.setLatitude(geoData.getLat());
            wp.setLongitude(geoData.getLon());
            wp.setElevation(geoData.getAlt());
            waypoints.add(wp);

            speedStatistics.addSample(geoData.getSpeed());
            kcalStatistics.addSample(geoData.getKcal());
            motorStatistics.addSample(geoData.getMotorPower());
            riderStatistics.addSample(geoData.getRiderPower());
            timestampStatistics.addSample(geoData.getTimestamp());
            cadenceStatistics.addSample(geoData.getCadence());
            elevationStatistics.addSample(geoData.getAlt());

            // Segment values need a previous sample, so the first sample contributes only to the
            // per-sample statistics.
            if (i > 0) {
                RecordingGeoData segmentEnd = recordedData.get(i);
                RecordingGeoData segmentStart = recordedData.get(i - 1);

                // The segment length is stored on the end sample itself, which changes the
                // buffered object that the pace and slope steps below read.
                segmentEnd.setDeltaDistance(DistanceHelper.distanceInMtBetweenEarthCoordinates(segmentEnd.getLat(),
                        segmentEnd.getLon(), segmentStart.getLat(), segmentStart.getLon()));

                long timeStampStart = recordedData.get(i - 1).getTimestamp();
                long timeStampEnd = segmentEnd.getTimestamp();
                // Pace is computed only for strictly increasing timestamps. Samples taken within
                // the same second share a timestamp and are skipped, which keeps a zero time span
                // out of the pace calculation.
                if (timeStampEnd > timeStampStart) {
                    Float pace = NavigationUtil.calculatePace(i, (float) segmentEnd.getDeltaDistance(), segmentEnd.getTimestamp(), timeStampStart);
                    if (pace != null && pace > 0)
                        paceStatistics.addSample(pace);
                }

                // Only strictly positive changes count as gain; a change of 0 is added as a loss
                // sample of 0.
                double deltaAltitude = geoData.getAlt() - recordedData.get(i - 1).getAlt();
                if (deltaAltitude > 0)
                    elevationGainStatistics.addSample(deltaAltitude);
                else
                    elevationLossStatistics.addSample(Math.abs(deltaAltitude));

                // Slope comes from the stored segment length and the altitude change; a null
                // result adds no sample.
                Float slope = NavigationUtil.calculateInclination(new Float(geoData.getDeltaDistance()), new Float(deltaAltitude));
                if (slope != null)
                    slopeStatistics.addSample(slope);

            }
        }

        // All waypoints go into one track of one GPX document.
        Track t = new Track();
        t.setTrackPoints(waypoints);

        GPX gpx = new GPX();
        gpx.addTrack(t);

        OutputStream fop = null;
        try {
            Context context = ApplicationSingleton.getApplication().getContext();
            if (context != null) {
                // The file goes into the app cache directory with a generated "gpx_" name and is
                // not deleted here.
                File file = File.createTempFile("gpx_", ".gpx", context.getCacheDir());
                fop = new FileOutputStream(file);

                GPXParser parser = new GPXParser();
                parser.writeGPX(gpx, fop);
                // Closing before the token request ensures the file is fully written before the
                // upload callback reads it; the second close in finally is then harmless.
                fop.close();

                //upload route file
                RouteDetailLogic.picS3Token(1, new RouteUploadCallback(this, file));
            }
        } catch (Exception e) {
            // Any failure while writing or starting the upload is recorded and the upload is
            // skipped, but the teardown below still runs. A null context skips writing without an
            // exception.
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (fop != null) {
                try {
                    fop.close();
                } catch (Exception ignored) {
                }
            }
        }

        // clear data
        routeData = new RouteRegistrationData();

        // stop recording from backend
        NavigationRecordLogic.getInstance().sendBikeRecord();

        // State is reset only after the backend stop request, so the tick chain and listeners stop
        // together.
        recording = false;
        paused = false;
        // Removing pending ticks ends the chain that would otherwise keep reposting while
        // recording is false.
        handler.removeCallbacks(tickRunnable);
        // Cleared so the first fix of a later ride does not add distance from this ride's last
        // point.
        lastLocation = null;

        ESocialBikeNotificationManager.getInstance().cancelBackgroundPositionUseNotification();

        // Notify listeners
        for (RouteRegistrationListener listener : listeners) {
            listener.onRegistrationStopped();
        }
    }

    /**
     * @return true if the route recording is paused, false if not
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * @return true if the route is being recorded, false if not
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Informs the RouteRegistration Manager that the location has been changed
     *
     * @param location the newly retrieved location
     * @return the distance between this location and the last one
     */
    public double onLocationChanged(Location location) {
        // Locks on the manager so that concurrent fixes update lastLocation and meters one at a
        // time.
        synchronized (this) {
            // Only fixes taken while recording with accuracy in the range (0, 30] meters count. A
            // 12 m fix is used; a 45 m fix, or 0 when there is no accuracy, returns 0 and leaves
            // lastLocation unchanged.
            if (recording && routeData != null && location.getAccuracy() > 0
                    && location.getAccuracy() <= 30) {
                double distance = 0;

                if (lastLocation != null) {
                    // Straight-line distance in meters between the two fixes.
                    distance = lastLocation.distanceTo(location);
                }
                lastDistance = distance;
                routeData.addMeters(distance);

                lastLocation = location;

                return distance;
            }
        }

        return 0;
    }

    @Override
    public void onStartNavigationError(int code) {
        // Only a toast is shown; recording stays off and listeners are not notified.
        Toast.makeText(ApplicationSingleton.getApplication(), ApplicationSingleton.getApplication().getString(R.string.alert_route_registration_start_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartNavigationSuccess() {
        // Recording starts here rather than in startRecording, so a failed start request never
        // creates buffers or ticks.
        recording = true;
        recordedData = new ArrayList<>();
        lastLocation = null;
        routeData = new RouteRegistrationData();
        // startTime is set before the first tick so that the tick publishes an elapsed time near
        // 0.
        startTime = SystemClock.elapsedRealtime();
        // The first tick runs immediately on the calling thread and schedules the next one 1000 ms
        // later.
        tickRunnable.run();
        pausedOffset = 0;

        // Notify listeners
        for (RouteRegistrationListener listener : listeners) {
            listener.onRegistrationStarted();
        }
    }

    /**
     * Pauses the route recording process
     */
    public void pauseRecording() {
        // Has no effect unless recording; a repeated pause recomputes pausedOffset from the same
        // startTime.
        if (!recording)
            return;

        NavigationRecordLogic.getInstance().hasBeenStopped = true;
        paused = true;
        // The tick sees paused on its next run and stops reposting.
        pausedOffset = startTime - SystemClock.elapsedRealtime();

        // Notify listeners
        for (RouteRegistrationListener listener : listeners) {
            listener.onRegistrationPaused();
        }
    }

    /**
     * The backend's answer to the end-of-ride record request is not acted on.
     */
    @Override
    public void onBikeRecordError(int code) {
    }

    @Override
    public void onBikeRecordSuccess() {
    }

    /**
     * Registers a RouteRegistrationListener
     *
     * @param listener RouteRegistrationListener to be added to the current listeners
     */
    public void registerListener(@NonNull RouteRegistrationListener listener) {
        // The set keeps one entry per listener, so a repeated registration is ignored.
        synchronized (listeners) {
            if (listeners.contains(listener))
                return;

            listeners.add(listener);
        }
    }

    /**
     * Resumes the route recording process
     */
    public void resumeRecording() {
        if (!recording)
            return;

        paused = false;
        // With pausedOffset at -60,000 and a resume at 100,000 ms, startTime becomes 40,000, so
        // elapsed continues from 60,000.
        startTime = SystemClock.elapsedRealtime() + pausedOffset;
        // Removing pending ticks first keeps a single tick chain running.
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 1000);
    }

    /**
     * @param elevationGainStatistics the elevation gain statistics
     */
    public void setElevationGainStatistics(StatisticsUtil elevationGainStatistics) {
        this.elevationGainStatistics = elevationGainStatistics;
    }

    /**
     * @param elevationLossStatistics the elevation loss statistics
     */
    public void setElevationLossStatistics(StatisticsUtil elevationLossStatistics) {
        this.elevationLossStatistics = elevationLossStatistics;
    }

    /**
     * @param elevationStatistics the elevation statistics
     */
    public void setElevationStatistics(StatisticsUtil elevationStatistics) {
        this.elevationStatistics = elevationStatistics;
    }

    /**
     * @param lastDistance the last distance covered
     */
    public void setLastDistance(double lastDistance) {
        this.lastDistance = lastDistance;
    }

    /**
     * @param lastTemperature the last temperature registered
     */
    public void setLastTemperature(double lastTemperature) {
        this.lastTemperature = lastTemperature;
    }

    /**
     * @param nodes the list of the route nodes
     */
    public void setmListOfNodes(List<SKCoordinate> nodes) {
        this.nodes = nodes;
    }

    /**
     * Starts recording a new route
     */
    public void startRecording() {
        // The statistics are reset even when the method then returns early because the user has no
        // bike.
        speedStatistics = new StatisticsUtil();
        kcalStatistics = new StatisticsUtil();
        motorStatistics = new StatisticsUtil();
        riderStatistics = new StatisticsUtil();
        timestampStatistics = new StatisticsUtil();
        cadenceStatistics = new StatisticsUtil();
        paceStatistics = new StatisticsUtil();
        slopeStatistics = new StatisticsUtil();

        User user = UserSingleton.get().getUser();
        // Without a current bike, no start request is sent and recording never begins.
        if (user.getCurrentBike() == null)
            return;

        nodes = new ArrayList<>();

        NavigationStartRequest request = new NavigationStartRequest();
        request.setBikeId(user.getCurrentBike().getId());
        request.setRequestUserId(user.getUserId());
        // The last known state of charge is sent as the ride's starting value.
        request.setInitialSoc(StateOfChargeManager.getInstance().getLastStateOfCharge());

        // An initial position is sent only when a last accepted fix exists.
        if (this.lastLocation != null) {
            NavigationPosition initialPosition = new NavigationPosition(this.lastLocation.getLatitude(), this.lastLocation.getLongitude(), (float) this.lastLocation.getAltitude());
            request.setInitialPosition(initialPosition);
        }

        // Send the start request
        NavigationRecordLogic.getInstance().navigationStart(request);

        // Logged for each start request that is sent, whether or not the start then succeeds.
        FirebaseAnalyticsManager.getInstance().logRouteRecordingEvent();

    }

    /**
     * Unregisters a RouteRegistrationListener
     *
     * @param listener the listener to be removed
     */
    public void unregisterListener(@NonNull RouteRegistrationListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener))
                listeners.remove(listener);
        }
    }
    //endregion ========================================================================================

    //region =========================== CALLBACKS ===================================================

    public interface RouteRegistrationListener {
        /**
         * Called on the main thread by each tick while recording and not paused.
         */
        void onRegistrationDataChanged(RouteRegistrationData routeData);

        void onRegistrationPaused();

        void onRegistrationStarted();

        void onRegistrationStopped();
    }

    //endregion ========================================================================================

    //region =========================== INTERNAL CLASSES ============================================
    public class RouteRegistrationData {
        /**
         * Active ride time in milliseconds, overwritten by each tick.
         */
        private long elapsed;

        /**
         * Accumulated distance in meters from accepted location fixes.
         */
        private double meters;

        public void addElapsed(long forMilliseconds) {
            this.elapsed += forMilliseconds;
        }

        public void addMeters(double toMeters) {
            this.meters += toMeters;
        }

        public long getElapsed() {
            return elapsed;
        }

        public double getMeters() {
            return meters;
        }

        public void setElapsed(long elapsed) {
            this.elapsed = elapsed;
        }
    }
    //endregion ========================================================================================
}
