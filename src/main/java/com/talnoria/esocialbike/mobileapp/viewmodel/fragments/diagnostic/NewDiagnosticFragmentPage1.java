/*
 * Fills the first battery diagnostic page from up to three sources: the diagnostic entity held by
 * ApplicationSingleton, live data from DataLoggerLogic, and a BatteryDiagnosticDataDTO passed in
 * the arguments. For most values the newer source wins and the argument DTO is the fallback, with
 * -1 meaning that neither source has a value. A field is left as the layout set it when its value
 * is not positive. The fragment observes DataLoggerLogic from view creation to view destruction,
 * and every notification rebuilds the whole display.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic;

import app.text.AppHelpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.ControllerLiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.DiagnosticDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LiveDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.optional.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an observer only while its view exists, so update never runs without the view
 * fields set.
 */
public class NewDiagnosticFragmentPage1 extends Fragment implements Observer {

    private TextView stateOfChargeText;
    private TextView voltageText;
    private ProgressBar batteryPercentageBar;
    private TextView runtimeToEmptyText;
    private TextView batteryHealthText;
    private TextView cyclesText;
    private LinearLayout batteryHealthLayout;
    private TextView autonomyUnitText;
    private TextView batteryHealthDescription;
    private TextView autonomyHourText;

    /**
     * These three sources are read again on each refresh, so every update uses current values.
     */
    private Optional<BatteryDiagnosticDataDTO> batteryDto;
    private Optional<DiagnosticDataEntity> diagnosticData;
    private Optional<LiveDataEntity> liveData;

    private void refreshDisplay() {
        // Expects arguments to be set, as getInstance does. The DTO under LAST_DIAGNOSTIC_ARG may
        // be absent.
        batteryDto = Optional.ofNullable((BatteryDiagnosticDataDTO) getArguments().getSerializable("LAST_DIAGNOSTIC_ARG"));
        diagnosticData = Optional.ofNullable(ApplicationSingleton.getApplication().getDiagnosticDataEntity());
        liveData = Optional.ofNullable(DataLoggerLogic.get().getLiveDataEntity());

        // The entity voltage goes through its string form, so any numeric type it returns becomes
        // a Double. The fallbacks passed to orElse are always evaluated, even when the entity
        // supplies the value.
        Double voltage = diagnosticData.map(DiagnosticDataEntity::getVoltage)
                .map(v -> Double.valueOf(v.toString()))
                .orElse(batteryDto.map(BatteryDiagnosticDataDTO::getPackVoltage).orElse(-1.0));


        Integer stateOfCharge = diagnosticData.map(DiagnosticDataEntity::getRealtiveSOC)
                .orElse(batteryDto.map(BatteryDiagnosticDataDTO::getChargePercentage).orElse(-1));

        Map<String, String> autonomyMap = new HashMap<>();

        // Prefers the controller's remaining range in support mode and falls back to the DTO
        // autonomy, then to -1.
        int autonomy = Optional.ofNullable(DataLoggerLogic.get().getControllerLiveData())
                .map(ControllerLiveDataEntity::getRemainingRangeInSupportMode)
                .orElse(batteryDto.map(BatteryDiagnosticDataDTO::getAutonomy).orElse(-1));

        // Only the hours are used below; they serve when no range is known.
        Map.Entry<Integer, Integer> entry = getRuntimeEntry();

        Integer hours = entry.getKey();
        Integer minutes = entry.getValue();

        // Range comes first, then runtime. For example, a range of 50 gives 50 km in metric units,
        // or (int)(50 * 0.62) = 31 mi otherwise. Without a range, 3 hours gives 3 H. Without
        // either, the text is "--" with an empty unit.
        if (autonomy > 0 && AppHelpers.isMetricUnits()) {
            autonomyMap.put(String.valueOf(autonomy), "km");
        } else if (autonomy > 0) {
            autonomyMap.put(String.valueOf((int) (autonomy * 0.62)), "mi");
        } else if (hours > 0) {
            autonomyMap.put(String.valueOf(hours), "H");
        } else {
            autonomyMap.put("--", "");
        }

        // The map holds exactly one entry, so next() always returns the value/unit pair chosen
        // above.
        Map.Entry<String, String> autonomyEntry = autonomyMap.entrySet().iterator().next();

        // Live state of health is rounded to the nearest whole number, for example 87.6 gives 88,
        // before the DTO value or -1 is used.
        int stateOfHealth = Optional.ofNullable(DataLoggerLogic.get().getLiveDataEntity())
                .map(LiveDataEntity::getStateOfHealth)
                .map(soh -> (int)Math.round(soh))
                .orElse(batteryDto.map(BatteryDiagnosticDataDTO::getSoh).orElse(-1));
        Integer numberOfCharges = diagnosticData.map(DiagnosticDataEntity::getChargesNumber)
                .orElse(batteryDto.map(BatteryDiagnosticDataDTO::getNumberOfCharges).orElse(-1));

        // Charge and bar are updated only for a positive value, so -1 from missing sources leaves
        // them untouched.
        if (stateOfCharge > 0) {
            stateOfChargeText.setText(String.valueOf(stateOfCharge));
            batteryPercentageBar.setProgress(stateOfCharge);
        }
        autonomyUnitText.setText(autonomyEntry.getValue());

        if (voltage > 0.0)
            voltageText.setText(getString(R.string.diagnostic_voltage_value, voltage * 1000.0D));

        if (!autonomyEntry.getKey().isEmpty())
            runtimeToEmptyText.setText(autonomyEntry.getKey());

        // Value and unit are joined with no space, for example "31mi".
        if (!autonomyEntry.getKey().isEmpty())
            autonomyHourText.setText(autonomyEntry.getKey() + autonomyEntry.getValue());

        if (stateOfHealth > 0)
            batteryHealthText.setText(String.valueOf(stateOfHealth));

        // The live cycle count is used only while the bike is connected and the count exists;
        // otherwise the stored number of charges is shown when positive.
        if (BTConnectionManager.isBikeConnected() && liveData.isPresent() && liveData.get().getCycleCount() != null)
            cyclesText.setText(String.valueOf(liveData.get().getCycleCount()));
        else if (numberOfCharges > 0)
            cyclesText.setText(String.valueOf(numberOfCharges));

        Integer dtoStatus = diagnosticData.map(DiagnosticDataEntity::getSohStatus)
                .orElse(batteryDto.map(BatteryDiagnosticDataDTO::getSohStatus).orElse(-1));

        Map<Integer, String> textAndColorTheme = new HashMap<>();
        // Statuses 0 to 4 map, in order, to great, good, normal, poor and very poor, each with its
        // own color. Any other value, including the -1 fallback, maps to key 0.
        switch (dtoStatus) {
            case 0:
                textAndColorTheme.put(R.color.color_esb_status_great, getString(R.string.status_great));
                break;
            case 1:
                textAndColorTheme.put(R.color.color_esb_status_good , getString(R.string.status_good));
                break;
            case 2:
                textAndColorTheme.put(R.color.color_esb_status_normal, getString(R.string.status_normal));
                break;
            case 3:
                textAndColorTheme.put(R.color.color_esb_status_poor, getString(R.string.status_poor));
                break;
            case 4:
                textAndColorTheme.put(R.color.color_esb_status_verypoor, getString(R.string.status_verypoor));
                break;
            default:
                textAndColorTheme.put(0, "");
                break;
        }
        // The map holds exactly one entry, so next() always returns the color and text chosen
        // above.
        Map.Entry<Integer, String> colorThemeEntry = textAndColorTheme.entrySet().iterator().next();

        // Key 0 marks an unknown status, so the previous colors and text stay as they were.
        if (colorThemeEntry.getKey() != 0) {
            UserInterfaceHelper.setDrawableFilterColor(getActivity(),colorThemeEntry.getKey(), batteryHealthLayout.getBackground());
            UserInterfaceHelper.setDrawableFilterColor(getActivity(),colorThemeEntry.getKey(), batteryHealthDescription.getBackground());
            batteryHealthDescription.setText(colorThemeEntry.getValue());
        }
    }

    /**
     * Returns hours as the key and minutes as the value. From the entity the runtime is fractional
     * hours, for example 2.75 gives 2 h 45 min. From the DTO it is seconds, for example 9000 gives
     * 2 h 30 min. DTO hours are taken modulo 24, so 90000 seconds gives 1 h. With no source the
     * result is 0 h 0 min.
     */
    private Map.Entry<Integer, Integer> getRuntimeEntry() {
        Integer hours;
        Integer minutes;
        Map<Integer, Integer> autonomy = new HashMap<>();
        if (diagnosticData.isPresent()) {
            // diagnosticData is present in this branch, so the 0 fallback is never used.
            float autonomyBmsFloat = diagnosticData.map(DiagnosticDataEntity::getRunTimeToEmpty).orElse(0f);
            hours = (int) Math.floor(autonomyBmsFloat);
            minutes = (int) ((autonomyBmsFloat - hours) * 60f);
        } else if (batteryDto.isPresent()) {
            int autonomyBmsInt = batteryDto.map(BatteryDiagnosticDataDTO::getAutonomyCalc).orElse(0);
            hours = (autonomyBmsInt / 3600) % 24;
            minutes = (autonomyBmsInt / 60) % 60;
        } else {
            hours = 0;
            minutes = 0;
        }
        autonomy.put(hours, minutes);
        return autonomy.entrySet().iterator().next();
    }

    public static Fragment getInstance(Bundle bundle) {
        NewDiagnosticFragmentPage1 fragment = new NewDiagnosticFragmentPage1();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Attached here and detached in onDestroyView, so notifications reach only a live view.
        DataLoggerLogic.get().attach(this);
        View view = inflater.inflate(R.layout.fragment_diagnostic_page_one, container, false);

        stateOfChargeText = view.findViewById(R.id.stateOfChargeText);
        voltageText = view.findViewById(R.id.voltageText);
        batteryPercentageBar = view.findViewById(R.id.batteryPercentageProgressBar);
        autonomyHourText = view.findViewById(R.id.autonomy_hour_text);
        runtimeToEmptyText = view.findViewById(R.id.runtimeToEmptyText);
        batteryHealthText = view.findViewById(R.id.batteryHealthText);
        cyclesText = view.findViewById(R.id.numberOfCycles);
        autonomyUnitText = view.findViewById(R.id.autonomyUnit);
        batteryHealthLayout = view.findViewById(R.id.batteryHealthLayout);
        batteryHealthDescription = view.findViewById(R.id.diagnostic_battery_health_description);

        // The first display is drawn right away, without waiting for a notification.
        refreshDisplay();
        return view;
    }

    @Override
    public void onDestroyView() {
        DataLoggerLogic.get().detach(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Each notification redraws every field from the current sources.
        refreshDisplay();
    }
}
