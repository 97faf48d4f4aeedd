/*
 * Checks the consent screen for privacy terms. setUp adds a user and raises the server's privacy
 * policy version, and openFromLogin logs in through the login screen and expects
 * TermsConsentActivity as the first started activity. check flips a switch, confirmEnabled
 * rebuilds the options menu and reads whether confirm is enabled, and pendingPolicy asks
 * LoginLogic for the pending policy. The tests accept the consents and read back the stored flags,
 * watch confirm stay off until both required switches are on, and open the settings variant over
 * choices stored beforehand.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.AccountJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/**
 * A login while a new policy version is pending opens the consent; confirming the required
 * consents (and an optional one) stores them; the confirm stays off without them; the settings
 * variant shows the stored choices.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsConsentActivityTest {

    private BackendServer server;
    private String userId;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AccountJobsSupport.grantPermissions();
        userId = server.addUser("rider@example.com", "secret", "Ann", "Rider");
        // The tests expect this raised policy version to make the login open the consent screen.
        server.setPrivacyPolicyVersion(2);
    }

    private TermsConsentActivity openFromLogin() {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // loginButton is clicked before the fields are filled; btnLogin then submits them.
        AccountJobsSupport.click(login.findViewById(R.id.content_frame), R.id.loginButton);
        AccountJobsSupport.type(login.findViewById(R.id.content_frame), R.id.txtEmail, "rider@example.com");
        AccountJobsSupport.type(login.findViewById(R.id.content_frame), R.id.txtPassword, "secret");
        AccountJobsSupport.click(login.findViewById(R.id.content_frame), R.id.btnLogin);
        Intent[] next = new Intent[1];
        // The intent is assigned inside the polled lambda; the array holds it because lambda
        // locals must be effectively final.
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(login)) != null);
        assertEquals(TermsConsentActivity.class.getName(), next[0].getComponent().getClassName());
        return AppTestSupport.launch(next[0]);
    }

    private static void check(Activity screen, int id) {
        ((CompoundButton) screen.findViewById(id)).setChecked(true);
        AccountJobsSupport.idle();
    }

    private static boolean confirmEnabled(Activity screen) {
        // The menu is rebuilt and the looper idled, so the enabled state reflects the switches as
        // they are now.
        screen.invalidateOptionsMenu();
        AccountJobsSupport.idle();
        return shadowOf(screen).getOptionsMenu().findItem(R.id.action_confirm).isEnabled();
    }

    private String pendingPolicy() {
        String[] reply = new String[1];
        // Success stores the response body and error stores "error " plus the code, such as "error
        // 500". The parsed callback is ignored, so reply stays null until one of the other two
        // runs.
        LoginLogic.get().getPrivacyPolicy(new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String tag, String response) {
                reply[0] = response;
            }

            @Override
            public void onResponseError(String tag, int error) {
                reply[0] = "error " + error;
            }

            @Override
            public void onResponseParsed(String tag, Object response) {
            }
        });
        AppTestSupport.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void acceptingTheConsentsStoresThem() {
        TermsConsentActivity consent = openFromLogin();
        check(consent, R.id.terms_and_condition_switch);
        check(consent, R.id.privacy_policy_switch);
        // Only the first optional switch is checked; the profile is expected to have
        // privacyPolicyFlag1 set and privacyPolicyFlag2 clear.
        check(consent, R.id.optional_setting_one_switch);
        assertTrue(confirmEnabled(consent));
        shadowOf(consent).clickMenuItem(R.id.action_confirm);
        AppTestSupport.waitFor(consent::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        JsonObject profile = server.profile(userId);
        assertTrue(profile.get("privacyPolicyFlag1").getAsBoolean());
        assertFalse(profile.get("privacyPolicyFlag2").getAsBoolean());
        // An empty body means no policy is pending once the consents are stored.
        assertEquals("", pendingPolicy());
    }

    @Test
    public void confirmStaysOffUntilBothRequiredConsentsAreGiven() {
        TermsConsentActivity consent = openFromLogin();
        assertFalse(confirmEnabled(consent));
        check(consent, R.id.terms_and_condition_switch);
        assertFalse(confirmEnabled(consent));
        check(consent, R.id.privacy_policy_switch);
        assertTrue(confirmEnabled(consent));
    }

    @Test
    public void settingsVariantShowsTheStoredChoicesWithTheRequiredOnesLocked() {
        // Logs in directly, without the login screen, to get the ids the profile update needs.
        User user = AccountJobsSupport.login("rider@example.com", "secret");
        UpdateUserDTO earlier = new UpdateUserDTO(user.getUserId(), user.getApiKey());
        earlier.setPrivacyPolicyFlag2(true);
        boolean[] saved = new boolean[1];
        // Stores privacyPolicyFlag2 before the screen opens. Either success callback sets saved;
        // an error leaves it false, so the wait below never ends early.
        new PersonalPageLogic().updateProfile(earlier, false, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String tag, String response) {
                saved[0] = true;
            }

            @Override
            public void onResponseError(String tag, int error) {
            }

            @Override
            public void onResponseParsed(String tag, Object response) {
                saved[0] = true;
            }
        });
        AppTestSupport.waitFor(() -> saved[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsConsentActivity.class)
                .putExtra(TermsConsentActivity.EXTRA_FOR_UPDATE, true);
        TermsConsentActivity consent = AppTestSupport.launch(intent);
        CompoundButton terms = consent.findViewById(R.id.terms_and_condition_switch);
        assertTrue(terms.isChecked());
        // The required terms switch shows as checked but locked. The optional switches reflect the
        // stored flags: one clear, two set.
        assertFalse(terms.isEnabled());
        assertFalse(((CompoundButton) consent.findViewById(R.id.optional_setting_one_switch)).isChecked());
        assertTrue(((CompoundButton) consent.findViewById(R.id.optional_setting_two_switch)).isChecked());
    }
}
