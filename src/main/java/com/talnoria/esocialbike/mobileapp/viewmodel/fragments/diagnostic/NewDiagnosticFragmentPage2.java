/*
 * Shows the state of four subsystems (backup battery, GPS, GSM/GPRS, alarm sensor) as an icon and
 * a sentence each. While a bike is connected over Bluetooth the status record is the data logger's
 * latest reading; otherwise it is parsed from a JSON string in the fragment arguments. refresh
 * reads one integer code per subsystem, turns each code into a drawable ID and a localized text
 * through its own mapping method, and writes them to the views. It runs once when the view is
 * created and again on every DataLoggerLogic notification between onCreateView and onDestroyView.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;
import com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer.JSONDeserializer;
import com.talnoria.esocialbike.mobileapp.util.optional.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

public class NewDiagnosticFragmentPage2 extends Fragment implements Observer {

    /* Views */
    private View                    batteryLayout;
    private TextView                backupBatteryText;
    private TextView                gpsStatusText;
    private TextView                gsmGprsStatusText;
    private TextView                alarmSensorText;
    private ImageView               batteryImage;
    private ImageView               gpsImage;
    private ImageView               gsmImage;
    private ImageView               alarmSensorImage;

    /* Status */
    private Optional<BoardStatusRegisterEntity> boardStatus;

    /**
     * Empty public constructor. Instances are made through getInstance so that the arguments
     * bundle read by refresh is set.
     */
    public NewDiagnosticFragmentPage2() {
    }

    /* Observer pattern method */
    @Override
    public void update(Observable observable, Object o) {
        // Ignores which observable fired and what it passed. Any notification re-reads the status
        // and redraws all four subsystems.
        refresh();
    }

    /* Refresh the UI contents */
    private void refresh() {
        Map.Entry<Integer, String> battery, gps, gprs, alarmSensor;

        // Only the JSON parsing can throw the checked JSONException, and it runs before any view
        // is set. A parse failure therefore leaves every view as it was.
        try {
            // Retrieve the boardStatus
            if(BTConnectionManager.isBikeConnected()) {
                // A null reading from the logger becomes an empty Optional, which the mappings
                // below turn into their default cases.
                boardStatus = Optional.ofNullable(DataLoggerLogic.get().getLatestBoardStatusRegisterEntity());
            } else {
                // Needs the bundle passed to getInstance. A null result also becomes an empty
                // Optional.
                boardStatus = Optional.ofNullable(JSONDeserializer.getBoardStatusRegisterEntity(getArguments().getString("LAST_DIAGNOSTIC_DATA_JSON_ARG")));
            }

            // Get the icon and description entry from each subsystem
            battery = batteryEntry(boardStatus.map(BoardStatusRegisterEntity::getSPS).orElse(-1));
            // -1 marks a missing status. It matches no case, so each mapper falls to its default.
            // For example, no record gives the GPS danger icon with the GPS error text, and the
            // battery OK icon with "not available".
            gps = gpsEntry(boardStatus.map(BoardStatusRegisterEntity::getSGP).orElse(-1));
            gprs = gprsEntry(boardStatus.map(BoardStatusRegisterEntity::getSGS).orElse(-1));
            alarmSensor = alarmSensorEntry(boardStatus.map(BoardStatusRegisterEntity::getSAC).orElse(-1));

            // Set the text for each subsystem
            backupBatteryText.setText(battery.getValue());
            gpsStatusText.setText(gps.getValue());
            gsmGprsStatusText.setText(gprs.getValue());
            alarmSensorText.setText(alarmSensor.getValue());

            // Set the icon for each subsystem
            batteryImage.setImageResource(battery.getKey());
            // Entry keys are drawable resource IDs, and values are the already-resolved strings.
            gpsImage.setImageResource(gps.getKey());
            gsmImage.setImageResource(gprs.getKey());
            alarmSensorImage.setImageResource(alarmSensor.getKey());

        } catch (JSONException e) {
            // Only logs the error; the screen keeps showing its previous content.
            e.printStackTrace();
        }

    }

    /*
     * Return a key value pair with the resource ID of the respective icon and the descriptive sentence
     */

    // Alarm Sensor
    private Map.Entry<Integer, String> alarmSensorEntry(int sac) {
        // The HashMap is used as a pair holder. Each switch branch puts exactly one entry, so the
        // iterator at the end returns that single entry.
        Map<Integer, String> map = new HashMap<>();

        // Codes 0 to 4 use the OK icon (0 ready, 1 to 4 active). Code 5 uses the error icon with
        // the "off" text. Any other code, including the -1 placeholder, uses the KO icon with the
        // error text.
        switch(sac) {
            case 0:
                map.put(R.drawable.esb_cms_alert_ok, getString(R.string.diagnostic_sensor_ready));
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                map.put(R.drawable.esb_cms_alert_ok, getString(R.string.diagnostic_sensor_active));
                break;
            case 5:
                map.put(R.drawable.esb_cms_alert_error, getString(R.string.diagnostic_sensor_off));
                break;
            default:
                map.put(R.drawable.esb_cms_alert_ko, getString(R.string.diagnostic_sensor_error));
                break;
        }

        // Returns the map's only entry.
        return map.entrySet().iterator().next();
    }

    // Backup battery
    private Map.Entry<Integer, String> batteryEntry(int sps) {
        Map<Integer, String> map = new HashMap<>();

        // 0 is full, 1 is out, 2 is charge and 3 is very low. Any other code, such as -1, keeps
        // the OK icon but shows "not available". Every branch makes the battery row visible.
        switch(sps) {
            case 0:
                map.put(R.drawable.esb_cms_battery_ok, getString(R.string.diagnostic_backup_battery_full));
                batteryLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                map.put(R.drawable.esb_cms_battery_out, getString(R.string.diagnostic_backup_battery_out));
                batteryLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                map.put(R.drawable.esb_cms_battery_alert, getString(R.string.diagnostic_backup_battery_charge));
                batteryLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                map.put(R.drawable.esb_cms_battery_danger, getString(R.string.diagnostic_backup_battery_very_low));
                batteryLayout.setVisibility(View.VISIBLE);
                break;
            default:
                map.put(R.drawable.esb_cms_battery_ok, getString(R.string.not_available));
                batteryLayout.setVisibility(View.VISIBLE);
                break;
        }
        // Returns the map's only entry.
        return map.entrySet().iterator().next();
    }

    // Gprs
    private Map.Entry<Integer, String> gprsEntry(int sgs) {
        Map<Integer, String> map = new HashMap<>();

        // 0 is available and 2 is not registered. Code 1 and every unlisted code share the danger
        // icon and the error text.
        switch(sgs) {
            case 0:
                map.put(R.drawable.esb_cms_gprs_ok, getString(R.string.diagostic_gprs_available));
                break;
            case 2:
                map.put(R.drawable.esb_cms_gprs_alert, getString(R.string.diagnostic_gprs_not_registered));
                break;
            case 1:
            default:
                map.put(R.drawable.esb_cms_gprs_danger, getString(R.string.diagnostic_gprs_error));
                break;
        }
        return map.entrySet().iterator().next();
    }

    // GPS
    private Map.Entry<Integer, String> gpsEntry(int sgp) {
        Map<Integer, String> map = new HashMap<>();

        // 0 is available, and 2 or 3 means no fix. Code 1 and every unlisted code give the danger
        // icon and the error text.
        switch(sgp) {
            case 0:
                map.put(R.drawable.esb_cms_gps_ok, getString(R.string.diagnostic_gps_available));
                break;
            case 2:
            case 3:
                map.put(R.drawable.esb_cms_gps_alert, getString(R.string.diagnostic_gps_no_fix));
                break;
            case 1:
            default:
                map.put(R.drawable.esb_cms_gps_danger, getString(R.string.diagnostic_gps_error));
                break;
        }

        return map.entrySet().iterator().next();
    }

    /**
     * Attaches the given bundle, which must hold the JSON key read by refresh when no bike is
     * connected.
     */
    public static Fragment getInstance(Bundle args) {
        Fragment fragment = null;
        fragment = new NewDiagnosticFragmentPage2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Attaches to DataLoggerLogic, inflates the layout and binds all views, then fills them once.
     * The binding must come before refresh, because refresh and batteryEntry write to every bound
     * view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        // Attach the observer
        DataLoggerLogic.get().attach(this);
        // Initiate the view for the fragment diagnostic page 2
        View v = inflater.inflate(R.layout.fragment_diagnostic_page_two, container, false);

        // Initialize everything related to the layout
        batteryLayout = v.findViewById(R.id.constraintLayout_battery);

        backupBatteryText = (TextView) v.findViewById(R.id.backup_battery_text);
        gpsStatusText = (TextView) v.findViewById(R.id.gps_status_text);
        gsmGprsStatusText = (TextView) v.findViewById(R.id.gsm_gprs_status_text);
        alarmSensorText = (TextView) v.findViewById(R.id.alarm_sensor_text);

        batteryImage = (ImageView) v.findViewById(R.id.battery_image);
        gpsImage= (ImageView) v.findViewById(R.id.gps_image);
        gsmImage = (ImageView) v.findViewById(R.id.gsm_image);
        alarmSensorImage = (ImageView) v.findViewById(R.id.alarm_sensor_image);

        // First fill, so the page is populated without waiting for a notification.
        refresh();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Detach the observer
        DataLoggerLogic.get().detach(this);
        // Detaching pairs with the attach in onCreateView, so later notifications no longer reach
        // views that have been destroyed.
        super.onDestroyView();
    }

}
