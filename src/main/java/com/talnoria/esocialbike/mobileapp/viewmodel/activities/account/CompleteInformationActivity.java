/*
 * Builds the profile form from the intent extras and waits for the form to call one of two
 * callbacks. onRegister creates the account and, unless the server reports an existing user,
 * passes birth date, privacy and contact e-mail to saveProfile. onUpdateUserInfo builds a complete
 * update and calls saveProfile directly. Both paths share the progress dialog and the 503 handling
 * in showServerError. saveProfile closes the screen on success and leaves it open on failure.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RegisterLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account.CompleteInformationActivityFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;

/**
 * The profile form: name, surname, e-mail, birth date, height, weight and private profile.
 * With EXTRA_SHOULD_UPDATE_INFO the known data of the logged user is completed on the server;
 * otherwise the form creates the account for the e-mail and EXTRA_PASSWORD chosen on the
 * registration page. Either way the screen returns RESULT_OK once the server has the data.
 */
public class CompleteInformationActivity extends SingleFragmentActivity
        implements CompleteInformationActivityFragment.OnFragmentInteractionListener {

    /**
     * Each of these keys is copied by createFragment into the form argument of the matching name.
     */
    public static final String EXTRA_NAME = "EXTRA_NAME";
    public static final String EXTRA_SURNAME = "EXTRA_SURNAME";
    public static final String EXTRA_HEIGHT = "EXTRA_HEIGHT";
    public static final String EXTRA_WEIGHT = "EXTRA_WEIGHT";
    public static final String EXTRA_IS_METRIC = "EXTRA_IS_METRIC";
    public static final String EXTRA_DATE_OF_BIRTH = "EXTRA_DATE_OF_BIRTH";
    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_SHOULD_UPDATE_INFO = "EXTRA_SHOULD_UPDATE_INFO";
    /**
     * A Facebook account: the contact e-mail is confirmed with a code.
     */
    public static final String EXTRA_IS_FB = "EXTRA_IS_FB";
    /**
     * Password of the account being registered.
     */
    public static final String EXTRA_PASSWORD = "EXTRA_PASSWORD";

    /**
     * One dialog instance serves every request on this screen; the guards in showProgress and
     * dismissProgress make repeated calls harmless.
     */
    private final ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.please_wait);

    /**
     * The EXTRA_* values become the form's ARG_* arguments; absent extras leave the form's
     * defaults.
     */
    @Override
    protected Fragment createFragment(int index) {
        Intent intent = getIntent();
        Bundle args = new Bundle();
        copyString(intent, EXTRA_NAME, args, CompleteInformationActivityFragment.ARG_NAME);
        copyString(intent, EXTRA_SURNAME, args, CompleteInformationActivityFragment.ARG_SURNAME);
        copyString(intent, EXTRA_EMAIL, args, CompleteInformationActivityFragment.ARG_EMAIL);
        copyString(intent, EXTRA_DATE_OF_BIRTH, args, CompleteInformationActivityFragment.ARG_DATE_OF_BIRTH);
        // hasExtra is checked because getDoubleExtra cannot tell an absent value from a real 0,
        // and writing 0 would replace the form's own default.
        if (intent.hasExtra(EXTRA_HEIGHT)) {
            args.putDouble(CompleteInformationActivityFragment.ARG_HEIGHT, intent.getDoubleExtra(EXTRA_HEIGHT, 0));
        }
        if (intent.hasExtra(EXTRA_WEIGHT)) {
            args.putDouble(CompleteInformationActivityFragment.ARG_WEIGHT, intent.getDoubleExtra(EXTRA_WEIGHT, 0));
        }
        // Both flags are always put, with metric defaulting to true and updating defaulting to
        // false, so the form receives them even on a bare launch.
        args.putBoolean(CompleteInformationActivityFragment.ARG_IS_METRIC, intent.getBooleanExtra(EXTRA_IS_METRIC, true));
        args.putBoolean(CompleteInformationActivityFragment.ARG_IS_UPDATING_INFO, intent.getBooleanExtra(EXTRA_SHOULD_UPDATE_INFO, false));
        // The form checks the e-mail whenever the key is present.
        if (intent.getBooleanExtra(EXTRA_IS_FB, false)) {
            args.putBoolean(CompleteInformationActivityFragment.ARG_IS_FB, true);
        }
        return CompleteInformationActivityFragment.newInstance(args);
    }

    /**
     * hasExtra tests only the key, so an extra that is present but null is still copied as null.
     */
    private static void copyString(Intent intent, String extra, Bundle args, String arg) {
        if (intent.hasExtra(extra)) {
            args.putString(arg, intent.getStringExtra(extra));
        }
    }

    @Override
    protected String getFragmentTag(int index) {
        return CompleteInformationActivityFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.complete_information_title));
        putFragmentContainerUnderToolbar();
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    //region OnFragmentInteractionListener

    /**
     * Creates the account, then stores the data the registration request does not carry.
     */
    @Override
    public void onRegister(String name, String surname, Double height, Double weight, boolean isMetric,
                           String dateOfBirth, boolean isPrivate, String typePass, String email) {
        // Checked before the progress dialog appears, so going offline never leaves a dialog on
        // screen.
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        showProgress();
        // The password is taken from the intent, not from the form; typePass is not forwarded. A
        // missing EXTRA_PASSWORD is passed on as null.
        new RegisterLogic().register(email, getIntent().getStringExtra(EXTRA_PASSWORD), name, surname, height, weight,
                isMetric, new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String tag, String response) {
                        // String.valueOf turns the constant into text so it can be compared with
                        // the raw response body. Any other body counts as a created account.
                        if (String.valueOf(RegisterLogic.USER_EXISTS).equals(response)) {
                            dismissProgress();
                            // The progress dialog is dismissed before the error dialog, and the
                            // screen stays open so another e-mail can be tried.
                            ErrorDialog.newInstance(R.string.register_error_user_exists, getString(R.string.registration_error_title))
                                    .show(getSupportFragmentManager(), ErrorDialog.TAG);
                        } else {
                            // The progress dialog stays up here; it is dismissed in saveProfile's
                            // callbacks when the second request finishes.
                            UpdateUserDTO updateUserDTO = newUpdate();
                            updateUserDTO.setBirthday(dateOfBirth);
                            updateUserDTO.setPrivateProfile(isPrivate);
                            updateUserDTO.setContactEmail(email);
                            saveProfile(updateUserDTO);
                        }
                    }

                    @Override
                    public void onResponseError(String tag, int error) {
                        dismissProgress();
                        showServerError(error);
                    }

                    @Override
                    public void onResponseParsed(String tag, Object response) {
                    }
                });
    }

    @Override
    public void onUpdateUserInfo(String name, String surname, Double height, Double weight, boolean isMetric,
                                 boolean isPrivate, String email) {
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        // Unlike the registration path, every field of the form goes into the update.
        UpdateUserDTO updateUserDTO = newUpdate();
        updateUserDTO.setFirstname(name);
        updateUserDTO.setSurname(surname);
        updateUserDTO.setHeight(height);
        updateUserDTO.setWeight(weight);
        updateUserDTO.setMetric(isMetric);
        updateUserDTO.setPrivateProfile(isPrivate);
        updateUserDTO.setContactEmail(email);
        // The form passes no birth date here; it is the one its date field holds.
        updateUserDTO.setBirthday(FormatUtils.deserializeDateForProfile(
                ((TextView) findViewById(R.id.editDateOfBirth)).getText().toString(), this));
        showProgress();
        saveProfile(updateUserDTO);
    }
    //endregion

    private UpdateUserDTO newUpdate() {
        // The user is used without a null check, so UserSingleton must hold a user whenever an
        // update is built.
        User user = UserSingleton.get().getUser();
        UpdateUserDTO updateUserDTO = new UpdateUserDTO(user.getUserId(), user.getApiKey());
        updateUserDTO.setFbId(user.getFbId());
        return updateUserDTO;
    }

    /**
     * The screen closes with RESULT_OK once the server returns the stored profile.
     */
    private void saveProfile(UpdateUserDTO updateUserDTO) {
        new PersonalPageLogic().updateProfile(updateUserDTO, false, new VolleyResponseListener() {
            @Override
            public void onResponseParsed(String tag, Object response) {
                // Both success callbacks end the same way, so either form of response closes the
                // screen with RESULT_OK.
                dismissProgress();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResponseSuccess(String tag, String response) {
                dismissProgress();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResponseError(String tag, int error) {
                // On failure the screen and the form's input stay, so the user can submit again.
                dismissProgress();
                showServerError(error);
            }
        });
    }

    private void showServerError(int error) {
        // 503 is treated as no connection, in line with the offline checks; any other code, such
        // as 500, gets the generic server-error toast.
        if (error == 503) {
            noNet.show();
        } else {
            Toast.makeText(this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgress() {
        // The check stops a second call from showing the same dialog instance again.
        if (!progressDialog.isShowing()) {
            progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
        }
    }

    private void dismissProgress() {
        // Skips an instance that was never added. dismissAllowingStateLoss lets the dismissal run
        // even when a network callback arrives after the activity has saved its state.
        if (progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }
}
