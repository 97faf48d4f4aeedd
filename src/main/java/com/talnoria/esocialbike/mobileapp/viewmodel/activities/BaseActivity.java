/*
 * Base activity for the app's screens: it keeps a Bluetooth LE service bound, relays in-app push
 * broadcasts and tracker callbacks (alarm, antitheft, crash) to the screen in front, reacts to
 * Bluetooth adapter changes, and saves or restores the user singletons across lifecycle steps.
 * onCreate registers this instance as tracker listener with DataLoggerLogic and
 * BikeConnectionLogic and binds BleService, whose binder is handed to BikeConnectionLogic. onStart
 * registers a local receiver for in-app messages and a system receiver for adapter state, and
 * onStop undoes the local one. onResume stores this instance in the static currentActivity and its
 * listener in the static dispatchListener, and most callbacks and dialogs act through those two
 * statics. The SharedPreferences file "resume" is shared state whose keys "BackPressed",
 * "UserSingleton" and "isLogout" steer when singletons are restored.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.SecurityNotifyBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleService;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ConnectionStateEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.TrackerNotificationListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.localdbmanager.SQLiteManager;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.CustomActivityIndicator;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.flurry.FlurryHelper;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.ESocialBikeNotificationManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.pushnotifications.PushNotificationsPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.MediaPlayerHelpers;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.talnoria.esocialbike.mobileapp.util.UserSingletonUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.ChangeBatteryActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.SplashScreenActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionReceivedRequestsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.CrashDetectedDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.FollowRequestReceivedDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.FollowRequestReceivedListener;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;

import app.text.AppHelpers;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses must supply getOnDispatchActivityEventListener; the tracker callbacks
 * onCrashReceived, onAlarmEventReceived and onAlarmOffEventReceived are implemented here for every
 * screen.
 */
public abstract class BaseActivity extends AppCompatActivity implements TrackerNotificationListener,
                                                                        ErrorDialog.ErrorDialogListener {

    /**
     * Closing an ErrorDialog needs no action at this level; a subclass that must react overrides
     * this method.
     */
    @Override
    public void onDismiss(ErrorDialog dialog) {
    }

    /**
     * Callback through which a screen learns tracker state; the instance returned by
     * getOnDispatchActivityEventListener is stored statically in onResume, so only the most
     * recently resumed screen receives events.
     */
    public interface OnDispatchActivityEventListener {

        /**
         * ALARM and NOT_IN_ALARM come from the persisted alarm list and alarm events; ANTITHEFT_ON
         * and ANTITHEFT_OFF come only from in-app push messages.
         */
        enum TrackerState {
            ANTITHEFT_ON,
            ANTITHEFT_OFF,
            ALARM,
            NOT_IN_ALARM
        }

        void onDispatchTrackerEvent(TrackerState tracker_state);
    }

    public static final int NO_BLE_FOUND = 0;
    public static final int NO_BLE_ENABLED = 1;

    public static final int BLE_ENABLED = 2;

    /**
     * The non-zero values match the HTTP status codes of the same names; RESPONSE_RECEIVED is 0.
     */
    protected static final int RESPONSE_RECEIVED = 0;
    protected static final int UNAUTHORIZED = 401;
    protected static final int NOT_FOUND = 404;
    protected static final int METHOD_NOT_ALLOWED = 405;
    protected static final int INTERNAL_SERVER_ERROR = 500;
    protected static final int CONNECTION_FAILED = 503;

    /**
     * showAntitheftErrorDialog looks this tag up first and skips showing the dialog when a
     * fragment with it already exists, so repeated failures don't stack dialogs.
     */
    public static final String TAG_GENERIC_CONNECTION_ERROR_DIALOG = "TAG_GENERIC_CONNECTION_ERROR_DIALOG";

    /**
     * Observers get a map with one entry, "connected", holding the flag; the same key is used by
     * the Bluetooth receiver when the adapter turns on without a current bike.
     */
    static void notifyConnectionChanged(BaseActivity activity, boolean bikeConnected) {
        HashMap<String, Object> statusMap = new HashMap<>();
        statusMap.put("connected", bikeConnected);
        DataLoggerLogic.get().notifyObservers(statusMap);
    }

    /**
     * A new UserLogic is created per call, and the server answer is reported to an
     * ActivityVolleyResponseListener tied to the given activity; the follow-request dialog calls
     * this on confirm and on deny.
     */
    static void sendFollowApproval(BaseActivity activity, boolean approval, String senderId) {
        UserLogic user = new UserLogic();
        user.followApproval(senderId, approval, new ActivityVolleyResponseListener(activity));
    }

    /**
     * Static, so it is shared by every screen; onResume overwrites it, possibly with null, and
     * inAppReceiver and the alarm callbacks read it.
     */
    private static OnDispatchActivityEventListener dispatchListener;

    /**
     * The android.app fragment manager from getFragmentManager, set in onCreate; onBackPressed
     * flushes its pending transactions.
     */
    protected FragmentManager fragmentManager;

    /**
     * Set when the service connects and cleared when it disconnects; serviceBound tells onDestroy
     * whether unbindService must be called.
     */
    private BleService bleService;
    private boolean serviceBound;

    public CustomActivityIndicator spinner;
    protected ApplicationSingleton mApp;
    /**
     * The "resume" preferences, assigned in onCreate; every method that reads it assumes onCreate
     * has already run.
     */
    public SharedPreferences prefBase;
    public Toast noNet;

    /**
     * Read from the "push" extra in onCreate and onNewIntent; when true, onCreate reopens the
     * database and does not bind the BLE service.
     */
    protected boolean isFromPush;
    /**
     * Read only in onCreate; onBackPressed uses it to decide whether to clear isFromPush.
     */
    private boolean hasMultipleMessages;

    private Toolbar toolbar;

    protected MediaPlayerHelpers mediaPlayerHelpers;

    protected BikeConnectionLogic bikeConnectionLogic;

    private BroadcastReceiver btReceiver;

    /**
     * Together with isInMainPageActivity, this lets a subclass stop the automatic reconnect that
     * the Bluetooth receiver starts when the adapter turns on.
     */
    protected boolean userChoseAnotherBike = false;

    protected boolean isInMainPageActivity = false;

    /**
     * Read in onCreate after super.onCreate, so a subclass must change it before that point, for
     * instance in its own field initializer.
     */
    protected boolean isFullscreen = true;

    /**
     * Assigned only in onResume of this class and never cleared here, so it can still reference a
     * paused, finishing or destroyed screen; code that shows UI through it checks isFinishing or
     * isDestroyed first.
     */
    public static Activity currentActivity;

    /**
     * Connection to BleService; binding starts in onCreate and ends in onDestroy.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceBound = true;
            bleService = ((BleService.LocalBinder) iBinder).getService();
            // A failed initialization finishes this activity, but the service is still passed to
            // BikeConnectionLogic on the next step.
            if (!bleService.getBleManager().initialize(getBaseContext())) {
                TalnoriaLogger.logError("BaseActivity", "Unable to initialize Bluetooth");
                finish();
            }
            // BikeConnectionLogic is a singleton, so the service bound by whichever screen
            // connected last is the one it uses.
            BikeConnectionLogic.getInstance().setBleService(bleService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference in BikeConnectionLogic as well keeps it from using a service
            // that has gone away.
            serviceBound = false;
            bleService = null;
            BikeConnectionLogic.getInstance().setBleService(null);
        }
    };

    /**
     * Registered with LocalBroadcastManager in onStart and unregistered in onStop, so in-app
     * messages reach a screen only while it is started.
     */
    private final BroadcastReceiver inAppReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_BODY");
            // A missing type yields 0, which matches none of the dispatch branches below.
            int messageType = intent.getIntExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_TYPE", 0);

            // Types 14, 15 and 17 are handled below instead of being shown as a popup
            if (messageType != 14 &&
                    messageType != 15 &&
                    messageType != 17) {

                showTrackerInAppNotification(message, messageType);
            }

            // Every dispatch branch, including the crash dialog, crash requests screen and follow
            // request, runs only when the resumed screen supplied a listener.
            if (dispatchListener != null) {

                if (messageType == 7) {
                    dispatchListener.onDispatchTrackerEvent(OnDispatchActivityEventListener.TrackerState.ALARM);

                } else if (messageType == 8
                        && !DiagnosticDataPreferences.get().isABikeInAlarm()) {
                    dispatchListener.onDispatchTrackerEvent(OnDispatchActivityEventListener.TrackerState.ANTITHEFT_OFF);

                } else if (messageType == 9) {
                    dispatchListener.onDispatchTrackerEvent(OnDispatchActivityEventListener.TrackerState.ANTITHEFT_ON);

                } else if (messageType == 14) {
                    // Missing coordinates and time default to 0 and are boxed before being passed
                    // on to launchCrashDialog.
                    Double latitude = intent.getDoubleExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_LATITUDE", 0);
                    Double longitude = intent.getDoubleExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_LONGITUDE", 0);
                    String username = intent.getStringExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_USERNAME");
                    Long timeStamp = intent.getLongExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_CRASH_TIME", 0);
                    String userId = intent.getStringExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_USER_ID");
                    launchCrashDialog(latitude, longitude, username, timeStamp, userId);
                } else if (messageType == 15) {
                    // The value of the GCM_USER_ID extra is forwarded to the crash requests screen
                    // under the extra "NOTIFICATION_USER_ID".
                    String sequenceNumber = intent.getStringExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_USER_ID");
                    Activity mCurrentActivity = BaseActivity.currentActivity;

                    // The intent uses the static currentActivity as its context, but the start
                    // call is made on the activity that owns this receiver.
                    Intent mIntent = new Intent(mCurrentActivity, CrashDetectionReceivedRequestsActivity.class);
                    mIntent.putExtra("NOTIFICATION_USER_ID", sequenceNumber);

                    startActivity(mIntent);
                } else if (messageType == 17) {
                    // Type 17 opens an interactive dialog that lets the user accept or refuse the
                    // sender's request.
                    String senderId = intent.getStringExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_USER_ID");
                    showInteractiveInAppNotification(message, senderId);
                }
            }
        }
    };

    /**
     * Hook that shows the bike connection state; the base version does nothing. It is called on
     * currentActivity when a bike connects and when the connection error dialog is cancelled.
     */
    protected void setConnectedImage(boolean isConnected) {
    }

    /**
     * Default handler passed by connectToBike, except when MainPageActivity is in front; each
     * override runs the BikeConnectionHandler base behavior first.
     */
    private final BikeConnectionLogic.BikeConnectionHandler bikeConnectionHandler = new BikeConnectionLogic.BikeConnectionHandler() {
        @Override
        public void onBleCommandFailed(BleCommand bleCommand) {
            super.onBleCommandFailed(bleCommand);

            // Only failures of SecurityNotifyBleCommand are shown to the user, through the
            // antitheft error dialog.
            if (bleCommand instanceof SecurityNotifyBleCommand) {
                showAntitheftErrorDialog();
            }
        }

        @Override
        public void onBikeConnected(String btName, boolean isPlainConnection) {
            super.onBikeConnected(btName, isPlainConnection);
            // The connected Bluetooth name is stored as the user's current bike before observers
            // and the screen are told.
            UserSingleton.get().getUser().setCurrentBike(btName);
            BaseActivity.notifyConnectionChanged(BaseActivity.this, true);
            ((BaseActivity) BaseActivity.currentActivity).setConnectedImage(true);
            if (UserSingleton.get().getCurrentBike() != null){
                // Diagnostics are set up only once a current bike entity exists, using the name
                // and serial from AppHelpers and the current user id.
                BikeListLogic.get().setCurrentBikeForDiagnostic(AppHelpers.getBikeBtName(), AppHelpers.getCurrentBikeSerial(),  UserSingleton.get().getUser().getUserId(), isPlainConnection);
            }
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            // The error dialog is not shown when the Bluetooth state stored by BTConnectionManager
            // equals either of these two codes.
            if (BTConnectionManager.getBtState() != 10 && BTConnectionManager.getBtState() != 13)
                showConnectionErrorDialog();
        }

        @Override
        public void onConnectionLost(String btName) {
            super.onConnectionLost(btName);
            if (BTConnectionManager.getBtState() != 10 && BTConnectionManager.getBtState() != 13)
                showConnectionErrorDialog();
        }

        @Override
        public void onAlarmOn() {
            super.onAlarmOn();
            // The alarm is recorded twice: in the persisted list keyed by Bluetooth name, which
            // onResume reads, and on the bike entity itself.
            BikeEntity currentBike = UserSingleton.get().getCurrentBike();
            if(currentBike != null) {
                DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(currentBike.getBtName());
                currentBike.setIsInAlarm(true);
            }
        }

        @Override
        public void onAntitheftOn() {
            super.onAntitheftOn();
            // Antitheft on and off only update the in-memory bike entity; nothing is persisted
            // here.
            if (UserSingleton.get().getCurrentBike() != null){
                UserSingleton.get().getCurrentBike().setIsAntitheftOn(true);
            }
        }

        @Override
        public void onAntitheftOff() {
            super.onAntitheftOff();
            if (UserSingleton.get().getCurrentBike() != null){
                UserSingleton.get().getCurrentBike().setIsAntitheftOn(false);
            }
        }
    };

    /**
     * Returns null until the service connects and again after it disconnects.
     */
    public BleService getBluetoothLeService() {
        return bleService;
    }

    /**
     * Replaces the reference without changing serviceBound, so onDestroy's unbind decision is
     * unaffected.
     */
    public void setBluetoothLeService(BleService bluetoothService) {
        this.bleService = bluetoothService;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors act on every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Called from onStop: it resets "BackPressed" to false, dismisses any spinner still showing,
     * and saves the singletons only when both a user and a current user id exist.
     */
    public void applicationdidenterbackground() {
        SharedPreferences.Editor prefEditorBase;
        prefEditorBase = prefBase.edit();
        prefEditorBase.remove("BackPressed");
        prefEditorBase.putBoolean("BackPressed", false);
        prefEditorBase.apply();
        if (spinner != null) {
            spinner.dismiss();
        }
        if (UserSingleton.get().getUser() != null && AppHelpers.getCurrentUserId() != null)
            saveSingletons();
    }

    /**
     * Both save and restore use the application context, so they don't depend on this activity
     * staying alive.
     */
    public void saveSingletons() {
        UserSingletonUtil.saveSingleton(getApplicationContext());
    }

    public void resumeSingletons() {
        UserSingletonUtil.resumeSingleton(getApplicationContext());
    }

    /**
     * Copies the local database file into the app's external files directory
     *
     * @param context,
     *            app Context
     */
    public static void saveDataBaseBackUp(Context context) {

        // The channels and streams start as null so the finally block can close only those that
        // were opened.
        FileChannel src = null;
        FileChannel dst = null;
        FileInputStream originRealm = null;
        FileOutputStream destinationRealm = null;
        String inFileName;

        try {
            // A null external files directory throws inside the try and is recorded through
            // Crashlytics like any other failure.
            File sd = ApplicationSingleton.getApplication().getContext().getExternalFilesDir(null);
            // When the directory can't be written, or the database file is absent, the method ends
            // without copying anything.
            if (sd.canWrite()) {
                // The source path is built from the package name and the fixed database name
                // "eBike", the same name initializeDB configures.
                inFileName = "/data/data/" + context.getPackageName() + "/databases/eBike";
                File dbFile = new File(inFileName);
                String backupDBPath = "eBike.dbbackup.sqlite";
                File backupDB = new File(sd, backupDBPath);

                if (dbFile.exists()) {
                    originRealm = new FileInputStream(dbFile);
                    src = originRealm.getChannel();
                    // Opening the output stream replaces any earlier backup with the same name.
                    destinationRealm = new FileOutputStream(backupDB);
                    dst = destinationRealm.getChannel();
                    // Copies from position 0 up to the source size in bytes, taken when the call
                    // is made.
                    dst.transferFrom(src, 0, src.size());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Channels are closed before the streams they came from; an IOException while closing
            // is recorded and not thrown.
            try {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
                if (originRealm != null) {
                    originRealm.close();
                }
                if (destinationRealm != null) {
                    destinationRealm.close();
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Returns the Configuration orientation constant, portrait or landscape.
     */
    public int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * The toolbar gets top padding equal to the status bar height because onCreate may lay the
     * window out behind the status bar. The title is set on any action bar present, and showRoot
     * adds an up arrow that onOptionsItemSelected turns into a back press.
     */
    protected void addToolbar(String title, boolean showRoot) {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        if (showRoot && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    /**
     * The toolbar starts transparent and its alpha follows the collapse: percentage is the app
     * bar's y over its total scroll range. With a range of 200, y 0 gives alpha 0, y -100 gives
     * 127, and y -200 gives 255. The layout must contain R.id.appBar and a toolbar with a
     * background.
     */
    protected void addToolbar(String title, boolean showRoot, boolean setToolbarTransparencyOnScroll) {
        addToolbar(title, showRoot);

        if (setToolbarTransparencyOnScroll) {
            getToolbar().getBackground().setAlpha(0);
            final AppBarLayout appbar = findViewById(R.id.appBar);
            appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    float percentage = appBarLayout.getY() / appBarLayout.getTotalScrollRange();
                    getToolbar().getBackground().setAlpha((int) (-255 * percentage));
                }
            });
        }
    }

    /**
     * Replaces the top system window inset with 0 while keeping left, right and bottom, so content
     * draws under the status bar; the toolbar padding then keeps its items below it. A toolbar set
     * by addToolbar beforehand gets the padding.
     */
    protected void forceFullScreenActivity() {
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
            return ViewCompat.onApplyWindowInsets(getWindow().getDecorView(),
                    insets.replaceSystemWindowInsets(
                            insets.getSystemWindowInsetLeft(),
                            0,
                            insets.getSystemWindowInsetRight(),
                            insets.getSystemWindowInsetBottom()));
        });
        if (getToolbar() != null) {
            getToolbar().setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the layout extend behind the status bar while keeping it stable when
        // system bars change.
        if (isFullscreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // The media player helper is a singleton built on the application context and initialized
        // on every onCreate.
        mediaPlayerHelpers = MediaPlayerHelpers.getInstance(this.getApplicationContext());
        mediaPlayerHelpers.initMediaPlayer();

        // Create new Push Notification Manager
        ESocialBikeNotificationManager.with(BaseActivity.this);

        // Each newly created screen registers itself as tracker listener with both logic
        // singletons.
        DataLoggerLogic.get().setTrackerNotificationListener(this);
        BikeConnectionLogic.getInstance().setTrackerNotificationListener(this);

        // Start Bluetooth Low Energy management service
        Intent gattServiceIntent = new Intent(this, BleService.class);

        isFromPush = getIntent().getBooleanExtra("push", false);
        hasMultipleMessages = getIntent().getBooleanExtra("isMultipleMessages", false);

        // A screen opened from a notification clears the delivered notifications and reopens the
        // SQLite connection through initializeDB.
        if (isFromPush) {
            PushNotificationsPreferences.get().clearDeliveredPushNotifications();
            initializeDB();
        }

        mApp = ApplicationSingleton.getApplication();

        // Mode 0 is MODE_PRIVATE; "resume" is the file every screen shares for the keys used in
        // this class.
        prefBase = getSharedPreferences("resume", 0);

        //DIALOG FRAGMENT MANAGEMENT
        fragmentManager = getFragmentManager();

        /**
         * Set singletons reference
         */
        BikeListLogic.get().setCaller(this);

        // A non-empty "UserSingleton" entry means a saved state is waiting; it is restored, then
        // the key is removed so later creations don't restore it again.
        if (!prefBase.getString("UserSingleton", "").isEmpty()) {
            resumeSingletons();
            SharedPreferences.Editor prefEditorBase;
            prefEditorBase = prefBase.edit();
            prefEditorBase.remove("UserSingleton");
            prefEditorBase.apply();
        }

        // Built once per screen so it can be shown repeatedly; onStop cancels it.
        noNet = Toast.makeText(BaseActivity.this, getString(R.string.alert_no_net), Toast.LENGTH_SHORT);

        bikeConnectionLogic = BikeConnectionLogic.getInstance();

        // BIND_AUTO_CREATE starts the service when needed. Screens opened from a push skip
        // binding, so serviceBound stays false and onDestroy does not unbind.
        if (!isFromPush)
            this.bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Configures the manager with the database name and its path, closes any connection that is
     * still open, then opens a new one. An IOException is logged, recorded through Crashlytics,
     * and finishes the activity.
     */
    protected void initializeDB() {
        SQLiteManager.config(getApplicationContext(), "eBike", getDatabasePath("eBike").getPath());
        if (SQLiteManager.getInstance().getSQLiteDB() != null && SQLiteManager.getInstance().getSQLiteDB().isOpen()) {
            SQLiteManager.getInstance().getSQLiteDB().close();
            SQLiteManager.getInstance().closeConnection();
        }

        try {
            SQLiteManager.getInstance().openConnection(getApplicationContext());
        } catch (IOException e) {
            TalnoriaLogger.logError("BaseActivity", "Exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the diagnostic-sent flag every time any screen is destroyed.
        DiagnosticDataPreferences.get().setDiagnosticDataSent(false);
        // Unbinds when the service is bound.
        if (serviceBound) {
           // Unbinding happens before super.onDestroy and the flag is cleared, so a second call
           // doesn't unbind twice.
           unbindService(serviceConnection);
           serviceBound = false;
        }

        super.onDestroy();

        // The Bluetooth receiver, registered from onStart, stays registered across stop and
        // restart and is released only here.
        if (btReceiver != null) {
            unregisterReceiver(btReceiver);
            btReceiver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only isFromPush is refreshed; hasMultipleMessages keeps its onCreate value and the
        // database is not reopened on this path.
        isFromPush = intent.getBooleanExtra("push", false);
        if (isFromPush) {
            PushNotificationsPreferences.get().clearDeliveredPushNotifications();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it runs the same preference
        // bookkeeping as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Same check as applicationdidenterbackground; without a user or a current user id,
        // nothing is saved.
        if (UserSingleton.get().getUser() != null && AppHelpers.getCurrentUserId() != null)
            saveSingletons();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a back press "BackPressed" is true, so the screen that reappears does not restore
        // singletons; otherwise they are restored whenever a user exists.
        if (!prefBase.getBoolean("BackPressed", false)) {
            if (UserSingleton.get().getUser() != null)
                resumeSingletons();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onSaveInstanceState stores true under "mIsChangingConfig"; it is set back to false here
        // before the bundle reaches super and any subclass.
        savedInstanceState.putBoolean("mIsChangingConfig", false);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every screen that resumes becomes the target of the static references used by receivers,
        // handlers and dialogs.
        currentActivity = this;

        dispatchListener = getOnDispatchActivityEventListener();
        if (dispatchListener != null) {
            // The screen is told the current alarm state on every resume, taken from the persisted
            // alarm list, so its display matches even if events arrived while it was hidden.
            if (DiagnosticDataPreferences.get().isABikeInAlarm()) {
                dispatchListener.onDispatchTrackerEvent(OnDispatchActivityEventListener.TrackerState.ALARM);
            }else {
                dispatchListener.onDispatchTrackerEvent(OnDispatchActivityEventListener.TrackerState.NOT_IN_ALARM);
            }
        }
    }

    /**
     * Returning null is allowed: every use of dispatchListener in this class checks for null
     * first.
     */
    protected abstract BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("mIsChangingConfig", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session starts here and stops in onStop, so it spans the time the screen
        // is started.
        FlurryHelper.getInstance().startSession(ApplicationSingleton.getApplication().getContext());
        // The action string must match the one the push service uses for in-app broadcasts, or
        // inAppReceiver never runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(inAppReceiver,
                new IntentFilter("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_RESULT"));

        // Start BLE-related code
        IntentFilter btIntentFilter = new IntentFilter();
        btIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        btIntentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // Called on every onStart; registerBtReceiver drops the previous receiver first, so only
        // one stays registered.
        registerBtReceiver(btIntentFilter);
    }

    /**
     * Subclasses may pass their own filter; only ACTION_STATE_CHANGED is acted on, so other
     * actions in the filter, such as connection-state changes, reach the receiver without effect.
     * The map is reused per receiver and cleared before each notification.
     */
    protected void registerBtReceiver(IntentFilter btIntentFilter) {
        if (btReceiver != null) {
            unregisterReceiver(btReceiver);
        }
        btReceiver = new BroadcastReceiver() {

            final HashMap<String, Object> statusMap = new HashMap<>();

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // The default ERROR matches none of the cases, so an intent without a state
                    // does nothing.
                    final int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (btState) {
                        // When the adapter is off, the open connection is closed with false passed
                        // to the server call, the state is stored, and observers get btOn false.
                        case BluetoothAdapter.STATE_OFF:
                            bikeConnectionLogic.closeConnectionAndSendToServer(false);
                            BTConnectionManager.setBtState(BluetoothAdapter.STATE_OFF);
                            statusMap.clear();
                            statusMap.put("btOn", false);
                            DataLoggerLogic.get().notifyObservers(statusMap);
                            break;
                        // The REST helper and application flags are switched off only when a
                        // current bike with a serial exists.
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            BTConnectionManager.setBtState(BluetoothAdapter.STATE_TURNING_OFF);
                            if (UserSingleton.get().getCurrentBike() != null) {
                                if (AppHelpers.getCurrentBikeSerial() != null) {
                                    ApplicationSingleton.getApplication().setBluetoothOn(false);
                                    VolleyRestHelper.getInstance().setBtOn(false);
                                    statusMap.clear();
                                    statusMap.put("btOn", false);
                                    DataLoggerLogic.get().notifyObservers(statusMap);
                                }
                            }
                            break;
                        case BluetoothAdapter.STATE_ON:
                            BTConnectionManager.setBtState(BluetoothAdapter.STATE_ON);
                            ApplicationSingleton.getApplication().setBluetoothOn(true);
                            if (UserSingleton.get().getCurrentBike() != null) {
                                // Reconnects automatically only when a current bike is set, no
                                // bike is connected, the user hasn't picked another bike and the
                                // screen isn't the main page; without a current bike, observers
                                // get connected false.
                                if (!BTConnectionManager.isBikeConnected() && !userChoseAnotherBike && !isInMainPageActivity) {
                                    checkPermissionAndConnect();
                                }
                            } else {
                                statusMap.clear();
                                statusMap.put("connected", false);
                                DataLoggerLogic.get().notifyObservers(statusMap);
                            }
                            break;
                        // Turning on only updates flags, and only when a current bike with a
                        // serial exists; connecting waits for STATE_ON.
                        case BluetoothAdapter.STATE_TURNING_ON:
                            BTConnectionManager.setBtState(BluetoothAdapter.STATE_TURNING_ON);
                            if (UserSingleton.get().getCurrentBike() != null) {
                                if (AppHelpers.getCurrentBikeSerial() != null) {
                                    ApplicationSingleton.getApplication().setBluetoothOn(true);
                                    VolleyRestHelper.getInstance().setBtOn(true);
                                }
                            }
                            break;
                    }
                }
            }
        };

        // This is a system broadcast registration, unlike the local one for in-app messages, and
        // is released in onDestroy or when this method runs again.
        registerReceiver(btReceiver, btIntentFilter);
    }

    /**
     * Asks for fine location with currentActivity as the context. When it is granted, the map
     * library is initialized if needed and the crash screen opens in either init callback,
     * whatever the boolean result. Denial shows a toast and opens nothing; onSameThread delivers
     * the callbacks on the calling thread.
     */
    private void launchCrashDialog(Double latitude, Double longitude, String username, Long timeStamp, String userId) {
        Dexter.withActivity(BaseActivity.currentActivity)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {


                    private void openCrashDialog() {
                        Intent intent = new Intent(BaseActivity.this, DialogCrashActivity.class);
                        intent.putExtra("EXTRA_LATITUDE", latitude);
                        intent.putExtra("EXTRA_LONGITUDE", longitude);
                        intent.putExtra("EXTRA_CRASH_TIME", timeStamp);
                        intent.putExtra("EXTRA_USERNAME", username);
                        intent.putExtra("EXTRA_USER_ID", userId);
                        startActivity(intent);
                        // The stored received crash is cleared right after the crash screen
                        // starts.
                        DiagnosticDataPreferences.get().setBikeCrashReceived(null);
                    }

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        if(!SKMaps.getInstance().isSKMapsInitialized()) {
                            SKMaps.getInstance().initializeSKMaps(BaseActivity.this.getApplication(), new SKMapsInitializationListener() {
                                @Override
                                public void onLibraryInitialized(boolean b) {
                                    openCrashDialog();
                                }

                                @Override
                                public void onLibraryAlreadyInitialized() {
                                    openCrashDialog();
                                }
                            });
                        }else {
                            openCrashDialog();
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        AppHelpers.showToast(R.string.gps_permission_not_granted, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Requests three permissions and connects to the current bike after the check whatever the
     * report says, since onPermissionsChecked does not read it.
     */
    public void checkPermissionAndConnect(){
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (UserSingleton.get().getCurrentBike() != null) {
                            String mBikeBtName = AppHelpers.getBikeBtName();
                            connectToBike(mBikeBtName);
                        }
                    }

                    @Override public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions, PermissionToken token) {
                        // No rationale is shown; the request simply continues to the system
                        // prompt.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    /**
     * Unlike checkPermissionAndConnect, this connects straight away, with no permission request.
     */
    public void connectToCurrentBike() {

        if (UserSingleton.get().getCurrentBike() != null) {
            String mBikeBtName = AppHelpers.getBikeBtName();
            connectToBike(mBikeBtName);
        }
    }

    public void connectToBike(String btAddress) {
        // Waits one second (two ticks of 500 ms that do nothing) before connecting; callers in
        // this class pass the value from AppHelpers.getBikeBtName().
        new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                BikeConnectionLogic.BikeConnectionHandler listener = bikeConnectionHandler;

                // The handler is chosen when the timer ends, not at call time, so
                // MainPageActivity's own handler is used if it is in front by then.
                if (BaseActivity.currentActivity instanceof MainPageActivity)
                    listener = ((MainPageActivity) BaseActivity.currentActivity).getBikeConnectionHandler();

                connectOneShot(listener, btAddress);

            }
        }.start();
    }

    public void connectOneShot(BikeConnectionLogic.BikeConnectionHandler bikeConnectionHandler, String address) {
        bikeConnectionLogic.connectToBikeOneShot(bikeConnectionHandler, address);

        // CONNECTING is posted after the one-shot connection has been started, for subscribers to
        // the event bus.
        BusManager.getInstance().post(new ConnectionStateEvent("CONNECTING"));
    }

    /**
     * Sets "BackPressed" to true after super.onBackPressed, so the screen below skips restoring
     * singletons in onRestart; the main page sets it back to false and saves singletons at once.
     * After a logout, a back press on NewLoginActivity resets both flags, sends the task to the
     * back and kills the background processes of every running process.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        SharedPreferences.Editor prefEditorBase;
        prefEditorBase = prefBase.edit();
        prefEditorBase.remove("BackPressed");
        prefEditorBase.putBoolean("BackPressed", true);
        prefEditorBase.apply();
        // Flushes pending transactions on the android.app fragment manager.
        fragmentManager.executePendingTransactions();

        if (this instanceof MainPageActivity) {
            prefEditorBase.remove("BackPressed");
            prefEditorBase.putBoolean("BackPressed", false);
            prefEditorBase.apply();
            saveSingletons();
        }

        if (this instanceof NewLoginActivity) {
            if (prefBase.getBoolean("isLogout", false)) {
                prefEditorBase.remove("isLogout");
                prefEditorBase.putBoolean("isLogout", false);
                prefEditorBase.remove("BackPressed");
                prefEditorBase.putBoolean("BackPressed", false);
                prefEditorBase.apply();
                this.moveTaskToBack(true);
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
                    am.killBackgroundProcesses(runningProcess.processName);
                }
            }
        }

        // Both branches set isFromPush to false, and in the remaining case it is already false, so
        // it always ends false after a back press.
        if (isFromPush && !hasMultipleMessages) {
            isFromPush = false;
        } else if (hasMultipleMessages) {
            isFromPush = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // A pending "BackPressed" true is reset once this window loses focus, so the flag only
        // affects the restart that follows directly.
        if (prefBase.getBoolean("BackPressed", false)) {
            if (!hasFocus) {
                SharedPreferences.Editor prefEditorBase;
                prefEditorBase = prefBase.edit();
                prefEditorBase.remove("BackPressed");
                prefEditorBase.putBoolean("BackPressed", false);
                prefEditorBase.apply();
            }
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop() {
        // The local receiver is removed before super.onStop, so no in-app message is handled once
        // the screen stops.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inAppReceiver);
        super.onStop();
        FlurryHelper.getInstance().stopSession(ApplicationSingleton.getApplication().getContext());
        // Saves state when every screen stops, not only when the app goes to the background.
        applicationdidenterbackground();
        noNet.cancel();
    }

    /**
     * Picks a layout for the message type, inflates it, sets the text and shows it as a custom
     * toast near the top. For type 10, the layout is popup_battery_status and the icon is the
     * discharged battery; types 7, 12, 13 and 23–25 show text only.
     */
    public void showTrackerInAppNotification(String message, int messageType) {

        int messageLayout = 0;
        LayoutInflater inflater = getLayoutInflater();

        switch (messageType) {
            case 9:
            case 8:
                messageLayout = R.layout.popup_antitheft;
                break;
            case 11:
                messageLayout = R.layout.popup_battery_full;
                break;
            case 10:
                messageLayout = R.layout.popup_battery_status;
                break;
            case 7:
                messageLayout = R.layout.popup_alarm_status;
                break;

            case 12:
                messageLayout = R.layout.popup_battery_low;

                break;
            case 13:
                messageLayout = R.layout.popup_battery_very_low;

                break;

            case 23:
                messageLayout = R.layout.popup_battery_fifty;
                break;
            case 24:
                messageLayout = R.layout.popup_battery_thirty;
                break;
            case 25:
                messageLayout = R.layout.popup_battery_five;
                break;
        }

        // The inflate root is looked up in the current screen's layout by its id.
        View layout = inflater.inflate(messageLayout,
                (ViewGroup) findViewById(R.id.in_app_notification_layout));

        // set a message
        TextView text = layout.findViewById(R.id.in_app_notification_description);
        text.setText(message);

        // Antitheft and battery charge messages also get an icon
        if (messageType >= 8 && messageType <= 11) {
            int image_ = 0;

            switch (messageType) {
                case 8:
                    image_ = R.drawable.esb_list_lock_off;
                    break;
                case 9:
                    image_ = R.drawable.esb_list_lock_on;
                    break;
                case 11:
                    image_ = R.drawable.esb_list_battery_charged;
                    break;
                case 10:
                    image_ = R.drawable.esb_list_battery_discharged;
                    break;
            }
            ImageView popupImage = layout.findViewById(R.id.in_app_notification_icon);
            popupImage.setImageResource(image_);
        }

        // create and show toast
        Toast toast = new Toast(getApplicationContext());
        // Gravity TOP with a 25-pixel vertical offset places the toast just below the top edge;
        // the duration is the long toast time.
        toast.setGravity(Gravity.TOP, 0, 25);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }

    /**
     * Shows the follow-request dialog on the android.app fragment manager; confirm and deny both
     * send the answer for the user id the dialog returns.
     */
    public void showInteractiveInAppNotification(String message, String senderId) {
        FollowRequestReceivedDialog dialog = FollowRequestReceivedDialog.newInstance(message, senderId, new FollowRequestReceivedListener() {
            @Override
            public void onConfirm(String userId) {
                sendFollowApproval(BaseActivity.this, true, userId);
            }

            @Override
            public void onDeny(String userId) {
                sendFollowApproval(BaseActivity.this, false, userId);
            }
        });
        dialog.show(getFragmentManager(), FollowRequestReceivedDialog.TAG);
    }

    /**
     * Shows an achievement toast with icon and title. For a hidden achievement, the title moves
     * down by 24 pixels, turns black, centered and normal weight, and both the description and the
     * icon are hidden.
     */
    public void showPopUpAch(int drawable, String name, int newLevel, boolean hiddenAchievement) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_achievement_unlocked,
                (ViewGroup) findViewById(R.id.achievement_popup_layout));

        ImageView img = layout.findViewById(R.id.achievement_popup_icon);
        img.setImageResource(drawable);

        TextView text = layout.findViewById(R.id.achievement_popup_title);
        // set a message

        text.setText(name);

        if (hiddenAchievement) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) text.getLayoutParams();
            layoutParams.setMargins(0, 24, 0, 0);
            text.setLayoutParams(layoutParams);

            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);
            text.setTypeface(null, Typeface.NORMAL);

            TextView descText = layout.findViewById(R.id.achievement_popup_description);
            descText.setVisibility(View.GONE);

            img.setVisibility(View.GONE);
        }

        // create and show toast
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 25);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }

    /**
     * Delegates straight to share; no permission is requested at this level.
     */
    public void shareWithPermission() {
        share();
    }

    public void share() {
        ShareUtil.get().shareContent();
    }

    /**
     * Same antitheft layout as the in-app notifications, but the message is parsed as HTML and the
     * toast sits at the very top with no offset.
     */
    public void showPopUpAntitheft(int resImage, String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_antitheft,
                (ViewGroup) findViewById(R.id.in_app_notification_layout));

        // set the image
        ImageView popupImage = layout.findViewById(R.id.in_app_notification_icon);
        popupImage.setImageResource(resImage);

        TextView text = layout.findViewById(R.id.in_app_notification_description);
        // set a message

        text.setText(Html.fromHtml(message));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Public entry point that delegates to showPopUpAntitheft.
     */
    public void callShowAntitheftPopUp(int resImage, String message) {
        showPopUpAntitheft(resImage, message);
    }

    /**
     * Shown only while currentActivity is not finishing and no fragment tagged
     * TAG_GENERIC_CONNECTION_ERROR_DIALOG is found. The dialog is added to currentActivity's
     * support fragment manager, which needs currentActivity to be an AppCompatActivity.
     */
    protected void showAntitheftErrorDialog() {
        if (!currentActivity.isFinishing()) {
            if (getFragmentManager() != null) {
                if (getFragmentManager().findFragmentByTag(TAG_GENERIC_CONNECTION_ERROR_DIALOG) == null) {
                    int mTitleId = R.string.add_bike_generic_error_alert_body;
                    int mContentId = R.string.connect_bike_antitheft_error;
                    ErrorDialog errorDialog = ErrorDialog.newInstance(mTitleId, getString(mContentId));
                    errorDialog.show(((AppCompatActivity) currentActivity).getSupportFragmentManager(), TAG_GENERIC_CONNECTION_ERROR_DIALOG);
                }
            }
        }
    }

    /**
     * Skipped when currentActivity is destroyed, finishing or a ChangeBatteryActivity. OK retries
     * the current bike if it is still disconnected, and Cancel clears the connected image; both
     * check the dialog's tag first.
     */
    public void showConnectionErrorDialog() {
        if (!BaseActivity.currentActivity.isDestroyed() && !(BaseActivity.currentActivity instanceof ChangeBatteryActivity) && !BaseActivity.currentActivity.isFinishing()) {

            OkCancelDialog bikeConnectionErrorDialog = OkCancelDialog.newInstance(new OkCancelDialog.OkCancelDialogListener() {
                                                                           @Override
                                                                           public void onOkPressed(OkCancelDialog dialog) {
                                                                               if (dialog.getTag().equals("BIKE_CONNECTION_ERROR_DIALOG")) {
                                                                                   if (BTConnectionManager.isBikeConnected()) {
                                                                                   } else
                                                                                       ((BaseActivity) BaseActivity.currentActivity).connectToCurrentBike();
                                                                               }
                                                                           }

                                                                           @Override
                                                                           public void onCancelPressed(OkCancelDialog dialog) {
                                                                               if (dialog.getTag().equals("BIKE_CONNECTION_ERROR_DIALOG")) {
                                                                                   if (!BTConnectionManager.isBikeConnected()) {
                                                                                           ((BaseActivity) BaseActivity.currentActivity).setConnectedImage(false);
                                                                                   }
                                                                               }
                                                                           }
                                                                       },
                    R.string.bike_not_found, getString(R.string.text_insert_code_error2_title), R.string.text_insert_code_error_btn_try, R.string.text_insert_code_error_btn_abort);

            // The dialog goes to the screen in front, since handlers from any screen call this
            // method.
            bikeConnectionErrorDialog.show(((BaseActivity)BaseActivity.currentActivity).getSupportFragmentManager(), "BIKE_CONNECTION_ERROR_DIALOG");
        }
    }

    @Override
    public void onCrashReceived(String sequenceNumber) {
        // Runs only when the user has crash detection switched on; each link of the chain is
        // checked for null before use.
        if (UserSingleton.get().getUser() != null &&
                UserSingleton.get().getUser().getEsbParam() != null &&
                UserSingleton.get().getUser().getEsbParam().getCrash() != null &&
                UserSingleton.get().getUser().getEsbParam().getCrash().isCrashEnabled()) {
            if (currentActivity != null) {
                // The countdown dialog needs a current bike, because its Bluetooth name goes into
                // the dialog and into the follow-up screen.
                if (UserSingleton.get().getCurrentBike() != null) {
                    CrashDetectedDialog.newInstance(new CrashDetectedDialog.CrashDetectedListener() {
                        @Override
                        public void onTimerFinished(CrashDetectedDialog dialog) {
                            // Returns early if this activity's fragment manager is null.
                            if (getFragmentManager() == null) return;

                            if (dialog != null && dialog.getFragmentManager() != null) {
                                dialog.dismissAllowingStateLoss();
                            }

                            // When the timer ends without a cancel, the crash is confirmed for
                            // this sequence number and bike, and KeepMeSafeActivity opens with the
                            // same two values.
                            SecurityLogic.getInstance().setCrashConfirm(sequenceNumber, UserSingleton.get().getCurrentBike().getBtName());
                            Intent intent = new Intent(BaseActivity.currentActivity, KeepMeSafeActivity.class);
                            intent.putExtra("EXTRA_SEQUENCE_NUMBER", sequenceNumber);
                            intent.putExtra("EXTRA_BT_NAME", UserSingleton.get().getCurrentBike().getBtName());
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            //No action
                        }
                    }, sequenceNumber, UserSingleton.get().getCurrentBike().getBtName()).show(BaseActivity.currentActivity.getFragmentManager(), CrashDetectedDialog.TAG);
                }
            }

            // The crash is reported whether or not the dialog was shown; a latitude or longitude
            // of exactly 0 is treated as unknown and sent as null, so 45.1 and 0 become 45.1 and
            // null.
            SKPosition skPosition = SKPositionerManager.getInstance().getCurrentGPSPosition(false);
            Double lat = null;
            Double lon = null;

            if (skPosition!=null) {
                if (skPosition.getCoordinate().getLatitude() != 0)
                    lat = skPosition.getCoordinate().getLatitude();
                if (skPosition.getCoordinate().getLongitude() != 0)
                    lon = skPosition.getCoordinate().getLongitude();
            }

            // Java lambdas can only capture locals that are effectively final; lat and lon are
            // reassigned above, so copies are captured.
            Double latitude = lat;
            Double longitude = lon;

            runOnUiThread(() -> {
                // The current bike is checked again inside the lambda, because it runs later on
                // the UI thread and the bike may be gone by then.
                if (UserSingleton.get().getCurrentBike() != null)
                    SecurityLogic
                            .getInstance()
                            .setCrashOn(sequenceNumber, latitude, longitude, UserSingleton.get().getCurrentBike().getBtName());
            });
        }
    }

    @Override
    public void onAlarmEventReceived(String sequenceNumber, Integer type, boolean mustBeNotified) {
        // Acts only when a current bike exists; the bike is added to the persisted alarm list
        // before anything else, so onResume reports ALARM afterwards.
        if (UserSingleton.get().getCurrentBike() != null) {

            DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName());
            if (mustBeNotified) {
                // In the background, a system notification is sent with data type "7" and 2 as the
                // last argument; in the foreground, the same text, with HTML removed by toString,
                // is shown as a type 7 in-app popup.
                if (LifecycleManager.get().isInBackground()) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("type", "7");
                    String htmlDescription = Html.fromHtml(getString(R.string.security_alert_in_app_message,
                            UserSingleton.get().getCurrentBike().getNameExtended())).toString();
                    ESocialBikeNotificationManager.getInstance().sendNotification(getApplicationContext(), htmlDescription, data, 2);
                } else{
                    String message = Html.fromHtml(getString(R.string.security_alert_in_app_message, UserSingleton.get().getCurrentBike().getNameExtended())).toString();
                    showTrackerInAppNotification(message, 7);
                }
            }
            if (dispatchListener!=null) {
                dispatchListener.onDispatchTrackerEvent(OnDispatchActivityEventListener.TrackerState.ALARM);
            }
            // With a sequence number, the alarm status goes to SecurityLogic when the main page is
            // not visible; when it is visible, MainPageActivity updates it itself if it is the
            // current screen.
            if (sequenceNumber != null) {
                if(!LifecycleManager.get().isMainPageActivityVisible()) {
                    SecurityLogic.getInstance().updateAntitheftStatus(AppHelpers.isAntitheftEnabled(), true, null, null, null, AppHelpers.getBikeBtName(), sequenceNumber, type,null);
                }else{
                    Activity mCurrentActivity = BaseActivity.currentActivity;
                    if (mCurrentActivity instanceof MainPageActivity){
                        ((MainPageActivity) mCurrentActivity).updateAlarmStatus(sequenceNumber, type);
                    }
                }
            }
        }
    }
    @Override
    public void onAlarmOffEventReceived(String sequenceNumber) {
        // Needs both a sequence number and a current bike. The bike leaves the persisted alarm
        // list and the screen is told NOT_IN_ALARM. SecurityLogic is updated with alarm false only
        // when the main page is not visible; otherwise nothing more happens here.
        if (sequenceNumber != null) {
            if (UserSingleton.get().getCurrentBike() != null) {
                DiagnosticDataPreferences.get().removeBikeFromListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName());
                if (dispatchListener != null) {
                    dispatchListener.onDispatchTrackerEvent(OnDispatchActivityEventListener.TrackerState.NOT_IN_ALARM);
                }
                if(!LifecycleManager.get().isMainPageActivityVisible()) {
                    SecurityLogic.getInstance().updateAntitheftStatus(AppHelpers.isAntitheftEnabled(), false, null, null, null, AppHelpers.getBikeBtName(), sequenceNumber, null, null);
                }
            }
        }
    }
}
