/*
 * Shows identification details for the bike: Bluetooth name, model, firmware version, and battery
 * manufacturer and model. refresh gathers values from the current user's bike, the application's
 * stored diagnostic data and a serialized battery diagnostic DTO in the fragment arguments. It
 * writes each non-empty value to its text view. An empty value leaves its view untouched, so the
 * view keeps its layout text or an earlier value. refresh runs at view creation and on each
 * DataLoggerLogic notification until onDestroyView detaches the fragment.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic;

import app.text.AppHelpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryModelDataDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.DiagnosticDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.optional.Optional;

import java.util.Observable;
import java.util.Observer;

public class NewDiagnosticFragmentPage3 extends Fragment implements Observer {

    /* Views */
    private TextView                bluetoothNameView;
    private TextView                bikeModelView;
    private TextView                firmwareVersionView;
    private TextView                batteryModelView;

    /* Status */
    private Optional<BikeEntity>    currentBike;
    private Optional<DiagnosticDataEntity> diagnosticData;
    /**
     * These three Optionals are set by refresh and then read by getBatteryDescription and
     * getFirmwareVersion. Those helpers must therefore only run after refresh has assigned them in
     * the same pass.
     */
    private Optional<BatteryDiagnosticDataDTO> batteryDiagnosticData;

    public NewDiagnosticFragmentPage3() {
    }

    /* Observer pattern method */
    @Override
    public void update(Observable observable, Object o) {
        // Any notification re-reads all sources and updates the views.
        refresh();
    }

    /* Refresh the UI contents */
    private void refresh() {
        String bluetoothName, bikeModel;

        // Retrieve all data
        batteryDiagnosticData = Optional.ofNullable((BatteryDiagnosticDataDTO)getArguments().getSerializable("LAST_DIAGNOSTIC_ARG"));

        // The stored diagnostic data takes priority over the arguments DTO for the battery
        // details.
        diagnosticData = Optional.ofNullable(ApplicationSingleton.getApplication().getDiagnosticDataEntity());
        currentBike = Optional.ofNullable(UserSingleton.get().getCurrentBike());
        // A missing bike gives empty strings, which the checks below treat as "leave the view
        // unchanged".
        bluetoothName = currentBike.map(BikeEntity::getBtName).orElse("");
        bikeModel = currentBike.map(BikeEntity::getModel).orElse("");

        // Set the views text
        if(!bluetoothName.isEmpty()) {
            bluetoothNameView.setText(bluetoothName);
        }
        if(!bikeModel.isEmpty()) {
            bikeModelView.setText(bikeModel);
        }
        // The firmware version and the battery description are each computed twice, once for the
        // emptiness check and once for the text.
        if(!getFirmwareVersion().isEmpty()) {
            firmwareVersionView.setText(getFirmwareVersion());
        }
        if(!getBatteryDescription().isEmpty()) {
            batteryModelView.setText(getBatteryDescription());
        }
    }

    /* Format the supplied battery information to display to the user */
    private String getBatteryDescription() {
        String manufacturer, model;

        // Diagnostic data wins. Only when it is absent is the manufacturer taken from the DTO's
        // battery model data, and when that is also missing the value is "". The fallback chain is
        // evaluated before orElse runs, even when diagnostic data is present.
        manufacturer = (String) diagnosticData.map(DiagnosticDataEntity::getBatteryManufacturer)
                                              .orElse(batteryDiagnosticData.map(BatteryDiagnosticDataDTO::getBatteryModelData)
                                                                           .map(BatteryModelDataDTO::getBatteryManufacturer)
                                                                           .orElse(""));

        // Model follows the same priority as the manufacturer.
        model = (String) diagnosticData.map(DiagnosticDataEntity::getBatteryModel)
                                       .orElse(batteryDiagnosticData.map(BatteryDiagnosticDataDTO::getBatteryModelData)
                                                                    .map(BatteryModelDataDTO::getBatteryModel)
                                                                    .orElse(""));

        String batteryDescription = "";

        // The manufacturer is joined with the " " argument, then the model is appended. Each part
        // is added only when non-empty. If both parts are empty, "" is returned and refresh leaves
        // the view alone.
        if(!manufacturer.isEmpty()) {
            batteryDescription = AppHelpers.concatThreeStrings(batteryDescription, manufacturer, " ");
        }
        if(!model.isEmpty()) {
            batteryDescription = AppHelpers.concatTwoStrings(batteryDescription, model);
        }

        return batteryDescription;
    }

    /* Get the firmware version from the current bike, or from the diagnostic data */
    private String getFirmwareVersion() {
        // Prefers the current bike's firmware version. With no bike, it falls back to the DTO's
        // fwVersion, and then to "".
        return (String) currentBike.map(BikeEntity::getFirmwareVersion)
                                       .orElse(batteryDiagnosticData.map(BatteryDiagnosticDataDTO::getFwVersion)
                                                                    .orElse(""));
    }

    /**
     * The bundle should carry the serializable DTO read by refresh.
     */
    public static Fragment getInstance(Bundle args) {
        Fragment fragment = null;
        fragment = new NewDiagnosticFragmentPage3();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Attaches to DataLoggerLogic, then binds the four text views before the first refresh writes
     * to them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        // Attach the observer
        DataLoggerLogic.get().attach(this);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_diagnostic_page_three, container, false);

        // Get all the views
        bluetoothNameView = (TextView) v.findViewById(R.id.bluetoothNameText);
        bikeModelView = (TextView) v.findViewById(R.id.bikeModelText);
        firmwareVersionView = (TextView) v.findViewById(R.id.firmwareVersionText);
        batteryModelView = (TextView) v.findViewById(R.id.batteryModelText);

        // Refresh the view
        refresh();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Detach the observer
        DataLoggerLogic.get().detach(this);
        // Stops notifications once the views are gone, matching the attach in onCreateView.
        super.onDestroyView();
    }
}
