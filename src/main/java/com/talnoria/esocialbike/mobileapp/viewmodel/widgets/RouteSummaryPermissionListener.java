/*
 * Starts the route summary screen once every requested permission is granted, making sure the
 * SKMaps library is initialized first. The permission report decides whether anything happens at
 * all. When initialization is still needed, the activity is launched from the library's callback;
 * otherwise it is launched at once. The distance and elapsed time are read from the shared
 * RecordingLayout at the moment of launch, not when this listener is created.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Intent;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.RouteSummaryActivity;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitializationListener;

import java.util.List;

class RouteSummaryPermissionListener implements MultiplePermissionsListener {

    /**
     * Supplies the context used to start the activity and the totalMeters and elapsedRouteTime
     * values copied into its extras.
     */
    final RecordingLayout layout;

    RouteSummaryPermissionListener(RecordingLayout recordingLayout) {
        this.layout = recordingLayout;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        // If any permission is denied, the method returns without feedback and no screen opens.
        if (multiplePermissionsReport.areAllPermissionsGranted()) {
            if (!SKMaps.getInstance().isSKMapsInitialized()){
                SKMaps.getInstance().initializeSKMaps(ApplicationSingleton.getApplication(), new SKMapsInitializationListener() {
                    @Override
                    public void onLibraryInitialized(boolean successful) {
                        Intent intent = new Intent(layout.getContext(), RouteSummaryActivity.class);
                        intent.putExtra("totalMeters", layout.totalMeters);
                        intent.putExtra("elapsedRouteTime", layout.elapsedRouteTime);
                        layout.getContext().startActivity(intent);
                    }

                    @Override
                    public void onLibraryAlreadyInitialized() {
                        Intent intent = new Intent(layout.getContext(), RouteSummaryActivity.class);
                        intent.putExtra("totalMeters", layout.totalMeters);
                        intent.putExtra("elapsedRouteTime", layout.elapsedRouteTime);
                        layout.getContext().startActivity(intent);
                    }
                });
            } else {
                // The same three steps appear in all three branches, so a new extra must be added
                // to each of them.
                Intent intent = new Intent(layout.getContext(), RouteSummaryActivity.class);
                intent.putExtra("totalMeters", layout.totalMeters);
                intent.putExtra("elapsedRouteTime", layout.elapsedRouteTime);
                layout.getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        // Continues the request straight away, so the system prompt appears again without any
        // rationale UI.
        permissionToken.continuePermissionRequest();
    }
}
