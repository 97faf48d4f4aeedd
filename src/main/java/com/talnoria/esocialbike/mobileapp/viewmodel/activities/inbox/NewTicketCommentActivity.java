/*
 * Lets the user send a support ticket about their current bike: the type and preset text arrive as
 * Intent extras, the fragment reports a send through onSendTicket, and the ticket is posted with
 * the user id and the bike's battery and bike serials. Sending needs a current bike with a bike
 * serial, a connection, and text that is neither empty nor a single space. Under the ZEG brand
 * setting a confirmation dialog comes before posting and a dialog after success; otherwise an
 * achievement popup is shown. On success the activity finishes; on failure it stays open.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.NewTicketCommentFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import app.text.AppHelpers;

public class NewTicketCommentActivity extends SingleFragmentActivity
        implements NewTicketCommentFragment.OnSendTicketListener, BaseActivity.OnDispatchActivityEventListener {

    /**
     * Posts the ticket and reacts on the Handler, which binds to the Looper of the calling thread:
     * what 0 is success, 2 a server error shown as a toast, 503 no network shown with the noNet
     * dialog; any other code is ignored and the screen stays open.
     */
    private void submitTicket(final String type, final String text) {
        // The current bike is read without a null check; onSendTicket makes sure a bike with a
        // bike serial exists before any path reaches here.
        new InboxLogic().postNewTicket(AppHelpers.getUserId(),
                UserSingleton.get().getUser().getCurrentBike().getBatterySerial(),
                UserSingleton.get().getUser().getCurrentBike().getBikeSerial(),
                text,
                type,
                new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0: {
                                if (ApplicationSingleton.getApplication().getSettings().isBrandZEG()) {
                                    // For ZEG the activity finishes only when the confirmation
                                    // dialog is dismissed, so the user sees it first.
                                    ErrorDialog.newInstance(R.string.zeg_confirm_ticket_sent, getString(R.string.zeg_confirm_ticket_sent_title), new ErrorDialog.ErrorDialogListener() {
                                        @Override
                                        public void onDismiss(final ErrorDialog errorDialog) {
                                            finish();
                                        }
                                    }).show(getSupportFragmentManager(), ErrorDialog.TAG);
                                } else {
                                    // Other brands show the popup and finish at once.
                                    showPopUpAch(R.drawable.placeholder_achievement, getString(R.string.popup_send), 0, true);
                                    finish();
                                }
                                break;
                            }
                            case 2: {
                                Toast.makeText(NewTicketCommentActivity.this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 503:
                                noNet.show();
                        }
                    }
                });
    }

    @Override
    protected String getFragmentTag(int type) {
        return NewTicketCommentFragment.TAG;
    }

    @Override
    protected Fragment createFragment(int type) {
        // Both extras are set by NewTicketSelectTypeActivity, under type and under testo, its
        // EXTRA_TEXT key.
        String pType = getIntent().getStringExtra("type");
        String testo = getIntent().getStringExtra("testo");
        return NewTicketCommentFragment.newInstance(pType, testo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.NewTicketSelectTypeActivity));

        // show back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
    }

    @Override
    public void onSendTicket(final String type, final String text) {
        // Without a current bike or bike serial the send is dropped with no message; this check
        // also guards submitTicket, which reads the bike unchecked.
        if (UserSingleton.get().getUser().getCurrentBike() != null && UserSingleton.get().getUser().getCurrentBike().getBikeSerial() != null) {
            validateAndSubmitTicket(type, text);
        }
    }

    private void validateAndSubmitTicket(final String type, final String text) {
        if (ConnectionHelper.isConnected(mApp)) {
            // Only the exact strings "" and " " count as empty, so other whitespace-only text is
            // sent.
            if (!text.equals("") && !text.equals(" ")) {
                if (ApplicationSingleton.getApplication().getSettings().isBrandZEG()) {
                    // Only OK leads to submitTicket; cancel does nothing here, so no ticket is
                    // posted.
                    OkCancelDialog.newInstance(new OkCancelDialog.OkCancelDialogListener() {
                        @Override
                        public void onOkPressed(final OkCancelDialog okCancelDialog) {
                            submitTicket(type, text);
                        }

                        @Override
                        public void onCancelPressed(final OkCancelDialog okCancelDialog) {
                        }
                    }, R.string.zeg_confirm_ticket_send, getString(R.string.zeg_confirm_ticket_send_title)).show(getSupportFragmentManager(), OkCancelDialog.TAG);
                } else {
                    submitTicket(type, text);
                }
            } else {
                Toast.makeText(NewTicketCommentActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
            }
        } else {
            noNet.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden before the base teardown in super.onDestroy runs.
        OSUtils.hideKeyboard(NewTicketCommentActivity.this);
        super.onDestroy();
    }

    @Override
    public void onDispatchTrackerEvent(final OnDispatchActivityEventListener.TrackerState trackerState) {
        // Only the alarm state tints the layout.
        if (trackerState != TrackerState.ALARM) {
            tintLayoutForAlarm(false);
        } else {
            tintLayoutForAlarm(true);
        }
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 64206 with non-null data is forwarded to the application's callback
        // manager; other results stop at the base class.
        if (requestCode == 64206 && data != null) {
            ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }
}
