/*
 * Follows a contact's crash push from arrival to navigation. With the signed-in home stopped in
 * the background, the push goes through the messaging listener and becomes a notification. Its
 * content intent launches the splash, which finishes, and the resumed home starts
 * DialogCrashActivity. The crash dialog then gets a location fix, switches from bike route to car
 * route, and its finish button starts NavigationActivity with the crash and start positions.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.SplashScreenActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.NavigationActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.CrashDetectedReceivedDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendServer;

/** A contact's crash push shows where, with bike and car routes there, and navigation to it. */
@RunWith(RobolectricTestRunner.class)
public class DialogCrashActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // The crash dialog's routes need a device position, so location is granted before any
        // test.
        NavigationJobsSupport.grantLocation();
    }

    /**
     * The app is in the background with its home alive; the crash push becomes a notification,
     * whose tap opens the splash, which gives way to the home, which shows the crash.
     */
    @Test
    public void crashPushLeadsToCarRouteAndNavigation() {
        ActivityController<MainPageActivity> home = NavigationJobsSupport.signedInHomeController(server);
        String contactId = server.addUser("bea@example.com", "secret", "Bea", "Climber");
        // Pause and stop send the home to the background. The push is delivered only once
        // LifecycleManager reports that state, so the message is handled while in the background.
        home.pause().stop();
        AppTestSupport.waitFor(() -> LifecycleManager.get().isInBackground());
        // The crash position is lat 45.48, lon 9.19; userId ties the push to the contact just
        // added, and ts is the current time.
        RemoteMessage push = new RemoteMessage.Builder().addData("type", "14").addData("message", "Bea may have crashed")
                .addData("fullName", "Bea Climber").addData("lat", "45.4800").addData("lon", "9.1900")
                .addData("userId", contactId).addData("ts", String.valueOf(System.currentTimeMillis())).build();
        // The service is built by Robolectric and the message is handed straight to
        // onMessageReceived.
        Robolectric.buildService(EsocialBikeGcmListenerService.class).create().get().onMessageReceived(push);

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The content intent is a PendingIntent; the shadow's saved intent is what a tap on the
        // notification would start.
        SplashScreenActivity splash = AppTestSupport.launch(shadowOf(shown.contentIntent).getSavedIntent());
        assertTrue(splash.isFinishing());
        // The splash finishes at once, and the resumed home is the one that starts the crash
        // screen.
        home.restart().resume();

        DialogCrashActivity crash = AppTestSupport.launch(NavigationJobsSupport.started(home.get(), DialogCrashActivity.class));
        // Runs pending fragment transactions so the dialog fragment is attached before it is
        // looked up by tag.
        crash.getFragmentManager().executePendingTransactions();
        View alert = ((CrashDetectedReceivedDialog) crash.getFragmentManager().findFragmentByTag(CrashDetectedReceivedDialog.TAG)).getView();
        // The fix sits 0.01 degree of latitude south of the crash, about 1.1 km away, on the same
        // longitude.
        NavigationJobsSupport.fix(45.4700, 9.1900);
        Button car = alert.findViewById(R.id.crash_reach_car_button);
        // The bike route is selected first, and the car button is enabled once a route can be
        // computed.
        AppTestSupport.waitFor(() -> car.isEnabled() && alert.findViewById(R.id.crash_reach_bike_button).isSelected());
        AppTestSupport.tap(car);
        assertTrue(car.isSelected());
        // After the tap the route manager's current route is the fastest car route.
        assertEquals(SKRouteSettings.SKRouteMode.CAR_FASTEST, SKRouteManager.getInstance().getCurrentRoute().getMode());
        AppTestSupport.tap(alert.findViewById(R.id.action_finish));

        Intent navigate = NavigationJobsSupport.started(crash, NavigationActivity.class);
        assertTrue(navigate.getBooleanExtra("EXTRA_FROM_CRASH", false));
        // The selected position is the crash from the push and the start position is the fix, each
        // within 1e-6.
        assertArrayEquals(new double[]{45.48, 9.19}, navigate.getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION"), 1e-6);
        assertArrayEquals(new double[]{45.47, 9.19}, navigate.getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION"), 1e-6);
        assertTrue(crash.isFinishing());
    }
}
