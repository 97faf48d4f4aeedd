/*
 * Keeps one shared object that tracks bike software update state and turns update events into
 * screen feedback and server calls. Each dispatch method first sets the installing flag, and two
 * of them also save or remove the SHARED_PREF_SW_AVAILABLE preference. It then either posts a
 * callback to BikeSoftwareUpdateActivity when that screen is the current activity, or shows a
 * dialog over whatever screen is current. The two request methods build a diagnostic-server URL,
 * send it through the Volley helper and report to a VolleyResponseListener on the main looper.
 * Starting the install itself is handed to the BLE command chain held by DataLoggerLogic.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.text.AppHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.SoftwareUpdateInfoDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.util.NetworkUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeSoftwareUpdateActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class SoftwareUpdateLogic extends BaseLogic {

    ////////////////////////////////////////////////////////////////
    //    DEFINES
    ////////////////////////////////////////////////////////////////

    public static final String SHARED_PREF_SW_AVAILABLE = "SHARED_PREF_SW_AVAILABLE";

    public static final String TAG = "SoftwareUpdateLogic";
    /**
     * True only between dispatchSoftwareIsInstallingEvent and the next available, successful or
     * force-update call, and kept only in memory.
     */
    private boolean installing = false;

    private static SoftwareUpdateLogic instance;
    /**
     * Holds whatever setInstanceSoftware last stored and is null until then; no method here fills
     * it.
     */
    private SoftwareUpdateInfoDTO softwareUpdateInfo;


    //----------------------------------------------------------------------------------------------
    //    CONSTRUCTORS
    //----------------------------------------------------------------------------------------------

    private SoftwareUpdateLogic() {
        super();
    }


    //----------------------------------------------------------------------------------------------
    //    PUBLIC METHODS
    //----------------------------------------------------------------------------------------------


    ////////////////////////////////////////////////////////////////
    //    INSTANCE OF SINGLETON
    ////////////////////////////////////////////////////////////////

    public static SoftwareUpdateLogic get() {
        // The single instance is created on the first call and returned on every later one.
        return instance == null ? instance = new SoftwareUpdateLogic() : instance;
    }


    ////////////////////////////////////////////////////////////////
    //    UPDATE SW ALERT
    ////////////////////////////////////////////////////////////////

    public void dispatchSoftwareIsInstallingEvent() {
        // The flag is set before any screen is touched, so isInstalling already returns true when
        // the screen's callback runs.
        setIsInstalling(true);

        Activity current = BaseActivity.currentActivity;
        if (current instanceof BikeSoftwareUpdateActivity) {
            // UI work is posted to the main looper because this method can be called from any
            // thread. The lambda uses the screen captured when the check was made.
            new Handler(Looper.getMainLooper()).post(() -> ((BikeSoftwareUpdateActivity) current).onSoftwareUpdateInstalling());
        }
    }

    public void dispatchSoftwareUpdateEvent() {
        // The preference is saved before the screen step, so a screen opened later can still see
        // that an update is pending.
        SharedPreferenceManager.get().save(SHARED_PREF_SW_AVAILABLE, true);
        setIsInstalling(false);

        Context context = BaseActivity.currentActivity;

        // When the update screen is already current it is told directly; any other screen gets a
        // confirmation dialog instead.
        if (context instanceof BikeSoftwareUpdateActivity) {
            new Handler(Looper.getMainLooper()).post(() -> ((BikeSoftwareUpdateActivity) context).onSoftwareUpdateAvailable());
        } else {
            int swInstallConfirm = R.string.sw_install_confirm_label;
            int swAvailable = R.string.sw_update_available_label;

            // The builder is set up on the calling thread, and only create and show are posted to
            // the main looper.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(swInstallConfirm)
                    .setTitle(swAvailable);

            builder.setPositiveButton(R.string.sw_install_confirm_button, (dialog, which) -> {
                Intent intent = new Intent(context, BikeSoftwareUpdateActivity.class);
                // With CLEAR_TOP and SINGLE_TOP together, an update screen already in the back
                // stack is brought forward and receives this intent instead of a second copy being
                // stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            });
            // Declining only closes the dialog; the saved preference stays set.
            builder.setNegativeButton(R.string.setting_ko_btn, (dialog, which) -> dialog.dismiss());
            new Handler(Looper.getMainLooper()).post(() -> builder.create().show());
        }
    }

    public void dispatchSoftwareUpdateSuccessful() {
        // Removing the preference clears the pending-update mark that dispatchSoftwareUpdateEvent
        // saved.
        SharedPreferenceManager.get().remove(SHARED_PREF_SW_AVAILABLE);
        setIsInstalling(false);

        Activity context = BaseActivity.currentActivity;

        if (context instanceof BikeSoftwareUpdateActivity) {
            new Handler(Looper.getMainLooper()).post(() -> ((BikeSoftwareUpdateActivity) context).onSoftwareUpdatedSuccessful());
        } else {
            int swInstalled = R.string.sw_updated_label;
            int swTitle = R.string.sw_update_main_title;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(swInstalled)
                    .setTitle(swTitle);

            // This dialog's single button only dismisses it; unlike the available dialog, it does
            // not open the update screen.
            builder.setPositiveButton(R.string.sw_install_waiting_button, (dialog, which) -> dialog.dismiss());
            new Handler(Looper.getMainLooper()).post(() -> builder.create().show());
        }
    }


    ////////////////////////////////////////////////////////////////
    //    UPDATE API CALLS
    ////////////////////////////////////////////////////////////////

    public void getLatestSwInfo(String userId, String bikeId, VolleyResponseListener responseListener) {
        // Without a user id the request is skipped and the listener is never called.
        if (userId == null) {
            return;
        }

        String path = mApp.getPath("software_info");
        // bikeId must be non-null, because String.replace throws on a null replacement; with
        // bikeId 42, each {{bikeId}} in the template becomes 42.
        path = path.replace("{{bikeId}}", bikeId);
        path = AppHelpers.concatThreeStrings(path, "?userId=", userId);
        // The diagnostic server prefix is added last, after the placeholder and query string are
        // in place.
        path = getServerPathDiagnostic() + path;

        final String apiName = "software_info";
        // The listener sits in a one-element array so the callback can clear it after the first
        // message, and later messages then skip the success path.
        final VolleyResponseListener[] listener = {responseListener};
        JSONObject jsonObject = new JSONObject();

        // Callbacks arrive on the main looper, so listener methods run on the main thread.
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "GET", path, jsonObject, true, AppHelpers.getCurrentUserApiKey(), userId, userId,
                BaseLogic.socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(@NotNull Message msg) {
                        super.handleMessage(msg);
                        String response;
                        // A what of 0 marks a delivered response; any other value is reported to
                        // the original listener as error 500.
                        if (msg.what == 0) {
                            if (msg.obj != null && listener[0] != null) {
                                // Error payloads are detected from their text form and then passed
                                // on as the object itself, so the cast expects an error to arrive
                                // as an Integer.
                                if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                    listener[0].onResponseError(apiName, (Integer) msg.obj);
                                } else {
                                    response = String.valueOf(msg.obj);
                                    listener[0].onResponseSuccess(apiName, response);
                                }
                            }
                        } else {
                            responseListener.onResponseError(apiName, 500);
                        }
                        listener[0] = null;
                    }
                });
    }

    public SoftwareUpdateInfoDTO getInstanceSoftware() {
        return softwareUpdateInfo;
    }

    public boolean isInstalling() {
        return installing;
    }

    public void sendForceUpdate(String bikeId, VolleyResponseListener responseListener) {
        if (bikeId == null) {
            return;
        }

        // The installing flag is cleared before the request is sent, whatever the outcome.
        setIsInstalling(false);
        String path = mApp.getPath("bike_force_update");
        path = path.replace("{{bikeId}}", bikeId);
        path = getServerPathDiagnostic() + path;

        // Results are reported under the software_info name, the same as getLatestSwInfo, so a
        // listener shared by both calls cannot tell them apart by name.
        final String apiName = "software_info";
        final VolleyResponseListener[] listener = {responseListener};
        // The PUT carries an empty JSON body, and the bike is identified only by the path.
        JSONObject jsonObject = new JSONObject();

        // Unlike getLatestSwInfo, the identity sent here comes from the signed-in user rather than
        // an argument.
        final String currentUserId = AppHelpers.getCurrentUserId();
        VolleyRestHelper.getInstance().sendVolleyRequest(ApplicationSingleton.getApplication().getContext(),
                "PUT", path, jsonObject, true,
                AppHelpers.getCurrentUserApiKey(), currentUserId, currentUserId,
                BaseLogic.socialRequestPriorityHigh, ConnectionHelper.isConnected(mApp), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(@NotNull Message msg) {
                        super.handleMessage(msg);
                        String response;
                        if (msg.what == 0) {
                            if (msg.obj != null && listener[0] != null) {
                                if (NetworkUtil.checkIsErrorResponse(String.valueOf(msg.obj))) {
                                    listener[0].onResponseError(apiName, (Integer) msg.obj);
                                } else {
                                    response = String.valueOf(msg.obj);
                                    listener[0].onResponseSuccess(apiName, response);
                                }
                            }
                        } else {
                            responseListener.onResponseError(apiName, 500);
                        }
                        listener[0] = null;
                    }
                });
    }

    public void sendStartSoftwareUpdate() {
        // When DataLoggerLogic has no command chain, nothing is sent and the caller is not told.
        BleCommandChain chain = DataLoggerLogic.getBleCommandChain();

        if (chain != null) {
            chain.sendFotaInstallCommand();
        }
    }

    public void setInstanceSoftware(SoftwareUpdateInfoDTO softwareUpdateInfo) {
        this.softwareUpdateInfo = softwareUpdateInfo;
    }

    public void setIsInstalling(boolean isInstalling) {
        this.installing = isInstalling;
    }

    //----------------------------------------------------------------------------------------------
    //    TEMPLATING
    //----------------------------------------------------------------------------------------------

    public interface SoftwareUpdateInterface {

        /**
         * Same names as the callbacks the dispatch methods post to BikeSoftwareUpdateActivity on
         * the main looper.
         */
        void onSoftwareUpdateAvailable();

        void onSoftwareUpdateInstalling();

        void onSoftwareUpdatedSuccessful();
    }


}
