/*
 * Opens the terms and privacy screens from the welcome page's two links and checks what their
 * WebView was given. openFromWelcome builds NewLoginActivity, clicks a link inside content_frame,
 * checks that the intent names the login screen as caller, then launches it. page reads the HTML
 * last passed to loadDataWithBaseURL through the WebView shadow. The last test stops the server
 * after the intent is taken but before the screen starts, so the screen's request fails.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.AccountJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.BackendServer;

/** The terms and the privacy policy, opened from the links of the welcome page. */
@RunWith(RobolectricTestRunner.class)
public class NewPrivacyPolicyActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // Granted before the welcome page is built, so it starts without stopping at a permission
        // prompt.
        AccountJobsSupport.grantPermissions();
    }

    private NewPrivacyPolicyActivity openFromWelcome(int link) {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        AccountJobsSupport.click(login.findViewById(R.id.content_frame), link);
        Intent intent = AppTestSupport.nextStarted(login);
        // The caller extra carries the starting activity's simple class name.
        assertEquals(NewLoginActivity.class.getSimpleName(), intent.getStringExtra("caller"));
        return AppTestSupport.launch(intent);
    }

    private static String page(NewPrivacyPolicyActivity screen) {
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.privacyWebView));
        // Waits until the server's HTML has been handed to the WebView.
        AppTestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void termsLinkShowsTheServerText() {
        NewPrivacyPolicyActivity terms = openFromWelcome(R.id.terms_hitbox);
        // The title shows the terms string, while the HTML loaded holds the server's text.
        assertTrue(AppTestSupport.texts(terms).contains(terms.getString(R.string.terms_and_conditions)));
        assertTrue(page(terms).contains("<h1>Privacy policy</h1>"));
    }

    @Test
    public void privacyLinkShowsTheServerText() {
        NewPrivacyPolicyActivity privacy = openFromWelcome(R.id.privacy_hitbox);
        assertTrue(AppTestSupport.texts(privacy).contains(privacy.getString(R.string.privacy_policy)));
        assertTrue(page(privacy).contains("Optional consents"));
    }

    @Test
    public void unreachableServerLeavesThePageEmptyWithAnError() {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        AccountJobsSupport.click(login.findViewById(R.id.content_frame), R.id.privacy_hitbox);
        Intent intent = AppTestSupport.nextStarted(login);
        // Stopped after the intent is taken and before the screen starts, so only the screen's own
        // request fails.
        server.stop();
        NewPrivacyPolicyActivity privacy = AppTestSupport.launch(intent);
        String error = privacy.getString(R.string.alert_server_error);
        AppTestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was loaded into the WebView, so the shadow's record stays null.
        assertEquals(null, shadowOf((WebView) privacy.findViewById(R.id.privacyWebView)).getLastLoadDataWithBaseURL());
    }
}
