/*
 * Checks the alarm history screen and one alarm's detail screen against the backend server. The
 * first test logs in a rider whose plus bike is SN100, adds one alarm track for that serial, finds
 * the track's row in the list and taps it. It then launches the intent that tap started and waits
 * until the map holds a polyline, which it reads through the private field that polylines()
 * exposes. Only then does it check the duration and date labels. The second test checks the empty
 * view first, then stops the server and checks that a freshly launched screen shows the server
 * error instead.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPolyline;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.NavigationJobsSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.SettingsJobsSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import stubserver.BackendServer;

/** The theft (alarm) history by year, and one alarm's track drawn on the map. */
@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {

    /**
     * Reads SKMapSurfaceView's private "polylines" field by reflection, because the drawn lines
     * have no public getter here. The cast is unchecked because Field.get returns Object. If the
     * library has no such field, this throws NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private static Map<Integer, SKPolyline> polylines(SKMapSurfaceView map) throws ReflectiveOperationException {
        Field field = SKMapSurfaceView.class.getDeclaredField("polylines");
        field.setAccessible(true);
        return (Map<Integer, SKPolyline>) field.get(map);
    }

    @Test
    public void anAlarmOfTheHistoryOpensItsTrack() throws Exception {
        BackendServer server = AppTestSupport.server();
        // With plus set to true, loginWithBike registers bike SN100, the same serial the alarm
        // track below is added for, and makes it the current bike.
        SettingsJobsSupport.loginWithBike(server, "rider@example.com", true);
        Calendar start = Calendar.getInstance();
        // The start is March 14 of the current year at 22:01:00, so the expected date text does
        // not depend on the year the test runs in.
        start.set(start.get(Calendar.YEAR), Calendar.MARCH, 14, 22, 1, 0);
        // The 00:02:00 duration expected later is the span from this 22:01 start to the 22:03 last
        // position noted here. The date labels show that last position's time, not the start.
        int track = server.addAlarmTrack("SN100", start.getTimeInMillis(), // last position 22:03
                new double[]{45.46, 9.18}, new double[]{45.47, 9.19}, new double[]{45.48, 9.21});

        SecurityActivity security = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class));
        RecyclerView list = security.findViewById(R.id.alarmRoutes);
        // The list holds two rows, a year header and the track, so the track sits at position 1.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2); // the year and the track
        assertNotNull(NavigationJobsSupport.row(list, "March 14 22:03"));
        // SettingsJobsSupport.row uses findViewHolderForAdapterPosition, so the track row must
        // already be laid out, which the wait above allows for.
        SettingsJobsSupport.row(list, 1).performClick();
        Intent open = AppTestSupport.nextStarted(security);
        // The extra defaults to 0, so an intent without the track id fails this check unless the
        // track id is itself 0.
        assertEquals(track, open.getIntExtra(AlarmRouteDetailActivity.ALARM_ROUTE_ID, 0));

        AlarmRouteDetailActivity detail = AppTestSupport.launch(open);
        SKMapSurfaceView map = ((SKMapViewHolder) detail.findViewById(R.id.map_surface_holder)).getMapSurfaceView();
        // The condition cannot throw the checked reflective exception, so it is rethrown as an
        // AssertionError. A non-empty map means the track has been drawn, and the labels below are
        // checked only after that.
        AppTestSupport.waitFor(() -> {
            try {
                return !polylines(map).isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("00:02:00", ((TextView) detail.findViewById(R.id.durationDetail)).getText().toString());
        assertEquals("March 14 22:03", ((TextView) detail.findViewById(R.id.dateDetail)).getText().toString());
    }

    @Test
    public void noAlarmsShowTheEmptyViewAndAFailureTheServerError() {
        BackendServer server = AppTestSupport.server();
        SettingsJobsSupport.loginWithBike(server, "rider@example.com", true);
        SecurityActivity security = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class));
        // Waiting for the alarms request first makes the empty view reflect the server's empty
        // answer rather than the screen's state before loading.
        AppTestSupport.waitFor(() -> server.requestLog().contains("GET /diag/security/alarms"));
        AppTestSupport.waitFor(() -> security.findViewById(R.id.empty_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, security.findViewById(R.id.server_error).getVisibility());

        server.stop();
        // A new activity is needed because the first one has already finished loading. With the
        // server stopped, its request fails and the error view appears.
        SecurityActivity offline = AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class));
        AppTestSupport.waitFor(() -> offline.findViewById(R.id.server_error).getVisibility() == View.VISIBLE);
    }
}
