/*
 * Robolectric tests for the own-profile screen, opened after a real login as the drawer header
 * would open it. The tests seed the BackendServer with the user and, where needed, a bike, a route
 * with a post, or followers. They check the header name and the post list. They cover a gallery
 * picture, which must change the server's image URL and the logged-in user's URL, and removing the
 * picture, which must bring back the placeholder. The last test uses pull to refresh twice: once
 * to show a change and a follower added after the screen opened, and once against a stopped server
 * to get the failure toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.BackendServer;

/** Own profile (header, own posts, pull to refresh), change and remove the profile picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private BackendServer server;
    private String userId;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        AccountJobsSupport.grantPermissions();
        // Seeded in setUp; its id is used for every server lookup and for the follow links.
        userId = server.addUser("rider@example.com", "secret", "Ann", "Rider");
    }

    /** Logs in and opens the profile as the drawer header does. */
    private ProfileActivity open() {
        // The login fills the user singleton that the profile screen reads, so it must run before
        // the activity is built.
        AccountJobsSupport.login("rider@example.com", "secret");
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /** On a phone-sized screen (Robolectric's default one is too short for header and list). */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void ownProfileShowsNameAndOwnPosts() {
        // A bike, a route on it and a ROUTE content entry pointing at the route id together make
        // one post for the own list.
        String bike = server.addBike(userId, "SN0001", "EB-0001", "E-CITY-28");
        int route = server.addRoute(userId, bike, "Morning ride", 12000, 2400, new double[]{45.0, 9.0}, new double[]{45.01, 9.01});
        server.addContent(userId, "ROUTE", String.valueOf(route), "Lovely lake loop");
        ProfileActivity profile = open();
        // The header shows first and last name joined by a space, and right after setup, with no
        // wait.
        assertTrue(AppTestSupport.texts(profile).contains("Ann Rider"));
        // Posts come later from the server, so only this text is polled.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(profile).contains("Lovely lake loop"));
    }

    @Test
    public void pictureFromTheGalleryIsUploaded() throws IOException {
        ProfileActivity profile = open();
        // The current image URL is kept so the upload can be detected as a change.
        String before = server.profile(userId).get("urlProfileImage").getAsString();
        shadowOf(profile).clickMenuItem(R.id.profile_change_picture);
        AppTestSupport.chooseFromSheet(ShadowDialog.getLatestDialog(), R.id.choose_picture);
        Intent gallery = AppTestSupport.nextStarted(profile);
        // Choosing the gallery entry must start a document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());

        // A real 2000 by 1500 JPEG is written to the cache directory so the app can open the
        // returned file Uri and upload its contents.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is done once the server's image URL differs from the one read before.
        AppTestSupport.waitFor(() -> !before.equals(server.profile(userId).get("urlProfileImage").getAsString()));
        String url = server.profile(userId).get("urlProfileImage").getAsString();
        // The singleton's URL only has to start with the server's, so extra text the app appends
        // after it still passes.
        AppTestSupport.waitFor(() -> UserSingleton.get().getUser().getUrlProfileImage().startsWith(url));
    }

    @Test
    public void removedPictureFallsBackToThePlaceholder() {
        ProfileActivity profile = open();
        android.widget.ImageView picture = profile.findViewById(R.id.profile_image);
        // the rider sees the picture (loaded from the server) before removing it
        AppTestSupport.waitFor(() -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() == 0);
        // Kept so the test can check below that removal changed the server's value.
        String before = server.profile(userId).get("urlProfileImage").getAsString();
        shadowOf(profile).clickMenuItem(R.id.profile_remove_picture);
        // Removal leaves an empty URL on the logged-in user; the view then shows the placeholder
        // resource instead of a downloaded drawable.
        AppTestSupport.waitFor(() -> "".equals(UserSingleton.get().getUser().getUrlProfileImage()));
        assertNotEquals(before, server.profile(userId).get("urlProfileImage").getAsString());
        assertEquals(R.drawable.esb_photo_placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    /**
     * Reads the follower count exactly as the header shows it.
     */
    private static String followers(ProfileActivity profile) {
        return ((TextView) profile.findViewById(R.id.follower_user)).getText().toString();
    }

    /**
     * Pull to refresh: a change made on another device and a new follower show; an unreachable
     * server is told.
     */
    @Test
    public void pullToRefreshRedrawsTheHeaderOrTellsTheFailure() {
        // One follower exists before the screen opens, so the first poll expects 1.
        server.follow(server.addUser("fan@example.com", "secret", "Fay", "Fan"), userId);
        ProfileActivity profile = open();
        AppTestSupport.waitFor(() -> "1".equals(followers(profile)));
        // This follower is added after the screen has loaded, so only a refresh can show 2.
        server.follow(server.addUser("bob@example.com", "secret", "Bob", "Biker"), userId);
        // A separate DTO sent through PersonalPageLogic with the user's API key changes the city
        // on the server without going through the open screen.
        UpdateUserDTO elsewhere = new UpdateUserDTO(userId, UserSingleton.get().getUser().getApiKey());
        elsewhere.setCity("Hamburg");
        boolean[] saved = new boolean[1];
        new PersonalPageLogic().updateProfile(elsewhere, false, true, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String tag, String response) {
            }

            @Override
            public void onResponseError(String tag, int error) {
            }

            @Override
            public void onResponseParsed(String tag, Object response) {
                saved[0] = true;
            }
        });
        // The refresh starts only after the update has been parsed, so the new city is on the
        // server when the header reloads.
        AppTestSupport.waitFor(() -> saved[0]);
        SmartRefreshLayout pull = profile.findViewById(R.id.refreshLayout);
        // autoRefresh runs the same refresh a pull gesture would.
        pull.autoRefresh();
        AppTestSupport.waitFor(() -> AppTestSupport.texts(profile).contains("Hamburg"));
        AppTestSupport.waitFor(() -> "2".equals(followers(profile)));

        // With the server stopped, the next refresh fails and must be reported with the
        // personal_page_no_data toast.
        server.stop();
        pull.autoRefresh();
        String noData = profile.getString(R.string.personal_page_no_data);
        AppTestSupport.waitFor(() -> noData.equals(ShadowToast.getTextOfLatestToast()));
    }
}
