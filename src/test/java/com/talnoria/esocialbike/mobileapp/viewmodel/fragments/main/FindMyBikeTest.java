/*
 * Checks that the map tab marks the bike where the server last placed it. setBikeSecurity stores
 * the position, openHome starts the home as the rider, and showTab(home, 2) shows the map.
 * bikeMarker then polls the last created SKMapSurfaceView until annotation 1 appears.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import static org.junit.Assert.assertEquals;


import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubserver.BackendServer;

/** Find my bike, its last position from the server on the map tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocation.class)
public class FindMyBikeTest {

    @Test
    public void mapTabMarksTheBikeAtItsLastServerPosition() {
        BackendServer server = HomeJobsSupport.server();
        String userId = HomeJobsSupport.riderWithPlusBike(server);
        server.setBikeSecurity(HomeJobsSupport.BT_NAME, false, false, "UNLOCKED", 45.1234, 7.5678);
        MainPageActivity home = HomeJobsSupport.openHome(userId);

        HomeJobsSupport.showTab(home, 2);

        // A one-element array lets the lambda hand back the marker it found; the assignment inside
        // the condition keeps the very marker that ended the wait.
        SKAnnotation[] marker = new SKAnnotation[1];
        AppTestSupport.waitFor(() -> (marker[0] = bikeMarker()) != null);
        // A tolerance of 1e-5 degrees: 45.1234 passes for any latitude between 45.12339 and
        // 45.12341.
        assertEquals(45.1234, marker[0].getLocation().getLatitude(), 1e-5);
        assertEquals(7.5678, marker[0].getLocation().getLongitude(), 1e-5);
        AppTestSupport.assertSeen(home.findViewById(R.id.map_surface_holder));
    }

    /** The find-your-bike annotation (id 1) on the map surface, or null. */
    private static SKAnnotation bikeMarker() {
        SKMapSurfaceView surface = SKMapSurfaceView.getLastCreatedSurface();
        // Reads the surface's private "annotations" map by reflection; a missing surface or map
        // both give null, so waitFor keeps polling.
        Map<Integer, SKAnnotation> annotations = surface == null ? null : ReflectionHelpers.getField(surface, "annotations");
        return annotations == null ? null : annotations.get(1);
    }
}
