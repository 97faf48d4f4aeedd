/*
 * Extends the cockpit screen for navigation to a chosen destination by adding a destination marker
 * to the reach map and an options menu with back and voice-mute actions.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.util.manager.TTSManager;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKMapViewHolder;

public class RealReachNavigationActivity extends RealReachCockpitActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home returns true right away, while the volume item toggles mute and then falls through
        // to the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            case R.id.set_volume:
                if (TTSManager.get().isMute()) {
                    TTSManager.get().setMute(false);
                    item.setIcon(R.drawable.esb_audio_on);
                } else {
                    // Muting also stops any speech in progress, and the menu icon follows the new
                    // mute state.
                    TTSManager.get().setMute(true);
                    TTSManager.get().stop();
                    item.setIcon(R.drawable.esb_audio_off);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        super.onSurfaceCreated(skMapViewHolder);
        // The intent must carry this extra as an array of at least two values, which are passed in
        // order to SKCoordinate.
        double[] destinationPosition = getIntent().getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION");
        // Add destination to map
        SKAnnotation annotation = new SKAnnotation(10);
        annotation.setLocation(new SKCoordinate(destinationPosition[0], destinationPosition[1]));
        SKAnnotationView destinationView = new SKAnnotationView();
        destinationView.setView(((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_view_destination, null, false));
        annotation.setAnnotationView(destinationView);
        // A minimum zoom of 0 keeps the marker from being hidden when the map is zoomed out.
        annotation.setMinimumZoomLevel(0);
        mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
    }
}
