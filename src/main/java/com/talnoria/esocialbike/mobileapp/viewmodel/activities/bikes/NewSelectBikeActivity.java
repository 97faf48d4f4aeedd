/*
 * Hosts a view pager of bike detail pages for choosing which bike to use, and drives the Bluetooth
 * connection to the chosen one. The initial list arrives as a JSON array in the BIKE_LIST extra.
 * It is refreshed from the server, or re-marked locally when offline, on each resume and on
 * bike-list events. A confirm event picks the bike on the visible page; selectBike tears down the
 * current session, remembers the previous bike, then checks Bluetooth and goes through the system
 * enable screen when it is off. The connection needs location permission and shows a progress
 * dialog that the connection handler dismisses; a lost connection offers a retry dialog.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ChangeCurrentBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnBikeListChangedEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ViewPagerNavigationDrawerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.bikeinfo.BikeDetailFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <h1>Hosting activity for the fragments to select bikes.</h1>
 */
public class NewSelectBikeActivity extends ViewPagerNavigationDrawerActivity implements BaseActivity.OnDispatchActivityEventListener {

    /**
     * Intent extra key for the initial bike list, a JSON array of BikeEntity that onCreate parses
     * with Gson; the extra is required, since a missing value leaves nothing to add to the list.
     */
    public static final String BIKE_LIST = "BIKE_LIST";

    /**
     * Created once in onCreate, shown when a connection attempt starts, and dismissed from the
     * connection handler callbacks.
     */
    private ProgressDialog progressDialog;

    /**
     * Backs the pager adapter; server refreshes replace the whole list rather than editing it, so
     * the adapter always reads it through this field.
     */
    private List<BikeEntity> bikeList = new ArrayList<>();

    private int connectionAttempts;

    /**
     * Name passed to the last selectBike call, kept so the OK button of the connection-error
     * dialog can retry the same bike.
     */
    private String requestedBtName;

    /**
     * Bluetooth name of the bike that was current when selectBike started, or null if none; used
     * to restore that bike after a failure or a cancelled child screen.
     */
    private String currentBtName;

    /**
     * Name actually handed to connectToBike: the requested name, or currentBtName when selectBike
     * received an empty one. Cancelling the error dialog makes it the user's current bike.
     */
    private String bikeToConnect;

    /**
     * Dialog dismissal is posted to the main looper so it runs on the UI thread whichever thread
     * reports the connection event.
     */
    private BikeConnectionLogic.BikeConnectionHandler connectionHandler = new BikeConnectionLogic.BikeConnectionHandler() {
        @Override
        public void onBikeConnected(String deviceName, boolean connected) {
            super.onBikeConnected(deviceName, connected);
            // A successful connection clears the attempt counter and the inherited
            // userChoseAnotherBike flag that selectBike raised.
            connectionAttempts = 0;
            userChoseAnotherBike = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog(NewSelectBikeActivity.this);
                }
            });
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            // Try to close dialog.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog(NewSelectBikeActivity.this);
                }
            });
            // Shows the retry dialog only when a previous bike was remembered; with no earlier
            // current bike, the only visible effect of the loss is the dialog dismissal.
            restoreCurrentBikeAndShowError(NewSelectBikeActivity.this);
        }
    };

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_bike;
    }

    @Override
    protected int getSectionId() {
        return R.id.navigation_drawer_item_select_bike;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected int getBackgroundImageId() {
        return R.id.backgroundImage;
    }

    @Override
    protected int getBackgroundImageOverlay() {
        return R.id.backgroundImageOverlay;
    }

    @Override
    protected int getViewPagerId() {
        return R.id.vpPager;
    }

    @Override
    protected ViewPagerNavigationDrawerActivity.AbstractPagerAdapter getPagerAdapter(FragmentManager fragmentManager) {
        return new SelectBikePagerAdapter(fragmentManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list is filled before super.onCreate, so it is ready if the pager adapter built
        // during base setup asks for the page count.
        String bikeIntentData = getIntent().getStringExtra(BIKE_LIST);
        Gson gson = new Gson();
        BikeEntity[] arrayOfBikeEntity = gson.fromJson(bikeIntentData, BikeEntity[].class);
        Collections.addAll(bikeList, arrayOfBikeEntity);

        super.onCreate(savedInstanceState);

        progressDialog = ProgressDialog.newInstance(R.string.please_wait_dialog_progress);

        setToolbarTitle(getString(R.string.navigation_drawer_item_select_bike));

        // Layouts without the indicator or the add button are tolerated; the null checks skip
        // their setup.
        CircleIndicator indicator = (CircleIndicator)findViewById(R.id.circleIndicator);
        if (indicator != null){
            indicator.setViewPager(vpPager);
        }

        FloatingActionButton addBikeButton = (FloatingActionButton) findViewById(R.id.addBikeButton);
        if (addBikeButton != null) {
            addBikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adding a bike needs network. Connection operations are shut down before the
                    // wizard opens under request code 4; offline, the no-network notice is shown
                    // instead.
                    if (ConnectionHelper.isConnected(NewSelectBikeActivity.this)) {
                        shutdownConnectionOperations();
                        Intent intent = new Intent(NewSelectBikeActivity.this, AddBikeWizardActivity.class);
                        startActivityForResult(intent, 4);
                    } else {
                        noNet.show();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 4, the add-bike wizard, finishes this screen whatever result the wizard
            // returns.
            case 4:
                finish();
                break;
            default:
                // If we add or remove bikes, then reload the bike list
                switch (resultCode) {
                    // Result 0 restores the saved currentBtName as the user's current bike before
                    // reloading, e.g. when the user declines the enable-Bluetooth screen started
                    // with code 1.
                    case 0:
                        UserSingleton.get().getUser().setCurrentBike(currentBtName);
                        reloadBikeList();
                        break;
                    case RESULT_OK:
                        // Only request code 1, the enable-Bluetooth screen, goes on to the
                        // Bluetooth handling; any other child returning RESULT_OK just reloads the
                        // list.
                        if (requestCode != 1) {
                            reloadBikeList();
                            break;
                        }
                        // Bluetooth on
                        ApplicationSingleton.getApplication().setBluetoothOn(true);
                        VolleyRestHelper.getInstance().setBtOn(true);
                        // Start connecting to bike if you were waiting
                        if (bikeConnectionLogic != null) {
                            connectWithPermission();
                        }
                        break;
                    default:
                        reloadBikeList();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        // The bus is registered in onResume and unregistered here, so the @Subscribe methods
        // receive events only while the screen is in the foreground.
        BusManager.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusManager.getInstance().register(this);

        // When back in the fragment, user can decide bike (might not be the current one).
        reloadBikeList();
    }

    /**
     * With network, the list is fetched again and replaces bikeList, and errors leave the old list
     * in place. Offline, the cached list is re-flagged so only the entry matching the user's
     * current bike name is marked current; e.g. with bikes A and B and current bike B, A gets
     * false and B gets true, and with no current bike all get false.
     */
    private void reloadBikeList() {
        if (ConnectionHelper.isConnected(NewSelectBikeActivity.this)) {

            // First retrieve the Bike List again, in case when returning from AddBike, something has changed.
            BikeListLogic.getBikeList(new VolleyResponseListener() {
                @Override
                public void onResponseParsed(String TAG, Object response) {
                    // Unchecked cast; this listener relies on the parsed response being the bike
                    // entity list.
                    bikeList = (List<BikeEntity>) response;
                    // The reply can arrive after the activity is destroyed; the field is still
                    // replaced, but notifying the adapter is skipped.
                    if (!isDestroyed()) {
                        adapterViewPager.notifyDataSetChanged();
                    }
                }

                @Override
                public void onResponseSuccess(String TAG, String response) {

                }

                @Override
                public void onResponseError(String TAG, int error) {

                }
            });
        } else {
            for (int i = 0; i < bikeList.size(); i++) {
                if (UserSingleton.get().getCurrentBike() != null && bikeList.get(i).getBtName().equals(UserSingleton.get().getCurrentBike().getBtName())) {
                    bikeList.get(i).setIsCurrentBike(Boolean.TRUE);
                } else {
                    bikeList.get(i).setIsCurrentBike(Boolean.FALSE);
                }
            }
            if (!isDestroyed()) {
                adapterViewPager.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onBikeListChanged(OnBikeListChangedEvent event) {
        // Only events whose flag is set trigger a reload.
        if (event.bikeListChanged) {
            reloadBikeList();
        }
    }

    /*
       BaseActivity listener
   */

    @Override
    public void onCancelPressed(OkCancelDialog dialog) {
        super.onCancelPressed(dialog);
        // Cancel makes bikeToConnect the user's current bike. After a lost connection,
        // restoreCurrentBikeAndShowError has set that to the previously current bike, so
        // cancelling reverts the switch.
        UserSingleton.get().getUser().setCurrentBike(bikeToConnect);
        reloadBikeList();
    }

    @Override
    public void onOkPressed(OkCancelDialog dialog) {
        super.onOkPressed(dialog);

        // Retry connecting after a connection error.
        if (dialog.getTag().equals("BIKE_CONNECTION_ERROR")) {
            selectBike(requestedBtName);
        }
    }

    /**
     * Tinting passes 1 to the sound helper and swaps in the alarm overlay and toolbar colour;
     * clearing passes 0 and restores the normal overlay and header colour.
     */
    private void tintLayoutForAlarm(boolean tint) {
        if (tint) {
            mediaPlayerHelpers.handleAlarmSound(1);
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay_alarm));
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_falu_alpha_125));
        } else {
            mediaPlayerHelpers.handleAlarmSound(0);
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay));
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_header));
        }
    }

    /**
     * Restore the saved Bike on the connection attempt before it failed, since it couldn't be established.
     */
    static void restoreCurrentBikeAndShowError(NewSelectBikeActivity activity) {
        // Does nothing when no bike was current before selectBike; otherwise it makes that bike
        // the next target, so Cancel on the dialog can reinstate it.
        if (activity.currentBtName != null) {
            activity.bikeToConnect = activity.currentBtName;
            activity.showConnectionErrorDialog();
        }
    }

    /*
        Bike connection
    */

    static void dismissProgressDialog(NewSelectBikeActivity activity) {
        // dismissAllowingStateLoss lets the dialog close even after the activity state has been
        // saved, where a plain dismiss would throw.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Requests the location permission, then connects to the selected bike.
     */
    public void connectWithPermission() {
        // When the integer resource has_hw_tracker is 2, permission and Bluetooth connection are
        // skipped and the bike is simply marked connected; any other value goes through the
        // location permission request.
        if (getResources().getInteger(R.integer.has_hw_tracker) == 2) {
            BTConnectionManager.setBikeConnected(true);
            BikeConnectionLogic.getInstance().setBikeAsConnected(bikeToConnect);
        } else {
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // If the permission is refused, nothing happens: no progress dialog and no
                    // connection attempt.
                    if (report.areAllPermissionsGranted()) {
                        progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
                        // The retry count is set to 1 before every connection attempt started
                        // here.
                        bikeConnectionLogic.setConnectionRetry(1);
                        bikeConnectionLogic.connectToBike(connectionHandler, bikeToConnect);
                        // When the app is in the background, a one-shot listener is registered; it
                        // only unregisters itself once the app returns to the foreground.
                        if (LifecycleManager.get().isInBackground()) {
                            LifecycleManager.get().registerListener(new LifecycleManager.Listener() {
                                @Override
                                public void onBecameForeground() {
                                    LifecycleManager.get().unregisterListener(this);
                                }

                                @Override
                                public void onBecameBackground() {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // No rationale is shown; the request continues straight to the system prompt.
                    token.continuePermissionRequest();
                }
            }).onSameThread().check();
        }
    }

    @Override
    public void showConnectionErrorDialog() {
        // The tag lookup keeps at most one connection-error dialog on screen, and none is shown
        // while the activity is finishing.
        if (!isFinishing() && getSupportFragmentManager().findFragmentByTag("BIKE_CONNECTION_ERROR") == null) {
            OkCancelDialog dialog = OkCancelDialog.newInstance(
                    this,
                    R.string.bike_not_found,
                    getString(R.string.text_insert_code_error2_title),
                    R.string.text_insert_code_error_btn_try,
                    R.string.text_insert_code_error_btn_abort);
            dialog.show(getSupportFragmentManager(), "BIKE_CONNECTION_ERROR");
        }
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state) {
        // Only the alarm state tints the layout.
        if (state != TrackerState.ALARM) {
            tintLayoutForAlarm(false);
        } else {
            tintLayoutForAlarm(true);
        }
    }

    /**
     * It lets the user choose a bike from this list and tries to connect.
     */
    @Subscribe
    public void onChangeCurrentBikeSelected(ChangeCurrentBikeEvent event) {
        // Only the confirm action selects a bike. The bike is taken by the pager's current index,
        // so pages and bikeList must keep the same order.
        if (event.itemId == R.id.action_confirm) {
            String btName = bikeList.get(vpPager.getCurrentItem()).getBtName();
            selectBike(btName);
        }
    }

    /**
     * Private method for managing bike selection.
     * It closes the current connection and connects to the chosen bike.
     *
     * @param btName the Bluetooth name of the bike
     */
    private void selectBike(String btName) {
        // Marks a user-initiated switch, which the connection handler clears on success. The old
        // session is closed and the data logger and per-bike managers are reset before Bluetooth
        // is checked, so even a refused Bluetooth request leaves the old bike disconnected.
        userChoseAnotherBike = true;
        requestedBtName = btName;
        // Shut down connection stuff
        bikeConnectionLogic.closeConnectionAndSendToServer(false);
        // Kill former options
        DataLoggerLogic.get().killSchedulerForcedByUser();
        DataLoggerLogic.clear();
        AutonomyManager.getInstance().resetInstance();
        AssistLevelManager.getInstance().resetInstance();
        StateOfChargeManager.getInstance().resetInstance();

        // The current bike, if any, is saved before connecting so a failure can restore it.
        currentBtName = UserSingleton.get().getCurrentBike() != null
                ? UserSingleton.get().getCurrentBike().getBtName() : null;

        // Connect to the chosen bike, or to the current one if no name was given.
        if (!"".equals(btName)) {
            // Only the exact empty string falls back to the previous current bike; a null name is
            // not equal to "" and is used as given.
            bikeToConnect = btName;
        } else {
            bikeToConnect = currentBtName;
        }

        // Before starting to connect, we have to be sure that the device has the BT enabled.
        BikeListLogic.get().setCaller(this);
        // The caller is set just before the check, which reports the Bluetooth state back through
        // this handler's what code.
        BikeListLogic.get().checkIfBTisEnabled(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: //No device supports Bluetooth, or that Bluetooth is otherwise unavailable.
                        ErrorDialog.newInstance(R.string.bt_no_bluetooth_found).show(getSupportFragmentManager(), ErrorDialog.TAG);
                        // Both the unavailable and the off cases record Bluetooth as off in the
                        // application and in the REST helper; only case 2 goes on to connect
                        // directly.
                        ApplicationSingleton.getApplication().setBluetoothOn(false);
                        VolleyRestHelper.getInstance().setBtOn(false);
                        break;
                    case 1: // BT is otherwise off, and let the system ask for permission to enable it.
                        // Bluetooth OFF
                        ApplicationSingleton.getApplication().setBluetoothOn(false);
                        VolleyRestHelper.getInstance().setBtOn(false);
                        Intent discoverableIntent =
                                new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Request code 1 lands in the result-code switch of onActivityResult,
                        // where RESULT_OK resumes the connection.
                        startActivityForResult(discoverableIntent, 1);
                        break;
                    case 2: // BT is On, we can connect.
                        // Bluetooth ON
                        ApplicationSingleton.getApplication().setBluetoothOn(true);
                        VolleyRestHelper.getInstance().setBtOn(true);
                        connectIfReady(NewSelectBikeActivity.this);
                        break;
                }

            }
        });
    }

    /**
     * Static helper taking the activity explicitly; it connects only when the inherited
     * bikeConnectionLogic exists.
     */
    static void connectIfReady(NewSelectBikeActivity activity) {
        // The connection will be established only if the bikeConnectionLogic is not null.
        if (activity.bikeConnectionLogic != null) {
            activity.connectWithPermission();
        }
    }

    /*
        Fragment Adapter
     */

    public class SelectBikePagerAdapter extends AbstractPagerAdapter {

        public SelectBikePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a replaced bikeList is shown in full.
            return POSITION_NONE;
        }

        @Override
        protected Fragment getCurrentItem(int position) {
            Bundle args = new Bundle();
            // The entity goes into the bundle through a cast to Serializable, so BikeEntity must
            // implement it or this throws ClassCastException.
            args.putSerializable("ARG_BIKE_ENTITY", (Serializable) bikeList.get(position));
            return BikeDetailFragment.newInstance(args);
        }

        @Override
        protected CharSequence getAbstractPageTitle(int position) {
            return null;
        }

        @Override
        public int getNumberOfItems() {
            // Read through the outer field so a list replaced by reloadBikeList is picked up on
            // the next count.
            return NewSelectBikeActivity.this.bikeList.size();
        }
    }
}
