/*
 * Collects four choices from spinners (load weight, assist level, riding surface and route
 * profile) and sends them to BikeListLogic.getCalculatedReach with a CalculateReachCallback when
 * the button is tapped. setupSpinner fills each spinner from a string-array resource whose first
 * entry is a disabled gray hint. It forwards only positions above 0 to a SpinnerSelectListener.
 * Apart from load weight, which keeps the shown text, each listener maps the chosen position into
 * a matching "keys" array, so each display array and its keys array must stay aligned with a
 * one-entry hint offset. The assist-level arrays are picked by the current bike's type code in
 * both onCreate and the listener, and the two switches must pick matching arrays. The button is
 * enabled only once all four selections are non-empty.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CalculateReachActivity extends BaseActivity {

    private Spinner loadWeightSpinner;
    private Spinner assistLevelSpinner;
    private Spinner ridingSurfaceSpinner;
    private Spinner routeProfileSpinner;

    private MaterialButton calculateButton;

    /**
     * All four selections start null, which keeps the calculate button disabled until the user has
     * picked a value in every spinner.
     */
    private String selectedLoadWeight;
    private String selectedAssistLevel;
    private String selectedRidingSurface;
    private String selectedRouteProfile;

    /**
     * Load weight stores the displayed entry itself rather than a key from a parallel array, so
     * the request carries whatever text that array entry holds.
     */
    SpinnerSelectListener loadWeightListener = (position, item, spinner) -> {
        selectedLoadWeight = item;
        updateCalculateButton();
    };

    /**
     * Chooses the keys array that matches the assist-level display array chosen in onCreate. A
     * null bike, a null type code or an unlisted code all fall back to the PC keys, just as
     * onCreate falls back to the PC display array.
     */
    SpinnerSelectListener assistLevelListener = (position, item, spinner) -> {
        int id = R.array.calculate_reach_assist_level_keys_pc;
        if (UserSingleton.get().getUser().getCurrentBike() != null)
            if (UserSingleton.get().getUser().getCurrentBike().getTypeCode() != null)
                switch (UserSingleton.get().getUser().getCurrentBike().getTypeCode()) {
                    case "PC":
                        id = R.array.calculate_reach_assist_level_keys_pc;
                        break;
                    case "RR":
                        id = R.array.calculate_reach_assist_level_keys_rr;
                        break;
                    case "SC":
                        id = R.array.calculate_reach_assist_level_keys_sc;
                        break;
                    case "SP":
                        id = R.array.calculate_reach_assist_level_keys_sp;
                        break;
                }

        // The spinner position counts the hint at 0, but the keys array has no hint, so one is
        // subtracted. For example, picking the third real option (position 3) reads keys index 2.
        // The keys array therefore needs at least one fewer entry than the display array.
        selectedAssistLevel = new LinkedList<>(Arrays.asList(getResources().getStringArray(id))).get(position - 1);
        updateCalculateButton();
    };

    SpinnerSelectListener ridingSurfaceListener = (position, item, spinner) -> {
        // Uses the same one-entry hint offset as the assist level: spinner position 1 selects the
        // first riding-surface key.
        selectedRidingSurface = new LinkedList<>(Arrays.asList(getResources().getStringArray(R.array.calculate_reach_riding_surface_keys))).get(position - 1);
        updateCalculateButton();
    };

    SpinnerSelectListener routeProfileListener = (position, item, spinner) -> {
        // Uses the same one-entry offset into the route-profile keys array.
        selectedRouteProfile = new LinkedList<>(Arrays.asList(getResources().getStringArray(R.array.calculate_reach_route_profile_keys))).get(position - 1);
        updateCalculateButton();
    };

    /**
     * Reads the four fields at tap time. The button can only be tapped after updateCalculateButton
     * has seen all of them non-empty.
     */
    View.OnClickListener calculateClickListener = view -> BikeListLogic.getCalculatedReach(selectedLoadWeight, selectedAssistLevel, selectedRidingSurface, selectedRouteProfile, new CalculateReachCallback(this));

    /**
     * Called after every selection, so the button state always reflects the latest four values; an
     * empty string counts the same as null.
     */
    private void updateCalculateButton() {
        if (selectedLoadWeight != null && !selectedLoadWeight.isEmpty() &&
                selectedAssistLevel != null && !selectedAssistLevel.isEmpty() &&
                selectedRidingSurface != null && !selectedRidingSurface.isEmpty() &&
                selectedRouteProfile != null && !selectedRouteProfile.isEmpty()) {
            calculateButton.setEnabled(true);
        } else
            calculateButton.setEnabled(false);
    }

    /**
     * i is the adapter position; from setupSpinner it is always at least 1, because the hint at
     * position 0 is filtered out.
     */
    private interface SpinnerSelectListener {
        void onItemChosen(int i, String selection, Spinner spinner);
    }

    private void setupSpinner(int arrayResource, Spinner spinner, final SpinnerSelectListener listener) {
        List<String> adapterList = new ArrayList<>(Arrays.asList(getResources().getStringArray(arrayResource)));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, adapterList) {
            @Override
            public boolean isEnabled(int position) {
                // Returning false for position 0 makes the hint row unselectable in the dropdown,
                // so the user cannot pick it.
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView,
                                        @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    // Black must be set explicitly because dropdown views are recycled; a view
                    // last used for the gray hint would otherwise keep the gray color.
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        // The spinner also reports its initial selection, the hint at position 0. The position
        // check ignores it, so no value is stored until the user actually chooses.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
                if (position > 0) {
                    // Notify the selected item text
                    listener.onItemChosen(position, selectedItem, spinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate_reach);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        addToolbar(getString(R.string.calculate_reach), true);

        loadWeightSpinner = findViewById(R.id.calculate_reach_insert_load_weight_spinner);
        assistLevelSpinner = findViewById(R.id.calculate_reach_select_assist_level_spinner);
        ridingSurfaceSpinner = findViewById(R.id.calculate_reach_select_riding_surface_spinner);
        routeProfileSpinner = findViewById(R.id.calculate_reach_select_route_profile_spinner);
        calculateButton = findViewById(R.id.calculate_reach_button);
        calculateButton.setOnClickListener(calculateClickListener);

        // The display arrays are chosen by the same type-code switch as the keys in
        // assistLevelListener, with PC as the default.
        int id = R.array.calculate_reach_assist_level_pc;
        if (UserSingleton.get().getUser().getCurrentBike() != null)
            if (UserSingleton.get().getUser().getCurrentBike().getTypeCode() != null)
                switch (UserSingleton.get().getUser().getCurrentBike().getTypeCode()) {
                    case "PC":
                        id = R.array.calculate_reach_assist_level_pc;
                        break;
                    case "RR":
                        id = R.array.calculate_reach_assist_level_rr;
                        break;
                    case "SC":
                        id = R.array.calculate_reach_assist_level_sc;
                        break;
                    case "SP":
                        id = R.array.calculate_reach_assist_level_sp;
                        break;
                }

        setupSpinner(id, assistLevelSpinner, assistLevelListener);
        setupSpinner(R.array.calculate_reach_load_weight, loadWeightSpinner, loadWeightListener);
        setupSpinner(R.array.calculate_reach_riding_surface, ridingSurfaceSpinner, ridingSurfaceListener);
        setupSpinner(R.array.calculate_reach_route_profile, routeProfileSpinner, routeProfileListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_calculate_reach, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the info item opens a dialog. The call still falls through to the base class, so
        // items such as the toolbar arrow are handled there.
        if (item.getItemId() == R.id.info) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.calculate_reach))
                    .setMessage(getString(R.string.calculated_reach_info))
                    .setPositiveButton(android.R.string.yes,
                            (dialog, which) -> dialog.dismiss())
                    .create();

            // The positive button's color is set in the show listener because the dialog's buttons
            // are only available once it is shown.
            alertDialog.setOnShowListener(dialog ->
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_esb_blue)));
            alertDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // No dispatch listener is supplied, so this screen does not react to tracker events.
        return null;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
