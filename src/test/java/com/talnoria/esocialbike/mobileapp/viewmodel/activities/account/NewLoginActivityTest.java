/*
 * Robolectric tests for the login screen, built fresh in setUp while the BackendServer is running.
 * The screen shows its pages in content_frame. page() idles the main looper before each lookup so
 * that frame holds the page the last click switched to. Most tests click and type through page()
 * and then poll for the next started intent, a toast or an ErrorDialog's texts. They finish by
 * checking the intent's target and extras or the server's request log. The Facebook tests capture
 * the intent the SDK starts and answer it through receiveResult, either canceled or with a token
 * built from the SDK's own request.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.social.StandInGraph;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ConfirmCodeDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.EditTextDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/**
 * Welcome slides, e-mail login, Facebook login, registration page, forgotten
 * password: the login screen as the splash opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

    private BackendServer server;
    /**
     * Built in setUp; the offline test rebuilds it after stopping the server so the welcome
     * request fails from the start.
     */
    private NewLoginActivity login;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AccountJobsSupport.grantPermissions();
        login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
    }

    private View page() {
        // The idle finishes the page change a previous click posted; without it the frame could
        // still hold the old page and findViewById would miss the field.
        AccountJobsSupport.idle();
        return login.findViewById(R.id.content_frame);
    }

    private Intent waitStarted() {
        Intent[] next = new Intent[1];
        // The lambda keeps the non-null intent it saw, so the caller gets exactly the intent that
        // ended the wait rather than calling nextStarted a second time.
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(login)) != null);
        return next[0];
    }

    private void signIn(String email, String password) {
        // page() is called again for each step because the click on loginButton replaces the
        // welcome page with the e-mail login page.
        AccountJobsSupport.click(page(), R.id.loginButton);
        AccountJobsSupport.type(page(), R.id.txtEmail, email);
        AccountJobsSupport.type(page(), R.id.txtPassword, password);
        AccountJobsSupport.click(page(), R.id.btnLogin);
    }

    @Test
    public void welcomePageShowsTheServerSlides() {
        ViewPager pager = page().findViewById(R.id.viewpager);
        // The welcome pager starts with one placeholder slide; a count of 3 means the slides from
        // the server arrived.
        AppTestSupport.waitFor(() -> pager.getAdapter().getCount() == 3);
        assertTrue(AppTestSupport.texts(login).contains("Ride connected"));
    }

    /** Without a reply the placeholder slide stays; offline, the help icon only says so. */
    @Test
    public void withoutServerTheWelcomeKeepsItsPlaceholderAndOfflineHelpIsRefused() {
        server.stop();
        login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ViewPager pager = page().findViewById(R.id.viewpager);
        // No event marks the failed slides request, so the test waits 1.5 seconds of wall time and
        // then checks that the pager still has only its placeholder.
        long refused = System.currentTimeMillis() + 1500;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > refused);
        assertEquals(1, pager.getAdapter().getCount());
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The help tap must then start
        // nothing and only show the alert_no_net toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AccountJobsSupport.click(page(), R.id.help);
        assertEquals(null, AppTestSupport.nextStarted(login));
        assertEquals(login.getString(R.string.alert_no_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailLoginLandsOnHome() {
        server.addUser("rider@example.com", "secret", "Ann", "Rider");
        signIn("rider@example.com", "secret");
        Intent next = waitStarted();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheLoginError() {
        server.addUser("rider@example.com", "secret", "Ann", "Rider");
        signIn("rider@example.com", "wrong");
        String message = login.getString(R.string.login_error_message);
        AppTestSupport.waitFor(() -> AccountJobsSupport.dialogTexts(login, ErrorDialog.TAG).contains(message));
        assertEquals(null, AppTestSupport.nextStarted(login));
        // A refused login must also leave no stored session behind.
        assertFalse(new UserDAO().isLoggedUser());
    }

    /** Taps "Continue with Facebook": the SDK starts its login screen for a result. */
    private Intent startFacebookLogin() {
        // The SDK opens FacebookActivity for a result; the returned intent is what the tests
        // answer through receiveResult.
        AccountJobsSupport.click(page(), R.id.login_button_facebook);
        Intent sdk = AppTestSupport.nextStarted(login);
        assertEquals(FacebookActivity.class.getName(), sdk.getComponent().getClassName());
        return sdk;
    }

    @Test
    public void facebookLoginCanceledInTheSdkIsToasted() {
        // A canceled result with no data acts as if the user left the Facebook screen.
        shadowOf(login).receiveResult(startFacebookLogin(), Activity.RESULT_CANCELED, null);
        AccountJobsSupport.idle();
        assertEquals(login.getString(R.string.facebook_login_cancel), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The SDK hands back a token; the app then asks Graph "me", which the host cannot reach:
     * the login stops with the Facebook error and no server login.
     */
    @Test
    public void facebookTokenWhoseProfileCannotBeReadShowsTheFacebookError() {
        // No StandInGraph shadow is configured here, so the Graph "me" call cannot be answered.
        facebookLoginWithToken();
        String message = login.getString(R.string.facebook_login_error);
        AppTestSupport.waitFor(() -> AccountJobsSupport.dialogTexts(login, ErrorDialog.TAG).contains(message));
        // No logged request mentions Fb, so the app never tried a Facebook login on the server
        // after the Graph failure.
        assertFalse(server.requestLog().stream().anyMatch(r -> r.contains("Fb")));
    }

    /** Taps "Continue with Facebook" and lets the SDK hand back a token of the Facebook user fb-4711. */
    private void facebookLoginWithToken() {
        Intent sdk = startFacebookLogin();
        // The SDK packs its login request into this bundle. Setting the class loader lets the
        // Parcelable LoginClient.Request be read back out of it.
        Bundle requestBundle = sdk.getBundleExtra("com.facebook.LoginFragment:Request");
        requestBundle.setClassLoader(LoginClient.Request.class.getClassLoader());
        LoginClient.Request request = requestBundle.getParcelable("request");
        // The token carries the permissions the SDK asked for, so the login result matches the
        // request.
        AccessToken token = new AccessToken("token-1", FacebookSdk.getApplicationId(), "fb-4711",
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult builds a success result for that request, placed under the key the SDK
        // reads when the result comes back.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.Companion.createTokenResult(request, token));
        shadowOf(login).receiveResult(sdk, Activity.RESULT_OK, data);
    }

    /**
     * A new Facebook user completes the profile and confirms the account's e-mail with the code
     * asked for again with "send again".
     */
    @Test
    @Config(shadows = StandInGraph.class)
    public void newFacebookAccountCompletesItsProfileWithACodeSentAgain() {
        // The Graph profile has an e-mail but no last name or birthday, so the login must route
        // the new account to the profile form.
        StandInGraph.me = "{\"id\":\"fb-4711\",\"first_name\":\"Fay\",\"email\":\"fan@example.com\","
                + "\"picture\":{\"data\":{\"url\":\"https://platform-lookaside.fbsbx.com/platform/profilepic/?asid=4711\"}}}";
        facebookLoginWithToken();
        Intent next = waitStarted();
        assertEquals(CompleteInformationActivity.class.getName(), next.getComponent().getClassName());
        // The server already created the account under the Graph e-mail and stored fb-4711 before
        // the form was filled.
        assertEquals("fb-4711", server.profile(server.userId("fan@example.com")).get("fbId").getAsString());

        CompleteInformationActivity form = AppTestSupport.launch(next);
        AccountJobsSupport.fillProfileForm(form, "Fay", "Fan");
        shadowOf(form).clickMenuItem(R.id.action_confirm);
        AppTestSupport.waitFor(() -> AccountJobsSupport.dialog(form, ConfirmCodeDialog.TAG) != null);
        Dialog first = AccountJobsSupport.dialog(form, ConfirmCodeDialog.TAG);
        // Send again must replace the code dialog with a new instance, which the poll below tells
        // apart from the first by identity.
        first.findViewById(R.id.send_again).performClick();
        Dialog[] again = new Dialog[1];
        AppTestSupport.waitFor(() -> (again[0] = AccountJobsSupport.dialog(form, ConfirmCodeDialog.TAG)) != null && again[0] != first);
        assertTrue(AccountJobsSupport.dialogTexts(form, ErrorDialog.TAG).isEmpty());
        // One POST to /verify for the first code plus one for the resend gives exactly 2.
        assertEquals(2, server.requestLog().stream().filter(r -> r.startsWith("POST") && r.endsWith("/verify")).count());

        ((TextView) again[0].findViewById(R.id.confirm_code)).setText(server.verificationCode("fan@example.com"));
        // The code is read after the resend, so it is the current one the server expects.
        again[0].findViewById(R.id.action_send).performClick();
        AppTestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Fan", server.profile(server.userId("fan@example.com")).get("surname").getAsString());
    }

    @Test
    public void registrationGoesThroughTheProfileFormToHome() {
        AccountJobsSupport.click(page(), R.id.goToRegister);
        AccountJobsSupport.type(page(), R.id.registrationEmail, "new@example.com");
        AccountJobsSupport.type(page(), R.id.registrationPassword, "pw123456");
        AccountJobsSupport.type(page(), R.id.registrationConfirmPassword, "pw123456");
        // The three fields are filled on the registration page reached through goToRegister;
        // matching passwords let the click proceed to the profile form.
        AccountJobsSupport.click(page(), R.id.registerButton);
        Intent next = waitStarted();
        assertEquals(CompleteInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new@example.com", next.getStringExtra(CompleteInformationActivity.EXTRA_EMAIL));
        assertEquals("pw123456", next.getStringExtra(CompleteInformationActivity.EXTRA_PASSWORD));

        CompleteInformationActivity form = AppTestSupport.launch(next);
        AccountJobsSupport.fillProfileForm(form, "Nina", "Neu");
        shadowOf(form).clickMenuItem(R.id.action_confirm);
        AppTestSupport.waitFor(form::isFinishing);
        // The form was launched on its own, not as a child of the login screen, so its result code
        // is handed back to the login by hand. An OK result leads on to home.
        shadowOf(login).receiveResult(next, shadowOf(form).getResultCode(), null);
        Intent home = waitStarted();
        assertEquals(MainPageActivity.class.getName(), home.getComponent().getClassName());
        // The home intent is marked as coming from registration, which distinguishes it from the
        // plain e-mail login case.
        assertTrue(home.getBooleanExtra(MainPageActivity.EXTRA_FROM_REGISTER, false));
        JsonObject profile = server.profile(server.userId("new@example.com"));
        assertEquals("Nina", profile.get("firstname").getAsString());
        assertEquals("Neu", profile.get("surname").getAsString());
        assertEquals("1990-03-15", profile.get("birthday").getAsString());
        // Registration stores the login e-mail as the contact e-mail as well.
        assertEquals("new@example.com", profile.get("contactEmail").getAsString());
    }

    private void requestPassword(String email) {
        AccountJobsSupport.click(page(), R.id.loginButton);
        AccountJobsSupport.click(page(), R.id.forgotPassword);
        // dialog() idles first, so the EditTextDialog opened by the forgotPassword click is
        // already showing.
        android.app.Dialog dialog = AccountJobsSupport.dialog(login, EditTextDialog.TAG);
        ((android.widget.TextView) dialog.findViewById(R.id.dialog_edit_field)).setText(email);
        dialog.findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void forgottenPasswordIsRequestedForTheEnteredEmail() {
        server.addUser("rider@example.com", "secret", "Ann", "Rider");
        requestPassword("rider@example.com");
        String sent = login.getString(R.string.login_forgot_password_sent);
        AppTestSupport.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one password request was recorded for the known address.
        assertEquals(1, server.passwordRequests().size());
    }

    @Test
    public void forgottenPasswordWithAMalformedEmailIsNotSent() {
        requestPassword("rider-at-example");
        String issue = login.getString(R.string.email_issue);
        // A malformed address is refused locally: the e-mail issue dialog shows with no wait, and
        // no request mentioning password is logged.
        assertTrue(AccountJobsSupport.dialogTexts(login, ErrorDialog.TAG).contains(issue));
        assertTrue(server.requestLog().stream().noneMatch(r -> r.contains("password")));
    }

    @Test
    public void forgottenPasswordOfAnUnknownEmailIsRefused() {
        requestPassword("nobody@example.com");
        // An unknown address gets the generic server-error toast, and the server records no
        // password request.
        String error = login.getString(R.string.alert_server_error);
        AppTestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.passwordRequests().isEmpty());
    }
}
