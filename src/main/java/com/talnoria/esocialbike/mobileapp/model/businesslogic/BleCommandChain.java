/*
 * Runs the periodic Bluetooth diagnostic exchange with a connected bike as a singleton queue of
 * BleCommand objects, and handles every response, write result and disconnect through the
 * BleServiceListener callbacks it implements. On bikes without tracker2, rebuildCommandQueue fills
 * the queue and processNextCommand filters and sends one command at a time. onDataAvailable then
 * parses and saves each response into shared entities and calls processNextCommand again, and an
 * empty queue posts pollRunnable to rebuild it ten seconds later. On tracker2 bikes the queue
 * holds BCP packet requests sent through BcpManager; a 60-second interval re-queues the dynamic
 * packets and a 10-second timeout skips a stuck request. Direct writes for assist level, thrust
 * factors, crash status, antitheft and lock either bypass the queue or go to its head, and report
 * back through one-shot listeners or event bus posts.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv.DebugLevel;
import com.talnoria.esocialbike.mobileapp.bluetooth.BluetoothCommandLogManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonReadCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonWriteCharacteristicCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BatteryCommandsListBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.GetSpecificationInfoBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBarcodeMapBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryManufacturerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryModelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatterySerialBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBoardStatusRegisterBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadCurrentBatteryCapacityBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignCapacityBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDeviceChemistryBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadFirmwareVersionBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadFullChargeCapacityBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadManufacturerDateBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadMaxCellVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadMaxChargeCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadMaxDischargeCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadMaxPackVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadPackVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadPermanentDisableStatusBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadRemainingChargeTimeBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadSafetyStatusBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadStateOfChargeBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadStateOfHealthBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadTemperatureBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell10BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell11BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell12BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell13BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell14BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell15BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell16BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell1BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell2BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell3BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell4BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell5BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell6BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell7BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell8BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadVoltageCell9BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ResetLogBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.SetUtcTimeCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.StartDownloadCycleBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.StartStopLogForDownloadBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.WriteBikeClockBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ActualControllerTemperatureBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerActualMotorInputCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerActualSpeedBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerLifetimeMaxCurrentBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerLifetimeMaxTemperatureBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ControllerTorqueSensorVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.MotorLifetimeMaxTemperatureBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadActualPedalSpeedBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerActualMotorTemperatureCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerAssistLevelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup6CCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup6DCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup6ECommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerGroup75Command;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerMotorInputVoltageCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerProductionDateBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerSerialNumberBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerThrustFactorCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadControllerTotalDistanceCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.ReadRemainingRangeInSupportModeBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.WriteControllerAssistLevelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.controller.WriteControllerThrustFactorCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.GetStatusBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.AlarmResetCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.AntiTheftCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.AntiTheftModeCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.BmsDynamic1Command;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.BmsDynamic2Command;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.BmsEventCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.BmsStaticCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.FotaDataRequestCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.FotaStartInstallCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.FotaStatusCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.LockCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.McuDynamic1Command;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.McuDynamic2Command;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.McuEventCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.McuStaticCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.TrkEventsCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.TrkStaticCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.UserRegistrationCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility.ReadBoardStatusRegisterUtilityBleReadCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility.UtilityCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.utility.UtilityReadCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.BcpManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.APP_TYPE_ID;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_ACTION_RESPONSE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_DYNAMIC_1;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_DYNAMIC_2;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_EVENTS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_STATIC;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_GENERIC_RESPONSE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_MCU_DYNAMIC_1;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_MCU_DYNAMIC_2;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_MCU_EVENTS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_MCU_STATIC;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_TRK_EVENTS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_TRK_STATIC;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.EXCEPTION_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.ESB_BLE_FOTA_GENERIC_RESP;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.EXCEPTION_BLE_FOTA;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.TYPE_BLE_FOTA;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESB_BLE_FOTA_STATUS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.CHAR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceFactory;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.UtilityService;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.AntitheftStatusChangeErrorEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.AntitheftStatusChangeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.BikeInAlarmEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.TrackerNotificationListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BluetoothCommandLogEntity;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandType;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.daos.DiagnosticDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.ControllerData;
import com.talnoria.esocialbike.mobileapp.model.entities.BatteryModelDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.GraphDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.MileageManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

public class BleCommandChain implements BleServiceListener {
	private static final String TAG = "BleCommandChain";
	/**
	 * The single shared instance; getInstance creates it once and then re-initializes it on every
	 * call.
	 */
	private static BleCommandChain instance;
	/**
	 * Runs pollRunnable. Each getInstance call recreates it on the calling thread's Looper, and it
	 * is static, so later poll cycles run on the thread of the most recent caller.
	 */
	private static Handler commandHandler;
	/**
	 * Posts listener callbacks and event bus posts onto the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private DiagnosticDAO diagnosticDao;
	/**
	 * Holds only the 10-second tracker2 request timeouts. processNextCommand removes every pending
	 * one on each tracker2 step, so a timeout fires only if the chain has not advanced since it
	 * was posted.
	 */
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
	/**
	 * Latest vehicle speed from an MCU dynamic 2 packet, already divided by 10; it is public so
	 * other classes can read it.
	 */
	public float trackerSpeed = 0.0f;
	/**
	 * The dynamic and event packet commands are single reused instances. This lets the 60-second
	 * refresh test commandQueue.contains before re-adding them, and lets the MCU events handler
	 * re-queue mcuDynamic1Command.
	 */
	private final BmsDynamic1Command bmsDynamic1Command;
	private final BmsDynamic2Command bmsDynamic2Command;
	private final McuDynamic1Command mcuDynamic1Command;
	private final McuDynamic2Command mcuDynamic2Command;
	private final McuEventCommand mcuEventCommand;
	private final BmsEventCommand bmsEventCommand;
	//Queue which stores the commands
	private volatile LinkedList<BleCommand> commandQueue;
	//Holds the current command that is being executed
	private BleCommand currentCommand;
	/**
	 * Upstream listener that receives the connection, disconnection and discovery callbacks this
	 * class forwards.
	 */
	private BleServiceListener serviceListener;
	//Device to use for BL communication
	private BleService bleService;
	/**
	 * Receives parsed-data notifications, chain completion and downloaded logs, and decides
	 * whether controller reads are queued.
	 */
	private DataLoggerLogic dataLogger;
	/**
	 * Number of packets received so far for the current multi-packet command; reset to 0 once a
	 * response is complete.
	 */
	private Integer responseCounter = 0;
	/**
	 * Reused notification map, cleared before each use so that a notification carries only the
	 * keys just put.
	 */
	private final Map<String, Object> observerData = new HashMap<>();
	//Variables to keep all the entities which are used to hold data
	private LiveDataEntity liveData;
	private GraphDataEntity graphData;
	private BoardStatusRegisterEntity boardStatusRegister;
	private BatteryModelDataEntity batteryModelData;
	private ControllerLiveDataEntity controllerLiveData;
	//Entities the commands save their data into
	private List<Object> observedEntities;
	//Current samples used for the run time estimate
	private List<Double> voltageHistory;
	/**
	 * Next write position in voltageHistory, cycling through 0 to 59, so the list keeps at most
	 * the 60 most recent discharge samples.
	 */
	private int historyIndex = 0;
	/**
	 * Set by checkLogAvailability after a log command. When it is false, processNextCommand drops
	 * what follows the download cycle command.
	 */
	private boolean logStopped = false;
	/**
	 * Raw barcode map from GET_BARCODE_MAP. It is read only in the first cycle after init or
	 * reset, so it is kept across cycles and passed along with each downloaded log.
	 */
	private byte[] barcodeMapBytes;
	/**
	 * Filled by the download command's save. It is null when the download response was empty, and
	 * then no log is processed.
	 */
	private List<ByteArrayWrapper> downloadChunks;
	/**
	 * True while the chain is running. addPacketToCommandChain and the 60-second refresh start
	 * processing themselves only when it is false.
	 */
	private boolean executing;
	//Listeners for the direct writes to the bike
	private BleCommandSendManager.CrashStatusListener crashStatusListener;
	/**
	 * One-shot listener for writeThrustFactors, cleared after the first matching notification.
	 */
	private BleCommandSendManager.ThrustFactorListener thrustFactorListener;
	private WriteControllerAssistLevelBleCommand assistLevelCommand;
	/**
	 * One-shot listener for writeAssistLevel, cleared once a result reaches it.
	 */
	private BleCommandSendManager.SetAssistLevelListener setAssistLevelListener;
	/**
	 * Last direct status command. Its status string selects the follow-up in onRequestWriteSuccess
	 * and is posted with antitheft error events.
	 */
	private GetStatusBleCommand statusCommand;
	/**
	 * While true, write results belong to a direct status write rather than to the queued command.
	 */
	private boolean getStatusPending;
	/**
	 * Number of resends of a failed log start so far; at most two are made before the chain moves
	 * on.
	 */
	private int logRetryCount;
	/**
	 * Names of the 16 cell voltage reads. An unsupported one is marked as not implemented in the
	 * command log.
	 */
	private final String[] voltageCommandNames = {
			"READ_VOLTAGE_CELL_1", "READ_VOLTAGE_CELL_2", "READ_VOLTAGE_CELL_3", "READ_VOLTAGE_CELL_4",
			"READ_VOLTAGE_CELL_5", "READ_VOLTAGE_CELL_6", "READ_VOLTAGE_CELL_7", "READ_VOLTAGE_CELL_8",
			"READ_VOLTAGE_CELL_9", "READ_VOLTAGE_CELL_10", "READ_VOLTAGE_CELL_11", "READ_VOLTAGE_CELL_12",
			"READ_VOLTAGE_CELL_13", "READ_VOLTAGE_CELL_14", "READ_VOLTAGE_CELL_15", "READ_VOLTAGE_CELL_16"};
	//Contains the enabled commands to send to the bike
	private volatile Set<String> enabledCommands;
	/**
	 * Poll cycles since the last init or reset. A value of 0 selects the one-time reads in
	 * rebuildCommandQueue, and every tenth cycle also refreshes server data.
	 */
	private volatile int retryCounter;
	/**
	 * Set by resetBleCommandChain and cleared at the start of each processNextCommand step.
	 */
	private volatile boolean resetRequested;
	/**
	 * Alarm source from the last TRK events packet; it is sent back with an ALARM_RESET request.
	 */
	private TYPE_ESBVAR.ALARM_SOURCE_TE alarmSource = TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_INVALID;
	/**
	 * Holds the 60-second tracker2 refresh. Each initTracker2CommandsChain replaces it, and
	 * resetBleCommandChain disposes it.
	 */
	private CompositeDisposable disposables;
	/**
	 * Starts the next non-tracker2 poll cycle and is posted 10 seconds after a chain completes. It
	 * acts only while the bike is connected and either no bike is selected or antitheft is off;
	 * otherwise the chain stays idle until another call restarts it.
	 */
	private final Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			// Incremented before the rebuild, so from the second cycle on retryCounter is at least
			// 1 and the one-time reads are left out.
			retryCounter++;
			if ((UserSingleton.get().getCurrentBike() == null || !AppHelpers.isAntitheftEnabled()) && BTConnectionManager.isBikeConnected()) {
				// Server diagnostic data is fetched on cycles 10, 20, 30 and so on, and on any
				// cycle while the assist level map is still null.
				if ((retryCounter % 10 == 0) || ApplicationSingleton.getApplication().getDiagnosticDataEntity().getAssistLevelMap() == null) {
					dataLogger.getDiagnosticDataFromServer();
				}
				//Reset current logEntries history before adding the sent data
				BluetoothCommandLogManager.getInstance().clearLogEntries(logEntries);
				// flush board status register
				synchronized (boardStatusRegister) {
					// The old board status entity is swapped for a fresh one in observedEntities
					// and in the data logger, so this cycle's commands save into an empty
					// register.
					observedEntities.remove(boardStatusRegister);
					boardStatusRegister = new BoardStatusRegisterEntity();
					dataLogger.setBoardStatusRegisterEntity(boardStatusRegister);
					dataLogger.resetLiveData();
					observedEntities.add(boardStatusRegister);
				}
				//Rebuild the queue
				rebuildCommandQueue();
				// Starts the new chain at once. It runs until the queue is empty again, which
				// posts this runnable once more.
				processNextCommand();
			}
		}
	};
	/**
	 * Last lock state from an MCU events packet. It is INVALID until the first packet arrives, and
	 * no lock action is taken while it is INVALID.
	 */
	TYPE_ESBVAR.LOCK_STATE_TE lockState = TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_INVALID;
	/**
	 * Per-command Bluetooth log. It is assigned only in the constructor, so later getInstance
	 * calls keep the first map they were given.
	 */
	private Map<String, BluetoothCommandLogEntity> logEntries;
	private final TrackerNotificationListener trackerListener;
	/**
	 * True while an alarm reset is in progress. During that time TRK events packets choose the
	 * next alarm command instead of going through the normal alarm reporting.
	 */
	private boolean alarmResetPending;

	/**
	 * Private; callers go through getInstance. It builds the reused tracker2 packet commands and
	 * then runs initializeFields, which getInstance runs again right after construction.
	 */
	private BleCommandChain(BleServiceListener serviceListener, BleService bleService, ControllerData controllerData, LiveDataEntity liveData, GraphDataEntity graphData,
							BatteryModelDataEntity batteryModelData, ControllerLiveDataEntity controllerLiveData, BoardStatusRegisterEntity boardStatusRegister, DataLoggerLogic dataLogger,
							List<Double> voltageHistory, List<String> enabledCommandSet, Map<String, BluetoothCommandLogEntity> logEntries, @NotNull TrackerNotificationListener trackerListener) {
		// The bus registration is posted to the main looper, so it runs after the constructor has
		// returned.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BusManager.getInstance().register(this);
			}
		});

		this.trackerListener = trackerListener;
		bmsDynamic1Command = new BmsDynamic1Command();
		bmsDynamic2Command = new BmsDynamic2Command();
		mcuDynamic1Command = new McuDynamic1Command();
		mcuDynamic2Command = new McuDynamic2Command();
		mcuEventCommand = new McuEventCommand();
		bmsEventCommand = new BmsEventCommand();
		retryCounter = 0;
		disposables = new CompositeDisposable();
		initializeFields(serviceListener, bleService, controllerData, liveData, graphData, batteryModelData, controllerLiveData, boardStatusRegister, dataLogger,
				voltageHistory, enabledCommandSet, logEntries);
		this.logEntries = logEntries;
	}

	/**
	 * Sends currentCommand once; a null current command does nothing.
	 */
	private void sendCurrentCommand(){
		if (currentCommand != null) {
			TalnoriaLogger.logInfo(TAG, "Current command: " + currentCommand.getName());
			// The log entry is added before the write so that later response or error calls can
			// attach to it.
			BluetoothCommandLogManager.getInstance().addLogEntry(logEntries, currentCommand);
			/* Errors while writing are recorded and reported as a generic write error,
			 * the queued commands are kept.
			 */
			try {
				writeCurrentCommand();
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(new Exception("Exception during " + currentCommand.getName() + " execution", e));
				// Reports status -1 with an empty address. Whether the chain then moves on depends
				// on the command's shouldNotNotify.
				onRequestWriteGenericError(-1, "");
			}
		}
	}

	/**
	 * Logged on every change so that direct status writes can be followed in the log.
	 */
	private void setGetStatusPending(boolean pending) {
		TalnoriaLogger.logError(TAG, "Set get status: " + pending);
		getStatusPending = pending;
	}

	/**
	 * Runs after READ_CONTROLLER_ASSIST_LEVEL. It reports the assist level stored on the current
	 * bike entity rather than the command's saved data, and passes the bike's maximum and minimum
	 * only when both are set.
	 */
	private void reportAssistLevel() {
		if (currentCommand.getName().equals(CommandType.READ_CONTROLLER_ASSIST_LEVEL.toString())) {
			// Observers get an assistLevel flag of true even when no bike is selected.
			observerData.clear();
			observerData.put("assistLevel", true);
			if (UserSingleton.get().getCurrentBike() != null) {
				if (UserSingleton.get().getCurrentBike().getMaxAssistLevel() != null && UserSingleton.get().getCurrentBike().getMinAssistLevel() != null) {
					AssistLevelManager.getInstance().reportAssistLevelReceived(
							UserSingleton.get().getCurrentBike().getControllerAssistantLevel().intValue(),
							UserSingleton.get().getCurrentBike().getMaxAssistLevel().intValue(),
							UserSingleton.get().getCurrentBike().getMinAssistLevel().intValue());
				} else {
					AssistLevelManager.getInstance().reportAssistLevelReceived(
							UserSingleton.get().getCurrentBike().getControllerAssistantLevel().intValue());
				}
			}
			dataLogger.notifyObservers(observerData);
		}
	}

	/**
	 * Keeps the barcode map bytes for processing the downloaded log later in the chain.
	 */
	private void storeBarcodeMap() {
		if (currentCommand.getName().equals(CommandType.GET_BARCODE_MAP.toString())) {
			barcodeMapBytes = ((ReadBarcodeMapBleCommand) currentCommand).getBarcodeMapAsByteArray();
		}
	}

	/**
	 * Only samples below -0.25 are stored. historyIndex cycles from 0 to 59. A sample replaces the
	 * one at historyIndex when it exists, otherwise it is appended. An index past the current
	 * size throws, and that sample is dropped.
	 */
	private void collectCurrentSample() {
		// Runs only after READ_CURRENT; the saved data is cast to Float, and a null sample is
		// skipped.
		if (currentCommand.getName().equals(CommandType.READ_CURRENT.toString())) {
			Float currentData = (Float) currentCommand.getSavedData();
			//Only discharge samples are kept
			if (currentData != null && currentData < -0.25) {
				try {
					if (historyIndex < voltageHistory.size()) {
						// Example: with 60 samples stored and historyIndex 0, the oldest slot is
						// overwritten; with 5 samples and index 5, the sample is appended as the
						// sixth.
						voltageHistory.set(historyIndex, (double) currentData);
					} else {
						voltageHistory.add(historyIndex, (double) currentData);
					}
					historyIndex++;
					// After slot 59 the index wraps, so a full list is overwritten again from slot
					// 0 onward.
					if (historyIndex == 60) {
						historyIndex = 0;
					}
				} catch (IndexOutOfBoundsException e) {
				}
			}
		}
	}

	/**
	 * Copies the firmware string onto the current bike only when a bike with a serial is selected
	 * and the read returned data.
	 */
	private void saveFirmwareVersion() {
		if (currentCommand.getName().equals(CommandType.READ_FIRMWARE_VERSION.toString())) {
			if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getCurrentBikeSerial() != null && currentCommand.getSavedData() != null){
				UserSingleton.get().getCurrentBike().setFirmwareVersion((String) currentCommand.getSavedData());
			}
		}
	}

	/**
	 * Concatenates the download chunks in list order and passes them, with the barcode map, to the
	 * data logger. ArrayUtils.addAll with a null first array just copies the second, so the first
	 * chunk starts the buffer.
	 */
	private void assembleDownloadChunks() {
		if (currentCommand.getName().equals(CommandType.START_DOWNLOAD_CYCLE.toString())) {
			byte[] allByte = null;
			// downloadChunks is null when the download returned no bytes, and then nothing is
			// processed.
			if (downloadChunks != null) {
				for (ByteArrayWrapper entry : downloadChunks) {
					allByte = ArrayUtils.addAll(allByte, entry.array);
				}
				dataLogger.processDownloadedLog(allByte, barcodeMapBytes);
			}
		}
	}

	/**
	 * Runs after READ_CURRENT_BATTERY_CAPACITY. It estimates run time to empty as remaining
	 * capacity divided by the absolute average of the stored current samples, scales the result by
	 * state of health, and saves the samples under the bike serial.
	 */
	private void updateRemainingCapacity() {
		if (currentCommand.getName().equals(CommandType.READ_CURRENT_BATTERY_CAPACITY.toString())) {
			double runTimeToEmpty = 0;
			Float remainingCapacityAh = liveData.getRemainingCapacity();
			// At least 6 samples are needed. With fewer samples, a zero average or no remaining
			// capacity, the estimate stays 0.
			if (voltageHistory != null && voltageHistory.size() >= 6) {
				double current = Math.abs(dataLogger.calculateAverageCurrent(voltageHistory));
				if (current > 0 && (remainingCapacityAh != null)) {
					// Example: 10 remaining with an average current of -2.5 gives 10 / 2.5 = 4.
					runTimeToEmpty = remainingCapacityAh / current;
				}
			}
			// Replace the stored current samples
			SharedPreferences prefsTemp = ApplicationSingleton.getApplication().getSharedPreferences("diagnostic", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefsTemp.edit();
			// The key without a serial is removed in every case. The list is then written as JSON
			// under currentArray plus the bike serial, so each bike keeps its own samples.
			editor.remove("currentArray");
			editor.apply();
			if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getCurrentBikeSerial() != null) {
				editor.remove("currentArray" + UserSingleton.get().getCurrentBike().getBikeSerial());
				editor.apply();
				Gson gson = new Gson();
				String listCurrentString = gson.toJson(voltageHistory, ArrayList.class);
				editor.putString("currentArray" + UserSingleton.get().getCurrentBike().getBikeSerial(), listCurrentString);
				editor.apply();
			}
			observerData.clear();
			// Only a nonzero estimate is stored on the diagnostic entity, reported to
			// AutonomyManager and put into the notification. With 0, observers get an empty map.
			if (runTimeToEmpty != 0) {
				if (DataLoggerLogic.get().getLiveDataEntity() != null && DataLoggerLogic.get().getLiveDataEntity().getStateOfHealth() != null && DataLoggerLogic.get().getLiveDataEntity().getStateOfHealth() != -1) {
					// Example: 4 with a state of health of 80 becomes 4 * 0.8 = 3.2. A health of
					// -1, or none, leaves the estimate unscaled.
					runTimeToEmpty *= DataLoggerLogic.get().getLiveDataEntity().getStateOfHealth() / 100f;
				}
				observerData.put("runTimeToEmpty", runTimeToEmpty);
				ApplicationSingleton.getApplication().getDiagnosticDataEntity().setRunTimeToEmpty((float) runTimeToEmpty);
				AutonomyManager.getInstance().reportRuntimeToEmptyReceived((float) runTimeToEmpty);
			}
			dataLogger.notifyObservers(observerData);
		}
	}

	/**
	 * Derives state of health from full charge capacity, remaining capacity and relative charge.
	 * onDataAvailable calls it only when the battery has not reported a positive state of health
	 * itself.
	 */
	private void updateStateOfHealth() {
		if (currentCommand.getName().equals(CommandType.READ_FULL_CHARGE_CAPACITY.toString())) {
			Float fullCapacityAh = (Float) currentCommand.getSavedData();
			// Full charge capacity is stored on the diagnostic entity even when no health can be
			// derived from it.
			ApplicationSingleton.getApplication().getDiagnosticDataEntity().setFullChargeCapacity(fullCapacityAh);
			float health = DiagnosticDataCalculatorLogic.get().getHealth(fullCapacityAh, liveData.getRemainingCapacity(), liveData.getRelSOC());
			// Zero or negative results are dropped, so the previously stored health stays.
			if (health > 0) {
				liveData.setStateOfHealth(health);
				observerData.clear();
				observerData.put("stateOfHealth", health);
				dataLogger.notifyObservers(observerData);
			}
		}
	}

	/**
	 * Writes the current BL command
	 */
	private void writeCurrentCommand() {
		// Chooses the transport by command. The clock write goes to the timestamp characteristic;
		// controller, add-on and utility commands use their own characteristic UUIDs; anything
		// else is written as raw bytes to the BMS data characteristic.
		AddonBleService addonBleService = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");
		if (currentCommand.getName().equals(CommandType.WRITE_BIKE_CLOCK.toString())) {
			// Either of these two GATT services must be present; if neither is, the command is
			// treated as unsupported.
			if (bleService.checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347") || bleService.checkGattService("0000ffa0-0000-1000-8000-00805f9b34fb")) {
				bleService.getBleManager().writeServiceData(addonBleService, addonBleService.getWriteValueTimestampUUID(), currentCommand.getData());
			} else {
				// With no status write pending, onRequestNotSupported(true) goes straight on to
				// the next command. This call therefore returns only after that nested step has
				// been sent.
				onRequestNotSupported(true);
			}
		} else if (currentCommand instanceof ControllerBleCommand) {
			ControllerBleService controllerBleService = (ControllerBleService) BleServiceFactory.getService("CONTROLLER_SERVICE");
			ControllerBleCommand command = (ControllerBleCommand) currentCommand;
			//Check if the command is implemented, if no then return not support
			if (controllerBleService.commandIsImplemented(bleService, command)) {
				// Controller commands are reads; the value comes back through onDataAvailable.
				bleService.readCharacteristicData(controllerBleService, command.getCharacteristicUUID(controllerBleService));
			} else {
				onRequestNotSupported(true);
			}
		} else if (currentCommand instanceof AddonReadCharacteristicCommand) {
			AddonBleCharacteristicCommand command = (AddonReadCharacteristicCommand) currentCommand;
			if (addonBleService.commandIsImplemented(bleService, command)) {
				bleService.readCharacteristicData(addonBleService, command.getCharacteristicUUID(addonBleService));
			} else {
				onRequestNotSupported(true);
			}
		} else if (currentCommand instanceof AddonWriteCharacteristicCommand) {
			AddonBleCharacteristicCommand command = (AddonWriteCharacteristicCommand) currentCommand;
			if (addonBleService.commandIsImplemented(bleService, command)) {
				bleService.writeServiceData(addonBleService, command.getCharacteristicUUID(addonBleService), currentCommand.getData());
			} else {
				onRequestNotSupported(true);
			}
		} else if (currentCommand instanceof UtilityReadCommand) {
			UtilityService utilityBleService =(UtilityService) BleServiceFactory.getService("UTILITY_SERVICE");
			UtilityCommand command = (UtilityCommand) currentCommand;
			//Check if the command is implemented, if no then return not support
			if (utilityBleService.commandIsImplemented(bleService, command)) {
				UtilityReadCommand readCommand = (UtilityReadCommand) command;
				bleService.readCharacteristicData(utilityBleService, readCommand.getCharacteristicUUID(utilityBleService));
			} else {
				onRequestNotSupported(true);
			}
		}  else {
			// Default path: the command's raw bytes go to the BMS data characteristic, and the
			// reply comes back through onDataAvailable.
			if (bleService.checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347") || bleService.checkGattService("0000ffa0-0000-1000-8000-00805f9b34fb")) {
				if (currentCommand != null) {
					TalnoriaLogger.logDebug(TAG, "Get service data Command: " + currentCommand.getName() + " " + DataConversionHelper.getRawDataAsString(currentCommand.getData()));
					bleService.writeServiceData(addonBleService, addonBleService.getWriteBmsDataUUID(), currentCommand.getData());
				}
			} else {
				onRequestNotSupported(true);
			}
		}
	}

	/**
	 * Returns the singleton and creates it on the first call. Every call re-initializes the fields
	 * with the new arguments, rebuilds the queue and recreates commandHandler on the calling
	 * thread's Looper, so it has to be called from a thread with a Looper. It does not start the
	 * chain itself.
	 */
	public static BleCommandChain getInstance(BleServiceListener serviceListener, BleService bleService, ControllerData controllerData, LiveDataEntity liveData, GraphDataEntity graphData,
											  BatteryModelDataEntity batteryModelData, ControllerLiveDataEntity controllerLiveData, BoardStatusRegisterEntity boardStatusRegister, DataLoggerLogic dataLogger,
											  List<Double> voltageHistory, List<String> enabledCommandSet, Map<String, BluetoothCommandLogEntity> logEntries, @NotNull TrackerNotificationListener trackerListener) {
		if (instance == null) {
			instance = new BleCommandChain(serviceListener, bleService, controllerData, liveData, graphData, batteryModelData, controllerLiveData, boardStatusRegister, dataLogger,
					voltageHistory, enabledCommandSet, logEntries, trackerListener);
		}
		instance.initializeFields(serviceListener, bleService, controllerData, liveData, graphData, batteryModelData, controllerLiveData, boardStatusRegister, dataLogger,
				voltageHistory, enabledCommandSet, logEntries);
		instance.rebuildCommandQueue();
		commandHandler = new Handler(Looper.myLooper());
		return instance;
	}

	/**
	 * Stores each enabled code, lowercased, under the current bike serial; does nothing when no
	 * bike is selected.
	 */
	private void saveCommandList(Set<String> enabledCommands) {
		if (UserSingleton.get().getCurrentBike() != null) {
			for (String command : enabledCommands) {
				diagnosticDao.addCommand(command.toLowerCase(Locale.getDefault()), UserSingleton.get().getCurrentBike().getBikeSerial());
			}
		}
	}

	/**
	 * Asks the controller service whether the named command exists on the connection held by
	 * BikeConnectionLogic, not on this instance's bleService.
	 */
	public static boolean isControllerCommandImplemented(String command) {
		ControllerBleService service = (ControllerBleService) BleServiceFactory.getService("CONTROLLER_SERVICE");
		return service.commandIsImplemented(BikeConnectionLogic.getInstance().getBleService(), command);
	}

	/**
	 * @return true if the data packet is a middle one, false if it is the last one.
	 */
	private boolean handleMultiPacketResponse(byte[] data){
		// Every packet, including the last one, is appended to the command's response and counted.
		currentCommand.addResponse(data);
		responseCounter++;
		//Do not notify observers for commands that need more than one response
		if (currentCommand instanceof BatteryCommandsListBleCommand) {
			// The first response byte gives the payload length, which is split into 20-byte
			// packets. Example: 45 means ceil(45 / 20) = 3 packets, so the first two calls return
			// true.
			double packetNumber = Math.ceil((currentCommand.getResponse()[0] & 0xFF) / 20d);
			if (responseCounter != packetNumber) {
				return true;
			}
		} else if (currentCommand instanceof ReadBarcodeMapBleCommand) {
			// Here the length byte counts one byte fewer. Example: 39 gives ceil(40 / 20) = 2
			// packets.
			double packetNumber = Math.ceil(((currentCommand.getResponse()[0] & 0xFF) + 1) / 20d);
			if (responseCounter != packetNumber) {
				return true;
			}
		} else if (currentCommand instanceof StartDownloadCycleBleCommand) {
			// The first three response bytes hold the total length, little-endian. Example: bytes
			// 0x2C, 0x01, 0x00 give 300, so packets are collected until 300 bytes have arrived;
			// fewer than 3 bytes ends the collection.
			if (currentCommand.getResponse().length >= 3 && currentCommand.getResponse().length < ((currentCommand.getResponse()[2] & 0xFF) << 16 | (currentCommand.getResponse()[1] & 0xFF) << 8 | currentCommand.getResponse()[0] & 0xFF)) {
				// Every 6 packets of 20 bytes, write the command again
				if (currentCommand.getResponse().length % (6 * 20) == 0) {
					// Example: at 120 and 240 collected bytes the download command is written
					// again so that the transfer continues.
					AddonBleService addonBleService = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");
					bleService.writeServiceData(BleServiceFactory.getService("ADDON_SERVICE"), addonBleService.getWriteBmsDataUUID(), currentCommand.getData());
				}
				return true;
			}
		} else {
			// Any other waiting command is complete after exactly two packets.
			if (responseCounter != 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resends a failed log start and returns true, so onDataAvailable waits for the resent
	 * command's reply. Example: counts 0 and 1 lead to a resend and count 2 gives up and resets,
	 * so there are at most three attempts.
	 */
	private boolean handleLogStartRetry() {
		if (currentCommand.getName().equals("START_STOP_LOG_FOR_DOWNLOAD")) {
			boolean isStartStopLogForDownload = ((StartStopLogForDownloadBleCommand) currentCommand).isStartLog();
			boolean isStartCommandSuccessful = ((StartStopLogForDownloadBleCommand) currentCommand).isLogStartedSuccessfully();
			if (isStartStopLogForDownload && !isStartCommandSuccessful) {
				if (logRetryCount < 2) {
					// sendCurrentCommand runs before the count is raised, so the second resend
					// happens while logRetryCount is 1.
					sendCurrentCommand();
					logRetryCount++;
					return true;
				} else {
					logRetryCount = 0;
				}
			}
		}
		return false;
	}

	/**
	 * Parses the response of the current command and stores it in the command log.
	 */
	private void parseResponse() {
		//Parse the enabled commands
		if (currentCommand.getName().equals(CommandType.GET_BATTERY_COMMAND_LIST.toString())) {
			//Set enabled commands
			enabledCommands = ((Set<String>) currentCommand.parse());
			// Reading the battery list replaces the whole enabled set, including codes that were
			// removed earlier as unsupported.
			saveCommandList(enabledCommands);
		} else if (currentCommand.getName().equals(CommandType.GET_CONTROLLER_COMMAND_LIST.toString())) {
			// Controller codes are added to the battery set; parse runs a second time to get the
			// list to save.
			enabledCommands.addAll((Set<String>) currentCommand.parse());
			saveCommandList((Set<String>) currentCommand.parse());
		} else if (currentCommand.getName().equals("GET_SPECIFICATION_INFO")) {
			// The scale factor is stored under the current bike serial.
			diagnosticDao.insertScaleFactor(AppHelpers.getCurrentBikeSerial(), (Integer) currentCommand.parse());
		} else if (currentCommand.getName().equals(CommandType.READ_STATE_OF_HEALTH.toString())) {
			float value = (Float) currentCommand.parse();
			// A positive health means the battery reports it itself, so updateStateOfHealth is
			// skipped for this cycle's full charge capacity read.
			if (value > 0) {
				dataLogger.setStateOfHealthAvailable(true);
			} else {
				dataLogger.setStateOfHealthAvailable(false);
			}
		} else {
			currentCommand.parse();
		}
		// Attaches the response to the entry added by sendCurrentCommand.
		BluetoothCommandLogManager.getInstance().setBluetoothLogResponse(logEntries, currentCommand);
	}

	/*
	 * ESB SECTION METHODS
	 */

	private void dispatchCommandRequest(){
		// Sends the BCP request that matches currentCommand's name and arms a 10-second timeout;
		// replies come back through onDataAvailable.
		Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
		if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
			final String message = "ExecuteCommandChain: Requesting " + currentCommand.getName() + " packet.";
			if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
				BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, message);
			}
		}

		//Request data
		switch (currentCommand.getName()) {
			case "TRK_STATIC":
				BcpManager.INSTANCE.requestTrkStatic(bleService, tracker2BleService);
				break;
			case "MCU_STATIC":
				BcpManager.INSTANCE.requestMcuStatic(bleService, tracker2BleService);
				break;
			case "BMS_STATIC":
				BcpManager.INSTANCE.requestBmsStatic(bleService, tracker2BleService);
				break;
			case "MCU_DYNAMIC1":
				BcpManager.INSTANCE.requestMcuDynamic1(bleService, tracker2BleService);
				break;
			case "MCU_DYNAMIC2":
				BcpManager.INSTANCE.requestMcuDynamic2(bleService, tracker2BleService);
				break;
			case "BMS_DYNAMIC1":
				BcpManager.INSTANCE.requestBmsDynamic1(bleService, tracker2BleService);
				break;
			case "BMS_DYNAMIC2":
				BcpManager.INSTANCE.requestBmsDynamic2(bleService, tracker2BleService);
				break;
			case "TRK_EVENTS":
				BcpManager.INSTANCE.requestTrkEvents(bleService, tracker2BleService);
				break;
			case "MCU_EVENT":
				BcpManager.INSTANCE.requestMcuEvents(bleService, tracker2BleService);
				break;
			case "BMS_EVENT":
				BcpManager.INSTANCE.requestBmsEvents(bleService, tracker2BleService);
				break;
			case "CMD_ANTITHEFT":
				AntiTheftCommand antiTheftCmd = (AntiTheftCommand) currentCommand;
				BcpManager.INSTANCE.sendAntiTheftCommand(antiTheftCmd.isEnabled(), bleService, tracker2BleService);
				break;
			case "CMD_LOCK":
				LockCommand lockCmd = (LockCommand) currentCommand;
				BcpManager.INSTANCE.sendLockCommand(lockCmd.isLocked(), bleService, tracker2BleService);
				break;
			case "CMD_ANTI_THEFT_MODE_SET":
				AntiTheftModeCommand antiTheftModeCommand = (AntiTheftModeCommand) currentCommand;
				BcpManager.INSTANCE.sendAntiTheftModeCommand(antiTheftModeCommand.getCode(), bleService, tracker2BleService);
				break;
			case "FOTA_DATA_REQUEST":
				// Once a FOTA status has arrived, the data request is not sent, and the chain
				// moves on only when the timeout fires.
				if (!fotaStarted) {
					BcpManager.INSTANCE.sendFotaDataRequest(bleService, tracker2BleService);
				}
				break;
			case "FOTA_START_INSTALL":
				BcpManager.INSTANCE.sendFotaStartInstallCommand(bleService, tracker2BleService);
				break;
			case "SOFT_RESET":
				BcpManager.INSTANCE.sendSoftResetCommand(bleService, tracker2BleService);
				break;
			case "FORCE_OTA":
				BcpManager.INSTANCE.sendForceOtaCommand(bleService, tracker2BleService);
				break;
			case "ALARM_RESET":
				// Uses the alarm source of the last TRK events packet.
				BcpManager.INSTANCE.sendResetAlarmCommand(alarmSource, bleService, tracker2BleService);
				break;
			case "USER_REGISTRATION_COMMAND":
				UserRegistrationCommand userRegistrationCommand = (UserRegistrationCommand) currentCommand;
				BcpManager.INSTANCE.sendUserRegistrationCommand(userRegistrationCommand.isRegistered(), bleService, tracker2BleService);
				break;
			// Unknown names send nothing but still get the timeout below.
			default:
				break;
		}

		//Setup a timeout.
		String commandName = currentCommand.getName();
		// The name is captured now. If the same command is still current after 10 seconds the
		// chain moves on; otherwise nothing happens.
		timeoutHandler.postDelayed(() -> {
			String message;
			if (currentCommand != null && commandName.equalsIgnoreCase(currentCommand.getName())) {
				processNextCommand();
				message = AppHelpers.concatTwoStrings("Timeout triggered", ": seems stuck, re-executing command chain...");
			} else {
				message = AppHelpers.concatTwoStrings("Timeout triggered", " but execution looks alright. I won't nothing...");
			}

			if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
				BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, message);
			}

		}, 10*1000);
	}
	/**
	 * Static, so it survives re-initialization. The first FOTA status packet sets it, and after
	 * that no FOTA data request is queued or sent.
	 */
	static boolean fotaStarted = false;
	/**
	 * Handles a FOTA packet according to the ordinal of its type. It moves the chain on in every
	 * case except a successful generic response or a deserialization error, where the pending
	 * timeout does so.
	 */
	private void handleFotaPacket(byte[] payload) {
		Enum<?> esbFotaPacketType = BcpManager.INSTANCE.getEsbFotaPacketType(payload);
		String message = "Received " + esbFotaPacketType.name() + " packet";
		if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
			BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, message);
		}

		switch (esbFotaPacketType.ordinal()) {
			// Ordinal 7 is read as a FOTA status, and a queued FOTA data request is removed.
			case 7:
				ESB_BLE_FOTA_STATUS resp = FotaStatusCommand.deserialize(payload);
				if (resp != null) {
					fotaStarted = true;
					// remove depends on FotaDataRequestCommand's equals, because a new instance is
					// passed.
					commandQueue.remove(new FotaDataRequestCommand());
					if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
						message = "Status Result: " + resp.ENUM_OtaResult.name();
						if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
							BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, message);
						}
					}

					// The OTA result ordinal selects the call: 3 calls
					// dispatchSoftwareUpdateEvent, 2 calls dispatchSoftwareUpdateSuccessful, 1
					// calls sendForceUpdate with the current bike id, 4 calls
					// dispatchSoftwareIsInstallingEvent; any other value is ignored.
					switch (resp.ENUM_OtaResult.ordinal()) {
						case 3:
							SoftwareUpdateLogic.get().dispatchSoftwareUpdateEvent();
							break;
						case 2:
							SoftwareUpdateLogic.get().dispatchSoftwareUpdateSuccessful();
							break;
						case 1:
							SoftwareUpdateLogic.get().sendForceUpdate(UserSingleton.get().getCurrentBike().getId(), null);
							break;
						case 4:
							SoftwareUpdateLogic.get().dispatchSoftwareIsInstallingEvent();
							break;
						default:
							break;
					}
				}
				processNextCommand();
				break;
			// Ordinal 8 is a generic response. Only a non-OK status moves the chain on; an OK
			// status waits for the next packet or the timeout.
			case 8:
				ESB_BLE_FOTA_GENERIC_RESP fotaResp = new ESB_BLE_FOTA_GENERIC_RESP();
				try {
					fotaResp.Deserialize(payload);
					message = "Command execution status: " + fotaResp.ENUM_CmdExecStatus.name();
					if (fotaResp.ENUM_CmdExecStatus != TYPE_BLE_FOTA.ESB_BLE_FOTA_EXEC_TE.ESB_BLE_FOTA_EXEC_OK) {
						processNextCommand();
					}
					if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
						BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, esbFotaPacketType.toString() + " - " + message);
					}

				} catch (EXCEPTION_BLE_FOTA e) {
				}
				break;
			// Ordinal 9 logs the first payload byte and moves on.
			case 9:
				message = "Invalid packet code: " + payload[0];
				if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
					BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, message);
				}

				processNextCommand();
				break;
			default:
				processNextCommand();
				break;
		}
	}

	/**
	 * Resets per-connection state: a new empty queue, counters at 0, a new DAO, this class as
	 * bleService's listener, and a fresh observedEntities list holding the six given entities. It
	 * returns logEntries unchanged.
	 */
	private Map<String, BluetoothCommandLogEntity> initializeFields(
			BleServiceListener serviceListener, BleService bleService, ControllerData controllerData, LiveDataEntity liveData, GraphDataEntity graphData,
			BatteryModelDataEntity batteryModelData, ControllerLiveDataEntity controllerLiveData, BoardStatusRegisterEntity boardStatusRegister,
			DataLoggerLogic dataLogger, List<Double> voltageHistory, List<String> enabledCommandSet, Map<String, BluetoothCommandLogEntity> logEntries) {

		this.commandQueue = new LinkedList<>();
		this.serviceListener = serviceListener;
		this.bleService = bleService;
		this.dataLogger = dataLogger;
		this.retryCounter = 0;
		this.logRetryCount = 0;
		this.voltageHistory = voltageHistory;
		this.diagnosticDao = new DiagnosticDAO();

		// Registers this class for bleService's callbacks, so every response passes through
		// onDataAvailable.
		this.bleService.setServiceListener(this);
		this.liveData = liveData;
		this.boardStatusRegister = boardStatusRegister;
		this.batteryModelData = batteryModelData;
		this.controllerLiveData = controllerLiveData;
		this.graphData = graphData;

		// Commands save their data into these entities; pollRunnable later swaps out the board
		// status entry.
		observedEntities = new ArrayList<>();
		observedEntities.add(this.liveData);
		observedEntities.add(this.graphData);
		observedEntities.add(this.batteryModelData);
		observedEntities.add(controllerLiveData);
		observedEntities.add(controllerData);
		observedEntities.add(this.boardStatusRegister);

		//ensure the battery serial is stored only if the read command has been successful
		this.batteryModelData.setBatterySerialHandled(false);
		//Prepare for a new battery to come
		this.batteryModelData.setRawBatterySerial(new byte[0]);
		this.batteryModelData.setBarcodeMap(new ArrayList<>());
		if (UserSingleton.get().getCurrentBike() != null) {
			UserSingleton.get().getCurrentBike().setBarCodeMap(new ArrayList<>());
		}
		// A null set keeps the current enabledCommands, which may be null or the set emptied by a
		// reset.
		if (enabledCommandSet != null)
			enabledCommands = new HashSet<>(enabledCommandSet);
		// The tracker service is set up only while a bike is connected.
		if (BTConnectionManager.isBikeConnected())
			BikeConnectionLogic.getInstance().setupTrackerService();
		return logEntries;
	}

	/**
	 * Refills the queue for one cycle. Tracker2 bikes get BCP packet requests. Other bikes get
	 * battery reads, controller reads when a controller is present, and the log download sequence
	 * last. Both paths reset the graph's cell voltages to 16 entries of -1.
	 */
	private void rebuildCommandQueue() {
		commandQueue.clear();

		//Tracker2 bikes use the ESB packet chain
		if (DataLoggerLogic.get().bikeHasTracker2()) {
			initTracker2CommandsChain();
		} else {

			// With no enabled codes known, the battery command list is read first.
			// processNextCommand sends it unfiltered because the set is still empty.
			if (enabledCommands == null || enabledCommands.isEmpty()) {
				commandQueue.add(new BatteryCommandsListBleCommand());
			}
			// Only the first cycle after init or reset reads spec info, writes both clocks and
			// reads the static battery data.
			if (retryCounter == 0) {
				commandQueue.add(new GetSpecificationInfoBleCommand());
				commandQueue.add(new WriteBikeClockBleCommand(DataLoggerLogic.get().getCurrentTimestamp(), DataLoggerLogic.get().getCurrentTimestamp()));
				commandQueue.add(new SetUtcTimeCommand(DataLoggerLogic.get().getCurrentTimestamp()));
				commandQueue.add(new ReadBarcodeMapBleCommand());
				commandQueue.add(new ReadBatteryModelBleCommand());
				commandQueue.add(new ReadBatteryManufacturerBleCommand());
				commandQueue.add(new ReadDeviceChemistryBleCommand());
				commandQueue.add(new ReadDesignCapacityBleCommand());
				commandQueue.add(new ReadDesignVoltageBleCommand());
				commandQueue.add(new ReadBatterySerialBleCommand());
				commandQueue.add(new ReadManufacturerDateBleCommand());
				commandQueue.add(new ReadFirmwareVersionBleCommand());
			}
			//If bike has the utility service, use it to retrieve the board status register
			if (bleService.checkGattService("8803a670-aaba-4621-a327-9905b4e26357")) {
				commandQueue.add(new ReadBoardStatusRegisterUtilityBleReadCommand());
			} else {
				commandQueue.add(new ReadBoardStatusRegisterBleCommand());
			}
			// READ_CURRENT comes before READ_CURRENT_BATTERY_CAPACITY, so each cycle's run-time
			// estimate includes the sample taken just before it.
			commandQueue.add(new ReadPackVoltageBleCommand());
			commandQueue.add(new ReadCurrentBleCommand());
			// read cell voltages
			commandQueue.add(new ReadVoltageCell1BleCommand());
			commandQueue.add(new ReadVoltageCell2BleCommand());
			commandQueue.add(new ReadVoltageCell3BleCommand());
			commandQueue.add(new ReadVoltageCell4BleCommand());
			commandQueue.add(new ReadVoltageCell5BleCommand());
			commandQueue.add(new ReadVoltageCell6BleCommand());
			commandQueue.add(new ReadVoltageCell7BleCommand());
			commandQueue.add(new ReadVoltageCell8BleCommand());
			commandQueue.add(new ReadVoltageCell9BleCommand());
			commandQueue.add(new ReadVoltageCell10BleCommand());
			commandQueue.add(new ReadVoltageCell11BleCommand());
			commandQueue.add(new ReadVoltageCell12BleCommand());
			commandQueue.add(new ReadVoltageCell13BleCommand());
			commandQueue.add(new ReadVoltageCell14BleCommand());
			commandQueue.add(new ReadVoltageCell15BleCommand());
			commandQueue.add(new ReadVoltageCell16BleCommand());
			commandQueue.add(new ReadRemainingChargeTimeBleCommand());
			// READ_STATE_OF_HEALTH comes before READ_FULL_CHARGE_CAPACITY, so its result decides
			// whether health is derived from full capacity in the same cycle.
			commandQueue.add(new ReadStateOfHealthBleCommand());
			commandQueue.add(new ReadSafetyStatusBleCommand());
			commandQueue.add(new ReadPermanentDisableStatusBleCommand());
			commandQueue.add(new ReadStateOfChargeBleCommand());
			commandQueue.add(new ReadCurrentBatteryCapacityBleCommand());
			commandQueue.add(new ReadFullChargeCapacityBleCommand());
			//last trip data
			commandQueue.add(new ReadMaxPackVoltageBleCommand());
			commandQueue.add(new ReadMaxCellVoltageBleCommand());
			commandQueue.add(new ReadMaxChargeCurrentBleCommand());
			commandQueue.add(new ReadMaxDischargeCurrentBleCommand());
			commandQueue.add(new ReadTemperatureBleCommand());

			// The data logger decides whether controller reads are added.
			if (dataLogger.bikeHasController()) {

				//live data
				commandQueue.add(new ActualControllerTemperatureBleCommand());
				commandQueue.add(new ReadControllerAssistLevelBleCommand());
				commandQueue.add(new ControllerActualSpeedBleCommand());
				commandQueue.add(new ControllerActualMotorInputCurrentBleCommand());
				commandQueue.add(new ControllerTorqueSensorVoltageBleCommand());
				//last trip data
				commandQueue.add(new ControllerLifetimeMaxTemperatureBleCommand());
				commandQueue.add(new ControllerLifetimeMaxCurrentBleCommand());
				commandQueue.add(new MotorLifetimeMaxTemperatureBleCommand());
				commandQueue.add(new ReadRemainingRangeInSupportModeBleCommand());
				commandQueue.add(new ReadActualPedalSpeedBleCommand());
				commandQueue.add(new ReadControllerTotalDistanceCommand());
				commandQueue.add(new ReadControllerMotorInputVoltageCommand());
				commandQueue.add(new ReadControllerActualMotorTemperatureCommand());
				commandQueue.add(new ReadControllerThrustFactorCommand());

				if (retryCounter == 0) {
					commandQueue.add(new ReadControllerSerialNumberBleCommand());
					commandQueue.add(new ReadControllerProductionDateBleCommand());
					commandQueue.add(new ReadControllerGroup6CCommand());
					commandQueue.add(new ReadControllerGroup6DCommand());
					commandQueue.add(new ReadControllerGroup6ECommand());
					commandQueue.add(new ReadControllerGroup75Command());
				}
			}

			// Log sequence: reset, stop, download, restart. If the stop did not succeed,
			// processNextCommand drops what follows the download.
			commandQueue.add(new ResetLogBleCommand());
			commandQueue.add(new StartStopLogForDownloadBleCommand(false));
			commandQueue.add(new StartDownloadCycleBleCommand());
			commandQueue.add(new StartStopLogForDownloadBleCommand(true));

		}

		// Cell voltages start at -1 until reads or BMS dynamic 2 packets fill them.
		graphData.setCellVoltage(new Float[16]);
		Arrays.fill(graphData.getCellVoltage(), -1f);
	}

	/**
	 * Puts a command at the head of the queue unless the queue already holds an equal one, which
	 * then keeps its place. Processing starts right away only if the queue was empty or nothing
	 * was executing before the insert; otherwise the command runs after the one in flight.
	 */
	public void addPacketToCommandChain(BleCommand bleCommand) {
		if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
			String message = "Adding to command chain head a new packet: " + bleCommand.getName();
			if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
				BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, message);
			}
		}

		// Evaluated before the insert, because afterwards the queue is never empty.
		boolean processCommand = commandQueue.isEmpty() || !executing;
		if (!commandQueue.contains(bleCommand)) {
			commandQueue.addFirst(bleCommand);
		}

		if (processCommand) {
			BleDebuggerCsv.canIWrite(DebugLevel.ESB);
			processNextCommand();
		} else {
			BleDebuggerCsv.canIWrite(DebugLevel.ESB);
		}
	}

	/**
	 * After a log command, logStopped becomes true only for a stop (isStartLog false) that
	 * reported success; any start command sets it back to false.
	 */
	public void checkLogAvailability() {
		if (currentCommand.getName().equals("START_STOP_LOG_FOR_DOWNLOAD")) {
			boolean requestedStopLog = ((StartStopLogForDownloadBleCommand) currentCommand).isStartLog();
			boolean successfullyStoppedLog = ((StartStopLogForDownloadBleCommand) currentCommand).isLogStoppedSuccessfully();
			logStopped = !requestedStopLog && successfullyStoppedLog;
		}
	}

	/**
	 * Queues the tracker2 packets, starts the 60-second refresh and sets BcpManager's timeout
	 * listener. Packets are queued only when a bike is selected, antitheft is off and the bike is
	 * not in alarm; otherwise at most the FOTA request is queued.
	 */
	public void initTracker2CommandsChain(){

		if (UserSingleton.get().getCurrentBike() != null && !AppHelpers.isAntitheftEnabled() && !UserSingleton.get().getCurrentBike().isInAlarm()) {
			// With lock logic enabled, TRK events are requested before MCU events; otherwise MCU
			// events go first.
			if (isLockLogicEnabled()) {
				commandQueue.add(new TrkEventsCommand());
				commandQueue.add(mcuEventCommand);
			} else {
				commandQueue.add(mcuEventCommand);
				commandQueue.add(new TrkEventsCommand());
			}
			commandQueue.add(new TrkStaticCommand());
			commandQueue.add(new BmsStaticCommand());
			commandQueue.add(new McuStaticCommand());
			commandQueue.add(bmsDynamic1Command);
			commandQueue.add(bmsDynamic2Command);
			commandQueue.add(bmsEventCommand);
			commandQueue.add(mcuDynamic1Command);
			commandQueue.add(mcuDynamic2Command);
		}

		// The FOTA data request depends on a boolean resource and is skipped once a FOTA status
		// has been seen.
		if (ApplicationSingleton.getApplication().getResources().getBoolean(R.bool.bike_software_update_section) && !fotaStarted) {
			commandQueue.add(new FotaDataRequestCommand());
		}

		// Each call replaces the field with a new CompositeDisposable; resetBleCommandChain
		// disposes the current one.
		disposables = new CompositeDisposable();
		// Every 60 seconds, on RxJava's default interval scheduler, the four dynamic packets are
		// re-queued at the tail unless already queued, and the chain is restarted if it is idle.
		// The first run comes 60 seconds after subscription.
		Disposable disposable = Observable.interval(60, TimeUnit.SECONDS).subscribe(aLong -> {

			if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
				if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
					BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, "Diagnostic cycle read triggered");
				}
			}

			if (UserSingleton.get().getCurrentBike() != null){
				// Synchronized on this, the same lock as processNextCommand, so the queue check
				// and the restart do not interleave with a step.
				synchronized (BleCommandChain.this) {
					if (!commandQueue.contains(bmsDynamic1Command)) {
						commandQueue.add(bmsDynamic1Command);
					}
					if (!commandQueue.contains(bmsDynamic2Command)) {
						commandQueue.add(bmsDynamic2Command);
					}
					if (!commandQueue.contains(mcuDynamic1Command)) {
						commandQueue.add(mcuDynamic1Command);
					}
					if (!commandQueue.contains(mcuDynamic2Command)) {
						commandQueue.add(mcuDynamic2Command);
					}
					if(!isExecuting()) {
						processNextCommand();
					}
				}
			}
		});
		disposables.add(disposable);

		// On a BCP timeout the current request is sent again, or the chain advances if there is no
		// current command. requestTrackerEvent replaces this listener.
		BcpManager.INSTANCE.setTimeoutListener(() -> {
			if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
				String message = "Timeout on current command: " + currentCommand;
				if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
					BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, message);
				}
			}
			if (currentCommand != null) {
				dispatchCommandRequest();
			} else {
				processNextCommand();
			}
		});
	}

	public boolean isExecuting(){
		return executing;
	}

	/**
	 * Processes the upcoming command or starts the next poll cycle.
	 */
	synchronized void processNextCommand() {
		// executing stays true until a step finds the queue empty; resetRequested is cleared for
		// this step.
		executing = true;
		resetRequested = false;

		if (DataLoggerLogic.get().bikeHasTracker2()) {
			// Cancels any pending request timeout before the next tracker2 request is dispatched.
			timeoutHandler.removeCallbacksAndMessages(null);
			if (!commandQueue.isEmpty()) {
				currentCommand = commandQueue.poll();
				if (currentCommand != null)
					dispatchCommandRequest();
			} else {
				// With nothing queued, the tracker2 chain idles until the 60-second refresh or
				// addPacketToCommandChain restarts it.
				executing = false;
			}
		} else {
			// First we wait for the enabled command to proceed, if list empty then continue normal behavior
			if (enabledCommands != null && !enabledCommands.isEmpty() || commandQueue.isEmpty()) {
				// Filtering runs when enabled codes are known or the queue is empty. With no codes
				// yet and commands queued, the else branch sends the head unfiltered, as happens
				// for the battery command list.
				if (!resetRequested) {
					boolean nextAvailable = false;
					// Battery commands whose first data byte, written as two lowercase hex digits,
					// is not in enabledCommands are polled and dropped. Example: a first byte of
					// 0x0D needs "0d" in the set.
					while (!commandQueue.isEmpty() && !nextAvailable) {
						BleCommand command = commandQueue.poll();
						//Apply filter only for battery commands
						// filter out commands that are not present in enabledCommands
						boolean isCommandEligibleForExecution = true;
						// The assignment inside the condition runs only for battery commands, so
						// controller, add-on and utility commands keep eligibility true.
						if (!(command instanceof ControllerBleCommand) &&
								!(command instanceof AddonReadCharacteristicCommand) &&
								!(command instanceof AddonWriteCharacteristicCommand) &&
								!(command instanceof UtilityReadCommand) &&
								(isCommandEligibleForExecution = command == null || enabledCommands.contains(String.format("%02X", command.getData()[0]).toLowerCase()))) {
									//Do nothing if the command is not present
						}
						if (isCommandEligibleForExecution && command != null) {
							currentCommand = command;
							nextAvailable = true;
						}
					}
					// Queue exhausted: the chain reports completion, stops executing and schedules
					// pollRunnable in 10 seconds, replacing any earlier pending run.
					if (!nextAvailable && commandQueue.isEmpty()) {
						//If command queue has completely been executed stop the thing
						currentCommand = null;
						dataLogger.onCommandChainCompleted();
						executing = false;

						// END OF THE CHAIN. RESTART AFTER TEN SECONDS
						commandHandler.removeCallbacks(pollRunnable);
						commandHandler.postDelayed(pollRunnable, 10 * 1000);
					}
				}
			} else {
				//Dispatch commands normally
				currentCommand = commandQueue.poll();
			}

			//Log not stopped: drop the two queued commands that follow the download
			if (currentCommand != null && currentCommand.getName().equals(CommandType.START_DOWNLOAD_CYCLE.toString()) && !logStopped) {
				// With the queue from rebuildCommandQueue, only the log restart follows the
				// download, so the second poll finds an empty queue and returns null.
				commandQueue.poll();
				commandQueue.poll();
			}
			// When the queue is exhausted, currentCommand is null here and sendCurrentCommand does
			// nothing.
			sendCurrentCommand();
		}

		// Logged for both paths whenever a command is current after the step.
		if (BleDebuggerCsv.canIWrite(DebugLevel.ESB) && currentCommand != null) {
			BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, "Requesting " + currentCommand.getName()  + " packet");
		}
	}

	/**
	 * Returns the current number of poll cycles done.
	 *
	 * @return the poll cycle counter
	 */
	int getCounter() {
		return retryCounter;
	}

	@Override
	public void onConnected(final String deviceAddress) {
		// Forwarded on the main thread.
		mainHandler.post(() -> serviceListener.onConnected(deviceAddress));
	}

	@Override
	public void onConnectionFailed() {
		// Forwarded on the calling thread.
		serviceListener.onConnectionFailed();
	}

	/**
	 * Entry point for every notification and read result. Tracker2 bikes decode BCP packets and
	 * advance the chain per packet type. Other bikes first check the thrust-factor and status
	 * characteristics, then complete, parse, save and post-process the current command before
	 * sending the next one.
	 */
	@Override
	public void onDataAvailable(String serviceUUID, String charachteristicUUID, String normalData, byte[] responseData) {
		String message = "onDataAvailable: " + serviceUUID + " - data: " + FormatUtils.bytesToHex(responseData);
		if (currentCommand != null) {
			message += ", command: " + currentCommand.getName();
		}

		if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
			if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
				BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, "BleCommandChain" + " - " + message);
			}
		}
		if (DataLoggerLogic.get().bikeHasTracker2()) {
			Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
			// When BcpManager returns null, nothing happens for this notification, and the pending
			// timeout can still advance the chain.
			byte[] bcpPayload = BcpManager.INSTANCE.retrieveBcpData(responseData, bleService, tracker2BleService);
			if (bcpPayload != null) {
				// The first byte selects the application: ordinal 0 carries ESB app packets, 1
				// carries FOTA packets, and any other value moves the chain on.
				APP_TYPE_ID appTypeId = APP_TYPE_ID.valueOf(bcpPayload[0]);
				message = "Received " + appTypeId.name() + " packet";

				if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
					BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, message);
				}

				byte[] payload = BcpManager.INSTANCE.retrievePayload(bcpPayload);
				switch (appTypeId.ordinal()) {
					case 0:

						TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE esbAppPacketType = BcpManager.INSTANCE.getEsbAppPacketType(payload);
						message = "Received " + esbAppPacketType.name() + " packet";
						if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
							BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, message);
						}
						// Each case deserializes the payload according to the packet type's
						// ordinal. A null result skips the updates, but the case still moves the
						// chain on.
						switch (esbAppPacketType.ordinal()) {
							// Ordinal 2 is read as BMS static: serial, design capacity and
							// voltage, model, manufacturer and BMS firmware version.
							case 2: {
								ESB_BLE_APP_BMS_STATIC resp = BmsStaticCommand.deserialize(payload);
								if (resp != null) {
									message = "BmsDataValidity: " + resp.UINT32_BmsDataValidity.getValue()
											+ ", DesignCapacity: " + resp.UINT16_DesignCapacity.getValue();
									if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
										BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, AppHelpers.appendPacketString(esbAppPacketType, new StringBuilder(), " - ", message));
									}

									// The serial is copied byte by byte and marked as handled.
									byte[] serial = new byte[resp.vCHAR_BatterySerialNumber.length];
									for (int i = 0; i < resp.vCHAR_BatterySerialNumber.length; i++) {
										serial[i] = resp.vCHAR_BatterySerialNumber[i].getValue();
									}
									batteryModelData.setRawBatterySerial(serial);
									batteryModelData.setBatterySerialHandled(true);

									float designCapacityAh = (float) resp.UINT16_DesignCapacity.getValue();
									batteryModelData.setDesignCapacity(designCapacityAh);
									ApplicationSingleton.getApplication().getDiagnosticDataEntity().setDesignCapacity(designCapacityAh);
									//Send design capacity to the calculator
									DiagnosticDataCalculatorLogic.get().setDesignCapacity(designCapacityAh);
									float designVoltageV = (float) resp.UINT16_DesignVoltage.getValue();
									batteryModelData.setDesignVoltage(designVoltageV);
									StringBuilder modelStringBuilder = new StringBuilder();
									for (CHAR_T value : resp.vCHAR_BatteryModel) {
										modelStringBuilder.append(FormatUtils.cleanShitFromFW(value.toString()));
									}
									String model = modelStringBuilder.toString();
									batteryModelData.setBatteryModel(model);
									ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryModel(model);
									ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryModelFromAddon(true);
									StringBuilder manufacturerBuilder = new StringBuilder();
									for (CHAR_T value : resp.vCHAR_BatteryManufacturerName) {
										manufacturerBuilder.append(FormatUtils.cleanShitFromFW(value.toString()));
									}
									String manufacturer = manufacturerBuilder.toString();
									batteryModelData.setBatteryManufacturer(manufacturer);
									ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBatteryManufacturer(manufacturer);
									StringBuilder bmsFwVersion = new StringBuilder();
									// The version stops at the first zero byte. Example: bytes 49,
									// 46, 50, 0, 55 give "1.2".
									for (CHAR_T value: resp.vCHAR_BmsVersion) {
										int rawValue = value.getValue();
										if (rawValue == 0) break;
										else bmsFwVersion.append((char) rawValue);
									}
									ApplicationSingleton.getApplication().getDiagnosticDataEntity().setBmsFwVersion(bmsFwVersion.toString());
									dataLogger.notifyObservers(observerData);
								}
								processNextCommand();
								break;
							}
							// Ordinal 6 is read as MCU static: the MCU version, again cut at the
							// first zero byte, and the bike security state, which is stored and
							// passed to SecurityLogic.
							case 6: {
								ESB_BLE_APP_MCU_STATIC mcuStatic = McuStaticCommand.deserialize(payload);
								if (mcuStatic != null) {
									message = "SecState: " + mcuStatic.ENUM_BikeSecState.name();
									if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
										BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, AppHelpers.appendPacketString(esbAppPacketType, new StringBuilder(), " - ", message));
									}
									StringBuilder mcuVersion = new StringBuilder();
									for (CHAR_T value: mcuStatic.vCHAR_McuVersion) {
										int rawValue = value.getValue();
										if (rawValue == 0) break;
										else mcuVersion.append((char) rawValue);
									}
									ApplicationSingleton.getApplication().getDiagnosticDataEntity().setMcuFwVersion(mcuVersion.toString());
									liveData.setSecurityLockMode(mcuStatic.ENUM_BikeSecState);
									SecurityLogic.getInstance().onSettingLockSateChange(mcuStatic.ENUM_BikeSecState);
									dataLogger.notifyObservers(observerData);
								}
								processNextCommand();
								break;
							}
							// Ordinal 3 is read as BMS dynamic 1. Raw values are divided by 1000,
							// or by 10 for temperature. Example: a pack voltage of 36500 becomes
							// 36.5 and a temperature of 253 becomes 25.3.
							case 3: {
								ESB_BLE_APP_BMS_DYNAMIC_1 bmsDynamic1 = BmsDynamic1Command.deserialize(payload);
								if (bmsDynamic1 != null) {
									message = "PackVoltage: " + bmsDynamic1.UINT16_PackVoltage.getValue()
											+ ", RelativeSOC: " + bmsDynamic1.BYTE_RelativeSOC.getValue();
									if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
										BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, AppHelpers.appendPacketString(esbAppPacketType, new StringBuilder(), " - ", message));
									}

									liveData.setMaxChargeCurrent(FormatUtils.divideIntByNumber(bmsDynamic1.INT32_MaxChargeCurrent.getValue(), 1000));
									float value = FormatUtils.divideIntByNumber(bmsDynamic1.INT32_MaxDischargeCurrent.getValue(), 1000);
									liveData.setMaxDischargeCurrent(value);
									// The registered maximum current is the discharge maximum
									// negated; for example, -20.0 becomes 20.0.
									liveData.setMaxCurrentRegistered(value * -1);
									liveData.setMaxPackVoltage(FormatUtils.divideIntByNumber(bmsDynamic1.UINT16_MaxPackVoltage.getValue(), 1000));
									liveData.setMaxPackTemperature(FormatUtils.divideIntByNumber(bmsDynamic1.INT16_MaxPackTemperature.getValue(), 10));
									// State of health is taken from the byte unchanged.
									short bH = bmsDynamic1.BYTE_BatterySOH.getValue();
									liveData.setStateOfHealth((float) bH);
									short soc = bmsDynamic1.BYTE_RelativeSOC.getValue();
									// This local map comes from dataLogger and shadows the field.
									// It is cleared before each of the three notifications, so
									// relSoc, current and voltage arrive as separate single-key
									// updates.
									Map<String, Object> observerData = dataLogger.getObserversData();
									observerData.clear();
									observerData.put("relSoc", (int) soc);
									liveData.setRelSOC((int) soc);
									ApplicationSingleton.getApplication().getDiagnosticDataEntity().setRealtiveSOC((int) soc);
									StateOfChargeManager.getInstance().reportStateOfChargeReceived(soc);
									dataLogger.notifyObservers(observerData);

									float packAmp = FormatUtils.divideIntByNumber(bmsDynamic1.INT32_PackCurrent.getValue(), 1000);
									liveData.setPackCurrent(packAmp);
									graphData.setCurrent(packAmp);
									AutonomyManager.getInstance().reportNewCurrentReceived();
									Map<String, Object> currentData = dataLogger.getObserversData();
									currentData.clear();
									currentData.put("current", packAmp);
									dataLogger.notifyObservers(currentData);

									float packV = FormatUtils.divideIntByNumber(bmsDynamic1.UINT16_PackVoltage.getValue(), 1000);
									liveData.setPackVoltage(packV);
									graphData.setVoltage(packV);
									Map<String, Object> voltageData = dataLogger.getObserversData();
									voltageData.clear();
									voltageData.put("voltage", packV);
									ApplicationSingleton.getApplication().getDiagnosticDataEntity().setVoltage(packV);
									dataLogger.notifyObservers(voltageData);
								}
								processNextCommand();
								break;
							}
							// Ordinal 4 is read as BMS dynamic 2: cell voltages and the maximum
							// cell voltage, both divided by 1000.
							case 4: {
								ESB_BLE_APP_BMS_DYNAMIC_2 bmsDynamic2 = BmsDynamic2Command.deserialize(payload);
								if (bmsDynamic2 != null) {
									message = "NumCells: " + bmsDynamic2.BYTE_NumCells.getValue()
											+ ", MaxCellVoltage: " + bmsDynamic2.UINT16_MaxCellVoltage.getValue();
									if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
										BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, AppHelpers.appendPacketString(esbAppPacketType, new StringBuilder(), " - ", message));
									}

									// The cell count is capped at the vector length. Example: 13
									// cells with 16 slots gives 13 voltages, and 20 cells with 16
									// slots gives 16.
									int arraySize = bmsDynamic2.BYTE_NumCells.getValue() > bmsDynamic2.vUINT16_CellVoltages.length ?
											bmsDynamic2.vUINT16_CellVoltages.length : bmsDynamic2.BYTE_NumCells.getValue();
									Float[] cellVoltages = new Float[arraySize];
									for (int i = 0; i < arraySize; i++) {
										cellVoltages[i] = FormatUtils.divideIntByNumber(bmsDynamic2.vUINT16_CellVoltages[i].getValue(), 1000);
									}
									// Replaces the 16-entry array of -1 set by
									// rebuildCommandQueue.
									graphData.setCellVoltage(cellVoltages);
									liveData.setMaxCellVoltage(FormatUtils.divideIntByNumber(bmsDynamic2.UINT16_MaxCellVoltage.getValue(), 1000));
								}
								processNextCommand();
								break;
							}
							// Ordinal 5 is read as BMS events: the cycle count and the first
							// twelve status register bytes, one per fault flag.
							case 5: {
								ESB_BLE_APP_BMS_EVENTS bmsEvents = BmsEventCommand.deserialize(payload);
								if (bmsEvents != null) {
									message = "CycleCount: " + bmsEvents.UINT16_CycleCount.getValue();
									if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
										BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, AppHelpers.appendPacketString(esbAppPacketType, new StringBuilder(), " - ", message));
									}

									int cycleCount = bmsEvents.UINT16_CycleCount.getValue();
									liveData.setCycleCount(cycleCount);
									dataLogger.notifyObservers(observerData);
									liveData.setOverCurrentCharge(bmsEvents.vBYTE_BmsStatusRegister[0].getValue());
									liveData.setOverCurrentDischarge(bmsEvents.vBYTE_BmsStatusRegister[1].getValue());
									liveData.setOverTemperatureCharge(bmsEvents.vBYTE_BmsStatusRegister[2].getValue());
									liveData.setOverTemperatureDischarge(bmsEvents.vBYTE_BmsStatusRegister[3].getValue());
									liveData.setUnderTemperatureCharge(bmsEvents.vBYTE_BmsStatusRegister[4].getValue());
									liveData.setUnderTemperatureDischarge(bmsEvents.vBYTE_BmsStatusRegister[5].getValue());
									liveData.setShortCircuit(bmsEvents.vBYTE_BmsStatusRegister[6].getValue());
									liveData.setCellOverVoltage(bmsEvents.vBYTE_BmsStatusRegister[7].getValue());
									liveData.setCellUnderVoltage(bmsEvents.vBYTE_BmsStatusRegister[8].getValue());
									liveData.setVoltageSensorError(bmsEvents.vBYTE_BmsStatusRegister[9].getValue());
									liveData.setCurrentSensorError(bmsEvents.vBYTE_BmsStatusRegister[10].getValue());
									liveData.setTemperatureSensorError(bmsEvents.vBYTE_BmsStatusRegister[11].getValue());
								}
								processNextCommand();
								break;
							}
							// Ordinal 24 is a generic response. A non-OK state moves the chain on;
							// an OK state, or a deserialization error, leaves that to the next
							// packet or the timeout.
							case 24: {
								ESB_BLE_APP_GENERIC_RESPONSE appGenericResponse = new ESB_BLE_APP_GENERIC_RESPONSE();
								try {
									appGenericResponse.Deserialize(payload);
									message = "App action response: " + appGenericResponse.ENUM_ReqExecState.name();
									if (appGenericResponse.ENUM_ReqExecState != TYPE_BLE_ESB.ESB_BLE_RESPONSE_TE.ESB_BLE_EXEC_OK) {
										message += ", error code: " + appGenericResponse.ERROR_ExecErrorCode.getValue();
										processNextCommand();
									}
									if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
										BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, esbAppPacketType.toString() + " - " + message);
									}
								} catch (EXCEPTION_BLE_ESB e) {
								}
								break;
							}
							// Ordinal 17, an action response, is only logged and never moves the
							// chain on.
							case 17: {
								ESB_BLE_APP_ACTION_RESPONSE appActionResponse = new ESB_BLE_APP_ACTION_RESPONSE();
								try {
									appActionResponse.Deserialize(payload);
									message = "App action response: " + appActionResponse.ENUM_ActionResponse.name();
									if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
										BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, esbAppPacketType.toString() + " - " + message);
									}
								} catch (EXCEPTION_BLE_ESB e) {
								}
								break;
							}
							// Ordinal 12 is read as TRK static; the first entity version vector
							// becomes the firmware string.
							case 12: {
								ESB_BLE_APP_TRK_STATIC trkStatic = TrkStaticCommand.deserialize(payload);
								if (trkStatic != null) {
									if (trkStatic.vBYTE_EntityVersion != null && trkStatic.vBYTE_EntityVersion.length > 0){
										StringBuilder fwVersionStr = new StringBuilder();
										// The version bytes are joined with dots; for example,
										// bytes 1, 4, 2 give "1.4.2".
										for(int i = 0; i < trkStatic.vBYTE_EntityVersion[0].length; i++){
											fwVersionStr.append(trkStatic.vBYTE_EntityVersion[0][i].getValue());
											if (i < trkStatic.vBYTE_EntityVersion[0].length - 1) {
												fwVersionStr.append(".");
											}
										}
										String fwVersion = fwVersionStr.toString();
										batteryModelData.setFirmwareVersion(fwVersion.toString());
										if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getCurrentBikeSerial() != null){
											UserSingleton.get().getCurrentBike().setFirmwareVersion(fwVersion.toString());
										}
										message = "fw version: " + fwVersionStr.toString();
										if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
											BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, AppHelpers.appendPacketString(esbAppPacketType, new StringBuilder(), " - ", message));
										}
									}
								}
								processNextCommand();
								break;
							}
							// Ordinal 7 is read as MCU dynamic 1: odometer, motor and MCU
							// temperatures divided by 10, trip distance and remaining range.
							case 7: {
								ESB_BLE_APP_MCU_DYNAMIC_1 mcuDynamic1 = McuDynamic1Command.deserialize(payload);
								if (mcuDynamic1 != null) {
									message = "Odometer: " + mcuDynamic1.UINT32_Odometer.getValue()
											+ ", Remaining distance: " + mcuDynamic1.UINT16_RemainingDistance.getValue();
									if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
										BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, AppHelpers.appendPacketString(esbAppPacketType, new StringBuilder(), " - ", message));
									}

									int meters = (int) mcuDynamic1.UINT32_Odometer.getValue();
									controllerLiveData.setTotalDistance(meters);
									MileageManager.get().reportNewTotalDistance(meters);
									float temperatureCelsius = FormatUtils.divideIntByNumber(mcuDynamic1.INT16_MotorTemperature.getValue(), 10);
									controllerLiveData.setActualMotorTemperature(temperatureCelsius);
									temperatureCelsius = FormatUtils.divideIntByNumber(mcuDynamic1.INT16_McuTemperature.getValue(), 10);
									controllerLiveData.setControllerActualTemperature(temperatureCelsius);
									controllerLiveData.setTripDistance(mcuDynamic1.UINT32_TripDistance.getValue());
									// A remaining distance of 655 or more is reported as -1.
									// Example: 700 gives -1 and 42 gives 42.
									int remainingRange = mcuDynamic1.UINT16_RemainingDistance.getValue() >= 655 ? -1 : mcuDynamic1.UINT16_RemainingDistance.getValue();
									controllerLiveData.setRemainingRangeInSupportMode(remainingRange);
									AutonomyManager.getInstance().reportNewAutonomyValue((double) remainingRange);
									Map<String, Object> observerData = dataLogger.getObserversData();
									observerData.clear();
									observerData.put("remainingRangeInSupportMode", remainingRange);
									dataLogger.notifyObservers(observerData);
								}
								processNextCommand();
								break;
							}
							// Ordinal 8 is read as MCU dynamic 2: speed, pedal speed, motor speed,
							// pedal power and motor torque.
							case 8: {
								ESB_BLE_APP_MCU_DYNAMIC_2 mcuDynamic2 = McuDynamic2Command.deserialize(payload);
								if (mcuDynamic2 != null) {
									message = "Pedal speed: " + mcuDynamic2.INT32_PedalSpeed.getValue()
											+ ", MotorSpeed: " + mcuDynamic2.INT32_MotorSpeed.getValue();
									if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
										BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, AppHelpers.appendPacketString(esbAppPacketType, new StringBuilder(), " - ", message));
									}

									// Example: a raw speed of 253 becomes 25.3, which is also
									// passed to the ride time and calories managers.
									float speed = FormatUtils.divideIntByNumber(mcuDynamic2.UINT32_VehicleSpeed.getValue(), 10);
									trackerSpeed = speed;
									controllerLiveData.setControllerActualSpeed(speed);
									RideTimeManager.get().reportNewSpeed(false, (double) speed);
									CaloriesManager.get().reportNewSpeed((double) speed);
									// The raw pedal value is stored as is in one field and
									// converted with fromRPMToRadS for the other.
									float pedalRPM = mcuDynamic2.INT32_PedalSpeed.getValue();
									controllerLiveData.setmActualPedalSpeedRad(pedalRPM);
									float pedalSpeedRad = DataConversionHelper.fromRPMToRadS(pedalRPM);
									controllerLiveData.setActualPedalSpeed(pedalSpeedRad);
									controllerLiveData.setMotorSpeed((float) mcuDynamic2.INT32_MotorSpeed.getValue());
									controllerLiveData.setPedalPower((float) mcuDynamic2.INT32_PedalPower.getValue());
									controllerLiveData.setMotorTorque(FormatUtils.divideIntByNumber(mcuDynamic2.INT32_MotorTorque.getValue(), 10));
								}
								processNextCommand();
								break;
							}
							// Ordinal 9 is read as MCU events: assist level, eight status register
							// bytes and lock state.
							case 9: {
								ESB_BLE_APP_MCU_EVENTS mcuEvents = McuEventCommand.deserialize(payload);
								if (mcuEvents != null) {
									message = "AssistLevel: " + mcuEvents.BYTE_AssistLevel.getValue()
											+ ", LockState: " + mcuEvents.ENUM_LockState.toString();
									if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
										BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, AppHelpers.appendPacketString(esbAppPacketType, new StringBuilder(), " - ", message));
									}

									short level = mcuEvents.BYTE_AssistLevel.getValue();
									// Assist level changed: read the MCU dynamic data again
									if (controllerLiveData.getControllerActualAssistLevel() != null && controllerLiveData.getControllerActualAssistLevel() != mcuEvents.BYTE_AssistLevel.getValue()) {
										// A changed assist level queues another MCU dynamic 1 read
										// at the tail. The first level seen does not, because the
										// stored level is still null.
										commandQueue.add(mcuDynamic1Command);
									}
									controllerLiveData.setControllerActualAssistLevel((int) level);
									AssistLevelManager.getInstance().reportAssistLevelReceived(level);
									controllerLiveData.setMotorOverCurrent(mcuEvents.vBYTE_McuStatusRegister[0].getValue());
									controllerLiveData.setMotorOverTemperature(mcuEvents.vBYTE_McuStatusRegister[1].getValue());
									controllerLiveData.setMotorUnderVoltage(mcuEvents.vBYTE_McuStatusRegister[2].getValue());
									controllerLiveData.setSpeedSensorError(mcuEvents.vBYTE_McuStatusRegister[3].getValue());
									controllerLiveData.setThrottleError(mcuEvents.vBYTE_McuStatusRegister[4].getValue());
									controllerLiveData.setTorqueSensorError(mcuEvents.vBYTE_McuStatusRegister[5].getValue());
									controllerLiveData.setBrakeError(mcuEvents.vBYTE_McuStatusRegister[6].getValue());
									controllerLiveData.setHallSensorError(mcuEvents.vBYTE_McuStatusRegister[7].getValue());
									if (lockState != mcuEvents.ENUM_LockState) {
										lockState = mcuEvents.ENUM_LockState;
									}

									// Only LOCKED and UNLOCKED change the current bike and
									// SecurityLogic; any other state leaves them as they are.
									if (lockState != TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_INVALID) {
										if (lockState == TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_LOCKED) {
											UserSingleton.get().getCurrentBike().setIsLocked(true);
											SecurityLogic.getInstance().onBluetoothLockCommand(SecurityLogic.LockState.LOCKED);
										} else if (lockState == TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_UNLOCKED) {
											UserSingleton.get().getCurrentBike().setIsLocked(false);
											SecurityLogic.getInstance().onBluetoothLockCommand(SecurityLogic.LockState.UNLOCKED);
										}
									}
								}
								processNextCommand();
								break;
							}
							// Ordinal 13 is read as TRK events: alarm and antitheft flags, session
							// and event numbers, alarm source and board status register.
							case 13: {
								ESB_BLE_APP_TRK_EVENTS trkEvents = TrkEventsCommand.deserialize(payload);
								if (trkEvents != null) {
									BikeConnectionLogic.getInstance().trkEventsReceived = true;
									boolean isAlarmOn = trkEvents.BOOL_IsAlarmOn.toBoolean();
									boolean isAntiTheftOn = trkEvents.BOOL_IsAntitheftOn.toBoolean();
									// Session and event numbers are combined through
									// FormatUtils.getSequenceNumber into the id sent with alarm
									// and status events.
									int sessionId = (int) trkEvents.UINT32_BleSessionNumber.getValue();
									int eventId = trkEvents.UINT16_BleEventNumber.getValue();
									this.alarmSource = trkEvents.ENUM_AlarmSource;
									message = "Antitheft: " + isAntiTheftOn
											+ ", Alarm: " + isAlarmOn
											+ ", AlarmSource: " + alarmSource.toString()
											+ ", SessionId: " + sessionId
											+ ", EventNumber: " + eventId;
									if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
										BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, AppHelpers.appendPacketString(esbAppPacketType, new StringBuilder(), " - ", message));
									}

									byte[] boardStatusRegisterData = new byte[trkEvents.vBYTE_BoardStatusRegister.length];
									for (int i = 0; i < trkEvents.vBYTE_BoardStatusRegister.length; i++) {
										boardStatusRegisterData[i] = (byte) trkEvents.vBYTE_BoardStatusRegister[i].getValue();
									}

									// The saved register replaces the field and becomes the data
									// logger's latest entity before observers are notified.
									boardStatusRegister = DataLoggerLogic.get().saveBoardStatusRegisterData(boardStatusRegister, boardStatusRegister.getUnixTimestamp(), boardStatusRegisterData);
									DataLoggerLogic.get().setLatestBoardStatusRegisterEntity(boardStatusRegister);
									Map<String, Object> observerData = dataLogger.getObserversData();
									observerData.clear();
									observerData.put("boardStatusRegister", boardStatusRegister);
									dataLogger.notifyObservers(observerData);

									// Normal handling applies unless an alarm reset is pending or
									// the current command is a reset; in that case this packet
									// chooses the next alarm command instead.
									if (!(alarmResetPending || currentCommand instanceof AlarmResetCommand)){
										//No need for alarm reset, keep processing commands
										processNextCommand();
										int sourceValue = alarmSource.getValue();
										//A pending crash status write is confirmed by this event
										if (crashStatusListener != null) {
											// A pending crash status write counts as confirmed,
											// and alarm reporting is skipped for this packet.
											crashStatusListener.onWriteSuccess();
											crashStatusListener = null;
										} else {
											if (isAntiTheftOn) {
												UserSingleton.get().getCurrentBike().setIsAntitheftOn(true);
											}
											// Alarm with antitheft on: a bike-in-alarm event is
											// posted on the main thread, the bike and preferences
											// are flagged, and the tracker listener is told.
											if (isAlarmOn && isAntiTheftOn) {
												mainHandler.post(() -> {
													BusManager.getInstance().post(new BikeInAlarmEvent(true, FormatUtils.getSequenceNumber(sessionId, eventId), sourceValue));
													if (UserSingleton.get().getCurrentBike() != null) {
														UserSingleton.get().getCurrentBike().setIsInAlarm(true);
													}
													DiagnosticDataPreferences.get().setNotifyBikeInAlarm(true);
													if (trackerListener != null)
														trackerListener.onAlarmEventReceived(FormatUtils.getSequenceNumber(sessionId, eventId), sourceValue, true);
												});
											} else if (isAlarmOn && alarmSource == TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_CRASH) {
												// An alarm with a crash source and antitheft off
												// goes to onCrashReceived on the current thread.
												if(trackerListener != null) {
													trackerListener.onCrashReceived(FormatUtils.getSequenceNumber(sessionId, eventId));
												}
											} else {
												// Any other combination updates the alarm
												// preference, reports alarm on or off to the tracker
												// listener and posts the antitheft state, all on the
												// main thread.
												mainHandler.post(() -> {

													DiagnosticDataPreferences.get().setNotifyBikeInAlarm(isAlarmOn);
													if(trackerListener != null) {
														if(isAlarmOn)
															trackerListener.onAlarmEventReceived(FormatUtils.getSequenceNumber(sessionId, eventId), sourceValue, true);
														else trackerListener.onAlarmOffEventReceived(FormatUtils.getSequenceNumber(sessionId, eventId));
													}
													BusManager.getInstance().post(new AntitheftStatusChangeEvent((isAntiTheftOn?"ANTITHEFT_ON" : "ANTITHEFT_OFF"), FormatUtils.getSequenceNumber(sessionId, eventId), true));
												});
											}
										}
									} else {
										// Alarm is off: disable antitheft or unlock
										if (! isAlarmOn) {
											// Alarm cleared: the reset is finished, and the
											// disable command goes to the head of the queue. This
											// is AntiTheftCommand(false) with lock logic enabled
											// and LockCommand(false) otherwise.
											alarmResetPending = false;
											if (isLockLogicEnabled()) {
												currentCommand = new AntiTheftCommand(false);
											} else {
												currentCommand = new LockCommand(false);
											}
										} else {
											// Alarm still on: reset it
											alarmResetPending = true;
											// Alarm still on: another reset is queued, so resets
											// repeat until a TRK events packet reports the alarm
											// off.
											currentCommand = new AlarmResetCommand();
										}
										addPacketToCommandChain(currentCommand);
									}
								}
								break;
							}
							default:
								// Unhandled ESB packet types move the chain on.
								processNextCommand();
								break;
						}
						break;
					case 1:
						handleFotaPacket(payload);
						break;
					default:
						processNextCommand();
						break;
				}
			}
		} else {
			// Non-tracker2 bikes: a notification on this characteristic outside a
			// READ_THRUST_FACTOR read answers writeThrustFactors. It is consumed only while that
			// listener is set; otherwise it falls through to the normal handling.
			if ((currentCommand == null || !currentCommand.getName().equals("READ_THRUST_FACTOR")) && charachteristicUUID.equals("63a2911a-6ca7-44ca-b1ce-fc0604151a3f")) {
				if (thrustFactorListener != null) {
					thrustFactorListener.onNotify(responseData);
					thrustFactorListener = null;
					return;
				}
			}

			// Notifications on this characteristic are status events. They always return here
			// without touching currentCommand or advancing the chain.
			if (charachteristicUUID.equals("574a23ff-b6ae-40ec-a702-f4782054a5d2")) {
				if (crashStatusListener != null){
					crashStatusListener.onWriteSuccess();
					crashStatusListener = null;
				} else if (responseData != null && responseData.length >= 7) {
					//Parsing bytes
					boolean isLocked = responseData[0] == 1;
					// Byte 0 equal to 1 means locked and byte 1 equal to 1 means alarm. At least 7
					// bytes are required, and an optional eighth byte gives the alarm source.
					int isAlarm = responseData[1] == 1 ? 1 : 0;
					// getShort reads two bytes little-endian, from offset 2 here and from offset 5
					// below. Example: 0x34, 0x12 give 0x1234 = 4660.
					short sessionId = ByteBuffer.wrap(responseData,2,3).order(ByteOrder.LITTLE_ENDIAN).getShort();
					short eventId = ByteBuffer.wrap(responseData,5,2).order(ByteOrder.LITTLE_ENDIAN).getShort();
					Integer alarmSource = null;
					if(responseData.length >= 8){
						alarmSource = (int) responseData[7];
					}
					// An alarm while locked is reported as bike in alarm on the main thread.
					if (isAlarm != 0 && isLocked) {
						Integer finalAlarmSource = alarmSource;
						mainHandler.post( () -> {
							BusManager.getInstance().post(new BikeInAlarmEvent(true, FormatUtils.getSequenceNumber(sessionId, eventId), finalAlarmSource));
							UserSingleton.get().getCurrentBike().setIsInAlarm(true);
							DiagnosticDataPreferences.get().setNotifyBikeInAlarm(true);
							if (trackerListener != null)
								trackerListener.onAlarmEventReceived(FormatUtils.getSequenceNumber(sessionId, eventId), finalAlarmSource, true);
						});
					} else if (isAlarm != 0 && alarmSource != null && alarmSource == 5) {
						// An alarm while unlocked with source 5 goes to onCrashReceived.
						if (trackerListener != null)
							trackerListener.onCrashReceived(FormatUtils.getSequenceNumber(sessionId, eventId));
					} else {
						// Otherwise only the antitheft state, taken from the lock byte, is posted.
						boolean finalIsLocked = isLocked;
						mainHandler.post(() -> BusManager.getInstance().post(new AntitheftStatusChangeEvent((finalIsLocked ? "ANTITHEFT_ON" : "ANTITHEFT_OFF"), FormatUtils.getSequenceNumber(sessionId, eventId))));
					}
				}
				return;
			}


			// Data that arrives with no command in flight is dropped.
			if (currentCommand == null) return;
			if (BleDebuggerCsv.canIWrite(DebugLevel.ESB)) {
				BleDebuggerCsv.getInstance().writeToFile(DebugLevel.ESB, TAG + " - Command executed " + currentCommand.getName()
					+ "- mCounter :" + responseCounter
					+ "- responseData :" + Arrays.toString(responseData));
			}

			/*
			 * If command expects a multi packet message then keep adding packets
			 * until all packets have been received.
			 */
			if (currentCommand.isWaitResponse()) {
				// true means more packets are due, so the command stays current and nothing is
				// parsed yet.
				boolean isExpectingTwoPackets = handleMultiPacketResponse(responseData);
				if (isExpectingTwoPackets) return;
			} else if (responseData != null) {
				// Single-response commands take the data as it is; a null payload adds nothing.
				currentCommand.addResponse(responseData);
			}
			// Reset only once a response is complete, so the next multi-packet command counts from
			// 0.
			responseCounter = 0;

			parseResponse();
			// The download command saves into a fresh chunk list rather than the entities; an
			// empty response leaves downloadChunks null.
			if (currentCommand instanceof StartDownloadCycleBleCommand) {
				if (currentCommand.getResponse().length != 0) {
					downloadChunks = new ArrayList<>();
					currentCommand.save(downloadChunks);
				} else downloadChunks = null;
			} else {
				currentCommand.save(observedEntities);
			}

			// Each of these helpers checks currentCommand's name and acts only for its own
			// command.
			collectCurrentSample();
			storeBarcodeMap();
			updateRemainingCapacity();
			// Health is derived from full charge capacity only when the battery did not report a
			// positive state of health earlier in the cycle.
			if (!dataLogger.isStateOfHealthAvailable()) {
				updateStateOfHealth();
			}
			saveFirmwareVersion();
			reportAssistLevel();
			//Retry a failed log start
			boolean shouldLoop = handleLogStartRetry();
			// A resent log start waits for its own reply, so there is no notification and no next
			// command here.
			if (shouldLoop) return;
			checkLogAvailability();
			assembleDownloadChunks();

			// Generic notification: the command's observer key mapped to its saved data.
			if (currentCommand.shouldNotifyObservers()) {
				observerData.clear();
				observerData.put(currentCommand.getObserverKey(), currentCommand.getSavedData());
				dataLogger.notifyObservers(observerData);
			}
			processNextCommand();
		}
	}

	/**
	 * Resets the chain, then tells an unexpected drop apart from a requested or adapter-driven
	 * disconnect.
	 */
	@Override
	public void onDisconnected(final String deviceAddress) {
		resetBleCommandChain();
		// An unexpected drop means no disconnect was requested and the adapter is not off or
		// switching state. The data logger is then told of a connection problem, a DISCONNECTED
		// error with code -1 is logged and sent when a bike is selected, and serviceListener is
		// not called.
		if (!dataLogger.isDisconnectRequested()
				&& BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_ON &&
				BTConnectionManager.getBtState() != BluetoothAdapter.STATE_OFF
				&& BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_OFF) {
			mainHandler.post(() -> dataLogger.onConnectionProblem());
			BluetoothCommandLogManager.getInstance().setLogError("DISCONNECTED", -1, logEntries, currentCommand);
			new Handler(Looper.getMainLooper()).post(() -> { // Run on the UI thread.
				if (UserSingleton.get().getCurrentBike() != null) {
					BluetoothCommandLogManager.getInstance().checkAndSendBluetoothErrorLog(AppHelpers.getBikeBtName(), logEntries);
				}
			});
		} else {
			// Requested disconnects and adapter changes are forwarded on the main thread.
			mainHandler.post(() -> serviceListener.onDisconnected(deviceAddress));
		}
	}

	/**
	 * Called when the current command is not supported. With no status write pending, it notes the
	 * command as unavailable and moves on; with one pending, it fails that write instead.
	 */
	@Override
	public void onRequestNotSupported(boolean reschedule) {
		TalnoriaLogger.logDebug(TAG, "Comando non supportato " + currentCommand.getName());

		if (!getStatusPending) {
			// Without reschedule, the next command waits 250 ms; writeCurrentCommand passes true,
			// so from there it moves on at once.
			if(!reschedule) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					TalnoriaLogger.logError(TAG, "Exception occurred", e);
				} catch (Exception e) {
					TalnoriaLogger.logError(TAG, "WTF", e);
				}
			}

			if (currentCommand.getName().equals(CommandType.READ_BATTERY_SERIAL.toString())) {
				batteryModelData.setBatterySerialHandled(false);
			}
			if (currentCommand.getName().equals(CommandType.READ_STATE_OF_HEALTH.toString())) {
				dataLogger.setStateOfHealthAvailable(false);
			}
			// Unsupported spec info sets the scale factor to 0, both in the converter and in the
			// database for the current bike.
			if (currentCommand.getName().equals("GET_SPECIFICATION_INFO")) {
				DataConversionHelper.setScaleFactor(0);
				diagnosticDao.insertScaleFactor(UserSingleton.get().getCurrentBike().getBikeSerial(), 0);
			}
			if (FormatUtils.arraySearch(voltageCommandNames, currentCommand.getName())) {
				BluetoothCommandLogManager.getInstance().setRequestNotImplemented(logEntries, currentCommand);
			}
			// Drop the unsupported command code from the enabled commands
			if (!(currentCommand instanceof ControllerBleCommand) && currentCommand.getData() != null) {
				// Example: a first data byte of 0x3C removes "3c", so processNextCommand filters
				// this command out in later cycles until the battery list is read again.
				String command = String.format("%02X", currentCommand.getData()[0]).toLowerCase();
				if (enabledCommands != null) {
					enabledCommands.remove(command);
				}
			}
			processNextCommand();
		} else {
			// With a status write pending, that write fails: pending crash and assist level
			// listeners get an error and are cleared, the flag drops, and an antitheft error event
			// with the requested status is posted on the main thread. The chain is not advanced.
			if (crashStatusListener != null) {
				crashStatusListener.onWriteError();
				crashStatusListener = null;
			}
			if (setAssistLevelListener != null) {
				setAssistLevelListener.onWriteError();
				setAssistLevelListener = null;
			}
			setGetStatusPending(false);
			mainHandler.post(() -> BusManager.getInstance().post(new AntitheftStatusChangeErrorEvent(statusCommand.getStatus())));

		}
	}

	/**
	 * Logs the error against the current command's entry. With a status write pending it fails
	 * that write, as onRequestNotSupported does. Otherwise the chain moves on only for commands
	 * whose shouldNotNotify is true.
	 */
	@Override
	public void onRequestWriteGenericError(int status, String deviceAddress) {
		BluetoothCommandLogManager.getInstance().setLogError("WRITE_ERROR", status, logEntries, currentCommand);
		if (getStatusPending) {
			if (crashStatusListener != null) {
				crashStatusListener.onWriteError();
				crashStatusListener = null;
			}
			if (setAssistLevelListener != null) {
				setAssistLevelListener.onWriteError();
				setAssistLevelListener = null;
			}
			setGetStatusPending(false);
			mainHandler.post(() -> BusManager.getInstance().post(new AntitheftStatusChangeErrorEvent(statusCommand.getStatus())));
		} else {
			if (currentCommand.shouldNotNotify()) {
				processNextCommand();
			}
		}
	}

	/**
	 * With a status write pending, success of ANTITHEFT_OFF resets live data, refreshes server
	 * data and restarts the chain from a rebuilt queue, and any status clears the flag. With none
	 * pending, a pending assist level write is confirmed first; otherwise commands with
	 * shouldNotNotify move the chain on, and the others move on from onDataAvailable.
	 */
	@Override
	public void onRequestWriteSuccess(String deviceAddress) {
		if (getStatusPending) {
			if (statusCommand.getStatus().equals("ANTITHEFT_OFF")) {
				dataLogger.resetLiveData();
				dataLogger.getDiagnosticDataFromServer();
				setGetStatusPending(false);
				BluetoothCommandLogManager.getInstance().clearLogEntries(logEntries);
				//Rebuild the chain and restart its execution
				rebuildCommandQueue();
				processNextCommand();
			}
			setGetStatusPending(false);
		} else {
			if (setAssistLevelListener != null) {
				setAssistLevelListener.onWriteSuccess();
				setAssistLevelListener = null;
			} else if (currentCommand != null && currentCommand.shouldNotNotify()) {
				processNextCommand();
			}
		}
	}

	@Override
	public void onServiceDiscovered() {
		serviceListener.onServiceDiscovered();
	}

	/**
	 * Requests a TRK events packet outside the queue and replaces BcpManager's timeout listener
	 * with one that requests TRK events again, so later timeouts no longer re-dispatch the current
	 * command.
	 */
	public void requestTrackerEvent() {
		Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
		BcpManager.INSTANCE.requestTrkEvents(bleService, tracker2BleService);

		BcpManager.INSTANCE.setTimeoutListener(() -> {
			BcpManager.INSTANCE.requestTrkEvents(bleService, tracker2BleService);
		});
	}

	/**
	 * Stops the tracker2 timers, empties the queue and the enabled codes, and zeroes retryCounter,
	 * so the next rebuild starts with the battery command list and the one-time reads. A
	 * pollRunnable already posted on commandHandler stays in place and acts only while the bike is
	 * connected.
	 */
	public synchronized void resetBleCommandChain() {
		// stop the periodic diagnostic read and the response timeout
		disposables.dispose();
		timeoutHandler.removeCallbacksAndMessages(null);
		// clear commandQueue
		commandQueue.clear();
		if (enabledCommands != null) {
			enabledCommands.clear();
		}
		retryCounter = 0;
		resetRequested = true;
		executing = false;
		disposables.dispose();
	}

	/**
	 * True unless the integer resource lock_logic is 1. It decides the order of TRK and MCU
	 * events, and whether a cleared alarm is followed by an antitheft or a lock command.
	 */
	boolean isLockLogicEnabled() {
		return ApplicationSingleton.getApplication().getResources().getInteger(R.integer.lock_logic) != 1;
	}

	/**
	 * Queues the FOTA install at the head of the queue, but only on tracker2 bikes whose tracker2
	 * service is available.
	 */
	public void sendFotaInstallCommand() {
		Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
		if (DataLoggerLogic.get().bikeHasTracker2() && tracker2BleService != null){
			addPacketToCommandChain(new FotaStartInstallCommand());
		}
	}

	/**
	 * Same condition as sendFotaInstallCommand, with the mode's numeric value as the code.
	 */
	public synchronized void writeAntiTheftMode(TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE code) {
		Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
		if (DataLoggerLogic.get().bikeHasTracker2() && tracker2BleService != null) {
			addPacketToCommandChain(new AntiTheftModeCommand(code.getValue()));
		}
	}

	/**
	 * Writes the assist level directly on the controller characteristic, outside the queue. The
	 * next onRequestWriteSuccess without a status write pending confirms it. With no controller
	 * service, nothing is written and the listener stays set.
	 */
	@Override
	public void writeAssistLevel(int level, BleCommandSendManager.SetAssistLevelListener setAssistLevelListener) {
		assistLevelCommand = new WriteControllerAssistLevelBleCommand();
		this.setAssistLevelListener = setAssistLevelListener;
		ControllerBleService controllerBleService = (ControllerBleService) BleServiceFactory.getService("CONTROLLER_SERVICE");
		if (controllerBleService != null) {
			assistLevelCommand.setData(level);
			bleService.writeServiceData(controllerBleService, assistLevelCommand.getCharacteristicUUID(controllerBleService), assistLevelCommand.getData());
		}
	}

	/**
	 * This is a direct write on the tracker service, or on a tracker2 bike a direct BCP crash
	 * detection command (a reset enables it). getStatusPending routes the write callbacks
	 * to the status handling. Success is confirmed by the next notification on the status
	 * characteristic, or by a TRK events packet, and either one calls onWriteSuccess.
	 */
	@Override
	public void writeCrashStatus(CrashStatus status, BleCommandSendManager.CrashStatusListener crashStatusListener) {
		// A new status command is created per call; its status name is what error events report.
		statusCommand = new GetStatusBleCommand();
		this.crashStatusListener = crashStatusListener;
		setGetStatusPending(true);
		TrackerBleService tracker = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
		Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
		if (DataLoggerLogic.get().bikeHasTracker2() && tracker2BleService != null) {
			statusCommand.setStatus(status.name());
			BcpManager.INSTANCE.sendCrashDetectionCommand(status != CrashStatus.CRASH_OFF, bleService, tracker2BleService);
		} else if (tracker != null) {
			// On the tracker service, each status writes its own byte pattern. With neither
			// service available, nothing is written, but the flag and listener stay set.
			if (status == CrashStatus.CRASH_ON) {
				statusCommand.setStatus(CrashStatus.CRASH_ON.name());
				bleService.writeServiceData(tracker, statusCommand.getCharacteristicUUID(tracker), statusCommand.getSetCrashOn());
			} else if (status == CrashStatus.CRASH_OFF) {
				statusCommand.setStatus(CrashStatus.CRASH_OFF.name());
				bleService.writeServiceData(tracker, statusCommand.getCharacteristicUUID(tracker), statusCommand.getSetCrashOff());
			} else if (status == CrashStatus.CRASH_RESET) {
				statusCommand.setStatus(CrashStatus.CRASH_RESET.name());
				bleService.writeServiceData(tracker, statusCommand.getCharacteristicUUID(tracker), statusCommand.getSetResetCrashOn());
			}
		}
	}

	/**
	 * Tracker2 only. Locking queues LockCommand(true). Unlocking a bike in alarm queues an alarm
	 * reset first, and TRK events packets then queue the follow-up command; otherwise
	 * LockCommand(false) is queued. Every command goes to the head of the queue.
	 */
	@Override
	public synchronized void writeLockStatus(boolean isLockedEnabled) {
		Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
		if (DataLoggerLogic.get().bikeHasTracker2() && tracker2BleService != null) {
			if (isLockedEnabled) {
				addPacketToCommandChain(new LockCommand(true));
			} else if (UserSingleton.get().getCurrentBike() != null && UserSingleton.get().getCurrentBike().isInAlarm()) {
				currentCommand = new AlarmResetCommand();
				alarmResetPending = true;
				addPacketToCommandChain(currentCommand);
			} else {
				addPacketToCommandChain(new LockCommand(false));
			}
		}
	}

	/**
	 * On tracker2, ANTITHEFT_ON in any letter case queues AntiTheftCommand(true), and any other
	 * value disables antitheft, through an alarm reset first when the bike is in alarm. On the
	 * tracker service the status is written directly with getStatusPending set, and a successful
	 * ANTITHEFT_OFF restarts the chain in onRequestWriteSuccess.
	 */
	@Override
	public synchronized void writeSetStatusAntitheft(String status) {
		TrackerBleService tracker = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
		Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
		if (DataLoggerLogic.get().bikeHasTracker2() && tracker2BleService != null){
			if ("ANTITHEFT_ON".equalsIgnoreCase(status)){
				addPacketToCommandChain(new AntiTheftCommand(true));
			} else {
				// A current bike is required here; its alarm flag decides between a reset and a
				// direct disable.
				BikeEntity bikeEntity = UserSingleton.get().getCurrentBike();
				TalnoriaLogger.logWarning(TAG, "Current bike is in alarm: " + bikeEntity.isInAlarm());
				if (bikeEntity.isInAlarm()) {
					currentCommand = new AlarmResetCommand();
					alarmResetPending = true;
				} else {
					currentCommand = new AntiTheftCommand(false);
				}
				addPacketToCommandChain(currentCommand);
			}
		} else if (tracker != null) {
			statusCommand = new GetStatusBleCommand();
			setGetStatusPending(true);
			if ("ANTITHEFT_ON".equalsIgnoreCase(status)) {
				statusCommand.setStatus("ANTITHEFT_ON");
				bleService.writeServiceData(tracker, statusCommand.getCharacteristicUUID(tracker), statusCommand.getSetStatusOn());
			} else {
				statusCommand.setStatus("ANTITHEFT_OFF");
				bleService.writeServiceData(tracker, statusCommand.getCharacteristicUUID(tracker), statusCommand.getSetStatusOff());
			}
		}
	}

	/**
	 * Writes thrust factors directly on the controller characteristic. The reply is the next
	 * notification on the thrust-factor characteristic outside a READ_THRUST_FACTOR read, which
	 * onDataAvailable delivers once to the listener.
	 */
	@Override
	public void writeThrustFactors(int[] bytes, BleCommandSendManager.ThrustFactorListener thrustFactorListener) {
		WriteControllerThrustFactorCommand thrustFactorCommand = new WriteControllerThrustFactorCommand();
		this.thrustFactorListener = thrustFactorListener;
		ControllerBleService controllerBleService = (ControllerBleService) BleServiceFactory.getService("CONTROLLER_SERVICE");
		if (controllerBleService != null) {
			thrustFactorCommand.setData(bytes);
			bleService.writeServiceData(controllerBleService, thrustFactorCommand.getCharacteristicUUID(controllerBleService), thrustFactorCommand.getData());
		}
	}

	@Override
	public void onConnected() {
		// Forwarded on the main thread.
		mainHandler.post(() -> serviceListener.onConnected());
	}

	/**
	 * Same as onDisconnected(String), except that the DISCONNECTED log entry carries errorCode
	 * instead of -1.
	 */
	@Override
	public void onDisconnected(final String deviceAddress, final int errorCode) {
		resetBleCommandChain();
		if (!dataLogger.isDisconnectRequested()
				&& BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_ON &&
				BTConnectionManager.getBtState() != BluetoothAdapter.STATE_OFF
				&& BTConnectionManager.getBtState() != BluetoothAdapter.STATE_TURNING_OFF) {
			mainHandler.post(() -> dataLogger.onConnectionProblem());
			BluetoothCommandLogManager.getInstance().setLogError("DISCONNECTED", errorCode, logEntries, currentCommand);
			new Handler(Looper.getMainLooper()).post(() -> { // Run on the UI thread.
				if (UserSingleton.get().getCurrentBike() != null) {
					BluetoothCommandLogManager.getInstance().checkAndSendBluetoothErrorLog(AppHelpers.getBikeBtName(), logEntries);
				}
			});
		} else {
			mainHandler.post(() -> serviceListener.onDisconnected(deviceAddress));
		}
	}


	/**
	 * Wrapper class for byte arrays, used for the downloaded log chunks.
	 */
	public static class ByteArrayWrapper {
		/**
		 * Holds the given array reference; the constructor does not copy it.
		 */
		public byte[] array;

		public ByteArrayWrapper(byte[] array) {
			this.array = array;
		}
	}


}
