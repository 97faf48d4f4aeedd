/*
 * Lets the user rename a route, change its type or difficulty, open its images screen or delete
 * it. Two copies of the route are kept: routeEntity holds the state the server has accepted and is
 * the only one shown or returned, while editedRoute is the working copy each dialog confirmation
 * writes into before RouteDetailLogic.update is sent with this activity as listener. A response
 * tagged routeUpdate then either copies editedRoute over routeEntity or resets editedRoute from
 * it, and the views are redrawn. Going back hands routeEntity to the caller with
 * ROUTE_EDITED_RESULT.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnBackPressedEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.EditTextDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.NumberPickerDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SpinnerDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Class that represents the Edit Route Screen of the Application.
 */
public class RouteEditActivity extends BaseActivity implements VolleyResponseListener, EditTextDialog.EditTextDialogListener, NumberPickerDialog.NumberPickerDialogListener, SpinnerDialog.SpinnerDialogListener, BaseActivity.OnDispatchActivityEventListener {

	private static final String TAG = RouteEditActivity.class.getSimpleName();

	private Button deleteRouteButton;
	private ConstraintLayout routeNameLayout;
	private ConstraintLayout routeTypeLayout;
	private ConstraintLayout routeDifficultyLayout;
	private ConstraintLayout routeImagesLayout;

	private TextView routeNameText;
	private TextView routeTypeText;
	private TextView routeDifficultyText;

	/**
	 * Package-private so RouteDeleteListener can read its id; replaced only by a successful
	 * routeUpdate response.
	 */
	RouteEntityV2 routeEntity;
	private RouteEntityV2 editedRoute;

	/**
	 * Result codes sent back to the launching screen: back navigation uses ROUTE_EDITED_RESULT
	 * with the route attached, a confirmed delete uses ROUTE_DELETED_RESULT with no data.
	 */
	public static final int ROUTE_EDITED_RESULT = 2796;
	public static final int ROUTE_DELETED_RESULT = 2795;

	/**
	 * Opens a text dialog prefilled with the confirmed title, or an empty string when the title is
	 * null or empty; the entered text arrives in onConfirm(String).
	 */
	View.OnClickListener onRouteNameClick = v -> EditTextDialog.newInstance(this)
			.withPlaceholder(getString(R.string.route_name))
			.withTitle(getString(R.string.route_name))
			.withDefaultValue((null != routeEntity.getTitle() && !routeEntity.getTitle().isEmpty()) ? routeEntity.getTitle() : "")
			.show(getSupportFragmentManager(), TAG);

	/**
	 * A LinkedHashMap keeps the types in the order RouteTypes.values() returns them, so the
	 * spinner lists them in declaration order with each type's localized label as display text.
	 */
	View.OnClickListener onRouteTypeClick = v -> {
		HashMap typesMap = new LinkedHashMap<>();

		for (RouteEntityV2.RouteTypes type : RouteEntityV2.RouteTypes.values()) {
			typesMap.put(type, type.getLabel(RouteEditActivity.this));
		}

		SpinnerDialog.newInstance(getString(R.string.route_type), "", typesMap, getString(R.string.alert_ok), getString(R.string.alert_cancel), RouteEditActivity.this)
				.show(getSupportFragmentManager(), TAG);
	};

	/**
	 * Passes 0 and 5 to the picker, matching the "/5" suffix refreshViews prints; the chosen value
	 * arrives in onConfirm(int).
	 */
	View.OnClickListener onDifficultyClick = v -> NumberPickerDialog.newInstance(getString(R.string.route_difficulty),"", 0, 5, getString(R.string.alert_ok), getString(R.string.alert_cancel), this)
			.show(getSupportFragmentManager(), TAG);

	/**
	 * Hands the confirmed route to RouteImagesActivity under the same extra key that activity
	 * reads in its onCreate.
	 */
	View.OnClickListener onImagesClick = v -> {
		HashMap<String, Serializable> extras = new HashMap<>();
		extras.put("EXTRA_ROUTE_ENTITY", routeEntity);

		UserInterfaceHelper.openActivityForResult(RouteEditActivity.this, RouteImagesActivity.class, extras);
	};

	/**
	 * The OK button of the confirmation dialog is handled by RouteDeleteListener, which holds this
	 * activity.
	 */
	View.OnClickListener onDeleteClick = v -> OkCancelDialog.newInstance(new RouteDeleteListener(this), (R.string.routes_delete_dialog_message),
			getString(R.string.routes_delete_dialog_title))
			.show(getSupportFragmentManager(), OkCancelDialog.TAG);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_edit);
		addToolbar(getString(R.string.edit_route), true);

		deleteRouteButton = findViewById(R.id.delete_route_button);

		routeNameLayout = findViewById(R.id.route_name_layout);
		routeTypeLayout = findViewById(R.id.route_type_layout);
		routeDifficultyLayout = findViewById(R.id.route_difficulty_layout);
		routeImagesLayout = findViewById(R.id.route_images_layout);

		routeNameText = findViewById(R.id.route_name);
		routeTypeText = findViewById(R.id.route_type);
		routeDifficultyText = findViewById(R.id.route_difficulty);

		deleteRouteButton.setOnClickListener(onDeleteClick);
		routeNameLayout.setOnClickListener(onRouteNameClick);
		routeTypeLayout.setOnClickListener(onRouteTypeClick);
		routeDifficultyLayout.setOnClickListener(onDifficultyClick);
		routeImagesLayout.setOnClickListener(onImagesClick);

		// The launching intent must carry a RouteEntityV2 under this key; every view refresh and
		// dialog reads routeEntity.
		routeEntity = (RouteEntityV2) getIntent().getSerializableExtra("EXTRA_ROUTE_ENTITY");

		try {
			// editedRoute starts as a clone so dialog edits do not change what is displayed; if
			// cloning is refused the extra is read again into editedRoute.
			editedRoute = (RouteEntityV2) routeEntity.clone();
		} catch (CloneNotSupportedException e) {
			editedRoute =  (RouteEntityV2) getIntent().getSerializableExtra("EXTRA_ROUTE_ENTITY");
		}

		refreshViews();
	}

	private void refreshViews() {
		// Only routeEntity is displayed, so an edit appears once the server accepts it; null or
		// empty fields fall back to the not-available text.
		routeNameText.setText((null != routeEntity.getTitle()  && !routeEntity.getTitle().isEmpty()) ? routeEntity.getTitle() : getString(R.string.not_available));
		routeTypeText.setText((null != routeEntity.getType()  && !routeEntity.getType().isEmpty()) ? RouteEntityV2.RouteTypes.getLabel(this, routeEntity.getType()) : getString(R.string.not_available));
		// A negative severity shows not-available; for example severity 3 is printed as "3/5" and
		// 0 as "0/5".
		routeDifficultyText.setText((routeEntity.getSeverity() >= 0) ? (routeEntity.getSeverity() + "/5") : getString(R.string.not_available));
	}

	@Override
	public void onBackPressed() {
		// The base onBackPressed is not called; the result is set with the confirmed route and the
		// activity finishes itself.
		BusManager.getInstance().post(new OnBackPressedEvent());

		Intent resultIntent = new Intent();
		resultIntent.putExtra("EXTRA_ROUTE_ENTITY", routeEntity);
		setResult(ROUTE_EDITED_RESULT, resultIntent);

		finish();
	}

	@Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

	@Override
	public void onDispatchTrackerEvent(TrackerState tracker) {
		// Only ALARM and NOT_IN_ALARM change the toolbar gradient; any other state leaves the
		// current background as it is.
		if (tracker == TrackerState.ALARM) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.deep_gradient_alarm_horizontal));
		} else if (tracker == TrackerState.NOT_IN_ALARM) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.deep_gradient_horizontal));
		}
	}

	// Implementation of VolleyResponseListener interface
	@Override
	public void onResponseParsed(String requestTag, Object parsedResponse) {
	}

	@Override
	public void onResponseError(final String requestTag, int networkResponseStatusCode) {
		// Only 503 gets the no-network message; 500 and every other code show the server-error
		// toast.
		switch (networkResponseStatusCode) {
			case 503: {
				Toast.makeText(this, getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
				break;
			}
			case 500: {
				Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
				break;
			}
			default: {
				Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}

		// A rejected change is dropped, so later updates send only the confirmed state.
		if (requestTag.equals("routeUpdate")) {
			editedRoute = copyOf(routeEntity);
		}

		// Restore opened views
		refreshViews();
	}

	@Override
	public void onResponseSuccess(String requestTag, String response) {
		// A delete is recognised by the request tag equal to the configured routesRemove path, an
		// update by the literal tag routeUpdate; any other tag only redraws the views.
		if (requestTag.equals(ApplicationSingleton.getApplication().getPath("routesRemove"))) {
			setResult(ROUTE_DELETED_RESULT);
			finish();
		} else if (requestTag.equals("routeUpdate")) {
			// routeEntity takes a copy of the accepted state, so later edits stay off it until the
			// server answers.
			routeEntity = copyOf(editedRoute);
		}

		refreshViews();
	}

	/**
	 * A shallow copy of the route, or the route itself when it cannot be cloned.
	 */
	private static RouteEntityV2 copyOf(RouteEntityV2 route) {
		try {
			return (RouteEntityV2) route.clone();
		} catch (CloneNotSupportedException e) {
			return route;
		}
	}

	// Implementation of EditTextDialog interface
	@Override
	public void onConfirm(String editedText) {
		// The new title goes into the working copy only; routeEntity and the screen change when
		// the routeUpdate response succeeds.
		editedRoute.setTitle(editedText);
		RouteDetailLogic.update(editedRoute, this);
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onCancel(DialogInterface dialog, int which) {
	}

	// Implementation of SpinnerDialog interface
	@Override
	public void onConfirm(Object result) {
		// Only a RouteTypes result is applied; anything else is ignored and no request is sent.
		if (result instanceof RouteEntityV2.RouteTypes && null != result) {
			// The remote value is stored, and refreshViews later turns it back into a label
			// through RouteTypes.getLabel.
			editedRoute.setType(((RouteEntityV2.RouteTypes) result).getRemoteValue());
			RouteDetailLogic.update(editedRoute, this);
		}
	}

	// Implementation of NumberPickerDialog interface
	@Override
	public void onConfirm(int value) {
		// Each confirmation sends the whole working copy, so earlier unconfirmed edits still on
		// editedRoute travel with it.
		editedRoute.setSeverity(value);
		RouteDetailLogic.update(editedRoute, this);
	}

}
