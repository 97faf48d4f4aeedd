/*
 * Checks how EsocialBikeGcmListenerService handles each push type. Each test logs a rider in and
 * builds the service. The push helper feeds a data-only message to onMessageReceived and runs the
 * main looper. The test then reads a toast, the next intent started from the open screen, a dialog
 * fragment or the system notifications. With NewNotificationsActivity in front, pushes show in-app
 * alerts, open screens or dialogs. With no screen open they become notifications. Without a
 * logged-in user they are dropped.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.playservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.SplashScreenActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.DialogCrashActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.notifications.NewNotificationsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.SettingsJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashDetectionReceivedRequestsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.FollowRequestReceivedDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.BackendServer;

/** Each push type reaches the rider as the in-app alert, the screen or the notification it stands for. */
@RunWith(RobolectricTestRunner.class)
public class EsocialBikeGcmListenerServiceTest {

    private EsocialBikeGcmListenerService service;
    /**
     * The open screen in the first test. Screens a push starts show up as the next intent it
     * starts.
     */
    private NewNotificationsActivity screen;

    @Before
    public void setUp() {
        BackendServer server = AppTestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The rider is logged in before the service is built. The last test shows pushes are
        // dropped without a user.
        SettingsJobsSupport.login(server, "rider@example.com");
        service = Robolectric.buildService(EsocialBikeGcmListenerService.class).create().get();
    }

    private void push(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder();
        // Arguments are key/value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        service.onMessageReceived(builder.build());
        // Running the main looper lets the work the service posted finish before the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void everyTypeInTheForegroundShowsItsAlert() {
        screen = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), NewNotificationsActivity.class));
        // Types 7 to 13 each show the in-app toast with the push message. Type 7 also sets the
        // bike alarm flag.
        for (int type = 7; type <= 13; type++) {
            push("type", String.valueOf(type), "message", "Alert " + type, "btName", "BIKE-BT");
            TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.in_app_notification_description);
            assertEquals("Alert " + type, text.getText().toString());
            if (type == 7) {
                assertTrue(DiagnosticDataPreferences.get().isABikeInAlarm());
            }
        }
        // The flag is cleared again by the end of the loop.
        assertTrue(!DiagnosticDataPreferences.get().isABikeInAlarm()); // type 8 ended the alarm

        push("type", "14", "message", "Ann crashed", "fullName", "Ann", "lat", "45.1", "lon", "9.2", "ts", "1700000000",
                "userId", "42");
        // Type 14 opens the crash dialog with the push's lat as EXTRA_LATITUDE.
        Intent crash = AppTestSupport.nextStarted(screen);
        assertEquals(DialogCrashActivity.class.getName(), crash.getComponent().getClassName());
        assertEquals(45.1, crash.getDoubleExtra("EXTRA_LATITUDE", 0), 0);

        push("type", "15", "message", "Ann wants you as emergency contact", "cid", "42");
        // Type 15 opens the requests screen, with cid passed as NOTIFICATION_USER_ID.
        Intent request = AppTestSupport.nextStarted(screen);
        assertEquals(CrashDetectionReceivedRequestsActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("42", request.getStringExtra("NOTIFICATION_USER_ID"));

        push("type", "17", "message", "Bob wants to follow you", "cid", "43");
        // Type 17 shows the follow-request dialog on the open screen.
        assertNotNull(screen.getFragmentManager().findFragmentByTag(FollowRequestReceivedDialog.TAG));

        push("type", "16", "message", "Something new");
        // Type 16 becomes a system notification even with a screen open.
        assertEquals(1, notifications().size());
        assertEquals("Something new", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void inTheBackgroundPushesBecomeNotificationsAndOnlyTheFirstKeepsItsText() {
        // No screen is launched in this test.
        push("type", "14", "message", "Ann crashed", "fullName", "Ann", "lat", "45.1", "lon", "9.2", "ts", "1700000000",
                "userId", "42");
        // The crash is stored as fullName, lat, lon, ts and userId joined with "|". Its
        // notification opens SplashScreenActivity.
        assertEquals("Ann|45.1|9.2|1700000000|42", DiagnosticDataPreferences.get().getBikeCrashReceived());
        Notification crash = notifications().get(0);
        assertEquals("Ann crashed", crash.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(crash.contentIntent).getSavedIntent().getComponent().getClassName());

        push("type", "12", "message", "Battery low");
        // After a second push, the first notification in the list carries the push_more_messages
        // string instead of the message.
        assertEquals(service.getString(R.string.push_more_messages),
                notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        push("type", "15", "message", "Ann wants you as emergency contact", "cid", "42");
        Notification request = notifications().get(0);
        // The emergency-contact request keeps its own text and carries two actions.
        assertEquals(2, request.actions.length);
        assertEquals("Ann wants you as emergency contact", request.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void withoutALoggedInRiderPushesAreDropped() {
        // The user is cleared before the push arrives.
        UserSingleton.get().setUser(null);
        push("type", "16", "message", "Something new");
        assertTrue(notifications().isEmpty());
    }
}
