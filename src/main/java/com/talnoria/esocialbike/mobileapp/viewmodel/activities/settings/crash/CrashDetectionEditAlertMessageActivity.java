/*
 * Lets the user edit the custom crash alert message and saves it to the server as a profile
 * update. The fragment reports the text through onMessageChange. The activity checks that the text
 * is non-empty and that the device is online. It then builds an UpdateUserDTO with the user id,
 * token and Facebook id, plus an EsbParam whose CrashParam holds the message. It sends this
 * through PersonalPageLogic.updateProfile while a progress dialog is shown. The dialog is
 * dismissed on an error or on a parsed response, and only the parsed response closes the screen.
 * Toolbar setup, Up navigation and alarm tinting match the other crash settings screens.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.CrashParam;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.EsbParam;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.CrashDetectionEditAlertMessageFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;

public class CrashDetectionEditAlertMessageActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener, CrashDetectionEditAlertMessageFragment.CrashDetectionEditMessageListener
{

    /**
     * Created once per activity instance and reused for every save attempt: it is shown just
     * before the request and dismissed in the error and parsed callbacks.
     */
    private ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);

    @Override
    protected android.app.Fragment createFragment(int fragmentId) {
        return CrashDetectionEditAlertMessageFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int fragmentId) {
        return CrashDetectionEditAlertMessageFragment.TAG;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.keep_me_safe));
        putFragmentContainerUnderToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setUpToolbarImage() {
        ImageView toolbarBackgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        toolbarBackgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.esb_bg));
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_header));
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    public void onDispatchTrackerEvent(TrackerState state) {
        // Only the alarm state tints the layout.
        if (state == TrackerState.ALARM) {
            tintLayoutForAlarm(true);
        } else {
            tintLayoutForAlarm(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by the fragment with the edited text. A null or empty string only shows the
     * empty-field toast, and being offline only shows the no-network toast; in both cases no
     * request is sent and no dialog appears.
     */
    @Override
    public void onMessageChange(String message) {
        if(message != null && !message.isEmpty()) {
            if (ConnectionHelper.isConnected(this)) {
                UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getUserToken());
                CrashParam crash = new CrashParam();
                crash.setCustomCrashMsg(message);
                EsbParam esbParam = new EsbParam();
                esbParam.setCrash(crash);
                // Every update sent from this screen carries crashEnabled set to true along with
                // the new message.
                crash.setCrashEnabled(true);
                updateUserDTO.setEsbParam(esbParam);
                // The Facebook id comes from the user cached in UserSingleton, not from the
                // fragment.
                updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());

                progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);

                PersonalPageLogic personalPageLogic = new PersonalPageLogic();
                personalPageLogic.updateProfile(updateUserDTO, false, new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String TAG, String SUCCESS) {

                    }

                    @Override
                    public void onResponseError(String TAG, int ERROR_CODE) {
                        progressDialog.dismiss();
                        Toast.makeText(CrashDetectionEditAlertMessageActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponseParsed(String TAG, Object parsedObject) {
                        // A parsed response is the only path that closes the editor; after an
                        // error the dialog goes away but the user stays on this screen and can
                        // submit again.
                        progressDialog.dismiss();
                        finish();
                    }
                });
            }
            else {
                Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(this, R.string.empty_field, Toast.LENGTH_SHORT).show();
        }
    }

}
