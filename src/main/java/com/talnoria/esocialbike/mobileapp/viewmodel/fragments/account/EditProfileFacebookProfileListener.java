/*
 * Applies the profile data returned by a Facebook login to the edit profile form and uploads the
 * Facebook picture as the user's profile image. On success it records the sync time and fills in
 * name, surname and gender. When a parseable birthday arrives, it also shows the date and flags
 * users under sixteen. If a user is loaded, the image URL is stored locally at once and later
 * replaced by the URL the server returns, and the fragment refreshes its image either way. Cancel
 * and error only show a toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import android.view.View;
import android.widget.Toast;
import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class EditProfileFacebookProfileListener implements FacebookManager.FacebookManagerLoginListener {

    final EditProfileFragment fragment;

    EditProfileFacebookProfileListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onFacebookLoginCanceled() {
        Toast.makeText(fragment.getActivity(), R.string.facebook_login_cancel, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFacebookLoginError(String error) {
        Toast.makeText(fragment.getActivity(), R.string.facebook_login_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFacebookLoginSuccess(LoginFacebookRequest result) {

        // Stored as epoch milliseconds before any other step, so the sync time is saved even if a
        // later step throws.
        SharedPreferenceManager.get().save("FB_SYNC_DONE_DATE", System.currentTimeMillis());

        fragment.nameEdit.setText(result.getName());
        fragment.surnameEdit.setText(result.getSurname());
        fragment.genderEdit.setText(result.getGender());

        // A null or unparseable birthday yields null and skips the whole age block.
        Date serverBirthday = result.getBirthday() != null ? FormatUtils.parseServerDate(result.getBirthday()) : null;
        if (serverBirthday != null) {
            fragment.birthEdit.setText(FormatUtils.formatDate(serverBirthday, fragment.getActivity()));

            // The age check parses the text just written to the field, so it tests the same date
            // the user sees.
            Date date = FormatUtils.deserializeDate(fragment.birthEdit.getText().toString(), fragment.getActivity());
            Calendar dateBirth = Calendar.getInstance();
            dateBirth.setTime(date);

            // Users must be at least 16 years old
            Calendar compare = Calendar.getInstance();
            // The cutoff is now moved back 16 years, keeping the day and time. A birthday 15 years
            // and 11 months ago lies after the cutoff and counts as too young, while one exactly
            // 17 years ago does not.
            compare.set(Calendar.YEAR, compare.get(Calendar.YEAR) - 16);

            if (dateBirth.after(compare)) {
                // The tag lookup keeps a second age dialog from stacking on one already showing.
                if (fragment.requireFragmentManager().findFragmentByTag(ErrorDialog.TAG)==null) {
                    ErrorDialog.newInstance(R.string.age_issue)
                            .show(fragment.requireFragmentManager(), ErrorDialog.TAG);
                }
                // ageIssue is set in both branches. With no birthday from Facebook it and the
                // highlight keep their previous state.
                fragment.ageIssue = true;
                // When the user is too young, the date row turns red and its bar is shown; the
                // branch below restores the white background and hides the bar.
                fragment.dateRootLayout.setBackgroundColor(fragment.getResources().getColor(R.color.color_esb_red_20_alarm));
                fragment.dateBar.setVisibility(View.VISIBLE);
            }
            else {
                fragment.ageIssue = false;
                fragment.dateRootLayout.setBackgroundColor(fragment.getResources().getColor(R.color.solid_white));
                fragment.dateBar.setVisibility(View.GONE);
            }
        }


        if (UserSingleton.get().getUser() != null) {
            fragment.showImageProgress();
            // Set before the upload so the decoded Facebook URL takes effect at once; the server's
            // URL later overwrites it.
            UserSingleton.get().getUser().setUrlProfileImage(URLDecoder.decode(result.getProfileImageUrl()));

            UserLogic.setImageProfile(null, result.getProfileImageUrl(), new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String url, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without a "url" string throws JSONException, which is recorded
                        // with Crashlytics and leaves the Facebook URL in place.
                        String urlProfileImage = jsonObject.getString("url");
                        urlProfileImage = URLDecoder.decode(urlProfileImage);
                        UserSingleton.get().getUser().setUrlProfileImage(urlProfileImage);

                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    // Reached whether or not the reply parsed, so the image always refreshes after
                    // a successful response.
                    fragment.refreshProfileImage();

                }

                @Override
                public void onResponseError(String url, int errorCode) {
                    // On HTTP failure the image still refreshes from the locally stored Facebook
                    // URL before the generic error toast.
                    fragment.refreshProfileImage();
                    AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponseParsed(String url, Object o) {
                }
            });
        }
    }
}
