/*
 * Shows a bottom-sheet action menu for one person in the crash contact list, described entirely by
 * intent extras: name, avatar link, user id, user type and whether the phone-call row is offered.
 * Tapping the phone row asks CrashLogic to mark that user for phone calls, and tapping delete asks
 * it to remove the user. Either success sets RESULT_REFRESH and closes the sheet without a
 * transition. A server error or a missing connection only shows a toast and leaves the sheet open.
 * Touching outside closes it with no result set.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.CrashLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.squareup.picasso.Picasso;

public class CrashListActionBottomSheetActivity extends BaseActivity implements BaseActivity.OnDispatchActivityEventListener {

    /**
     * Result code sent back to the launching screen after a successful change;
     * CrashSearchUserActivity also returns it after adding a contact.
     */
    public static final int RESULT_REFRESH = 2;
    /**
     * Boolean extra; when it is missing the default is false and the phone-call row is hidden.
     */
    public static final String EXTRA_PHONE_RELATED_ROW = "EXTRA_PHONE_RELATED_ROW";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    /**
     * Read with getSerializableExtra and cast to CrashContactDTO.CrashUserType, so a caller that
     * stores another type under this key makes the cast throw.
     */
    public static final String EXTRA_USER_TYPE = "EXTRA_USER_TYPE";
    public static final String EXTRA_NAME = "EXTRA_NAME";
    public static final String EXTRA_IMAGE_LINK = "EXTRA_IMAGE_LINK";
    public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";


    /**
     * Back goes through the base handling and then through finishWithoutAnimation, so the sheet
     * closes with no transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithoutAnimation();
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    /**
     * Left empty: this sheet does not react to tracker states.
     */
    @Override
    public void onDispatchTrackerEvent(TrackerState state) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_crash_list_actions_bottom_sheet);

        ImageView authorImage = (ImageView) findViewById(R.id.author_image);
        RelativeLayout phone = (RelativeLayout) findViewById(R.id.set_phone_call);
        phone.setVisibility(getIntent().getBooleanExtra(EXTRA_PHONE_RELATED_ROW, false) ? View.VISIBLE : View.GONE);

        phone.setOnClickListener(view -> setPhoneCall());
        findViewById(R.id.delete_from_list).setOnClickListener(view -> deleteUser());

        TextView name = (TextView) findViewById(R.id.content_title);
        findViewById(R.id.touch_outside).setOnClickListener(view -> finishWithoutAnimation());

        // Picasso shows the placeholder while loading and the same drawable on error, crops the
        // image to fill the view, and then draws it as a circle with CircleTransformation.
        Picasso.with(this)
                .load(getIntent().getStringExtra(EXTRA_IMAGE_LINK))
                .fit()
                .centerCrop()
                .error(R.drawable.esb_photo_placeholder)
                .placeholder(R.drawable.esb_photo_placeholder)
                .transform(new CircleTransformation())
                .into(authorImage);

        name.setText(getIntent().getStringExtra(EXTRA_NAME));
    }

    private void setPhoneCall() {
        if (ConnectionHelper.isConnected(this)) {
            // Sends the user id and type taken from the intent; success closes the sheet with
            // RESULT_REFRESH, and an error keeps it open with a server-error toast.
            new CrashLogic().setUserForPhoneCall(getIntent().getStringExtra(EXTRA_USER_ID), (CrashContactDTO.CrashUserType) getIntent().getSerializableExtra(EXTRA_USER_TYPE), true, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String TAG, String SUCCESS) {
                    setResultAndFinish(CrashListActionBottomSheetActivity.this);
                }

                @Override
                public void onResponseError(String TAG, int ERROR_CODE) {
                    Toast.makeText(CrashListActionBottomSheetActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseParsed(String TAG, Object parsedObject) {
                }
            });
        } else {
            Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteUser() {
        if (ConnectionHelper.isConnected(this)) {
            new CrashLogic().deleteUserFromList(getIntent().getStringExtra(EXTRA_USER_ID), (CrashContactDTO.CrashUserType) getIntent().getSerializableExtra(EXTRA_USER_TYPE), new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String TAG, String SUCCESS) {
                    setResultAndFinish(CrashListActionBottomSheetActivity.this);
                }

                @Override
                public void onResponseError(String TAG, int ERROR_CODE) {
                    Toast.makeText(CrashListActionBottomSheetActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseParsed(String TAG, Object parsedObject) {
                }
            });
        } else {
            Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the activity as a parameter so both anonymous listeners can share it. setResult comes
     * before finishing so the result is delivered to the caller.
     */
    static void setResultAndFinish(CrashListActionBottomSheetActivity activity) {
        activity.setResult(RESULT_REFRESH);
        activity.finishWithoutAnimation();
    }

    /**
     * Passing 0 for both the enter and exit animation suppresses the transition; it is called
     * right after finish, where Android expects it.
     */
    private void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }
}
