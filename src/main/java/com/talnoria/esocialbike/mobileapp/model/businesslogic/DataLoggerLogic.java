package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.interfaces.TrackerNotificationListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BluetoothCommandLogEntity;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.NewLogEvent;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.daos.DiagnosticDAO;
import com.talnoria.esocialbike.mobileapp.model.daos.LogDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.AssistLevelListDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ApplicationConstant;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.util.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Data logger of the connected bike: holds the live data the command chains fill in, runs the
 * BLE command chain while a bike is connected and publishes every new value to its observers
 * (a {@code HashMap<String, Object>} per notification, delivered on the main thread).
 */
public class DataLoggerLogic extends Observable {
    private static final String TAG = DataLoggerLogic.class.getSimpleName();

    /**
     * Time between the start of the cyclic operation and the first command of the chain: the
     * services of the bike must have been discovered and set up by BikeConnectionLogic.
     */
    private static final long COMMAND_CHAIN_START_DELAY = 2000;

    // The downloaded log starts with its length on three bytes, then one event every 19 bytes
    private static final int LOG_HEADER_LENGTH = 3;
    private static final int LOG_EVENT_LENGTH = 19;

    private static DataLoggerLogic instance;
    private static BleCommandChain bleCommandChain;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CommandManager cmdManager = new CommandManager();
    private final DiagnosticDAO diagnosticDao = new DiagnosticDAO();

    /**
     * Map lent to the command chain to build a notification.
     */
    private final Map<String, Object> observersData = new HashMap<>();
    private final Map<String, BluetoothCommandLogEntity> logEntries = new HashMap<>();

    // Data of the connected bike
    private LiveDataEntity liveData;
    private GraphDataEntity graphData;
    private BatteryModelDataEntity batteryModelData;
    private ControllerLiveDataEntity controllerLiveData;
    private ControllerData controllerData;
    private BoardStatusRegisterEntity boardStatusRegister;
    private BoardStatusRegisterEntity latestBoardStatusRegister;
    private List<String> commandList;

    // Services of the connected bike
    private boolean bikeHasBle;
    private boolean bikeHasBms;
    private boolean bikeHasController;
    private boolean bikeHasTracker2;

    private boolean stateOfHealthAvailable;
    private boolean disconnectRequested;

    // Time given by the server and the elapsed real time when it was received
    private Date clockOnBoard;
    private long clockOnBoardElapsed;

    private Observer mainPageObserver;
    private TrackerNotificationListener trackerListener;

    /**
     * Handed to the command chain: forwards to the listener set last.
     */
    private final TrackerNotificationListener trackerNotificationForwarder = new TrackerNotificationListener() {
        @Override
        public void onAlarmEventReceived(String sequenceNumber, Integer alarmCause, boolean setAlarm) {
            if (trackerListener != null) {
                trackerListener.onAlarmEventReceived(sequenceNumber, alarmCause, setAlarm);
            }
        }

        @Override
        public void onCrashReceived(String sequenceNumber) {
            if (trackerListener != null) {
                trackerListener.onCrashReceived(sequenceNumber);
            }
        }

        @Override
        public void onAlarmOffEventReceived(String sequenceNumber) {
            if (trackerListener != null) {
                trackerListener.onAlarmOffEventReceived(sequenceNumber);
            }
        }
    };

    /**
     * Builds (or refreshes) the BLE command chain of the connected bike and starts it.
     */
    private final Runnable startCommandChain = new Runnable() {
        @Override
        public void run() {
            BikeConnectionLogic connectionLogic = BikeConnectionLogic.getInstance();
            BleService bleService = connectionLogic.getBleService();
            // Only a BLE link has a command chain
            if (!BTConnectionManager.isBikeConnected() || !connectionLogic.isBleConnection() || bleService == null) {
                return;
            }

            String serial = getCurrentBikeSerial();
            if (serial != null) {
                int scaleFactor = diagnosticDao.getScaleFactor(serial);
                if (scaleFactor > 0) {
                    DataConversionHelper.setScaleFactor(scaleFactor);
                }
            }

            bleCommandChain = BleCommandChain.getInstance(connectionLogic, bleService, controllerData, liveData, graphData,
                    batteryModelData, controllerLiveData, boardStatusRegister, DataLoggerLogic.this,
                    loadCurrentHistory(serial), commandList, logEntries, trackerNotificationForwarder);
            if (!bleCommandChain.isExecuting()) {
                bleCommandChain.processNextCommand();
            }
        }
    };

    private DataLoggerLogic() {
        clearBikeData();
    }

    public static synchronized DataLoggerLogic get() {
        if (instance == null) {
            instance = new DataLoggerLogic();
        }
        return instance;
    }

    /**
     * @return the BLE command chain of the connected bike, null before the first BLE connection.
     */
    public static BleCommandChain getBleCommandChain() {
        return bleCommandChain;
    }

    /**
     * Forgets the data of the current bike (another bike is being selected). Observers stay.
     */
    public static void clear() {
        DataLoggerLogic logger = get();
        logger.killScheduler();
        logger.clearBikeData();
    }

    private void clearBikeData() {
        liveData = new LiveDataEntity();
        graphData = new GraphDataEntity();
        batteryModelData = new BatteryModelDataEntity();
        controllerLiveData = new ControllerLiveDataEntity();
        controllerData = new ControllerData();
        boardStatusRegister = new BoardStatusRegisterEntity();
        latestBoardStatusRegister = null;
        commandList = null;
        logEntries.clear();
        bikeHasBle = false;
        bikeHasBms = false;
        bikeHasController = false;
        bikeHasTracker2 = false;
        stateOfHealthAvailable = false;
    }

    //////////////////////////////////////////////////////////////
    // Observers
    //////////////////////////////////////////////////////////////

    public void attach(Observer observer) {
        addObserver(observer);
    }

    public void detach(Observer observer) {
        deleteObserver(observer);
    }

    /**
     * The main page observes the connection state; a new main page replaces the previous one.
     */
    public void attachMainPageActivity(Observer mainPage) {
        if (mainPageObserver != null) {
            deleteObserver(mainPageObserver);
        }
        mainPageObserver = mainPage;
        addObserver(mainPage);
    }

    /**
     * Sends a copy of the data to every observer on the main thread (immediately when called on
     * it), so the caller can reuse its map.
     */
    @Override
    public void notifyObservers(Object data) {
        final HashMap<String, Object> copy = data instanceof Map ? new HashMap<>((Map<String, Object>) data) : null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(copy);
        } else {
            mainHandler.post(() -> deliver(copy));
        }
    }

    private void deliver(HashMap<String, Object> data) {
        setChanged();
        super.notifyObservers(data);
    }

    /**
     * @return the map the command chain fills before calling notifyObservers.
     */
    public Map<String, Object> getObserversData() {
        return observersData;
    }

    public void setTrackerNotificationListener(TrackerNotificationListener listener) {
        this.trackerListener = listener;
    }

    //////////////////////////////////////////////////////////////
    // Scheduler of the command chain
    //////////////////////////////////////////////////////////////

    /**
     * Starts reading the bike cyclically: the BLE command chain is built and started once the
     * services of the bike are set up. The classic link has no cyclic reads.
     */
    public void doCyclicalOperation() {
        disconnectRequested = false;
        mainHandler.removeCallbacks(startCommandChain);
        mainHandler.postDelayed(startCommandChain, COMMAND_CHAIN_START_DELAY);
    }

    /**
     * Cancels a command chain start not yet done.
     */
    public void killScheduler() {
        mainHandler.removeCallbacks(startCommandChain);
    }

    /**
     * As killScheduler, for a disconnection asked by the user: the following link loss is not a
     * connection problem.
     */
    public void killSchedulerForcedByUser() {
        disconnectRequested = true;
        killScheduler();
    }

    public boolean isDisconnectRequested() {
        return disconnectRequested;
    }

    /**
     * The link with the bike was lost without being asked for.
     */
    public void onConnectionProblem() {
        killScheduler();
        BikeConnectionLogic connectionLogic = BikeConnectionLogic.getInstance();
        BleService bleService = connectionLogic.getBleService();
        if (bleService != null && connectionLogic.isBleConnection()) {
            connectionLogic.onDisconnected(bleService.getBleManager().getConnectedDeviceAddress());
        } else {
            BTConnectionManager.closeConnection();
            HashMap<String, Object> state = new HashMap<>();
            state.put("connected", false);
            notifyObservers(state);
        }
    }

    /**
     * A whole cycle of the command chain has been read.
     */
    public void onCommandChainCompleted() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("commandChainCompleted", true);
        notifyObservers(data);
    }

    //////////////////////////////////////////////////////////////
    // Command list of the battery
    //////////////////////////////////////////////////////////////

    public CommandManager getCmdManager() {
        return cmdManager;
    }

    /**
     * @return true if the current bike has been connected before, i.e. its command list is stored.
     */
    public boolean checkFirstBikeConnection() {
        String serial = getCurrentBikeSerial();
        return serial != null && !diagnosticDao.getCommandList(serial).isEmpty();
    }

    /**
     * The command list is asked to the bike: the command chain reads it first and stores it.
     */
    public void getCommandList() {
        commandList = null;
    }

    public void getCommandListFromDB() {
        String serial = getCurrentBikeSerial();
        List<String> commands = serial != null ? diagnosticDao.getCommandList(serial) : null;
        commandList = commands != null && !commands.isEmpty() ? commands : null;
    }

    //////////////////////////////////////////////////////////////
    // Services of the connected bike
    //////////////////////////////////////////////////////////////

    public void setBikeHasBle(boolean bikeHasBle) {
        this.bikeHasBle = bikeHasBle;
    }

    public void setBikeHasBms(boolean bikeHasBms) {
        this.bikeHasBms = bikeHasBms;
    }

    public boolean bikeHasController() {
        return bikeHasController;
    }

    public void setBikeHasController(boolean bikeHasController) {
        this.bikeHasController = bikeHasController;
    }

    public boolean bikeHasTracker2() {
        return bikeHasTracker2;
    }

    public void setBikeHasTracker2(boolean bikeHasTracker2) {
        this.bikeHasTracker2 = bikeHasTracker2;
    }

    /**
     * @return true if the current bike is an eBike plus one.
     */
    public boolean isBikePlus() {
        BikeEntity bike = UserSingleton.get().getCurrentBike();
        return bike != null && bike.isPlus();
    }

    //////////////////////////////////////////////////////////////
    // Data of the connected bike
    //////////////////////////////////////////////////////////////

    public LiveDataEntity getLiveDataEntity() {
        return liveData;
    }

    public ControllerLiveDataEntity getControllerLiveData() {
        return controllerLiveData;
    }

    /**
     * Forgets the values read so far, before they are read again.
     */
    public void resetLiveData() {
        liveData.setPackVoltage(null);
        liveData.setMaxPackVoltage(null);
        liveData.setCycleCount(null);
        liveData.setStateOfHealth(null);
        liveData.setFullChargeCapacity(null);
        liveData.setMaxTemperature(null);
        liveData.setRemainingCapacity(null);
        liveData.setMaxCurrentRegistered(null);
        liveData.setPackCurrent(null);
        liveData.setMaxCellVoltage(null);
        liveData.setMaxDischargeCurrent(null);
        liveData.setRelSOC(null);
        liveData.setRemainingChargeTime(null);
        liveData.setMaxPackTemperature(null);
        liveData.setRunTimeToEmpty(null);
        liveData.setMaxChargeCurrent(null);
    }

    public boolean isStateOfHealthAvailable() {
        return stateOfHealthAvailable;
    }

    public void setStateOfHealthAvailable(boolean stateOfHealthAvailable) {
        this.stateOfHealthAvailable = stateOfHealthAvailable;
    }

    /**
     * Sets the register the current cycle of the command chain saves into.
     */
    public void setBoardStatusRegisterEntity(BoardStatusRegisterEntity boardStatusRegister) {
        this.boardStatusRegister = boardStatusRegister;
    }

    public BoardStatusRegisterEntity getLatestBoardStatusRegisterEntity() {
        return latestBoardStatusRegister;
    }

    public void setLatestBoardStatusRegisterEntity(BoardStatusRegisterEntity latestBoardStatusRegister) {
        this.latestBoardStatusRegister = latestBoardStatusRegister;
    }

    /**
     * Fills the entity from the board status register bytes, one status per byte in the order
     * SBB, SBC, SME, SMF, SBL, SPP, SPS, SAC, SGP, SGS.
     *
     * @return the same entity
     */
    public BoardStatusRegisterEntity saveBoardStatusRegisterData(BoardStatusRegisterEntity entity, long unixTimestamp, byte[] data) {
        entity.setUnixTimestamp(unixTimestamp);
        if (data == null) {
            return entity;
        }
        int[] status = new int[10];
        Arrays.fill(status, -1);
        for (int i = 0; i < status.length && i < data.length; i++) {
            status[i] = data[i] & 0xFF;
        }
        entity.setSBB(status[0]);
        entity.setSBC(status[1]);
        entity.setSME(status[2]);
        entity.setSMF(status[3]);
        entity.setSBL(status[4]);
        entity.setSPP(status[5]);
        entity.setSPS(status[6]);
        entity.setSAC(status[7]);
        entity.setSGP(status[8]);
        entity.setSGS(status[9]);
        entity.setImplemented(true);
        return entity;
    }

    /**
     * @return the mean of the current samples, 0 without samples.
     */
    public double calculateAverageCurrent(List<Double> currents) {
        if (currents == null || currents.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (Double current : currents) {
            sum += current;
        }
        return sum / currents.size();
    }

    /**
     * Stores the events of the downloaded battery log for the current bike.
     *
     * @param logBytes        the log, starting with its length
     * @param barcodeMapBytes the barcode map the events refer to
     */
    public void processDownloadedLog(byte[] logBytes, byte[] barcodeMapBytes) {
        String serial = getCurrentBikeSerial();
        if (logBytes == null || serial == null) {
            return;
        }
        DataConversionHelper helper = new DataConversionHelper();
        List<String> barcodes = barcodeMapBytes != null ? helper.fromSBByteArrayToBarcodeMap(barcodeMapBytes) : new ArrayList<>();
        Gson gson = new Gson();
        JSONArray events = new JSONArray();
        for (int offset = LOG_HEADER_LENGTH; offset + LOG_EVENT_LENGTH <= logBytes.length; offset += LOG_EVENT_LENGTH) {
            try {
                NewLogEvent event = new NewLogEvent(Arrays.copyOfRange(logBytes, offset, offset + LOG_EVENT_LENGTH), helper, barcodes);
                events.put(new JSONObject(gson.toJson(event)));
            } catch (ParseException | IllegalArgumentException | IndexOutOfBoundsException | JSONException e) {
                TalnoriaLogger.logError(TAG, "Log event not readable at " + offset, e);
            }
        }
        if (events.length() > 0) {
            try {
                JSONObject log = new JSONObject();
                log.put("events", events);
                new LogDAO().insertNewLog(log, serial);
            } catch (JSONException e) {
                TalnoriaLogger.logError(TAG, "Log not stored", e);
            }
        }
    }

    //////////////////////////////////////////////////////////////
    // Clock
    //////////////////////////////////////////////////////////////

    /**
     * Sets the time given by the server, used for the bike clock from now on.
     */
    public void setClockOnBoard(Date date) {
        clockOnBoard = date;
        clockOnBoardElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * @return the time to write in the bike clock: the server time advanced since it was received,
     * the phone time without it.
     */
    public Date getCurrentTimestamp() {
        if (clockOnBoard == null) {
            return new Date();
        }
        return new Date(clockOnBoard.getTime() + SystemClock.elapsedRealtime() - clockOnBoardElapsed);
    }

    //////////////////////////////////////////////////////////////
    // Server
    //////////////////////////////////////////////////////////////

    /**
     * Downloads the last diagnostic data of the current bike: stored as the last diagnostic
     * snapshot of the bike, its assist levels go to the diagnostic data, and observers receive the
     * JSON under "diagnosticDataFull".
     */
    public void getDiagnosticDataFromServer() {
        final BikeEntity bike = UserSingleton.get().getCurrentBike();
        if (bike == null || bike.getId() == null || UserSingleton.get().getUser() == null) {
            return;
        }
        final ApplicationSingleton app = ApplicationSingleton.getApplication();
        final String userId = AppHelpers.getCurrentUserId();
        String path = app.getPath(ApplicationConstant.GET_DIAGNOSTIC_DATA_STRING_CONSTANT);
        path = path.replace("{{bikeId}}", bike.getId());
        path = BaseLogic.getServerPathDiagnostic() + AppHelpers.concatThreeStrings(path, "?userId=", userId);

        VolleyRestHelper.getInstance().sendVolleyRequest(app.getContext(), "GET", path, new JSONObject(), true,
                AppHelpers.getCurrentUserApiKey(), userId, userId, BaseLogic.socialRequestPriorityNormal,
                ConnectionHelper.isConnected(app), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(@NotNull Message msg) {
                        super.handleMessage(msg);
                        if (msg.what != 0 || msg.obj == null || NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                            TalnoriaLogger.logError(TAG, "Diagnostic data not available: " + msg.obj);
                            return;
                        }
                        onDiagnosticDataReceived(bike.getId(), String.valueOf(msg.obj));
                    }
                });
    }

    private void onDiagnosticDataReceived(String bikeId, String json) {
        BatteryDiagnosticDataDTO diagnosticData;
        try {
            diagnosticData = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(json, BatteryDiagnosticDataDTO.class);
        } catch (JsonSyntaxException e) {
            TalnoriaLogger.logError(TAG, "Diagnostic data not readable", e);
            return;
        }
        if (diagnosticData == null) {
            return;
        }
        SharedPreferenceManager.get().save(ApplicationConstant.LAST_DIAGNOSTIC_DATA + bikeId, json);

        if (diagnosticData.getAssistLevelList() != null) {
            Map<Integer, String> assistLevels = new HashMap<>();
            for (AssistLevelListDTO assistLevel : diagnosticData.getAssistLevelList()) {
                try {
                    assistLevels.put(Integer.parseInt(assistLevel.getAssistLevel()), assistLevel.getAssistLevelDescription());
                } catch (NumberFormatException e) {
                    TalnoriaLogger.logError(TAG, "Assist level not a number: " + assistLevel.getAssistLevel());
                }
            }
            ApplicationSingleton.getApplication().getDiagnosticDataEntity().setAssistLevelMap(assistLevels);
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("diagnosticDataFull", json);
        notifyObservers(data);
    }

    //////////////////////////////////////////////////////////////
    // Helpers
    //////////////////////////////////////////////////////////////

    private static String getCurrentBikeSerial() {
        BikeEntity bike = UserSingleton.get().getCurrentBike();
        return bike != null ? bike.getBikeSerial() : null;
    }

    /**
     * @return the current samples the command chain stored for the bike, used for the run time
     * estimate.
     */
    private List<Double> loadCurrentHistory(String serial) {
        List<Double> history = null;
        if (serial != null) {
            SharedPreferences prefs = ApplicationSingleton.getApplication().getSharedPreferences("diagnostic", Context.MODE_PRIVATE);
            String stored = prefs.getString("currentArray" + serial, null);
            try {
                history = new Gson().fromJson(stored, new TypeToken<ArrayList<Double>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                TalnoriaLogger.logError(TAG, "Stored current samples not readable", e);
            }
        }
        return history != null ? history : new ArrayList<>();
    }
}
