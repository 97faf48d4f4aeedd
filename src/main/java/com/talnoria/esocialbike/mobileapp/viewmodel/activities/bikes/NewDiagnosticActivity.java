/*
 * Shows bike battery diagnostics as swipeable pages and observes DataLoggerLogic from onCreate
 * until onDestroy. Each page fragment gets a Bundle. When the bike is connected over Bluetooth and
 * antitheft is off, the Bundle holds live DiagnosticDataEntity data. Otherwise it holds the last
 * diagnostic JSON cached in shared preferences under "lastDiagnosticData_" plus the bike id, both
 * parsed and raw. Track-and-trace bikes and bikes that are not plus get two pages, skipping the
 * second fragment. A label shows either the current time while live or the last update time from
 * cached or incoming data. Tracker alarms switch the alarm sound, overlay and background.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.DiagnosticDataEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ViewPagerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewTicketSelectTypeActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic.NewDiagnosticFragmentPage1;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic.NewDiagnosticFragmentPage2;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic.NewDiagnosticFragmentPage3;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic.NewDiagnosticFragmentPage4;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class NewDiagnosticActivity extends ViewPagerActivity implements Observer, BaseActivity.OnDispatchActivityEventListener {

    /**
     * These keys name the Bundle entries that createDiagnosticFragment fills for the page
     * fragments.
     */
    public static final String LAST_DIAGNOSTIC_DATA_JSON_ARG = "LAST_DIAGNOSTIC_DATA_JSON_ARG";
    public static final String LAST_DIAGNOSTIC_ARG = "LAST_DIAGNOSTIC_ARG";
    public static final String DIAGNOSTIC_ARG = "DIAGNOSTIC_ARG";

    private TextView updateTimeText;
    private View rootView;

    @Override
    protected int getViewPagerId() {
        return R.id.vpPager;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_diagnostic;
    }

    @Override
    protected int getBackgroundImageId() {
        return R.id.backgroundImage;
    }

    @Override
    protected int getBackgroundImageOverlay() {
        return R.id.backgroundImageOverlay;
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    /**
     * Page count and page order both depend on the current bike's flags, and the two must agree.
     */
    private class DiagnosticPagerAdapter extends AbstractPagerAdapter {

        // Number of tabs
        public final int pageCount = getResources().getInteger(R.integer.diagnostic_activity_pages);

        DiagnosticPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getNumberOfItems() {
            // A track-and-trace bike, or any bike that is not plus, shows only two pages. With no
            // current bike, the full count applies.
            if (UserSingleton.get().getCurrentBike() != null) {
                if (UserSingleton.get().getCurrentBike().isTrackAndTrace() || !UserSingleton.get().getCurrentBike().isPlus())
                    return 2;
            }

            return pageCount;
        }

        @Override
        protected CharSequence getAbstractPageTitle(int position) {
            return null;
        }

        @Override
        protected Fragment getCurrentItem(int mPosition) {
            if (UserSingleton.get().getCurrentBike() != null) {
                if (UserSingleton.get().getCurrentBike().isTrackAndTrace() || !UserSingleton.get().getCurrentBike().isPlus()) {
                    // With only two pages, pager position 1 is remapped to fragment 2. The visible
                    // pages are then NewDiagnosticFragmentPage1 and NewDiagnosticFragmentPage3.
                    if (mPosition == 1) mPosition = 2;
                }
            }

            switch (mPosition) {
                case 0:
                    return createDiagnosticFragment(0);
                case 1:
                    return createDiagnosticFragment(1);
                case 2:
                    return createDiagnosticFragment(2);
                case 3:
                    return createDiagnosticFragment(3);
            }
            // Positions above 3 have no page and return null, so pageCount must not exceed 4.
            return null;
        }
    }

    @Override
    protected AbstractPagerAdapter getPagerAdapter(FragmentManager supportFragmentManager) {
        return new DiagnosticPagerAdapter(supportFragmentManager);
    }

    /**
     * Needs a current bike, because its id forms the cache key. Every call builds a fresh Bundle
     * and re-reads the cached JSON.
     */
    private Fragment createDiagnosticFragment(int position) {
        Fragment fragment = null;
        Bundle bundle = null;
        String lastDiagnosticData = SharedPreferenceManager.get().getString("lastDiagnosticData_" + UserSingleton.get().getCurrentBike().getId(), null);
        DiagnosticDataEntity diagnosticData = ApplicationSingleton.getApplication().getDiagnosticDataEntity();

        bundle = new Bundle();
        // Live data takes precedence over the cache. If the bike is not connected (or antitheft is
        // on) and nothing is cached, the fragment gets an empty Bundle.
        if (BTConnectionManager.isBikeConnected() && !AppHelpers.isAntitheftEnabled()) {
            bundle.putSerializable(NewDiagnosticActivity.DIAGNOSTIC_ARG, diagnosticData);
        } else if (lastDiagnosticData != null && !lastDiagnosticData.isEmpty()) {
            // The DTO is parsed with date format yyyy-MM-dd. The raw JSON is stored alongside it,
            // so fragments can use either form.
            bundle.putSerializable(NewDiagnosticActivity.LAST_DIAGNOSTIC_ARG, new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(lastDiagnosticData, BatteryDiagnosticDataDTO.class));
            bundle.putString(NewDiagnosticActivity.LAST_DIAGNOSTIC_DATA_JSON_ARG, lastDiagnosticData);
        }

        switch (position) {
            case 0:
                fragment = NewDiagnosticFragmentPage1.getInstance(bundle);
                break;
            case 1:
                fragment = NewDiagnosticFragmentPage2.getInstance(bundle);
                break;
            case 2:
                fragment = NewDiagnosticFragmentPage3.getInstance(bundle);
                break;
            case 3:
                fragment = NewDiagnosticFragmentPage4.getInstance(bundle);
                break;
        }

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attached here and detached in onDestroy, so update calls can arrive for the whole life
        // of the activity.
        DataLoggerLogic.get().attach(this);

        addToolbar(getString(R.string.DiagnosticFragment), true);
        // The screen stays on while diagnostics are shown; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        updateTimeText = findViewById(R.id.diagnostic_update_time_text);
        CircleIndicator indicator = findViewById(R.id.circleIndicator);
        Button reportButton = findViewById(R.id.reportButton);
        rootView = findViewById(R.id.rootLayout);

        if (indicator != null)
            indicator.setViewPager(vpPager);

        if (reportButton != null)
            reportButton.setOnClickListener(reportClickListener);

        // Shows the cached update time at start. With no cached JSON, Gson returns null and the
        // label is left unchanged.
        showLastUpdateTime(SharedPreferenceManager.get().getString("lastDiagnosticData_" + UserSingleton.get().getCurrentBike().getId(), null));
    }

    @Override
    protected void onDestroy() {
        DataLoggerLogic.get().detach(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * A support ticket can only be opened with network access; otherwise the base class's noNet
     * indicator is shown.
     */
    View.OnClickListener reportClickListener = v -> {
        if (ConnectionHelper.isConnected(NewDiagnosticActivity.this)) {
            startActivity(new Intent(NewDiagnosticActivity.this, NewTicketSelectTypeActivity.class));
        } else {
            noNet.show();
        }
    };


    @Override
    public void onDispatchTrackerEvent(OnDispatchActivityEventListener.TrackerState trackerState) {
        // Only ALARM uses the alarm overlay and gradient and passes 1 to handleAlarmSound. Every
        // other state restores the normal visuals and passes 0.
        if (trackerState == OnDispatchActivityEventListener.TrackerState.ALARM) {
            mediaPlayerHelpers.handleAlarmSound(1);
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay_alarm));
            mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.deep_gradient_alarm_horizontal));
        } else {
            mediaPlayerHelpers.handleAlarmSound(0);
            mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay));
            mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When no bike is connected, server diagnostic data is requested 2000 ms later on the main
        // thread. This happens on every resume, not only the first.
        if (!BTConnectionManager.isBikeConnected()) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> DataLoggerLogic.get().getDiagnosticDataFromServer(), 2000);
        }
        // Raised on each resume so the toolbar stays drawn above the pager and background layers.
        mToolbar.bringToFront();
    }

    @Override
    public void update(Observable o, Object data) {
        // While live data flows, the label shows the time this update arrived, and any packet
        // contents are ignored.
        if (BTConnectionManager.isBikeConnected() && !AppHelpers.isAntitheftEnabled()) {
            String message = FormatUtils.formatDateAndTime(new Date(System.currentTimeMillis()), this);
            updateTimeText.setText(String.format(getString(R.string.diagnostic_update_time_available), message));
        } else if (data != null) {
            // The observed data must be a String-to-String map. Only a "diagnosticDataFull" entry
            // changes the label; other packets are ignored.
            HashMap<String, String> packet = (HashMap<String, String>) data;
            if (packet.containsKey("diagnosticDataFull")) {
                showLastUpdateTime(packet.get("diagnosticDataFull"));
            }
        }
    }

    private void showLastUpdateTime(String jsonString) {
        BatteryDiagnosticDataDTO batteryDiagnosticDataDTO = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(jsonString, BatteryDiagnosticDataDTO.class);

        if (batteryDiagnosticDataDTO != null && batteryDiagnosticDataDTO.getLastUpdateTime() != null) {
            // lastUpdateTime is in seconds and Date needs milliseconds, so it is multiplied by
            // 1000L; for example, 1500000000 becomes 1500000000000. A DTO without a time leaves
            // the label as it was.
            String message = FormatUtils.formatDateAndTime(new Date(batteryDiagnosticDataDTO.getLastUpdateTime() * 1000L), this);
            updateTimeText.setText(String.format(getString(R.string.diagnostic_update_time_available), message));
        }
    }
}
