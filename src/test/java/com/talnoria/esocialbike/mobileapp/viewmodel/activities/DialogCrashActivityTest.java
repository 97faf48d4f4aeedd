package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.NavigationActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.CrashDetectedReceivedDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** J58: a contact's crash push shows where, with bike and car routes there, and navigation to it. */
@RunWith(RobolectricTestRunner.class)
public class DialogCrashActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        NavigationJobsSupport.grantLocation();
    }

    @Test
    public void crashPushLeadsToCarRouteAndNavigation() {
        MainPageActivity home = NavigationJobsSupport.signedInHome(server);
        String contactId = server.addUser("bea@example.com", "secret", "Bea", "Climber");
        RemoteMessage push = new RemoteMessage.Builder().addData("type", "14").addData("message", "Bea may have crashed")
                .addData("fullName", "Bea Climber").addData("lat", "45.4800").addData("lon", "9.1900")
                .addData("userId", contactId).addData("ts", String.valueOf(System.currentTimeMillis())).build();
        Robolectric.buildService(EsocialBikeGcmListenerService.class).create().get().onMessageReceived(push);

        DialogCrashActivity crash = AppTestSupport.launch(NavigationJobsSupport.started(home, DialogCrashActivity.class));
        crash.getFragmentManager().executePendingTransactions();
        View alert = ((CrashDetectedReceivedDialog) crash.getFragmentManager().findFragmentByTag(CrashDetectedReceivedDialog.TAG)).getView();
        NavigationJobsSupport.fix(45.4700, 9.1900);
        Button car = alert.findViewById(R.id.crash_reach_car_button);
        AppTestSupport.waitFor(() -> car.isEnabled() && alert.findViewById(R.id.crash_reach_bike_button).isSelected());
        car.performClick();
        assertTrue(car.isSelected());
        assertEquals(SKRouteSettings.SKRouteMode.CAR_FASTEST, SKRouteManager.getInstance().getCurrentRoute().getMode());
        alert.findViewById(R.id.action_finish).performClick();

        Intent navigate = NavigationJobsSupport.started(crash, NavigationActivity.class);
        assertTrue(navigate.getBooleanExtra("EXTRA_FROM_CRASH", false));
        assertArrayEquals(new double[]{45.48, 9.19}, navigate.getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION"), 1e-6);
        assertArrayEquals(new double[]{45.47, 9.19}, navigate.getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION"), 1e-6);
        assertTrue(crash.isFinishing());
    }
}
