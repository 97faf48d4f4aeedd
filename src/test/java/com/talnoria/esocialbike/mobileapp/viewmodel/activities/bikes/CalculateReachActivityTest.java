/*
 * Checks that the manual range calculator enables its button only after all four choices are made,
 * and that a press shows the range the server computes. The rider has a plus bike from
 * HomeJobsSupport, and home is open before the calculator is launched directly by its class. The
 * request log confirms the range came from the reach endpoint.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeJobsSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendServer;

/** The manual range calculator (what the real-reach button opens on bikes without a tracker). */
@RunWith(RobolectricTestRunner.class)
public class CalculateReachActivityTest {

    @Test
    public void chosenLoadAssistSurfaceAndProfileGiveTheServersRange() {
        BackendServer server = HomeJobsSupport.server();
        HomeJobsSupport.openHome(HomeJobsSupport.riderWithPlusBike(server));
        CalculateReachActivity calculator = AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), CalculateReachActivity.class));
        TextView calculate = calculator.findViewById(R.id.calculate_reach_button);

        choose(calculator, R.id.calculate_reach_insert_load_weight_spinner, 2);   // 90 kg
        choose(calculator, R.id.calculate_reach_select_assist_level_spinner, 1);  // Eco
        choose(calculator, R.id.calculate_reach_select_riding_surface_spinner, 1); // Asphalt
        // Three of the four spinners are chosen, so the button stays disabled until the route
        // profile is chosen too.
        assertFalse(calculate.isEnabled());
        choose(calculator, R.id.calculate_reach_select_route_profile_spinner, 2);  // Hilly
        assertTrue(calculate.isEnabled());
        calculate.performClick();

        // 90 km * 0.92 (90 kg) * 1.35 (eco) * 1.0 (asphalt) * 0.8 (hilly) = 89.4 km
        AppTestSupport.waitFor(() -> "89 km".equals(message(ShadowDialog.getLatestDialog())));
        assertTrue(server.requestLog().contains("GET /api/bike/reach"));
    }

    /**
     * Sets the position and idles the main looper so the selection listener runs before the next
     * check of the button.
     */
    private static void choose(CalculateReachActivity calculator, int spinnerId, int position) {
        ((Spinner) calculator.findViewById(spinnerId)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when there is no dialog, when it is hidden or when it has no message view, so
     * the wait keeps polling until a result dialog is up.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
