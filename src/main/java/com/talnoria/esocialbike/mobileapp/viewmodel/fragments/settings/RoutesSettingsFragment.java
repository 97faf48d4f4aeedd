/*
 * Shows the route settings screen, where the measurement unit row opens a single-choice dialog and
 * the label shows the current unit on every resume. The dialog shares a one-element boolean array
 * between its choice listener and its confirm listener. The array starts false, the choice
 * listener sets it true when a unit other than the preselected one is tapped, and the confirm
 * listener then calls toggleMetricUnit. That method sends a profile update with the inverse of the
 * user's current metric flag, or shows a no-network toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import app.text.AppHelpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class RoutesSettingsFragment extends Fragment
{
    /**
     * TAG identify the RoutesSettingsFragment class
     */
    public static final String TAG = RoutesSettingsFragment.class.getSimpleName();

    /**
     * UI reference to the Measurement Unit layout
     */
    private RelativeLayout measurementUnitLayout;

    /**
     * UI reference to the Measurement Unit text label
     */
    private TextView measurementUnitText;

    /**
     * UI reference to the Record route switch
     */
    private SwitchCompat recordRouteSwitch;

    /**
     * UI reference to the Automatic Share route switch
     */
    private SwitchCompat automaticShareSwitch;

    /**
     * Displays a Measurement Units choice dialog
     */
    static void showMeasurementUnitDialog(final RoutesSettingsFragment parent)
    {
        // Index 0 is preselected for a metric user and index 1 otherwise, so the order of this
        // array must match those positions.
        String unit_items [] = parent.getResources().getStringArray(R.array.meas_unit_items);
        AlertDialog.Builder  builder = new AlertDialog.Builder(parent.getActivity());
        builder.setTitle(parent.getResources().getString(R.string.setting_meas_unit_title));

        // getUser() is dereferenced, so the dialog needs a loaded user.
        if (UserSingleton.get().getUser().isMetric()) // displays when is metric
        {
            // A fresh array for each dialog, starting false, so pressing OK without tapping
            // another item leaves the unit as is. Example: a metric user taps item 1,
            // MetricChoiceListener stores true, and OK calls toggleMetricUnit; tapping item 0
            // again first stores false, and OK then does nothing.
            boolean metricChoiceBox[] = new boolean[] {false};

            builder.setSingleChoiceItems(unit_items, 0, new MetricChoiceListener(parent, metricChoiceBox));
            builder.setPositiveButton(parent.getResources().getString(R.string.setting_meas_unit_ok_btn),
                                      new MeasurementUnitConfirmListener(parent, metricChoiceBox));
            builder.setNegativeButton(parent.getResources().getString(R.string.setting_ko_btn),
                                      new DialogDismissListener(parent));
        }
        else // displays when is in imperial measurements
        {
            // Same one-element flag pattern, with ImperialChoiceListener treating index 1 as the
            // current unit.
            boolean imperialChoiceBox[] = new boolean[] {false};

            builder.setSingleChoiceItems(unit_items, 1, new ImperialChoiceListener(parent, imperialChoiceBox));
            builder.setPositiveButton(parent.getResources().getString(R.string.setting_meas_unit_ok_btn),
                                      new RoutesConfirmClickListener(parent, imperialChoiceBox));
            builder.setNegativeButton(parent.getResources().getString(R.string.setting_ko_btn),
                                      new DismissClickListener(parent));
        }

        final AlertDialog alert = builder.create();

        // keeps the dialog from taking focus while it is shown, so the activity's system UI visibility can be applied
        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        try
        {
            // A failed show is recorded in Crashlytics and not rethrown, and the window changes
            // below still run on the created dialog.
            alert.show();
        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // The activity's system UI flags are copied while the dialog is still non-focusable;
        // clearing the flag afterwards lets the dialog take input focus.
        alert.getWindow().getDecorView().setSystemUiVisibility(parent.getActivity().getWindow().getDecorView().getSystemUiVisibility());
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Toggles the measurement unit of the application
     *
     * @param parent instance of the class invoking the routine
     */
    static void toggleMetricUnit(final RoutesSettingsFragment parent)
    {
        // Nothing changes locally here; the update goes to the server through PersonalPageLogic,
        // and RoutesVolleyListener receives the result together with this fragment.
        if (ConnectionHelper.isConnected(parent.getActivity()))
        {
            UpdateUserDTO update_user_dto = new UpdateUserDTO(AppHelpers.getCurrentUserId(), AppHelpers.getCurrentUserApiKey());
            update_user_dto.setFbId(UserSingleton.get().getUser().getFbId());
            // toggle metric unit
            update_user_dto.setMetric(!UserSingleton.get().getUser().isMetric());
            new PersonalPageLogic().updateProfile(update_user_dto, false, new RoutesVolleyListener(parent));
        }
        else
        {
            Toast.makeText(parent.getActivity(), parent.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the Measurement Unit label
     */
    final void updateMeasurementUnitText()
    {
        // The label is set only after onCreateView has assigned the text view, so calling this
        // earlier does nothing; the unit comes from AppHelpers.isMetricUnits, not from the
        // dialog's choice.
        if (null != measurementUnitText)
            measurementUnitText.setText(AppHelpers.isMetricUnits() ? R.string.route_km : R.string.route_miglia);
    }

    /**
     * Returns a new RoutesSettingsFragment instance.
     */
    public static RoutesSettingsFragment newInstance()
    {
        RoutesSettingsFragment fragment = new RoutesSettingsFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_routes_settings, parent, false);

        measurementUnitLayout = (RelativeLayout)view.findViewById(R.id.measurement_unit_id);
        measurementUnitText = (TextView)view.findViewById(R.id.measurement_unit);

        measurementUnitLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                showMeasurementUnitDialog(RoutesSettingsFragment.this);
            }
        });

        recordRouteSwitch = (SwitchCompat)view.findViewById(R.id.record_route_switch);
        automaticShareSwitch = (SwitchCompat)view.findViewById(R.id.automatic_share_switch);
                
        // set color switches
        DrawableCompat.setTintList(recordRouteSwitch.getThumbDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(automaticShareSwitch.getThumbDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_thumb_color_default));
        DrawableCompat.setTintList(recordRouteSwitch.getTrackDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_switch_color_default));
        DrawableCompat.setTintList(automaticShareSwitch.getTrackDrawable(), ContextCompat.getColorStateList(getActivity(), R.color.esb_switch_color_default));

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshed on each resume, so the label shows the unit as AppHelpers reports it when the
        // fragment returns.
        updateMeasurementUnitText();
    }
}
