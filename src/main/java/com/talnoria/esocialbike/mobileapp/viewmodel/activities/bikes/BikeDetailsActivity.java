/*
 * Shows the bike passed in the intent and wires its four entries. Profile and passport both go
 * through requestBikeDocument, which sends a GET for the user and bike and delivers the reply on
 * the main thread to a listener, as raw JSON text or as an error code. Battery change opens its
 * screen directly. Removal first asks for confirmation, then drops the cached bike list and calls
 * the removal logic. The bike field is set once in onCreate and read by every later request, so
 * the screen closes at once when the extra is missing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeRemoveLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.services.rest.response.BikePassportResponse;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about one bike (extra bikeEntity): picture and name, with entries for the bike
 * profile (specifications and manual), the bike passport, the battery change and the removal of
 * the bike. A removed bike returns result 111.
 */
public class BikeDetailsActivity extends BaseActivity {

    public static final String EXTRA_BIKE_ENTITY = "bikeEntity";

    private static final String TAG = BikeDetailsActivity.class.getSimpleName();
    private static final String TAG_REMOVE_BIKE_DIALOG = "REMOVE_BIKE_DIALOG";

    /**
     * Used by the removal listener for its toasts.
     */
    Context context;

    private BikeEntity bike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_bike_details);
        addToolbar(getString(R.string.bike_profile), true);

        // Finishing and returning before any view is touched means every click handler below can
        // read bike without a null check.
        bike = (BikeEntity) getIntent().getSerializableExtra(EXTRA_BIKE_ENTITY);
        if (bike == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.bike_details_name)).setText(bike.getNameExtended());
        ((TextView) findViewById(R.id.bike_details_nickname)).setText(bike.getNickname() != null ? bike.getNickname() : "");
        // The same placeholder is used while loading and on error, so a bike without a usable
        // image still shows the add-bike picture.
        Picasso.with(this)
                .load(UserInterfaceHelper.getBikeImageUrl(bike.getImg()))
                .placeholder(R.drawable.esb_addbike_placeholder)
                .error(R.drawable.esb_addbike_placeholder)
                .into((ImageView) findViewById(R.id.bike_details_image));

        findViewById(R.id.bike_details_profile).setOnClickListener(v -> openBikeProfile());
        findViewById(R.id.bike_details_passport).setOnClickListener(v -> openBikePassport());
        findViewById(R.id.bike_details_change_battery).setOnClickListener(v ->
                startActivity(new Intent(this, ChangeBatteryActivity.class)));
        findViewById(R.id.bike_details_remove).setOnClickListener(v -> confirmRemoval());
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    private void openBikeProfile() {
        // The profile reply goes to a named listener that is given the intent of the screen to
        // open; the passport reply is handled inline below.
        requestBikeDocument("getBikeProfile", new BikeProfileResponseListener(this, new Intent(this, BikeProfileActivity.class)));
    }

    private void openBikePassport() {
        requestBikeDocument("getBikePassport", new VolleyResponseListener() {
            @Override
            public void onResponseParsed(String tag, Object response) {
                // The cast holds because requestBikeDocument always passes String.valueOf of the
                // message object; Gson maps that JSON onto the passport, which travels to the next
                // screen as an extra.
                BikePassportResponse passport = new Gson().fromJson((String) response, BikePassportResponse.class);
                Intent intent = new Intent(BikeDetailsActivity.this, BikePassportActivity.class);
                intent.putExtra("bikePassportResponse", passport);
                startActivity(intent);
            }

            @Override
            public void onResponseSuccess(String tag, String response) {
            }

            @Override
            public void onResponseError(String tag, int error) {
                Toast.makeText(BikeDetailsActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * GET {userId, bikeId} on the given path; the reply body reaches the listener's
     * onResponseParsed as the raw JSON text.
     */
    private void requestBikeDocument(final String pathKey, final VolleyResponseListener listener) {
        // Without a logged-in user the tap does nothing and shows no message.
        User user = UserSingleton.get().getUser();
        if (user == null) {
            return;
        }
        // Offline taps show the base screen's no-network notice and send nothing.
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("userId", user.getUserId());
            params.put("bikeId", bike.getId());
        } catch (JSONException e) {
            TalnoriaLogger.logError(TAG, "Bike request parameters", e);
            return;
        }
        // The URL is the server root plus the path looked up by key, for example the
        // "getBikePassport" entry. A Handler on the main looper makes the listener run on the UI
        // thread, where it may show toasts and start activities.
        VolleyRestHelper.getInstance().sendVolleyRequest(getApplicationContext(), "GET",
                mApp.getServerPath() + mApp.getPath(pathKey), params, true, user.getApiKey(), user.getUserId(),
                bike.getId(), BaseLogic.socialRequestPriorityNormal, true, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // An HTTP error status arrives as a number in place of the reply body.
                        if (msg.what != BaseLogic.RESPONSE_RECEIVED || msg.obj == null || msg.obj instanceof Integer) {
                            // An Integer body such as 404 is passed as the error code 404;
                            // otherwise the message's what value stands in as the code.
                            listener.onResponseError(pathKey, msg.obj instanceof Integer ? (Integer) msg.obj : msg.what);
                        } else {
                            // The path key doubles as the request tag, so one listener can tell
                            // the profile and passport replies apart.
                            listener.onResponseParsed(pathKey, String.valueOf(msg.obj));
                        }
                    }
                });
    }

    private void confirmRemoval() {
        // Cancel leaves everything as it is; only OK leads to removeBike.
        OkCancelDialog.newInstance(new OkCancelDialog.OkCancelDialogListener() {
            @Override
            public void onOkPressed(OkCancelDialog dialog) {
                removeBike();
            }

            @Override
            public void onCancelPressed(OkCancelDialog dialog) {
            }
        }, R.string.confirm_remove_bike, getString(R.string.remove_bike)).show(getSupportFragmentManager(), TAG_REMOVE_BIKE_DIALOG);
    }

    private void removeBike() {
        // The connection is checked before the cache is reset, so an offline attempt keeps the
        // cached list untouched.
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        // The cached bike list of the user is stale once the bike is removed.
        VolleyRestHelper.getInstance().resetCache(this,
                mApp.getPath("bikeUserList") + "_" + UserSingleton.get().getUser().getUserId());
        // The cache key joins the bike-list path and the user id with an underscore; user id 42
        // gives the path followed by "_42".
        new BikeRemoveLogic().remove(UserSingleton.get().getUser().getUserId(), bike.getId(),
                new BikeRemovalResponseListener(this));
    }
}
