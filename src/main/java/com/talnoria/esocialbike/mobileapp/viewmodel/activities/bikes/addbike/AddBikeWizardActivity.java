package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage1;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage2;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage3;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage4;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage5;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPage6;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages.AddBikeWizardPageScanQR;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.Wizard;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The add-bike wizard: Bluetooth on, bike serial (typed or scanned), then the registration
 * steps, ending with RESULT_OK once the bike is registered.
 * <p>
 * With R.bool.add_bike_fragment_page the serial step looks the bike up on the server and the
 * steps are data confirmation (4), 5 and e-mail confirmation (6); a bike already in the network
 * skips straight to the e-mail confirmation. Without it the bike is first found over Bluetooth
 * (2) and previewed (3).
 */
public class AddBikeWizardActivity extends BaseActivity {

    /**
     * Simple name of the screen that opened the wizard.
     */
    public static final String EXTRA_CALLING_ACTIVITY = "EXTRA_CALLING_ACTIVITY";

    private Wizard wizard;
    /**
     * Set when a page dropped the bike connection on purpose, so the loss is not reported as an
     * error.
     */
    private boolean userForcedDisconnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        addToolbar(getString(R.string.add_bike_title), true);
        // the pages lie below the toolbar, as putFragmentContainerUnderToolbar puts a single fragment
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.content_frame).getLayoutParams()).topMargin =
                (int) getResources().getDimension(R.dimen.marginTop_fragment_container);

        List<WizardPage<? extends Fragment>> pages = new ArrayList<>();
        pages.add(new AddBikeWizardPage1());
        pages.add(new AddBikeWizardPageScanQR());
        if (!getResources().getBoolean(R.bool.add_bike_fragment_page)) {
            pages.add(new AddBikeWizardPage2());
            pages.add(new AddBikeWizardPage3());
        }
        pages.add(new AddBikeWizardPage4());
        pages.add(new AddBikeWizardPage5());
        pages.add(new AddBikeWizardPage6());

        wizard = new Wizard(this, R.id.content_frame, pages);
        wizard.start(new Bundle());
    }

    public Wizard getWizard() {
        return wizard;
    }

    public void setUserForcedDisconnection(boolean userForcedDisconnection) {
        this.userForcedDisconnection = userForcedDisconnection;
    }

    /**
     * A disconnection asked for by a page is expected and shows no error.
     */
    @Override
    public void showConnectionErrorDialog() {
        if (userForcedDisconnection) {
            userForcedDisconnection = false;
            return;
        }
        super.showConnectionErrorDialog();
    }

    /**
     * The up arrow goes to the current page first (some pages confirm before going back); pages
     * that do not handle it step the wizard back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Fragment page = getFragmentManager().findFragmentById(R.id.content_frame);
            if (page == null || !page.onOptionsItemSelected(item)) {
                wizard.navigatePrevious();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back steps the wizard back, except while the closing confirmation is showing.
     */
    @Override
    public void onBackPressed() {
        if (!wizard.isConfirmationDialogOpen()) {
            wizard.navigatePrevious();
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }
}
