/*
 * Confirmation listener for deleting the route open in RouteEditActivity: on OK it asks
 * RouteDetailLogic to delete that route by id, answering to the activity, whose success handler
 * then finishes with ROUTE_DELETED_RESULT; cancel does nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;

/**
 * Listener of delete action.
 */
class RouteDeleteListener implements OkCancelDialog.OkCancelDialogListener {

	final RouteEditActivity activity;

	RouteDeleteListener(RouteEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOkPressed(OkCancelDialog dialog) {
		RouteDetailLogic.deleteRoute(activity.routeEntity.getId(), activity);
	}

	@Override
	public void onCancelPressed(OkCancelDialog dialog) {
		// Intentionally left blank
	}
}
