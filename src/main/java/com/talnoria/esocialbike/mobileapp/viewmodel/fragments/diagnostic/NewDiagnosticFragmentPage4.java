/*
 * Shows the MCU and BMS firmware versions and the odometer in kilometres. While a bike is
 * connected over Bluetooth, the versions come from the application's stored diagnostic data and
 * the odometer comes from the data logger's live controller data. Otherwise, both come from the
 * battery diagnostic DTO passed in the arguments. refresh runs at view creation and on each
 * DataLoggerLogic notification until onDestroyView detaches the fragment.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.DiagnosticDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.optional.Optional;

import java.util.Observable;
import java.util.Observer;

public class NewDiagnosticFragmentPage4 extends Fragment implements Observer {

    /* Views */
    private TextView odometerView;
    private TextView odometerUnitView;
    private TextView mcuFwView;
    private TextView bmsFwView;

    /* Status */
    private Optional<DiagnosticDataEntity> diagnosticData;
    /**
     * Both sources are reloaded at the start of every refresh.
     */
    private Optional<BatteryDiagnosticDataDTO> batteryData;

    public NewDiagnosticFragmentPage4() {
    }

    /* Observer pattern method */
    @Override
    public void update(Observable observable, Object o) {
        refresh();
    }

    /* Refresh the UI contents */
    private void refresh() {
        Integer odometerValue;
        String mcuFwVersion, bmsFwVersion;

        diagnosticData = Optional.ofNullable(ApplicationSingleton.getApplication().getDiagnosticDataEntity());
        batteryData = Optional.ofNullable((BatteryDiagnosticDataDTO) getArguments().getSerializable("LAST_DIAGNOSTIC_ARG"));
        // Empty strings and null mean "nothing to show". Whatever stays at these defaults leaves
        // its view unchanged.
        mcuFwVersion = "";
        bmsFwVersion = "";
        odometerValue = null;

        // Retrieve each necessary value
        if(BTConnectionManager.isBikeConnected() && diagnosticData.isPresent()) {
            mcuFwVersion = diagnosticData.get().getMcuFwVersion();
            bmsFwVersion = diagnosticData.get().getBmsFwVersion();
        } else if (batteryData.isPresent()){
            mcuFwVersion = batteryData.get().getMcuVersion();
            bmsFwVersion = batteryData.get().getBmsVersion();
        }

        // Set each value
        if(mcuFwVersion != null && !mcuFwVersion.equals("")) {
            mcuFwView.setText(mcuFwVersion);
        }
        if(bmsFwVersion != null && !bmsFwVersion.equals("")) {
            bmsFwView.setText(bmsFwVersion);
        }

        // Unlike the firmware branch, a connected bike never falls back to the DTO for the
        // odometer. With no live controller data, odometerValue stays null.
        if(BTConnectionManager.isBikeConnected()){
            Optional<ControllerLiveDataEntity> controller = Optional.ofNullable(DataLoggerLogic.get().getControllerLiveData());
            if (controller.isPresent()) {
                odometerValue = controller.get().getTotalDistance();
            }
        } else if (batteryData.isPresent()){
            // The DTO's odometer is narrowed to an int.
            odometerValue = batteryData.get().getOdometer().intValue();
        }

        // A missing or negative value returns early, leaving both the value and the unit views
        // untouched. For example, -1 changes nothing, while 1250 shows "1250" with the km unit.
        if(odometerValue == null || odometerValue < 0) return;

        odometerView.setText(String.valueOf(odometerValue));
        odometerUnitView.setText(getString(R.string.unit_distance_km));
    }

    /**
     * The bundle should carry the DTO read under the same key as on the previous page.
     */
    public static Fragment getInstance(Bundle args) {
        Fragment fragment = null;
        fragment = new NewDiagnosticFragmentPage4();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Attaches to DataLoggerLogic and binds all four views before the first refresh, which writes
     * to them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        // Attach the observer
        DataLoggerLogic.get().attach(this);
        // Initiate the view for the fragment diagnostic page 4
        View v = inflater.inflate(R.layout.fragment_diagnostic_page_four, container, false);

        // Bind the necessary views to their java objects
        odometerView = (TextView) v.findViewById(R.id.diagnostic_fragment4_odometer_value);
        odometerUnitView = (TextView) v.findViewById(R.id.diagnostic_fragment4_odometer_unit);
        mcuFwView = (TextView) v.findViewById(R.id.diagnostic_fragment4_mcu_fw_text_view);
        bmsFwView = (TextView) v.findViewById(R.id.diagnostic_fragment4_bms_fw_text_view);

        refresh();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Detach the observer
        DataLoggerLogic.get().detach(this);
        // Detaching stops refreshes on views that no longer exist.
        super.onDestroyView();
    }

}
