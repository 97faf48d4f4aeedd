/*
 * Robolectric tests for the personal-data edit screen, reached as a user does. openFromProfile
 * logs in, builds ProfileActivity, clicks its edit menu entry, and launches the intent that click
 * started. fillAddress first asserts that all eight fields are shown, then types the surname, the
 * five address parts and a phone number. The tests confirm through the edit menu item and check
 * the server profile and its request log. An empty phone and a demo account must send no profile
 * request. The Facebook test uses the StandInGraph shadow to answer the Graph "me" call.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.social.StandInGraph;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account.EditProfileFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.Arrays;

import stubserver.BackendServer;

/**
 * Editing the personal data from the own profile's "edit" entry, and filling it from the
 * Facebook profile of a rider connected with Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class NewEditProfileActivityTest {

    private BackendServer server;
    /**
     * The server-side id of the seeded rider, used for every profile lookup and for marking the
     * account as demo.
     */
    private String userId;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AccountJobsSupport.grantPermissions();
        // Seeded in setUp so every test starts from Ann Rider with no address.
        userId = server.addUser("rider@example.com", "secret", "Ann", "Rider");
    }

    private NewEditProfileActivity openFromProfile() {
        AccountJobsSupport.login("rider@example.com", "secret");
        // setup() takes the profile through create, start and resume, so its options menu exists
        // before the click.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        shadowOf(profile).clickMenuItem(R.id.profile_edit);
        // Launching the very intent ProfileActivity started gives the edit screen the same extras
        // the profile passes it.
        Intent intent = AppTestSupport.nextStarted(profile);
        return AppTestSupport.launch(intent);
    }

    private static void fillAddress(NewEditProfileActivity edit, String phone) {
        View root = edit.getWindow().getDecorView();
        // editName is checked here but never typed, so the name keeps the value the screen loaded.
        for (int id : new int[]{R.id.editName, R.id.editSurname, R.id.editStreetAddress, R.id.editHouseNumber,
                R.id.editPostalCode, R.id.editCity, R.id.editCountry, R.id.editPhone}) {
            AppTestSupport.assertSeen(root.findViewById(id));
        }
        AccountJobsSupport.type(root, R.id.editSurname, "Smith");
        AccountJobsSupport.type(root, R.id.editStreetAddress, "Seestrasse");
        AccountJobsSupport.type(root, R.id.editHouseNumber, "12");
        AccountJobsSupport.type(root, R.id.editPostalCode, "10115");
        AccountJobsSupport.type(root, R.id.editCity, "Berlin");
        AccountJobsSupport.type(root, R.id.editCountry, "Germany");
        AccountJobsSupport.type(root, R.id.editPhone, phone);
    }

    @Test
    public void savedDataReachesTheServer() {
        NewEditProfileActivity edit = openFromProfile();
        fillAddress(edit, "0301234567");
        shadowOf(edit).clickMenuItem(R.id.confirm_edit);
        AppTestSupport.waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject profile = server.profile(userId);
        assertEquals("Smith", profile.get("surname").getAsString());
        // The five address parts are stored joined by commas, in the order street, house number,
        // postal code, city, country, all in the server's city field.
        assertEquals("Seestrasse,12,10115,Berlin,Germany", profile.get("city").getAsString());
        assertEquals("0301234567", profile.get("phone").getAsString());
    }

    @Test
    public void emptyPhoneIsNotSent() {
        NewEditProfileActivity edit = openFromProfile();
        fillAddress(edit, "");
        int before = server.requestLog().size();
        shadowOf(edit).clickMenuItem(R.id.confirm_edit);
        // Only an idle, no wait: the empty-field check is expected to act locally, without a
        // server round trip.
        AccountJobsSupport.idle();
        assertEquals(edit.getString(R.string.empty_field), String.valueOf(((TextView) edit.findViewById(R.id.editPhone)).getError()));
        // Only requests logged after the confirm are searched, and only for the profile path, so
        // unrelated requests made by the screen do not fail the test.
        assertFalse(server.requestLog().subList(before, server.requestLog().size()).toString().contains("/api/user/profile"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void demoAccountCannotSave() {
        // Marked before openFromProfile logs in, so the session begins for an account the server
        // reports as demo.
        server.setDemoAccount(userId);
        NewEditProfileActivity edit = openFromProfile();
        fillAddress(edit, "0301234567");
        int before = server.requestLog().size();
        shadowOf(edit).clickMenuItem(R.id.confirm_edit);
        // dialogTexts idles the looper itself, so the refusal dialog must appear without any
        // server reply.
        assertTrue(AccountJobsSupport.dialogTexts(edit, ErrorDialog.TAG).contains(edit.getString(R.string.demo_account_alert)));
        assertFalse(server.requestLog().subList(before, server.requestLog().size()).toString().contains("/api/user/profile"));
        assertEquals("Rider", server.profile(userId).get("surname").getAsString());
    }

    /** The rider's account and the Facebook SDK's session belong to one Facebook user. */
    @Test
    @Config(shadows = StandInGraph.class)
    public void facebookSyncFillsTheFormAndSendsThePictureToTheServer() {
        // Stores fbId fb-4711 on the rider's profile through a PUT to user/profile, linking the
        // account to the Facebook user of the token set next.
        SocialJobsSupport.otherPhone(userId, "PUT", "user/profile", "{\"userId\":\"" + userId + "\",\"fbId\":\"fb-4711\"}");
        // Setting the current token gives the Facebook SDK a logged-in session with the
        // public_profile, user_birthday and email permissions, so no Facebook login screen is
        // needed.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", FacebookSdk.getApplicationId(), "fb-4711",
                Arrays.asList("public_profile", "user_birthday", "email"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        String picture = "https://platform-lookaside.fbsbx.com/platform/profilepic/?asid=4711&height=200";
        // The profile StandInGraph returns for "me": a new first and last name, the birthday in
        // month/day/year order, and the picture URL that must reach the server.
        StandInGraph.me = "{\"id\":\"fb-4711\",\"first_name\":\"Anna\",\"last_name\":\"Reiter\","
                + "\"birthday\":\"03/15/1990\",\"picture\":{\"data\":{\"url\":\"" + picture + "\"}}}";
        NewEditProfileActivity edit = openFromProfile();
        View root = edit.getWindow().getDecorView();
        // Tapping the sync text opens an AlertDialog under
        // EditProfileFragment.FACEBOOK_SYNC_DIALOG; its positive button starts the sync.
        AccountJobsSupport.click(root, R.id.editFbSyncText);
        ((AlertDialog) AccountJobsSupport.dialog(edit, EditProfileFragment.FACEBOOK_SYNC_DIALOG))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppTestSupport.waitFor(() -> server.pictureLink(userId) != null);
        // The server keeps the link URL-encoded, so it is decoded before comparing with the Graph
        // picture URL.
        assertEquals(picture, URLDecoder.decode(server.pictureLink(userId)));
        assertEquals("Anna", ((TextView) root.findViewById(R.id.editName)).getText().toString());
        assertEquals("Reiter", ((TextView) root.findViewById(R.id.editSurname)).getText().toString());
        // The birthday 03/15/1990 from Graph is shown in the screen's short date form, 3/15/90.
        assertEquals("3/15/90", ((TextView) root.findViewById(R.id.editBirth)).getText().toString());
    }
}
