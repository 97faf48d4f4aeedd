package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Motor tuning. The controller's thrust factors, as read from the bike ([n, then 2n values]), are
 * shown as n levels of two values each (0..254); confirming writes the edited list back to the
 * controller over Bluetooth.
 */
public class MotorSetupActivity extends BaseActivity {

    /**
     * 255 marks an unused slot on the controller, so the values stop at 254.
     */
    private static final int MAX_FACTOR = 254;

    private final List<NumberPicker> pickers = new ArrayList<>();
    private int levels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_setup);
        addToolbar(getString(R.string.motor_setup_title), true);

        List<Integer> thrustFactors = DataLoggerLogic.get().getControllerLiveData().getThrustFactor();
        // The settings screen opens this only with a list of 2n + 1 values.
        if (thrustFactors == null || thrustFactors.isEmpty()
                || thrustFactors.size() != thrustFactors.get(0) * 2 + 1) {
            finish();
            return;
        }
        levels = thrustFactors.get(0);

        LinearLayout container = findViewById(R.id.motor_setup_container);
        for (int level = 0; level < levels; level++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            TextView label = new TextView(this);
            label.setText(getString(R.string.motor_setup_level, level + 1));
            row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            for (int column = 0; column < 2; column++) {
                NumberPicker picker = new NumberPicker(this);
                picker.setMinValue(0);
                picker.setMaxValue(MAX_FACTOR);
                picker.setValue(Math.min(MAX_FACTOR, thrustFactors.get(1 + column * levels + level)));
                row.addView(picker);
                pickers.add(picker);
            }
            container.addView(row);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.confirm_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            writeThrustFactors();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends [n, first values of the n levels, second values of the n levels], the layout the
     * controller reports.
     */
    private void writeThrustFactors() {
        if (!BTConnectionManager.isBikeConnected()) {
            Toast.makeText(this, R.string.motor_tuning_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        List<Integer> factors = new ArrayList<>();
        factors.add(levels);
        for (int column = 0; column < 2; column++) {
            for (int level = 0; level < levels; level++) {
                factors.add(pickers.get(level * 2 + column).getValue());
            }
        }
        BleCommandSendManager.setThrustFactors(factors, data -> runOnUiThread(() -> {
            Toast.makeText(MotorSetupActivity.this, R.string.motor_setup_saved, Toast.LENGTH_SHORT).show();
            finish();
        }));
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }
}
