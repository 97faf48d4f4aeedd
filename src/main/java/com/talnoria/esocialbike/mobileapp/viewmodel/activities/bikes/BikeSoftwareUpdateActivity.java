/*
 * Hosts a single software-update fragment inside the navigation drawer, locked to portrait, and
 * passes software update progress on to it. createFragment stores the fragment it builds, and each
 * of the three update callbacks forwards to it only while it is resumed, so events arriving while
 * it is paused are not delivered. The activity registers itself as the dispatch listener and tints
 * the layout whenever the tracker reports an alarm.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SoftwareUpdateLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic.BikeSoftwareUpdateFragment;

public class BikeSoftwareUpdateActivity extends NavigationDrawerSingleFragmentActivity
    implements BaseActivity.OnDispatchActivityEventListener, SoftwareUpdateLogic.SoftwareUpdateInterface {

  /**
   * Set in createFragment and read by the update callbacks, so those callbacks rely on
   * createFragment having run first.
   */
  Fragment softwareUpdateFragment;


  @Override
  protected Fragment createFragment(int position) {
    softwareUpdateFragment = BikeSoftwareUpdateFragment.newInstance();
    return softwareUpdateFragment;
  }

  @Override
  protected String getFragmentTag(int position) {
    return BikeSoftwareUpdateFragment.TAG;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set the Toolbar title
    setToolbarTitle(getString(R.string.sw_update_main_title));

    // Set the screen orientation
    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
    return this;
  }

  @Override
  protected int getSectionId() {
    // Marks the software update entry as this screen's drawer section.
    return R.id.navigation_drawer_item_sw_update;
  }

  @Override
  public void onDispatchTrackerEvent(TrackerState trackerState) {
    // Any tracker state other than ALARM clears the tint.
    tintLayoutForAlarm(trackerState == TrackerState.ALARM);
  }
  @Override
  public void onSoftwareUpdateAvailable() {
    if (softwareUpdateFragment.isResumed() && softwareUpdateFragment instanceof BikeSoftwareUpdateFragment) {
      ((BikeSoftwareUpdateFragment) softwareUpdateFragment).onSoftwareUpdateAvailable();
    }
  }

  @Override
  public void onSoftwareUpdateInstalling() {
    if (softwareUpdateFragment.isResumed() && softwareUpdateFragment instanceof BikeSoftwareUpdateFragment) {
      ((BikeSoftwareUpdateFragment) softwareUpdateFragment).onSoftwareUpdateInstalling();
    }
  }

  @Override
  public void onSoftwareUpdatedSuccessful() {
    if (softwareUpdateFragment.isResumed() && softwareUpdateFragment instanceof BikeSoftwareUpdateFragment) {
      ((BikeSoftwareUpdateFragment) softwareUpdateFragment).onSoftwareUpdatedSuccessful();
    }
  }
}
