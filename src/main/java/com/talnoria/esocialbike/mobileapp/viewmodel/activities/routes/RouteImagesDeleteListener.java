/*
 * Confirmation listener for deleting the images selected in RouteImagesActivity: on OK it collects
 * the selected image ids from the grid adapter and asks RouteDetailLogic to delete them from the
 * activity's route; the activity handles the answer.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteImagesAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

import java.util.List;

class RouteImagesDeleteListener implements OkCancelDialog.OkCancelDialogListener {
        final RouteImagesActivity activity;

        RouteImagesDeleteListener(RouteImagesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onOkPressed(OkCancelDialog dialog) {
            List<String> selectedImages = ((RouteImagesAdapter) activity.imagesList.getAdapter()).getSelectedImagesIds();
            // A success tagged deleteRoutePics makes the activity reload the grid.
            RouteDetailLogic.deleteRouteImages(activity.routeEntity.getId(), selectedImages, activity);
        }

        @Override
        public void onCancelPressed(OkCancelDialog dialog) {
            // Intentionally left blank
        }
    }
