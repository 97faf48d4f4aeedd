/*
 * Robolectric tests that drive the profile completion form against the BackendServer and then
 * check what the server stored. Each test opens the form one of two ways. For registration, the
 * intent carries only an e-mail and a password. For completion, a real login runs first and the
 * intent carries the known name, height, weight and e-mail. The tests then share one sequence:
 * fill the form through AccountJobsSupport, confirm through the options menu, and wait for an
 * error dialog, a toast, the code dialog or the activity finishing. They end by reading the
 * server's profile or its request log.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ConfirmCodeDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/**
 * Registration with an e-mail already registered (412; the registration itself runs in
 * NewLoginActivityTest), forced
 * completion of a logged-in user's profile (and a field left empty), the e-mail confirmation code.
 */
@RunWith(RobolectricTestRunner.class)
public class CompleteInformationActivityTest {

    /**
     * Set in setUp before each test; the tests both seed users into it and read back the stored
     * profiles and request log from it.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // Granted before any form is launched, so permission checks made while the screen starts
        // already see them.
        AccountJobsSupport.grantPermissions();
    }

    /** The form as NewLoginActivity opens it for the e-mail and password of the register page. */
    private CompleteInformationActivity openRegistration(String email) {
        // Mirrors NewLoginActivity's hand-off: NewLoginActivityTest asserts that exactly these two
        // extras, EXTRA_EMAIL and EXTRA_PASSWORD, arrive on the started intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteInformationActivity.class);
        intent.putExtra(CompleteInformationActivity.EXTRA_EMAIL, email);
        intent.putExtra(CompleteInformationActivity.EXTRA_PASSWORD, "pw123456");
        return AppTestSupport.launch(intent);
    }

    private void fill(CompleteInformationActivity form, String name, String surname) {
        AccountJobsSupport.fillProfileForm(form, name, surname);
    }

    private void confirm(CompleteInformationActivity form) {
        // The shadow delivers the menu item as if tapped; the idle then runs what the click posted
        // to the main looper. Local validation errors are therefore visible right away, but server
        // replies can still come later and need waitFor.
        shadowOf(form).clickMenuItem(R.id.action_confirm);
        AccountJobsSupport.idle();
    }

    @Test
    public void registrationWithARegisteredEmailShowsUserExists() {
        // The e-mail is taken before the form opens, so registering it again must be refused.
        server.addUser("taken@example.com", "secret", "Ann", "Rider");
        CompleteInformationActivity form = openRegistration("taken@example.com");
        fill(form, "Nina", "Neu");
        confirm(form);
        String exists = form.getString(R.string.register_error_user_exists);
        // dialogTexts returns an empty list while no ErrorDialog exists, so the poll can run
        // safely before the reply arrives.
        AppTestSupport.waitFor(() -> AccountJobsSupport.dialogTexts(form, ErrorDialog.TAG).contains(exists));
        assertFalse(form.isFinishing());
        // The stored first name is still Ann, not the typed Nina, so the refused registration
        // overwrote nothing.
        assertEquals("Ann", server.profile(server.userId("taken@example.com")).get("firstname").getAsString());
    }

    /** The form as the login opens it for a logged-in user whose profile lacks the surname. */
    private CompleteInformationActivity openCompletion() {
        return openCompletion(false);
    }

    /**
     * A real login is needed because completion updates the logged-in user's profile on the
     * server. EXTRA_SHOULD_UPDATE_INFO is set and no surname is passed. With facebook true, the
     * tests type a contact e-mail and expect the code-confirmation step.
     */
    private CompleteInformationActivity openCompletion(boolean facebook) {
        server.addUser("rider@example.com", "secret", "Ann", "Rider");
        AccountJobsSupport.login("rider@example.com", "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteInformationActivity.class);
        intent.putExtra(CompleteInformationActivity.EXTRA_NAME, "Ann");
        intent.putExtra(CompleteInformationActivity.EXTRA_HEIGHT, 170.0);
        intent.putExtra(CompleteInformationActivity.EXTRA_WEIGHT, 60.0);
        intent.putExtra(CompleteInformationActivity.EXTRA_EMAIL, "rider@example.com");
        intent.putExtra(CompleteInformationActivity.EXTRA_SHOULD_UPDATE_INFO, true);
        intent.putExtra(CompleteInformationActivity.EXTRA_IS_FB, facebook);
        return AppTestSupport.launch(intent);
    }

    @Test
    public void completionStoresTheDataOnTheServer() {
        CompleteInformationActivity form = openCompletion();
        fill(form, "Ann", "Smith");
        confirm(form);
        // Finishing is the sign that the server accepted the update; the result code is checked
        // only after it.
        AppTestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject profile = server.profile(server.userId("rider@example.com"));
        assertEquals("Smith", profile.get("surname").getAsString());
        // Height 170 and weight 60 were only intent extras, never typed, so the form must pass
        // them through to the server unchanged.
        assertEquals(170.0, profile.get("height").getAsDouble(), 0.01);
        assertEquals(60.0, profile.get("weight").getAsDouble(), 0.01);
        // fillProfileForm calls updateDate(1990, 2, 15); the month is zero-based, so 2 is March,
        // stored as 1990-03-15.
        assertEquals("1990-03-15", profile.get("birthday").getAsString());
    }

    @Test
    public void completionWithAnEmptySurnameIsNotSent() {
        CompleteInformationActivity form = openCompletion();
        fill(form, "Ann", "");
        // The count is taken after filling, so any request confirm sends would grow it; an equal
        // count afterwards proves nothing was sent.
        int before = server.requestLog().size();
        confirm(form);
        TextView surname = form.findViewById(R.id.editSurname);
        // String.valueOf turns a missing error (null) into the text "null", so the assertion fails
        // with a readable value instead of throwing.
        assertEquals(form.getString(R.string.empty_field), String.valueOf(surname.getError()));
        assertFalse(form.isFinishing());
        assertEquals(before, server.requestLog().size());
        assertTrue(server.profile(server.userId("rider@example.com")).get("surname").getAsString().equals("Rider"));
        // No next screen was started either; the form simply stays open for the user to fix the
        // field.
        assertNull(AppTestSupport.nextStarted(form));
    }

    /** The end of a Facebook login: the account confirms its contact e-mail with the code the server sent. */
    @Test
    public void facebookAccountConfirmsItsEmailWithTheSentCode() {
        CompleteInformationActivity form = openCompletion(true);
        AccountJobsSupport.type(form.getWindow().getDecorView(), R.id.editEmail, "fan@example.com");
        fill(form, "Ann", "Smith");
        confirm(form);
        AppTestSupport.waitFor(() -> AccountJobsSupport.dialog(form, ConfirmCodeDialog.TAG) != null);
        Dialog codeDialog = AccountJobsSupport.dialog(form, ConfirmCodeDialog.TAG);
        // The test reads the code the server generated for that exact e-mail, so it can enter a
        // wrong and then a right one.
        String code = server.verificationCode("fan@example.com");

        ((TextView) codeDialog.findViewById(R.id.confirm_code)).setText(code + "9");
        // The text set just before is the sent code with a 9 appended, so it can never match. The
        // same dialog object is reused below for the second try.
        codeDialog.findViewById(R.id.action_send).performClick();
        String wrong = form.getString(R.string.verification_code_error);
        AppTestSupport.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) codeDialog.findViewById(R.id.confirm_code)).setText(code);
        codeDialog.findViewById(R.id.action_send).performClick();
        AppTestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("fan@example.com", server.profile(server.userId("rider@example.com")).get("contactEmail").getAsString());
    }
}
