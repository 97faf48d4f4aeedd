/*
 * Manages the bike's Bluetooth link through one shared instance. connectToBike starts a BLE scan,
 * or a classic connection on phones without BLE. onDeviceFound picks the target by MAC or name,
 * and the BleServiceListener callbacks then enable tracker, addon and controller services, report
 * the link to the server and to a BikeConnectionHandler, and retry or tear down on failure.
 * Notifications are parsed as tracker2 BCP packets or legacy tracker bytes into antitheft, alarm,
 * crash, lock and firmware-update events. Tracker2 commands go onto DataLoggerLogic's command
 * chain when one exists, otherwise straight through BcpManager, and a static 15-second timer
 * closes any attempt that nothing cancels.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.GetSetRegistrationCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.GetStatusBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.SecurityNotifyBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.AlarmResetCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.AntiTheftCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.AntiTheftModeCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.ForceOtaCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.FotaStatusCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.LockCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.McuEventCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.McuStaticCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.SoftResetCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.TrkEventsCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.UserRegistrationCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.BcpManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.APP_TYPE_ID;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_MCU_EVENTS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_MCU_STATIC;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_TRK_EVENTS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.ESB_BLE_FOTA_GENERIC_RESP;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib.EXCEPTION_BLE_FOTA;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT.TYPE_ESBVAR;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESB_BLE_FOTA_STATUS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.CHAR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleDevicesScanner;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceFactory;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleUtils;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.LeScanStopCallback;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.AntitheftStatusChangeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.BikeInAlarmEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ConnectionStateEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.TrackerNotificationListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.ConnectedThread;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.os.ApiLevelHelper;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.UserSingletonUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.MileageManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Produce;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Only the instance returned by getInstance is registered on the event bus, and it is the one the
 * static connectionTimer closes. Objects made with the public constructor get neither. Listeners
 * added with addListener receive forwarded connect and disconnect callbacks and, in one branch of
 * onDataAvailable, raw data.
 */
public class BikeConnectionLogic implements BleServiceListener {

   private static BikeConnectionLogic instance = null;
   private BleService bleService;
   /**
    * Receives classic-Bluetooth messages. connectToBike rebuilds it on every attempt, and
    * clearConnectedThread sets it back to null once the classic link has settled.
    */
   private ConnectionMessageHandler btMessageHandler;
   /**
    * Counts connection attempts starting from 1, and onConnectionFailed retries while it is below
    * both 3 and retryLimit. With the default limit of 3: the first failure moves it from 1 to 2
    * and retries, the second from 2 to 3 and retries, and the third stops, so there are at most
    * two retries.
    */
   private int retryCounter = 1;
   private List<BleServiceListener> listeners;
   /**
    * Command whose answer is awaited. onDataAvailable checks its type to tell a reply
    * (TrkEventsCommand, AlarmResetCommand, SecurityNotifyBleCommand) from an unsolicited event,
    * and the response timer reports it on timeout. handleAntitheftState and valid lock-state
    * events set it back to null.
    */
   private BleCommand pendingCommand;
   private BikeConnectionHandler connectionHandler;
   /**
    * Shared by every instance because it is static. connectToBike restarts it, and the base
    * BikeConnectionHandler cancels it in onBikeConnected and in both onConnectionLost overloads.
    * If nothing cancels it, onFinish closes the connection 15 s after the last start and reports
    * the loss. Ticks only log, roughly every 3.5 s.
    */
   private static final CountDownTimer connectionTimer = new CountDownTimer(15000, 3500) {
      @Override
      public void onTick(long millisUntilFinished) {
         TalnoriaLogger.logInfo(BikeConnectionLogic.class.getSimpleName(),
               "Tick connection timer: " + millisUntilFinished + " millis away to closing connection.");
      }

      @Override
      public void onFinish() {
         TalnoriaLogger.logInfo(BikeConnectionLogic.class.getSimpleName(), "Tick finished");
         // A static anonymous class has no enclosing object, so the teardown goes through
         // getInstance, which also creates the singleton if none exists yet.
         BikeConnectionLogic logic = BikeConnectionLogic.getInstance();
         logic.closeConnectionAndNotify();
      }
   };
   /**
    * Holds the callback for the one crash write in flight. Every path that calls it clears it
    * straight afterwards, so a write reports success or error at most once.
    */
   private BleCommandSendManager.CrashStatusListener crashStatusListener;
   /**
    * Name from the last BLE onConnected. Later success reports and the server report in
    * onServiceDiscovered reuse it, and nothing in this class clears it on disconnect.
    */
   private String connectedDeviceName;
   private boolean sendToServer;
   /**
    * Last antitheft and alarm states decoded from the tracker. Both disconnect callbacks clear
    * them. antitheftOn blocks reconnect retries in onConnectionFailed and decides, in the
    * crash-write callback, whether a registration finishes there.
    */
   private boolean antitheftOn;
   private boolean alarmOn;
   private GetStatusBleCommand statusCommand;
   private int retryLimit = 3;
   /**
    * Receives alarm and crash events. It may be null, and every use checks it first.
    */
   private TrackerNotificationListener trackerListener;
   /**
    * Set by the status and crash writes, and cleared by the next write success or generic write
    * error.
    */
   private boolean statusPending;
   /**
    * When true, the next connectToBike call consumes the flag and returns without connecting.
    * connectToBikeForRegister clears it first, so a registration always proceeds.
    */
   private boolean mForceStopConnection;
   /**
    * True once a BLE link is up (onConnected). It is false after any disconnect or
    * closeOnlyConnection. It chooses BLE or classic teardown in closeOnlyConnection and gates the
    * service list in setBikeAsConnected.
    */
   private boolean bleConnection;
   private boolean commandTimerStarted;
   /**
    * Marks a connect started by connectToBikeForRegister. While it is set, onConnected skips
    * success reporting and the scheduler. Success is reported later through notifyConnected by
    * whichever of onServiceDiscovered, the crash-write callback or the classic handler clears it.
    */
   private boolean registering;
   /**
    * Carries the androidRegister argument. On the legacy tracker it lets the registration-state
    * request run even while a registration is in progress.
    */
   private boolean registerRequested;

   /**
    * Posts DISCONNECTED and passes the device address to the handler unless sendToServer is set.
    * Retry state and the in-progress flag are reset before observers hear connected=false. Unlike
    * closeConnectionAndNotify it neither stops the scanner nor closes anything; callers use it
    * after the link is already gone.
    */
   private void notifyDisconnected(String deviceAddress){
      BusManager.getInstance().post(new ConnectionStateEvent("DISCONNECTED"));
      if (connectionHandler != null && !sendToServer) {
         connectionHandler.onConnectionLost(deviceAddress);
      }

      resetRetryState();
      setmConnectionInProgress(false);
      BTConnectionManager.setBikeConnected(false);

      // notify connection state to observers
      notifyConnectionState(false);
   }

   /**
    * Completes a registration connect. Unlike notifyConnectionSuccessful, it posts CONNECTED
    * synchronously on the calling thread instead of through the main looper, and it calls the
    * handler's onBikeConnected last.
    */
   private void notifyConnected(String deviceName, boolean isBikePlus){
      BTConnectionManager.setBikeConnected(true);
      BusManager.getInstance().post(new ConnectionStateEvent("CONNECTED"));

      // notify connection state to observers
      notifyConnectionState(true);

      setmConnectionInProgress(false);

      if (connectionHandler != null) {
         connectionHandler.onBikeConnected(deviceName, isBikePlus);
      }

   }

   /**
    * Also restores retryLimit, so a value from setConnectionRetry lasts only until the next
    * connect, disconnect or close that calls this.
    */
   private void resetRetryState(){
      retryCounter = 1;
      retryLimit = 3;
   }

   /**
    * DataLoggerLogic observers receive a one-entry map whose key "connected" holds the boolean.
    */
   private void notifyConnectionState(boolean b){
      HashMap<String, Object> objectMap = new HashMap<>();
      objectMap.put("connected", (Boolean)b);
      DataLoggerLogic.get().notifyObservers(objectMap);
   }

   /**
    * Used by the classic-Bluetooth handler. It detaches the connected thread from its handler
    * through sethConnected(null) and drops btMessageHandler, so the next connectToBike must build
    * a fresh ConnectionMessageHandler.
    */
   static void clearConnectedThread(BikeConnectionLogic bikeConnectionLogic) {
      ConnectedThread connectedThread = BTConnectionManager.getConnectedThread();
      if (connectedThread != null) {
         connectedThread.sethConnected(null);
      }
      bikeConnectionLogic.btMessageHandler = null;
   }

   /**
    * Success path for a classic link. It marks the bike connected and reports bikeName to the
    * server through setBikeAsConnected before clearing it, then notifies the handler and
    * observers. Next it loads the command list with getCommandList or getCommandListFromDB, chosen
    * by checkFirstBikeConnection, and restarts the cyclic scheduler only after killing the old
    * one.
    */
   static void onBikeConnectedAndNotify(BikeConnectionLogic bikeConnectionLogic) {
      if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
         BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
            logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Called bikeConnectedAndNotify()");
      }

      DataLoggerLogic dataLogger = DataLoggerLogic.get();

      BTConnectionManager.setBikeConnected(true);
      BusManager.getInstance().post(new ConnectionStateEvent("CONNECTED"));
      bikeConnectionLogic.setBikeAsConnected(bikeConnectionLogic.bikeName);
      bikeConnectionLogic.setmConnectionInProgress(false);
      if (bikeConnectionLogic.connectionHandler != null) {
         bikeConnectionLogic.connectionHandler.onBikeConnected(bikeConnectionLogic.bikeName, false);
      }

      // notify connection state to observers
      bikeConnectionLogic.notifyConnectionState(true);

      bikeConnectionLogic.resetRetryState();

      // Cleared only after the server report and the handler call have used it. bikeName therefore
      // holds a value only during a connect attempt, which is what the retry in onConnectionFailed
      // reads.
      bikeConnectionLogic.bikeName = "";

      if (!dataLogger.checkFirstBikeConnection()) {
         dataLogger.getCommandList();
      }
      else {
         dataLogger.getCommandListFromDB();
      }
      dataLogger.killScheduler();
      dataLogger.doCyclicalOperation();
   }

   /**
    * Registration variant of the classic success path. Only the handler and observers hear about
    * the link; the CONNECTED bus event, the server report and the scheduler restart are skipped.
    */
   static void notifyBikeConnectedOnly(BikeConnectionLogic bikeConnectionLogic) {
      bikeConnectionLogic.setmConnectionInProgress(false);
      if (bikeConnectionLogic.connectionHandler != null) {
         bikeConnectionLogic.connectionHandler.onBikeConnected(bikeConnectionLogic.bikeName, false);
      }

      // notify connection state to observers
      bikeConnectionLogic.notifyConnectionState(true);

      bikeConnectionLogic.resetRetryState();

      bikeConnectionLogic.bikeName = "";
   }

   /**
    * Bluetooth LE device scanner
    */
   private BleDevicesScanner scanner;
   /**
    * Bound once, so the scanner created lazily in connectToBike always reports stops to
    * onScanStopped on this instance.
    */
   private final LeScanStopCallback scanStopCallback = this::onScanStopped;
   private final List<BluetoothDevice> foundDevices = new ArrayList<>();

   // Also set by the command chain, which takes the tracker events once it runs.
   boolean trkEventsReceived = false;
   /**
    * Last alarm source from a tracker2 events packet, starting as invalid. When an alarm reset is
    * sent directly rather than through the command chain, this value goes to
    * sendResetAlarmCommand.
    */
   private TYPE_ESBVAR.ALARM_SOURCE_TE alarmSource = TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_INVALID;

   /**
    * Alarm events are posted through this handler, so their bus posts and listener calls run on
    * the main thread whatever thread delivered the BLE data.
    */
   private final Handler mainHandler = new Handler(Looper.getMainLooper());

   /**
    * Stays true while an alarm reset is outstanding. It keeps onDataAvailable in the reset loop
    * even after pendingCommand has been replaced by another command.
    */
   private boolean alarmReset;

   public BikeConnectionLogic() {
   }

   /**
    * Get the BikeConnectionLogic instance
    *
    * @return BikeConnectionLogic instance
    */
   public static BikeConnectionLogic getInstance() {
      // lazy initialization
      if (instance == null) {
         instance = new BikeConnectionLogic();
         // Registering on the bus lets Otto call the @Produce method notifyLastConnectionEvent for
         // every new ConnectionStateEvent subscriber.
         BusManager.getInstance().register(instance);
      }
      return instance;
   }


   /**
    * Applies one antitheft report from a tracker2 events reply or a legacy security read. It syncs
    * the user's crash setting to a legacy bike, publishes an alarm, crash or status event, then
    * stores the states, calls the matching handler method and clears pendingCommand. Here the
    * alarm listener and AntitheftStatusChangeEvent get false as their last argument; unsolicited
    * tracker2 events in onDataAvailable pass true.
    */
   private void handleAntitheftState(boolean antitheft, boolean inAlarm, boolean isCrashEnabled, Integer alarmSource, long sessionNumber, long eventNumber)
   {
      boolean sendCrashPacket = false;
      // Writes the user's crash preference only to non-tracker2 bikes, and only when the user or
      // the bike has crash off. Traces: user on and bike off gives (true || false) and writes
      // CRASH_ON; user off and bike on writes CRASH_OFF; user off and bike off also writes
      // CRASH_OFF. Only both on skip the write.
      if(UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getEsbParam() != null && UserSingleton.get().getUser().getEsbParam().getCrash() != null && (!isCrashEnabled || !UserSingleton.get().getUser().getEsbParam().getCrash().isCrashEnabled()) && !DataLoggerLogic.get().bikeHasTracker2())
      {
         CrashStatus newCrashStatus;
         if(UserSingleton.get().getUser().getEsbParam().getCrash().isCrashEnabled())
            newCrashStatus = CrashStatus.CRASH_ON;
         else
            newCrashStatus = CrashStatus.CRASH_OFF;

            // Success and error end a pending registration the same way while antitheft is off.
            // antitheftOn and registering are fields, so the callback reads their values at the
            // moment it fires.
            BleCommandSendManager.setCrashStatus(newCrashStatus, new BleCommandSendManager.CrashStatusListener() {
               @Override
               public void onWriteError() {
                  if (!antitheftOn && registering) {
                     registering = false;
                     registerRequested = false;
                     notifyConnected(connectedDeviceName, DataLoggerLogic.get().isBikePlus());
                  }
               }

               @Override
               public void onWriteSuccess() {
                  if (!antitheftOn && registering) {
                     registering = false;
                     registerRequested = false;
                     notifyConnected(connectedDeviceName, DataLoggerLogic.get().isBikePlus());
                  }
               }
            });
            // Tells the registration step below that the crash callback will finish the
            // registration, so the flags must not be cleared here.
            sendCrashPacket = true;
      }

      // Exactly one event goes out. Alarm with antitheft on is posted on the main thread. Alarm
      // with source 5 and antitheft off only calls onCrashReceived. Everything else, including
      // alarm with a null source, posts an antitheft status change.
      if(inAlarm && antitheft)
      {
         mainHandler.post(() -> {
            BusManager.getInstance().post(new BikeInAlarmEvent(true, FormatUtils.getSequenceNumber(sessionNumber, eventNumber), alarmSource));
            if(UserSingleton.get().getCurrentBike() != null)
               UserSingleton.get().getCurrentBike().setIsInAlarm(true);
            DiagnosticDataPreferences.get().setNotifyBikeInAlarm(true);
            if(trackerListener != null)
            {
               trackerListener.onAlarmEventReceived(FormatUtils.getSequenceNumber(sessionNumber, eventNumber), alarmSource, false);
            }

         });
      }
      else if(inAlarm &&  alarmSource != null && (alarmSource == 5))
      {
         if(trackerListener != null)
         {
            trackerListener.onCrashReceived(FormatUtils.getSequenceNumber(sessionNumber, eventNumber));
         }
      }
      else
      {
         BusManager.getInstance().post(new AntitheftStatusChangeEvent(
               antitheft ? "ANTITHEFT_ON" : "ANTITHEFT_OFF", FormatUtils.getSequenceNumber(sessionNumber, eventNumber), false));
      }

      antitheftOn = antitheft;
      alarmOn = inAlarm;
      // With antitheft off, onAntitheftOff is called unless a registration is running. During a
      // registration the flags are cleared here only when no crash write is pending to clear them,
      // and no success is reported here. With antitheft on, onAlarmOn or onAntitheftOn is chosen
      // by the alarm flag.
      if(!antitheft)
      {
         if(!registering)
         {
            if(connectionHandler != null)
            {
               connectionHandler.onAntitheftOff();
            }
         }
         else
         {
            if(!sendCrashPacket)
            {
               registering = false;
               registerRequested = false;
            }
         }
      }
      else if(inAlarm)
      {
         if(connectionHandler != null)
         {
            connectionHandler.onAlarmOn();
         }
      }
      else
      {
         if(connectionHandler != null)
         {
            connectionHandler.onAntitheftOn();
         }
      }
      pendingCommand = null;
   }

   /**
    * Enables the addon service if available and updates the BMS flag
    */
   public void checkAddonService() {
      // setShouldUse128Bit is true only when the first UUID is present, so a bike offering only
      // the second gets false. With neither present, the BMS flag copies bikeHasTracker2, which
      // setupTrackerService sets before onServiceDiscovered calls this.
      if (this.bleService.checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347") ||
            this.bleService.checkGattService("0000ffa0-0000-1000-8000-00805f9b34fb")) {
         // enable addon service notification
         AddonBleService addonBleService = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");
         if (addonBleService != null) {
            addonBleService.setShouldUse128Bit(this.bleService.checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347"));
            this.bleService.enableService(addonBleService, true);
         }

         DataLoggerLogic.get().setBikeHasBms(true);
      } else {
         DataLoggerLogic.get().setBikeHasBms(DataLoggerLogic.get().bikeHasTracker2());
      }
   }

   /**
    * Close connection with the connected bike
    */
   public void closeConnection() {
      // Tears down whichever link exists: a BLE disconnect when a BleService was set, otherwise
      // the classic connection. Unlike closeOnlyConnection it leaves notifications, the command
      // chain and bleConnection untouched, and it never calls close() on the BLE manager.
      setmConnectionInProgress(false);

      // set bike as disconnected
      BTConnectionManager.setBikeConnected(false);
      BusManager.getInstance().post(new ConnectionStateEvent("DISCONNECTED"));

      if (bleService != null) {
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)){
            BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
               logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Called closeConnection() when bleService is not null");
         }
            this.bleService.getBleManager().disconnect();
      } else {
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)){
            BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
               logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Called closeConnection() when bleService is null");
         }
         BTConnectionManager.closeConnection();
      }

      DataLoggerLogic dataLogger = DataLoggerLogic.get();
      dataLogger.killScheduler();
   }

   /**
    * User-driven disconnect. The flag also serves as closeOnlyConnection's
    * disconnectTriggeredByUser: when it is true the BLE manager is disconnected but not closed,
    * and the scheduler stops through killSchedulerForcedByUser. The server is then told the serial
    * of the bike that was left; with no current bike nothing is sent, and serverErrorHandler shows
    * a toast if the server reports an error.
    */
   public void closeConnectionAndSendToServer(boolean sendToServer){
      // Stays set until the next call. While it is true, notifyDisconnected and
      // closeConnectionAndNotify skip connectionHandler.onConnectionLost.
      this.sendToServer = sendToServer;

      // force a disconnection
      closeOnlyConnection(sendToServer);

      // notify the server about the disconnection
      BikeEntity bikeEntity = UserSingleton.get().getCurrentBike();
      if (bikeEntity != null) {
         String serialBike = bikeEntity.getBikeSerial();
         BikeListLogic.get().setDisconnectToBike(serialBike, serverErrorHandler);
      }
   }

   /**
    * Close connection and notify Bike Disconnected through the usage of the BusManager
    */
   private void closeConnectionAndNotify() {
      // Full teardown used by the connection timer, failed retries, bad addresses and scan stops.
      // It stops scanning, closes the link, tells the handler the connection was lost (not while
      // sendToServer is set), resets retries and publishes connected=false.
      if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
         BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
            logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Called closeConnectionAndNotify()");
      }

      if (scanner != null) {
         scanner.stop();
      }

      closeConnection();

      if (connectionHandler != null && !sendToServer)
         connectionHandler.onConnectionLost();

      resetRetryState();

      // notify connection state to observers
      notifyConnectionState(false);
   }

   /**
    * Close BLE connection with the bike
    */
   private void closeOnlyConnection(boolean disconnectTriggeredByUser) {
      // On a live BLE link it first switches off addon and tracker notifications and resets the
      // command chain. It then disconnects and takes the service listener back, so the following
      // disconnect callbacks reach this class rather than the chain. close() is skipped when the
      // user triggered the disconnect.
      if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
         BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
            logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Called closeOnlyConnection() (disconnect/close)");
      }
      if (bleService != null && bleConnection) {
         AddonBleService addonBleService = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");
         if (addonBleService != null) {
            this.bleService.enableService(addonBleService, false);
         }
         if(this.bleService.checkGattService("7ed35413-9069-4904-9578-2f76fd916a4d"))
         {
            TrackerBleService trackerBleService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
            if(trackerBleService != null)
            {
               this.bleService.enableService(trackerBleService, false);
            }
         }
         if(DataLoggerLogic.getBleCommandChain() != null)
            DataLoggerLogic.getBleCommandChain().resetBleCommandChain();
         this.bleService.getBleManager().disconnect();
         this.bleService.setServiceListener(this);
         if (!disconnectTriggeredByUser) {
            this.bleService.getBleManager().close();
         }
      }
      // bleConnection selects the link type. Without BLE the classic connection is closed and the
      // classic-flow flag cleared. With BLE only the flag is dropped, so later code sees no live
      // BLE link.
      if (!bleConnection) {
         BTConnectionManager.closeConnection();
         unknownDeviceFlow = false;
      } else {
         bleConnection = false;
      }

      if (disconnectTriggeredByUser) {
         DataLoggerLogic.get().killSchedulerForcedByUser();
      } else {
         DataLoggerLogic.get().killScheduler();
      }


      setmConnectionInProgress(false);
      BTConnectionManager.setBikeConnected(false);
      BusManager.getInstance().post(new ConnectionStateEvent("DISCONNECTED"));

   }

   private boolean unknownDeviceFlow = false;

   /**
    * Registered as the scanner's stop callback through scanStopCallback. The teardown goes through
    * closeConnectionAndNotify, so the handler hears onConnectionLost unless sendToServer is set.
    */
   private void onScanStopped() {
      // If the connection was not established after the stop of the scanner and also the connection handler was not notify an error we do it here.
      if (!bleConnection && !unknownDeviceFlow) {

         if (bleService != null) {
            bleService.getBleManager().disconnect();
         }

         if (scanner != null && scanner.isScanning()) {
            scanner.stop();
         }

         closeConnectionAndNotify();
      }
   }

   /**
    * Reply deadline for commands started with startTimer. If no data arrives within 5 s, the
    * handler gets onBleCommandFailed with the pending command. onDataAvailable and
    * onRequestNotSupported cancel it while commandTimerStarted is set. Ticks do nothing.
    */
   private final CountDownTimer responseTimer = new CountDownTimer(5000,2500) {
      @Override
      public void onTick(long millisUntilFinished) { }

      @Override
      public void onFinish() {
            if (connectionHandler != null)
               connectionHandler.onBleCommandFailed(pendingCommand);
         commandTimerStarted = false;
      }
   };

   /**
    * Start the connection to the bike with a specific device id
    *
    * @param handler        The class which handles the connection
    * @param deviceBtName The device id which we want to connect
    */
   public void connectToBikeOneShot(BikeConnectionHandler handler, String deviceBtName) {
      connectToBike(handler, deviceBtName);
   }

   /**
    * Starts one connect attempt. It marks the attempt in progress, restarts the 15 s connection
    * timer and stores the handler and the target name; a null handler keeps the previous one. An
    * IllegalArgumentException closes and reports the attempt, while an interrupted classic connect
    * is only recorded to Crashlytics.
    */
   public void connectToBike(BikeConnectionHandler handler, String deviceBtName) {
      try {
         if (mForceStopConnection) {
            mForceStopConnection = false;
         } else {
            setmConnectionInProgress(true);
            connectionTimer.cancel();
            TalnoriaLogger.logInfo(BikeConnectionLogic.class.getSimpleName(),"Tick timer cancel + start!");
            connectionTimer.start();

            if (handler != null) {
               connectionHandler = handler;
            }

            bikeName = deviceBtName;

            // The no-argument Handler constructor binds to the calling thread's Looper, so
            // connectToBike must run on a thread that has one, and classic-connection messages are
            // handled there.
            btMessageHandler = new ConnectionMessageHandler();

            String deviceAddress = BikeListLogic.get().fromBtNameToMACAddress(bikeName);
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
               BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
               if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                  logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Address parsed from bt name (" + bikeName + "): " + deviceAddress);
            }

            // Without a classic adapter the attempt returns here while still marked in progress;
            // only the connection timer ends it.
            if (BTConnectionManager.getAdapter() == null)
               return;

            // Phones without BLE build the device from the MAC resolved from the name and connect
            // over classic Bluetooth. getRemoteDevice throws IllegalArgumentException for a
            // malformed address, and the catch below turns that into a full teardown.
            if (!ApplicationSingleton.getApplication().getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
               // Bluetooth LE not supported

               BluetoothDevice device = BTConnectionManager.getAdapter().getRemoteDevice(deviceAddress);
               this.foundDevices.clear();
               this.foundDevices.add(device);
               BTConnectionManager.setNewDevice(this.foundDevices);
               BTConnectionManager.connectDevice(btMessageHandler, deviceAddress);
            } else {
               // Bluetooth LE supported

               unknownDeviceFlow = false;
               BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(ApplicationSingleton.getApplication().getContext());
               if (adapter != null) {

                  BluetoothAdapter.LeScanCallback callback = this::onDeviceFound;

                  // Reset for every attempt, so onDeviceFound accepts the first match of this
                  // scan.
                  deviceFound = false;

                  // The scanner is built once and then reused, keeping the callbacks bound at
                  // creation. A scan that is already running is left going rather than restarted.
                  if (scanner == null) {
                     if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                        BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
                        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                           logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Init ble Scanner.");
                     }
                     scanner = new BleDevicesScanner(adapter, callback, scanStopCallback);
                  }
                  if (!scanner.isScanning()) {
                     if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                        BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
                        if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                           logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Not Scanning, starting scan.");
                     }
                     scanner.start();
                  }
               } else {
                  if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                     BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
                     if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                        logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Bluetooth adapter not granted by os. Aborting.");
                  }
                  return;
               }
            }
            // Reached only when no early return fired, after either the classic connect or the
            // scan start.
            DataLoggerLogic.get().getCmdManager().setBtManager(BTConnectionManager.getInstance());
         }
      } catch (IllegalArgumentException e) {
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
            BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
               logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Abnormal bt name. Aborting.");

         }
         closeConnectionAndNotify();
      } catch (InterruptedException e1) {
         FirebaseCrashlytics.getInstance().recordException(e1);
      }
   }

   /**
    * androidRegister becomes registerRequested, which on the legacy tracker keeps the
    * registration-state request enabled during the registration.
    */
   public void connectToBikeForRegister(BikeConnectionHandler handler, String deviceBtName, boolean androidRegister) {
      registering = true;
      registerRequested = androidRegister;
      mForceStopConnection = false;
      connectToBike(handler, deviceBtName);
   }

   /**
    * drop the connection with the bike
    */
   public void dropConnection() {
      // A non-user disconnect: the BLE manager is also closed and the plain killScheduler runs. No
      // handler callback and no server report happen here.
      closeOnlyConnection(false);
   }

   /**
    * Gets the BleService for this instance
    *
    * @return service - the BleService
    */
   public BleService getBleService() {
      return bleService;
   }

   /**
    * Gets the ble scanner for this instance
    *
    * @return scanner - the BleScanner
    */
   public BleDevicesScanner getScanner() {
      return scanner;
   }

   public TYPE_ESBVAR.ALARM_SOURCE_TE getTracker2AlarmSource()
   {
      return alarmSource;
   }

   /**
    * returns connected device name
    */
   public String getmConnectedDeviceName() {
      return connectedDeviceName;
   }

   public boolean isAntitheftOn() {
      return antitheftOn;
   }

   /**
    * checks if the connection is ble
    *
    * @return ble connection
    */
   public boolean isBleConnection() {
      return bleConnection;
   }

   public boolean isConnectionInProgress() {
      return connectionInProgress;
   }

   private boolean connectionInProgress;

   /**
    * Otto calls this for each new ConnectionStateEvent subscriber. It returns CONNECTING while an
    * attempt runs, otherwise the classic manager's connected flag as CONNECTED or DISCONNECTED.
    */
   @Produce
   public ConnectionStateEvent notifyLastConnectionEvent() {
      if (isConnectionInProgress()) {
         return new ConnectionStateEvent("CONNECTING");
      } else {
         return new ConnectionStateEvent(BTConnectionManager.isBikeConnected() ? "CONNECTED" : "DISCONNECTED");
      }
   }

   /**
    * Stores the connected device name and notifies the connection
    *
    * @param name the name of the connected bike
    */
   @Override
   public void onConnected(String name) {

      // BLE success callback. deviceFound is reset so a later scan can match again, and retry
      // state and bikeName are cleared because the attempt is over.
      this.deviceFound = false;
      this.bleConnection = true;
      BTConnectionManager.setBikeConnected(true);

      // scanner is used here without a null check. A connect that went through connectToBike's BLE
      // scan always has one.
      if (this.scanner.isScanning()) {
         this.scanner.stop();
      }

      this.connectedDeviceName = name;
      resetRetryState();
      this.bikeName = "";

      // On a normal connect, success is reported and cyclic operations restart. A registration
      // connect is reported once the services are discovered (onServiceDiscovered), and the
      // scheduler is not restarted.
      if(!registering) {
         notifyConnectionSuccessful(connectedDeviceName, DataLoggerLogic.get().isBikePlus(), antitheftOn, alarmOn);

         DataLoggerLogic dataLogger = DataLoggerLogic.get();
         dataLogger.killScheduler();
         dataLogger.doCyclicalOperation();
      }


      if (this.listeners != null && !this.listeners.isEmpty()) {
         for (BleServiceListener listener : this.listeners) {
            listener.onConnected(name);
         }
      }
   }

   /**
    * Shared success report. The CONNECTED bus post is moved to the main thread, observers and the
    * in-progress flag are updated, and then the handler's onBikeConnected runs on the calling
    * thread; in the base class that call cancels the connection timer.
    */
   public void notifyConnectionSuccessful(String name, boolean isBikePlus, boolean antitheftOn, boolean alarmOn)
   {
      BTConnectionManager.setBikeConnected(true);
      new Handler(Looper.getMainLooper()).post(() -> BusManager.getInstance().post(new ConnectionStateEvent("CONNECTED")));

      // notify connection state to observers
      notifyConnectionState(true);

      setmConnectionInProgress(false);
      if (connectionHandler != null) {
         connectionHandler.onBikeConnected(name, isBikePlus);
      }

   }

   /**
    * Handles a failure of the connection
    */
   @Override
   public void onConnectionFailed() {

      // The scheduler stops and scanning ends first. A bike still flagged as connected is torn
      // down at once. Otherwise, while antitheft is off, a retry reuses the stored handler and
      // bikeName until the counter reaches its limit, and then the attempt is closed and reported.
      // With antitheft on and no connected flag, neither happens.
      DataLoggerLogic dataLogger = DataLoggerLogic.get();
      dataLogger.killScheduler();

      if (scanner != null && scanner.isScanning()) {
         scanner.stop();
      }

      if (BTConnectionManager.isBikeConnected()) {
         closeConnectionAndNotify();
      } else {
         if (!antitheftOn) {
            if (retryCounter < 3 && retryCounter < retryLimit) {
               retryCounter++;
               if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                  BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
                  if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                     logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Retry Counter " + retryCounter);
               }
               connectToBike(connectionHandler, bikeName);
            } else {
               if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)){
                  BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
                  if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                     logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Reached scan max attempts. Stopping scan.");
               }
               closeConnectionAndNotify();
            }
         }
      }
   }

   /**
    * Handles the command that are coming from the bike and the ones that are
    * going to the bike
    *
    * @param deviceAddress - address of the device
    * @param uuid          - characteristic UUID
    * @param service       - service of the characteristic
    * @param data          - received data
    */
   @Override
   public void onDataAvailable(String deviceAddress, String uuid, String service, byte[] data) {

      // Dispatches every notification. Tracker2 bikes take the BCP branch and always return after
      // it. Legacy data then passes two gates: a status-characteristic notify is consumed unless a
      // security read is pending, and any other data is accepted only as the answer to a timed
      // command.
      if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
         String message = "onDataAvailable: " + uuid + " - data: " + FormatUtils.bytesToHex(data);
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
            BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, "BikeConnectionLogic - " + message);
      }

      BcpManager bcpManager = BcpManager.INSTANCE;
      if (DataLoggerLogic.get().bikeHasTracker2()) {
         Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");

         // When retrieveBcpData returns null, nothing is dispatched. Otherwise the first byte of
         // the result selects the packet family, and retrievePayload gives the bytes that the
         // parsers below read.
         byte[] rawData = bcpManager.retrieveBcpData(data, this.bleService, tracker2BleService);

         if(rawData != null) {
            APP_TYPE_ID corePacketType = APP_TYPE_ID.valueOf(rawData[0]);

            if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
               String message = "Received " + corePacketType.name() + " packet";
               if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
                  BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, message);
            }

            byte[] payload = bcpManager.retrievePayload(rawData);
            // These switches match on enum ordinals, so they depend on the declaration order of
            // APP_TYPE_ID and the packet-type enums; reordering constants changes which branch
            // runs. Ordinals without a case are ignored.
            switch (corePacketType.ordinal()) {
               case 0:
                  // app packet
                  TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE bleAppPacketType = bcpManager.getEsbAppPacketType(payload);

                  if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
                     String message = "Received " + bleAppPacketType.name() + " packet";
                     if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
                        BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, message);
                  }

                  switch (bleAppPacketType.ordinal()) {
                     case 9:
                        // MCU events packet
                        ESB_BLE_APP_MCU_EVENTS mcuEvents = McuEventCommand.deserialize(payload);
                        if (mcuEvents != null) {
                           if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
                              String message = "AssistLevel: " + mcuEvents.BYTE_AssistLevel.getValue() + ", LockState: " + mcuEvents.ENUM_LockState.toString();
                              if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
                                 BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, bleAppPacketType.name() + " - " + message);
                           }

                           TYPE_ESBVAR.LOCK_STATE_TE lockState = mcuEvents.ENUM_LockState;
                           // An invalid lock state is ignored. Locked or unlocked updates the
                           // current bike, informs SecurityLogic and ends a pending lock or
                           // lock-state request.
                           if (lockState != TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_INVALID) {
                              BikeEntity bike = UserSingleton.get().getCurrentBike();
                              if (lockState == TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_LOCKED) {
                                 if (bike != null)
                                    UserSingleton.get().getCurrentBike().setIsLocked(true);
                                 SecurityLogic.getInstance().onBluetoothLockCommand(SecurityLogic.LockState.LOCKED);
                                 pendingCommand = null;
                              }
                              else if (lockState == TYPE_ESBVAR.LOCK_STATE_TE.LOCK_STATE_UNLOCKED) {
                                 if(bike != null)
                                    UserSingleton.get().getCurrentBike().setIsLocked(false);
                                 SecurityLogic.getInstance().onBluetoothLockCommand(SecurityLogic.LockState.UNLOCKED);
                                 pendingCommand = null;
                              }
                           }
                        }
                        break;
                     case 13:
                        // tracker events packet
                        ESB_BLE_APP_TRK_EVENTS trkEvents = TrkEventsCommand.deserialize(payload);

                        if (trkEvents != null) {
                           // Set before anything else, so the 4-second fallback request in
                           // setupTrackerService is skipped once any events packet has arrived.
                           trkEventsReceived = true;
                           boolean antitheft = trkEvents.BOOL_IsAntitheftOn.toBoolean();
                           boolean inAlarm = trkEvents.BOOL_IsAlarmOn.toBoolean();
                           long sessionNumber = trkEvents.UINT32_BleSessionNumber.getValue();
                           long eventNumber = trkEvents.UINT16_BleEventNumber.getValue();

                           alarmSource = trkEvents.ENUM_AlarmSource;

                           boolean crashEnabled = trkEvents.BOOL_IsCrashEnabled.toBoolean();

                           boolean isRegisteredInBLECQ = trkEvents.BOOL_IsUserRegistered.toBoolean();

                           if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
                              String message = "IsUserRegistered: " + isRegisteredInBLECQ + ", Antitheft: " + antitheft + ", Alarm: " + inAlarm + ", AlarmSource: " + alarmSource.toString() + ", SessionId: " + sessionNumber + ", EventNumber: " + eventNumber + ", CrashEnabled: " + crashEnabled;
                              if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
                                 BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, bleAppPacketType.name() + " - " + message);
                           }

                           // Reply to a requested events read. If the bike reports no user
                           // registration, a registration command is sent first; then the full
                           // antitheft handling runs, including the handler callbacks, and the
                           // method stops.
                           if(pendingCommand instanceof TrkEventsCommand) {
                              pendingCommand = null;

                              if (!isRegisteredInBLECQ) {
                                 if(DataLoggerLogic.getBleCommandChain() != null)
                                    DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(new UserRegistrationCommand(true));
                                 else
                                    bcpManager.sendUserRegistrationCommand(true, bleService, (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE"));
                              }

                              handleAntitheftState(antitheft, inAlarm, crashEnabled, (int)alarmSource.getValue(), sessionNumber, eventNumber);

                              return;
                           }
                           else if ((pendingCommand instanceof AlarmResetCommand) || alarmReset) {
                              // Alarm-reset loop, checked on every events packet until the alarm
                              // clears. Example: writeSetStatusAntitheft("ANTITHEFT_OFF") on a
                              // bike in alarm sends a reset; a packet with the alarm still on
                              // sends another reset; the first packet with the alarm off clears
                              // both markers and sends antitheft off.
                              if(!inAlarm) {
                                 alarmReset = false;
                                 pendingCommand = null;
                                 if(DataLoggerLogic.getBleCommandChain() != null)
                                    DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(new AntiTheftCommand(false));
                                 else
                                    bcpManager.sendAntiTheftCommand(false, bleService, tracker2BleService);
                              }
                              else
                              {
                                 alarmReset = true;
                                 pendingCommand = new AlarmResetCommand();
                                 if(DataLoggerLogic.getBleCommandChain() != null)
                                    DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(pendingCommand);
                                 else
                                    bcpManager.sendResetAlarmCommand(alarmSource, bleService, tracker2BleService);
                              }
                              return;
                           }

                           // Unsolicited events only reach the bus and the tracker listener. No
                           // handler callback runs, and antitheftOn and alarmOn keep their
                           // previous values.
                           int eventSource = alarmSource.getValue();

                           if (inAlarm && antitheft) {
                              mainHandler.post(() -> {
                                 BusManager.getInstance().post(new BikeInAlarmEvent(true, FormatUtils.getSequenceNumber(sessionNumber, eventNumber), eventSource));
                                 if (UserSingleton.get().getCurrentBike() != null) {
                                    UserSingleton.get().getCurrentBike().setIsInAlarm(true);
                                 }
                                 DiagnosticDataPreferences.get().setNotifyBikeInAlarm(true);
                                 if (trackerListener != null) {
                                    trackerListener.onAlarmEventReceived(FormatUtils.getSequenceNumber(sessionNumber, eventNumber), eventSource, true);
                                 }
                              });

                           } else if (inAlarm && (eventSource == TYPE_ESBVAR.ALARM_SOURCE_TE.ALARM_SOURCE_CRASH.getValue())) {
                              if (trackerListener != null) {
                                 trackerListener.onCrashReceived(FormatUtils.getSequenceNumber(sessionNumber, eventNumber));
                              }
                           } else {
                              BusManager.getInstance().post(new AntitheftStatusChangeEvent(
                                    antitheft ? "ANTITHEFT_ON" : "ANTITHEFT_OFF", FormatUtils.getSequenceNumber(sessionNumber, eventNumber), true));
                           }

                        }
                        break;

                     case 6:
                        // MCU static packet
                        ESB_BLE_APP_MCU_STATIC mcuStatic = McuStaticCommand.deserialize(payload);
                        if(mcuStatic != null) {
                           if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
                              String message = "SecState: " + mcuStatic.ENUM_BikeSecState.name();
                              if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
                                 BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, bleAppPacketType.name() + " - " + message);
                           }

                           // The version is read as characters up to the first zero value.
                           // Example: values '1', '.', '2', 0, '9' give "1.2"; with no zero, every
                           // element is used.
                           StringBuilder fotaMcuVersion = new StringBuilder();
                           for (CHAR_T aimcu_version : mcuStatic.vCHAR_McuVersion)
                              if (aimcu_version.getValue() != 0x00) {
                                 fotaMcuVersion.append((char) aimcu_version.getValue());
                              } else {
                                 break;
                              }
                           ApplicationSingleton.getApplication().getDiagnosticDataEntity().setMcuFwVersion(fotaMcuVersion.toString());
                           DataLoggerLogic.get().getLiveDataEntity().setSecurityLockMode(mcuStatic.ENUM_BikeSecState);
                           SecurityLogic.getInstance().onSettingLockSateChange(mcuStatic.ENUM_BikeSecState);
                        }
                        break;
                     case 17:
                        // alarm reset response, or the crash write's answer
                        AlarmResetCommand.deserialize(payload);
                        if (crashStatusListener != null) {
                           crashStatusListener.onWriteSuccess();
                           crashStatusListener = null;
                        }
                        break;
                  }
                  break;
               case 1:
                  // FOTA packet
                  Enum<?> fotaPacketType = bcpManager.getEsbFotaPacketType(payload);

                  if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
                     String message = "Received " + fotaPacketType.name() + " packet";
                     if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
                        BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, message);
                  }

                  switch (fotaPacketType.ordinal()) {
                     case 9:
                        // invalid packet
                        if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
                           String message = "Invalid packet code: " + payload[0];
                           if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
                              BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, message);
                        }
                        break;
                     case 8:
                        // generic response
                        ESB_BLE_FOTA_GENERIC_RESP genericResp = new ESB_BLE_FOTA_GENERIC_RESP();
                        // A generic response that fails to deserialize is dropped, and nothing
                        // else in this method reacts to it.
                        try {
                           genericResp.Deserialize(payload);
                           if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
                              String message = "Command execution status: " + genericResp.ENUM_CmdExecStatus.name();
                              if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
                                 BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, fotaPacketType.toString() + " - " + message);
                           }
                        } catch (EXCEPTION_BLE_FOTA e) {
                           if (e.getMessage() != null) {
                              e.getMessage();
                           }
                        }
                        break;
                     case 7:
                        // FOTA status
                        ESB_BLE_FOTA_STATUS status = FotaStatusCommand.deserialize(payload);

                        if (status != null) {
                           // Any parsed FOTA status sets the command chain's static fotaStarted
                           // flag, whatever its result.
                           BleCommandChain.fotaStarted = true;
                           if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
                              String message = "Status Result: " + status.ENUM_OtaResult.name();
                              if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
                                 BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, message);
                           }
                           // Results are matched by ordinal as well. Ordinal 1 requests a forced
                           // update and needs a current bike, because its id is read. Ordinals 2
                           // to 4 dispatch the success, update and installing events. All other
                           // ordinals do nothing.
                           switch (status.ENUM_OtaResult.ordinal())
                           {
                              case 1:
                                 //trigger force update
                                 SoftwareUpdateLogic.get().sendForceUpdate(UserSingleton.get().getCurrentBike().getId(), null);
                                 break;
                              case 2:
                                 SoftwareUpdateLogic.get().dispatchSoftwareUpdateSuccessful();
                                 break;
                              case 3:
                                 SoftwareUpdateLogic.get().dispatchSoftwareUpdateEvent();
                                 break;
                              case 4:
                                 SoftwareUpdateLogic.get().dispatchSoftwareIsInstallingEvent();
                                 break;
                           }
                        }
                        break;
                  }
                  break;
            }
         }

         return;
      }

      // If the pending command is a security notify command, skip the check
      if(!(pendingCommand instanceof SecurityNotifyBleCommand))
      {
         // Legacy status notify, consumed here. With a crash write outstanding it only confirms
         // that write; otherwise it is decoded as a status report. It returns in both cases, so
         // these notifies never reach the response-timer branch.
         if (uuid.equals("574a23ff-b6ae-40ec-a702-f4782054a5d2"))
         {
            if(crashStatusListener != null)
            {
               crashStatusListener.onWriteSuccess();
               crashStatusListener = null;
            }
            else
            {
               TalnoriaLogger.logDebug(BikeConnectionLogic.class.getSimpleName(), "Data notify received: " + Arrays.toString(data));
               // Bytes 0 and 1 are antitheft and alarm, each on only when exactly 1. Bytes 2-3 and
               // 5-6 are read as signed little-endian shorts, and byte 7 is the alarm source when
               // present. Example: bytes 0x34 0x12 at offset 2 give 0x1234 = 4660. Data shorter
               // than seven bytes makes ByteBuffer.wrap throw IndexOutOfBoundsException.
               boolean antitheft = data[0] == 1;
               boolean alarm = data[1] == 1;
               short sessionNumber = ByteBuffer.wrap(data, 2, 3).order(ByteOrder.LITTLE_ENDIAN).getShort();
               short eventNumber = ByteBuffer.wrap(data, 5, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();

               Integer alarmSource = null;

               if(data.length >= 8)
                  alarmSource =  (int)data[7];

               // Same three-way choice as handleAntitheftState, but the alarm listener gets true,
               // no handler callback runs, and the stored antitheft and alarm flags stay
               // unchanged.
               if(alarm && antitheft)
               {
                  Integer finalAlarmSource = alarmSource;
                  mainHandler.post(() -> {
                     BusManager.getInstance().post(new BikeInAlarmEvent(true, FormatUtils.getSequenceNumber(sessionNumber, eventNumber), finalAlarmSource));
                     if(UserSingleton.get().getCurrentBike() != null)
                        UserSingleton.get().getCurrentBike().setIsInAlarm(true);
                     DiagnosticDataPreferences.get().setNotifyBikeInAlarm(true);
                     if(trackerListener != null)
                     {
                        trackerListener.onAlarmEventReceived(FormatUtils.getSequenceNumber(sessionNumber, eventNumber), finalAlarmSource, true);
                     }
                  });
               }
               else if(alarm && (alarmSource != null && alarmSource == 5))
               {
                  if(trackerListener != null)
                  {
                     trackerListener.onCrashReceived(FormatUtils.getSequenceNumber(sessionNumber, eventNumber));
                  }
               }
               else
               {
                  BusManager.getInstance().post(new AntitheftStatusChangeEvent(antitheft ? "ANTITHEFT_ON" : "ANTITHEFT_OFF", FormatUtils.getSequenceNumber(sessionNumber, eventNumber)));
               }
            }

            return;
         }
      }

      // Only a command started with startTimer accepts data here: the bytes are added to
      // pendingCommand and the timer is stopped, so pendingCommand must be non-null whenever
      // commandTimerStarted is set. Data that arrives with no timer running is only logged.
      if (commandTimerStarted) {
         pendingCommand.addResponse(data);
         responseTimer.cancel();
         commandTimerStarted = false;

         if (pendingCommand instanceof SecurityNotifyBleCommand) {

            // Answer to the security read. It uses the same byte layout as the status notify, plus
            // byte 8 for crash enabled when nine or more bytes arrive.
            boolean antitheft = data[0] == 1;
            boolean alarm = data[1] == 1;
            short sessionNumber = ByteBuffer.wrap(data, 2, 3).order(ByteOrder.LITTLE_ENDIAN).getShort();
            short eventNumber = ByteBuffer.wrap(data, 5, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();

            Integer alarmSource = null;

            if(data.length >= 8)
               alarmSource =  (int)data[7];

            boolean crashEnabled = false;

            if (data.length >= 9) {
               crashEnabled = data[8] == 1;
            }

               handleAntitheftState(antitheft, alarm, crashEnabled, alarmSource, sessionNumber, eventNumber);

               // Requests the registration state by writing the single byte 1 and waits on
               // GetSetRegistrationCommand. During a registration this happens only when
               // registerRequested is set.
               if (!registering || registerRequested) {
                  // request the registration state
                  pendingCommand = new GetSetRegistrationCommand();
                  TrackerBleService trackerBleService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
                  BikeConnectionLogic.getInstance().getBleService().writeServiceData(trackerBleService, "1f4a7916-6ca1-4143-a791-828c9d590464", new byte[] {1});
               }

            // Only this branch forwards raw data to added listeners; tracker2 packets and status
            // notifies are never passed on.
            if (listeners != null && !listeners.isEmpty()) {
               for (BleServiceListener l : listeners) {
                  l.onDataAvailable(deviceAddress, uuid, service, data);
               }

            }

         } else {
            TalnoriaLogger.logDebug(BikeConnectionLogic.class.getSimpleName(), "mCommandExecutionTimerStarted false");
         }

      }


   }

   /**
    * Handles a disconnection of a bike
    */
   @Override
   public void onDisconnected(String deviceAddress) {
      // Plain disconnect. The link flag and the stored antitheft and alarm states are cleared
      // before notifying. Afterwards the listener is taken back from any command chain, so the
      // next connect reports here.
      bleConnection = false;

      // clear vars
      this.antitheftOn = false;
      this.alarmOn = false;

      notifyDisconnected(deviceAddress);

      this.bleService.setServiceListener(this);
      DataLoggerLogic dataLogger = DataLoggerLogic.get();
      dataLogger.killScheduler();
      if(DataLoggerLogic.getBleCommandChain() != null)
         DataLoggerLogic.getBleCommandChain().resetBleCommandChain();

      if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
         BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
            logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Disconnection event from: BikeConnectionLogic - onDisconnected(deviceAddress)");
      }
      if (listeners != null && !listeners.isEmpty()) {
         for (BleServiceListener l : listeners) {
            l.onDisconnected(deviceAddress);
         }

      }
   }

   /**
    * Handles a request not supported by the device
    *
    * @param result - command result
    */
   @Override
   public void onRequestNotSupported(boolean result) {
      // Fails both possible waiters: the crash-write listener and, if the response timer is
      // running, the pending command through onBleCommandFailed.
      if (crashStatusListener != null) {
         crashStatusListener.onWriteError();
         crashStatusListener = null;
      }

      if (commandTimerStarted) {
         responseTimer.cancel();
         commandTimerStarted = false;
         if (connectionHandler != null) {
            connectionHandler.onBleCommandFailed(pendingCommand);
         }
      }
   }

   @Override
   public void onRequestWriteGenericError(int operation, String uuid) {
      // Any write error ends an outstanding crash write as failed, whichever operation or
      // characteristic produced it.
      statusPending = false;
      if (crashStatusListener != null) {
         crashStatusListener.onWriteError();
         crashStatusListener = null;
      }
   }

   /**
    * Handles the event where the write
    * operation of a command was successful
    *
    * @param uuid - command uuid
    */
   @Override
   public void onRequestWriteSuccess(String uuid) {
      if (statusPending) {
         statusPending = false;
      }
   }

   /**
    * Enables the available services once they are discovered
    */
   @Override
   public void onServiceDiscovered() {
      // setupTrackerService must run first, because it sets bikeHasTracker2, which the addon and
      // controller fallbacks below copy into the BMS and controller flags. The server report
      // follows, then success for non-plus bikes; a bike-plus gets no report from here. For a
      // normal connect, onConnected has already called notifyConnectionSuccessful, so the
      // handler's onBikeConnected runs again here.
      setupTrackerService();

      this.checkAddonService();

      if(bleService.checkGattService("981c2a71-3fe3-4e36-b261-835c1fc314db") || bleService.checkGattService("0000ffb0-0000-1000-8000-00805f9b34fb")) {
         // enable controller service notification
         ControllerBleService controllerBleService = (ControllerBleService) BleServiceFactory.getService("CONTROLLER_SERVICE");
         if (controllerBleService != null) {
            controllerBleService.setShouldUse128Bit(this.bleService.checkGattService("981c2a71-3fe3-4e36-b261-835c1fc314db"));
            DataLoggerLogic.get().setBikeHasController(true);
            // Notifications are enabled for one specific characteristic, and the 128-bit choice is
            // made the same way as in checkAddonService.
            this.bleService.enableService(controllerBleService, true, "63a2911a-6ca7-44ca-b1ce-fc0604151a3f");
         }
      }
      else
         DataLoggerLogic.get().setBikeHasController(DataLoggerLogic.get().bikeHasTracker2());

      setBikeAsConnected(connectedDeviceName);

      try {
         if(!DataLoggerLogic.get().isBikePlus()) {
            if (!registering) {
               notifyConnectionSuccessful(connectedDeviceName, DataLoggerLogic.get().isBikePlus(), false, false);
            } else {
               registering = false;
               registerRequested = false;
               notifyConnected(connectedDeviceName, DataLoggerLogic.get().isBikePlus());
            }
         }
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Picks the tracker generation from the discovered services. The legacy tracker gets
    * notifications on and a security read as pendingCommand, under the 5 s response timer.
    * Tracker2 gets notifications plus one extra characteristic, then a delayed events request.
    * With neither service present, both the BLE and tracker2 flags are still set to true.
    */
   void setupTrackerService()
   {
      if (bleService.checkGattService("7ed35413-9069-4904-9578-2f76fd916a4d"))
      {
         TrackerBleService trackerBleService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
         if (trackerBleService != null)
         {
            bleService.enableService(trackerBleService, true);
         }

         DataLoggerLogic.get().setBikeHasBle(true);

         DataLoggerLogic.get().setBikeHasTracker2(false);

         SecurityNotifyBleCommand securityCommand = new SecurityNotifyBleCommand();
         pendingCommand = securityCommand;
         bleService.readCharacteristicData(trackerBleService, securityCommand.getCharacteristicUUID(trackerBleService));
         startTimer();
      }
      else if (bleService.checkGattService("60a1c57c-de86-294c-b32a-0e7d8109a177"))
      {
         Tracker2BleService trackerBleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
         if(trackerBleService != null)
         {
            bleService.enableService(trackerBleService, true);
            bleService.enableService(trackerBleService, true, "60a1c57e-de86-294c-b32a-0e7d8109a177");

            DataLoggerLogic.get().setBikeHasBle(true);

            DataLoggerLogic.get().setBikeHasTracker2(true);

            // The no-argument Handler binds to the calling thread's Looper. After 4 s, if no
            // events have arrived, events are requested, and a BcpManager timeout listener asks
            // again after each timeout.
            final Handler handler = new Handler();
            pendingCommand = new TrkEventsCommand();
            trkEventsReceived = false;
            handler.postDelayed(() -> {
               if(!trkEventsReceived) {
                  BcpManager.INSTANCE.requestTrkEvents(bleService, trackerBleService);
                  BcpManager.INSTANCE.setTimeoutListener(() -> {
                     BcpManager.INSTANCE.requestTrkEvents(bleService, trackerBleService);
                  });

               }
            }, 4000);
         }
      }
      else
      {
         DataLoggerLogic.get().setBikeHasBle(true);
         DataLoggerLogic.get().setBikeHasTracker2(true);
      }
   }

   /**
    * Sets the BleService and registers this instance as its listener
    * unless a command chain is already listening
    *
    * @param dService service to set
    */
   public void setBleService(BleService dService) {
      this.bleService = dService;
      // A command chain already installed as listener keeps the callbacks. closeOnlyConnection and
      // both onDisconnected methods later hand them back to this class.
      if(!(this.bleService.getServiceListener() instanceof BleCommandChain))
         this.bleService.setServiceListener(this);
   }

   /**
    * Sets the handler notified about connection events
    *
    * @param handler the handler for the connection
    */
   public void setBikeConnectionHandler(BikeConnectionHandler handler) {
      this.connectionHandler = handler;
   }

   /**
    * onConnectionFailed also caps attempts at a fixed 3, so values above 3 act like 3 and values
    * of 1 or less mean no retry. resetRetryState later restores the value to 3.
    */
   public void setConnectionRetry(int retryLimit) {
      this.retryLimit = retryLimit;
   }

   public void setTrackerNotificationListener(TrackerNotificationListener listener)
   {
      trackerListener = listener;
   }

   public void setmConnectionInProgress(boolean isConnecting){
      connectionInProgress = isConnecting;
   }

   public void setmForceStopConnection(boolean forceStopConnection) {
      mForceStopConnection = forceStopConnection;
   }

   /**
    * Call this right after sending a command whose reply should come back through the response
    * branch of onDataAvailable. Set pendingCommand first, because both the timer and that branch
    * use it.
    */
   public void startTimer() {
      responseTimer.start();
      commandTimerStarted = true;
   }

   /**
    * Stops only an attempt in progress; an established link stays open.
    */
   public void stopConnectionForLogout(){
      if (scanner != null && scanner.isScanning()) {
         scanner.stop();
      }

      if (connectionInProgress)
         setmConnectionInProgress(false);

      connectionTimer.cancel();
   }

   /**
    * The reply, an MCU static packet, updates the firmware version, the lock mode and
    * SecurityLogic in onDataAvailable.
    */
   public void requestUpdateAntiTheftMode()
   {
      if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
         String message = "Requesting manually the mcu static packet for lock settings page.";
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
            BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, message);
      }
      Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
      if(DataLoggerLogic.getBleCommandChain() != null)
         DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(new McuStaticCommand());
      else
         BcpManager.INSTANCE.requestMcuStatic(this.bleService, tracker2BleService);
   }

   /**
    * Marks TrkEventsCommand as pending, so the next events packet is treated as a reply: a
    * registration check followed by handleAntitheftState. The timeout listener requests events
    * again each time BcpManager reports a timeout. Nothing happens unless the classic manager's
    * connected flag is set.
    */
   public void retryAntiTheftRequest()
   {
      if (BTConnectionManager.isBikeConnected()) {
         pendingCommand = new TrkEventsCommand();
         Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
         if(DataLoggerLogic.getBleCommandChain() != null)
            DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(pendingCommand);
         else
            BcpManager.INSTANCE.requestTrkEvents(this.bleService, tracker2BleService);

         BcpManager.INSTANCE.setTimeoutListener(() -> {
            if(DataLoggerLogic.getBleCommandChain() != null)
               DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(new TrkEventsCommand());
            else
               BcpManager.INSTANCE.requestTrkEvents(this.bleService, tracker2BleService);
         });
      }
   }

   /**
    * Same retry pattern for MCU events; a reply with a valid lock state clears pendingCommand.
    */
   public void retryLockRequest()
   {
      if (BTConnectionManager.isBikeConnected()) {
         pendingCommand = new McuEventCommand();
         Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
         if(DataLoggerLogic.getBleCommandChain() != null)
            DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(pendingCommand);
         else
            BcpManager.INSTANCE.requestMcuEvents(this.bleService, tracker2BleService);

         BcpManager.INSTANCE.setTimeoutListener(() -> {
            if(DataLoggerLogic.getBleCommandChain() != null)
               DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(new McuEventCommand());
            else
               BcpManager.INSTANCE.requestMcuEvents(this.bleService, tracker2BleService);
         });
      }
   }

   /**
    * Sent only for a connected tracker2 bike whose service is available; otherwise the call does
    * nothing. sendSoftResetCommand below follows the same rule.
    */
   public void sendForceOtaCommand()
   {
      Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
      if(DataLoggerLogic.get().bikeHasTracker2() && tracker2BleService != null && BTConnectionManager.isBikeConnected())
      {
         pendingCommand = new ForceOtaCommand();
         if(DataLoggerLogic.getBleCommandChain() != null)
            DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(new ForceOtaCommand());
         else
            BcpManager.INSTANCE.sendForceOtaCommand(this.bleService, tracker2BleService);
      }
   }

   public void sendSoftResetCommand()
   {
      Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
      if(DataLoggerLogic.get().bikeHasTracker2() && tracker2BleService != null && BTConnectionManager.isBikeConnected())
      {
         pendingCommand = new SoftResetCommand();
         if(DataLoggerLogic.getBleCommandChain() != null)
            DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(new SoftResetCommand());
         else
            BcpManager.INSTANCE.sendSoftResetCommand(this.bleService, tracker2BleService);
      }
   }

   /**
    * Not gated on the connection or on tracker2. Two seconds later it asks for the MCU static
    * packet, so the lock settings show the new mode.
    */
   public void writeAntiTheftMode(TYPE_ESBVAR.BIKE_PERIPHERAL_CMD_TE lockModeValue) {
      Tracker2BleService trackerBleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
      if(DataLoggerLogic.getBleCommandChain() != null)
         DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(new AntiTheftModeCommand(lockModeValue.getValue()));
      else
         BcpManager.INSTANCE.sendAntiTheftModeCommand(lockModeValue.getValue(), this.bleService, trackerBleService);

      if(BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB)) {
         String message = "Setting new anti theft/lock mode: " + lockModeValue.toString();
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.ESB))
            BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.ESB, message);
      }

      new Handler(Looper.getMainLooper()).postDelayed(this::requestUpdateAntiTheftMode, 2000);

   }

   @Override
   public void writeCrashStatus(CrashStatus crashStatus, BleCommandSendManager.CrashStatusListener listener) {
      // On tracker2, any status other than CRASH_OFF is sent as true, so CRASH_RESET also sends
      // true there. The legacy tracker has a separate write for each of the three statuses.
      statusCommand = new GetStatusBleCommand();
      statusPending = true;
      // Only one crash write is tracked, so a second call replaces the listener. The next status
      // notify (on tracker2, the action response) resolves it as success, and
      // onRequestNotSupported or onRequestWriteGenericError resolves it as an error.
      crashStatusListener = listener;
      TrackerBleService trackerBleService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
      Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
      // Without a tracker service nothing is written, and the listener stays stored.
      if (DataLoggerLogic.get().bikeHasTracker2() && tracker2BleService != null) {
         BcpManager.INSTANCE.sendCrashDetectionCommand(crashStatus != CrashStatus.CRASH_OFF, this.bleService, tracker2BleService);
      } else if (trackerBleService != null) {
         if (crashStatus == CrashStatus.CRASH_ON) {
            statusCommand.setStatus(CrashStatus.CRASH_ON.name());
            this.bleService.writeServiceData(trackerBleService, statusCommand.getCharacteristicUUID(trackerBleService), statusCommand.getSetCrashOn());
         } else if (crashStatus == CrashStatus.CRASH_OFF) {
            statusCommand.setStatus(CrashStatus.CRASH_OFF.name());
            this.bleService.writeServiceData(trackerBleService, statusCommand.getCharacteristicUUID(trackerBleService), statusCommand.getSetCrashOff());
         } else if (crashStatus == CrashStatus.CRASH_RESET) {
            statusCommand.setStatus(CrashStatus.CRASH_RESET.name());
            this.bleService.writeServiceData(trackerBleService, statusCommand.getCharacteristicUUID(trackerBleService), statusCommand.getSetResetCrashOn());
         }
      }
   }

   @Override
   public void writeAssistLevel(int quickAssistLevel, BleCommandSendManager.SetAssistLevelListener listener) {
   }

   @Override
   public void writeThrustFactors(int[] thrustFactors, BleCommandSendManager.ThrustFactorListener listener) {
   }

   /**
    * The answer is an MCU events packet, whose lock state clears pendingCommand and updates
    * SecurityLogic.
    */
   @Override
   public void writeLockStatus(boolean lockOn) {
      Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
      if(DataLoggerLogic.get().bikeHasTracker2() && tracker2BleService != null && BTConnectionManager.isBikeConnected())
      {
         pendingCommand = new LockCommand(lockOn);
         if(DataLoggerLogic.getBleCommandChain() != null)
            DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(pendingCommand);
         else
            BcpManager.INSTANCE.sendLockCommand(lockOn, this.bleService, tracker2BleService);
      }
   }

   @Override
   public void writeSetStatusAntitheft(String status) {
      // Any status other than "ANTITHEFT_ON" (case ignored), null included, is treated as off. On
      // tracker2, switching off a bike in alarm starts the reset loop in onDataAvailable instead
      // of switching off at once. The current bike must exist, since its alarm flag is read.
      statusCommand = new GetStatusBleCommand();
      statusPending = true;
      TrackerBleService trackerBleService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
      Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
      if ("ANTITHEFT_ON".equalsIgnoreCase(status)) {
         statusCommand.setStatus("ANTITHEFT_ON");

         if(DataLoggerLogic.get().bikeHasTracker2() && tracker2BleService != null)
         {
            if(DataLoggerLogic.getBleCommandChain() != null)
               DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(new AntiTheftCommand(true));
            else
               BcpManager.INSTANCE.sendAntiTheftCommand(true, this.bleService, tracker2BleService);
         }
         else if (trackerBleService != null)
         {
            this.bleService.writeServiceData(trackerBleService, statusCommand.getCharacteristicUUID(trackerBleService), statusCommand.getSetStatusOn());
         }

      } else {
         statusCommand.setStatus("ANTITHEFT_OFF");

         if(DataLoggerLogic.get().bikeHasTracker2() && tracker2BleService != null)
         {
            BikeEntity bikeEntity = UserSingleton.get().getCurrentBike();
            TalnoriaLogger.logWarning(BikeConnectionLogic.class.getSimpleName(),"Current bike is in alarm: " + bikeEntity.isInAlarm());
            if(bikeEntity.isInAlarm())
            {
               pendingCommand = new AlarmResetCommand();
               alarmReset = true;
               if(DataLoggerLogic.getBleCommandChain() != null)
                  DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(new AlarmResetCommand());
               else
                  BcpManager.INSTANCE.sendResetAlarmCommand(alarmSource, this.bleService, tracker2BleService);
            }
            else
            {
               if(DataLoggerLogic.getBleCommandChain() != null)
                  DataLoggerLogic.getBleCommandChain().addPacketToCommandChain(new AntiTheftCommand(false));
               else
                  BcpManager.INSTANCE.sendAntiTheftCommand(false, this.bleService, tracker2BleService);
            }
         }
         else if (trackerBleService != null)
         {
            this.bleService.writeServiceData(trackerBleService, statusCommand.getCharacteristicUUID(trackerBleService), statusCommand.getSetStatusOff());
         }
      }
   }

   /**
    * Disconnect that carries a status code. Antitheft is cleared before the branch, so status 133
    * goes through onConnectionFailed and can retry, because retries need antitheft off. Any other
    * status reports the disconnect.
    */
   @Override
   public void onDisconnected(String deviceAddress, int btStatus) {
      String message = "Disconnection event (with code " + btStatus + ") from: BikeConnectionLogic - onDisconnected(deviceAddress, statusCode)";

      if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
         BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
            logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, message);
      }

      bleConnection = false;

      // clear vars
      this.antitheftOn = false;
      this.alarmOn = false;

      // 133: generic GATT error, handled as a failed connection
      if (btStatus == 133) {
         this.onConnectionFailed();
      } else {
         notifyDisconnected(deviceAddress);
      }

      this.bleService.setServiceListener(this);
      DataLoggerLogic dataLogger = DataLoggerLogic.get();
      dataLogger.killScheduler();
      if(DataLoggerLogic.getBleCommandChain() != null)
         DataLoggerLogic.getBleCommandChain().resetBleCommandChain();

      if (listeners != null && !listeners.isEmpty()) {
         for (BleServiceListener l : listeners) {
            l.onDisconnected(deviceAddress, btStatus);
         }

      }
   }

   /**
    * Only forwards to the added listeners; the connection handling itself is in
    * onConnected(String).
    */
   @Override
   public void onConnected() {
      if (listeners != null && !listeners.isEmpty()) {
         for (BleServiceListener l : listeners) {
            l.onConnected();
         }

      }
   }

   /**
    * Bluetooth handler of events from the bluetooth adapter
    */
   private class ConnectionMessageHandler extends Handler {

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         // Classic-Bluetooth events. Message 0 starts authentication. Message 1 completes the
         // connection: BLE flag off, BMS flag on, and a running registration ends here. Messages
         // 3, 4 and 6 only detach the connected thread's handler.
         switch (msg.what) {
            case 1:
               // authenticated
               clearConnectedThread(BikeConnectionLogic.this);
               DataLoggerLogic.get().setBikeHasBle(false);

               DataLoggerLogic.get().setBikeHasBms(true);
               if (!registering) {
                  onBikeConnectedAndNotify(BikeConnectionLogic.this);
               } else {
                  registering = false;
                  registerRequested = false;
                  notifyBikeConnectedOnly(BikeConnectionLogic.this);
               }
               break;

            case 3:
            case 4:
            case 6:
               clearConnectedThread(BikeConnectionLogic.this);
               break;
            case 0:
               // start the authentication
               try {
                  DataLoggerLogic.get().getCmdManager().authenticate(this);
               } catch (InterruptedException e) {
                  closeConnectionAndNotify();
               }
               break;
         }
      }
   }

   /**
    * Shows a toast when the server reports an error
    */
   private final Handler serverErrorHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(@NotNull Message msg) {
         super.handleMessage(msg);
         // Only message code 2 shows the toast; every other code is ignored.
         if (msg.what == 2)
            Toast.makeText(ApplicationSingleton.getApplication().getContext(), ApplicationSingleton.getApplication().getContext().getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
      }
   };
   /**
    * device just found flag (used because this method can be triggered multiple times even if it's already found)
    */
   private boolean deviceFound = false;

   /**
    * BluetoothDevice found by the scanner: connects in BLE or falls back to a BT connection
    */
   public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
      if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
         BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
         if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
            logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Found New Device: " + device.getAddress() + ", " + device.getName());
      }
      // The target is matched by the MAC resolved from bikeName or by the advertised name.
      // deviceFound and the scanning check drop repeated reports of the same device.
      String deviceNewAddress = BikeListLogic.get().fromBtNameToMACAddress(bikeName);
      if (!deviceFound && scanner.isScanning() &&
            ((device.getAddress() != null && device.getAddress().equals(deviceNewAddress)) || (device.getName() != null && device.getName().equals(bikeName)))) {
         // LE devices, and dual-mode devices when ApiLevelHelper accepts the running API level,
         // connect over BLE 600 ms later on the main thread. With no BleService the match is
         // ignored and the scan goes on. Other known types switch to a classic connection, and
         // unknown types are skipped.
         if ((device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL && (ApiLevelHelper.isLowerThan(Build.VERSION_CODES.LOLLIPOP) || ApiLevelHelper.isAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1))) ||
               device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            if (bleService != null) {
               scanner.stop();
               if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
                  BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
                  if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                     logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Scanner stopped because found the target device: " + device.getAddress() + ", " + device.getName());
               }
               deviceFound = true;
               new Handler(Looper.getMainLooper()).postDelayed(() -> bleService.getBleManager().connect(ApplicationSingleton.getApplication().getContext(), device.getAddress()), 600);
            }
         } else if (device.getType() != BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
            // The target device (paired device found) cannot connect in BLE, need a BT connection
            deviceFound = true;
            scanner.stop();

            if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
               BleDebuggerCsv logger = BleDebuggerCsv.getInstance();
               if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
                  logger.writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Scanner stopped because found un unknown device: " + device.getAddress() + ", " + device.getName());
            }

            // Marks the classic flow, so onScanStopped leaves this attempt alone instead of
            // tearing it down.
            unknownDeviceFlow = true;

            // start the BT connection
            try {
                  BTConnectionManager.setNewDevice(foundDevices);
                  BTConnectionManager.connectDevice(btMessageHandler, deviceNewAddress);
            } catch (InterruptedException e) {
               FirebaseCrashlytics.getInstance().recordException(e);
            }
         }
      }
   }

   /**
    * Duplicates are kept, so a listener added twice receives every event twice; removeListener
    * removes one occurrence at a time.
    */
   public void addListener(BleServiceListener listener) {
      if (this.listeners == null) {
         this.listeners = new ArrayList<>();
      }
      this.listeners.add(listener);
   }

   public void removeListener(BleServiceListener listener) {
      if (this.listeners != null) {
         this.listeners.remove(listener);
      }
   }


   /**
    * Bluetooth name of the bike this instance must connect to
    */
   private String bikeName;

   public void connectToBike(String deviceBtId) {
      this.connectToBike(null, deviceBtId);
   }

   /**
    * Reports the link to the server. The current bike becomes bikeName, with "" for null. On BLE,
    * a ten-slot list flags BMS, controller, tracker and sensors in slots 0 to 3; for example, a
    * bike with only the tracker2 service gives [1,1,1,0,0,0,0,0,0,0]. On a classic link the list
    * stays null. getUser() must be non-null.
    */
   public void setBikeAsConnected(String bikeName){
      int bmsConnected;
      int controllerConnected = 0;
      int trackerConnected = 0;
      int sensorsConnected = 0;
      String bikeSerial;
      ArrayList<Integer> areConnectedServices = null;

      if (bikeName == null || "".equals(bikeName)) {
         bikeName = "";
      }

      UserSingleton.get().getUser().setCurrentBike(bikeName);

      if(bleConnection) {
         int COMPONENT_STATUS_LENGTH = 10;

         areConnectedServices = new ArrayList<>();

         bmsConnected = (bleService.checkGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347") ||
               bleService.checkGattService("0000ffa0-0000-1000-8000-00805f9b34fb") || bleService.checkGattService("60a1c57c-de86-294c-b32a-0e7d8109a177")) ? 1 : 0;
         controllerConnected = (bleService.checkGattService("981c2a71-3fe3-4e36-b261-835c1fc314db") ||
               bleService.checkGattService("0000ffb0-0000-1000-8000-00805f9b34fb") || bleService.checkGattService("60a1c57c-de86-294c-b32a-0e7d8109a177")) ? 1 : 0;
         trackerConnected = (bleService.checkGattService("7ed35413-9069-4904-9578-2f76fd916a4d") || bleService.checkGattService("60a1c57c-de86-294c-b32a-0e7d8109a177")) ? 1 : 0;
         sensorsConnected = bleService.checkGattService("5a636553-6147-46eb-af7a-2d4e7b49dd94") ? 1 : 0;

         for (int index = 0; index < COMPONENT_STATUS_LENGTH; ++index)
            areConnectedServices.add(0);

         areConnectedServices.set(0, bmsConnected);
         areConnectedServices.set(1, controllerConnected);
         areConnectedServices.set(2, trackerConnected);
         areConnectedServices.set(3, sensorsConnected);
      }

      // The serial is "" when the user owns no bike by that name, and the user singleton is saved
      // before the server call.
      if (UserSingleton.get().getUser().getOwnedBike(bikeName) != null) {
         bikeSerial = UserSingleton.get().getUser().getOwnedBike(bikeName).getBikeSerial();
      } else {
         bikeSerial = "";
      }

      UserSingletonUtil.saveSingleton(ApplicationSingleton.getApplication().getContext());

      // notify the server
      BikeListLogic.get().setConnectToBike(bikeSerial, areConnectedServices, serverErrorHandler);
   }

   /**
    * Base callbacks with default behaviour. onBikeConnected also resets the mileage, ride-time and
    * calories managers. An override of onBikeConnected or onConnectionLost that skips super leaves
    * the static timer running, and it then closes the link 15 s after the attempt began.
    */
   public static class BikeConnectionHandler {

      public void onBikeConnected(String deviceBtName, boolean isBikePlus) {
         connectionTimer.cancel();
         MileageManager.get().resetInstance();
         RideTimeManager.get().resetInstance();
         CaloriesManager.get().resetInstance();
      }

      public void onConnectionLost() {
         connectionTimer.cancel();
      }

      public void onConnectionLost(String deviceAddress) {
         connectionTimer.cancel();
      }

      public void onAlarmOn() {
      }

      public void onAntitheftOff() {
      }

      public void onAntitheftOn() {
      }

      public void onBleCommandFailed(BleCommand pendingCommand) {
      }
   }

}
