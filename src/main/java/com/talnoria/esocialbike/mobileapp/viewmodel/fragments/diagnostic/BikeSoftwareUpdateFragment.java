/*
 * Shows the software status of the current bike and lets the user start an install.
 * manageSoftwareUpdate asks SoftwareUpdateLogic for the latest software info, caches it there, and
 * switches the screen to the up to date, update available or error state. The install button and
 * the SoftwareUpdateInterface callbacks move it to the installing state. SoftwareUpdateLogic also
 * holds the installing flag, which onResume reads to choose between showing the installing state
 * and querying again. The error layout supports pull to refresh, which repeats the query.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.diagnostic;

import app.text.AppHelpers;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SoftwareUpdateLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.SoftwareUpdateInfoDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.SoftwareUpdateVersionDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SoftwareUpdateChangelogAdapter;
import com.talnoria.esocialbike.mobileapp.lib.ui.CircularProgressBar;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

public class BikeSoftwareUpdateFragment extends Fragment implements SoftwareUpdateLogic.SoftwareUpdateInterface {
    public static final String TAG = BikeSoftwareUpdateFragment.class.getSimpleName();

    private ConstraintLayout updateLayout;
    private ConstraintLayout errorLayout;

    private ImageView headerImage;

    private ImageView headerBadge;

    private CircularProgressBar progressBar;

    private Button installButton;

    private TextView titleText;
    private TextView descriptionText;

    private RecyclerView changelogList;

    /**
     * Static so the anonymous response listener can call it with the outer instance. The button is
     * made invisible rather than gone, so it keeps its place in the layout, and it is also
     * disabled.
     */
    static void showUpdateErrorState(BikeSoftwareUpdateFragment bikeSoftwareUpdateFragment) {
        bikeSoftwareUpdateFragment.updateLayout.setVisibility(View.GONE);
        bikeSoftwareUpdateFragment.errorLayout.setVisibility(View.VISIBLE);
        bikeSoftwareUpdateFragment.installButton.setVisibility(View.INVISIBLE);
        bikeSoftwareUpdateFragment.installButton.setEnabled(false);
    }

    /**
     * The filled icon, badge and progress bar are shown together while an update is running.
     * Otherwise the outline icon is shown and both indicators are removed from the layout.
     */
    private void updateHeaderIcon(boolean isUpdating) {
        int visibility;
        Drawable drawable;

        if (isUpdating) {
            visibility = View.VISIBLE;
            drawable = ContextCompat.getDrawable(getActivity(), R.drawable.esb_updatefw_filled);
        } else {
            visibility = View.GONE;
            drawable = ContextCompat.getDrawable(getActivity(), R.drawable.esb_updatefw_outline);
        }

        this.headerBadge.setVisibility(visibility);
        this.progressBar.setVisibility(visibility);
        this.headerImage.setImageDrawable(drawable);
    }

    /**
     * A null lastInfo still gives a complete screen: the version reads as not available and the
     * changelog shows its placeholder line.
     */
    private void showUpToDate(@Nullable SoftwareUpdateInfoDTO lastInfo) {
        String version;
        updateHeaderIcon(false);
        titleText.setText(R.string.sw_updated_label);
        // The button stays visible through showUpdateLayout but is disabled, since there is
        // nothing to install.
        installButton.setEnabled(false);
        showUpdateLayout();
        if(lastInfo != null){
            // Reads the baseline name directly, so a non-null lastInfo must carry a latest
            // baseline.
            version = getString(R.string.sw_version_label) + ": " + lastInfo.getLatestBaseline().getBaselineName();
            loadChangelog(lastInfo);
        } else {
            version = getString(R.string.sw_version_label) + ": " + getString(R.string.not_available);
            loadChangelog(null);
        }
        descriptionText.setText(version);
    }

    /**
     * Shows the update layout and the install button and hides the error layout. Callers set the
     * button's enabled state on their own.
     */
    private void showUpdateLayout()
    {
        updateLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        installButton.setVisibility(View.VISIBLE);
    }


    /**
     * The button is disabled so a second start cannot be sent while an install is running.
     */
    private void showInstalling() {
        updateHeaderIcon(true);
        titleText.setText(R.string.sw_install_waiting_title_label);
        descriptionText.setText(R.string.sw_install_waiting_sub_title_label);
        installButton.setEnabled(false);
        showUpdateLayout();
    }

    /**
     * Collects the non-empty changelog of each version in the latest baseline. For example,
     * versions with changelogs "A", null and "" give the list ["A"]. If the info is null, fails
     * checkIsNotNull or yields no changelog at all, the list holds a single not available line
     * instead. A new adapter is set on each call.
     */
    private void loadChangelog(@Nullable SoftwareUpdateInfoDTO softwareUpdateInfoDTO) {
        ArrayList<String> changelogList = new ArrayList<>();
        RecyclerView.Adapter<SoftwareUpdateChangelogAdapter.ViewHolder> adapter;
        if (softwareUpdateInfoDTO != null && softwareUpdateInfoDTO.checkIsNotNull()) {
            SoftwareUpdateVersionDTO[] softwareUpdateVersionDTO = softwareUpdateInfoDTO.getLatestBaseline().getVersionList();
            for (SoftwareUpdateVersionDTO version : softwareUpdateVersionDTO) {
                String changelog = version.getChangelog();
                if(changelog != null && !changelog.isEmpty())
                    changelogList.add(changelog);
            }
            if (!changelogList.isEmpty())
                adapter = new SoftwareUpdateChangelogAdapter(getActivity(), changelogList);
            else
                adapter = new SoftwareUpdateChangelogAdapter(getActivity(), new ArrayList<>(Collections.singleton(getString(R.string.not_available))));
        } else {
            adapter = new SoftwareUpdateChangelogAdapter(getActivity(), new ArrayList<>(Collections.singleton(getString(R.string.not_available))));
        }
        this.changelogList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public static BikeSoftwareUpdateFragment newInstance() {
        return new BikeSoftwareUpdateFragment();
    }

    /**
     * Needs a non-null lastInfo with a latest baseline, because the version label is built from
     * its baseline name.
     */
    void showUpdateAvailable(SoftwareUpdateInfoDTO lastInfo) {
        updateHeaderIcon(false);
        titleText.setText(R.string.sw_update_available_label);
        String version = getString(R.string.sw_version_label) + ": " + lastInfo.getLatestBaseline().getBaselineName();
        descriptionText.setText(version);
        // This is the only state that enables the install button.
        installButton.setEnabled(true);
        loadChangelog(lastInfo);
        showUpdateLayout();
    }

    /**
     * Queries the backend for the current bike, so a current bike must be set. Every response ends
     * in exactly one of the up to date, available or error states, unless the screen has been
     * left.
     */
    public void manageSoftwareUpdate() {
        // The flag is read once, before the request is sent. The callback uses that value, not the
        // value when the answer arrives.
        boolean isNewSyNoteFWAvailable = SharedPreferenceManager.get().getBoolean("SHARED_PREF_SW_AVAILABLE", false);

        // The answer arrives through the listener below, so the screen keeps its current state
        // until then.
        SoftwareUpdateLogic.get().getLatestSwInfo(AppHelpers.getCurrentUserId(), UserSingleton.get().getCurrentBike().getId(), new VolleyResponseListener() {
            @Override
            public void onResponseError(String tag, int error) {
                // Any request error leads straight to the error state, whose layout offers pull to
                // refresh.
                showUpdateErrorState(BikeSoftwareUpdateFragment.this);
            }

            @Override
            public void onResponseSuccess(String tag, String response) {
                // The parsed info must pass checkIsNotNull before any of its fields are used.
                SoftwareUpdateInfoDTO latestSwInfo = AppHelpers.fromJsonString(response, SoftwareUpdateInfoDTO.class);
                if(latestSwInfo.checkIsNotNull()) {
                    // The info is cached before the isAdded check, so onSoftwareUpdatedSuccessful
                    // can still use it after the screen has been left and shown again.
                    SoftwareUpdateLogic.get().setInstanceSoftware(latestSwInfo);
                    // A screen left before the answer has no views to show it on.
                    if (!isAdded())
                        return;
                    // A baseline marked as updated always means up to date, whatever the stored
                    // flag says.
                    if (latestSwInfo.getLatestBaseline().isUpdated()) {
                        showUpToDate(latestSwInfo);
                        return;
                    }

                    // An update is offered only when the stored flag says one is available.
                    // Otherwise the screen shows up to date, and a force update is sent for the
                    // current bike with no listener, so its result is not handled here.
                    if (isNewSyNoteFWAvailable) {
                        showUpdateAvailable(latestSwInfo);
                    } else {
                        showUpToDate(latestSwInfo);
                        SoftwareUpdateLogic.get().sendForceUpdate(UserSingleton.get().getCurrentBike().getId(), null);
                    }
                } else {
                    // An answer that fails checkIsNotNull is treated like a request error.
                    showUpdateErrorState(BikeSoftwareUpdateFragment.this);
                }
            }

            @Override
            public void onResponseParsed(String tag, Object response) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view field below is set here, so the show methods can be used only after the view
        // exists.
        View view = inflater.inflate(R.layout.fragment_bike_software_update, container, false);

        updateLayout = view.findViewById(R.id.software_update_layout);
        errorLayout = view.findViewById(R.id.software_update_fragment_update_error_layout);

        headerImage = view.findViewById(R.id.software_update_header_image);
        headerBadge = view.findViewById(R.id.software_update_header_badge);
        progressBar = view.findViewById(R.id.software_update_header_progress_bar);

        titleText = view.findViewById(R.id.software_update_header_text_title);
        descriptionText = view.findViewById(R.id.software_update_header_text_description);

        installButton = view.findViewById(R.id.software_update_fragment_install_button);
        installButton.setOnClickListener((View v) -> {
            // An install starts only while the bike is connected; otherwise a long toast explains
            // why nothing happened.
            if (BTConnectionManager.isBikeConnected()) {
                // The installing flag is set before the start is sent, so onResume shows the
                // installing state again rather than querying, for example after the screen is
                // paused and resumed.
                SoftwareUpdateLogic.get().setIsInstalling(true);
                //here the fragment must shows the installing page (reboot bike)
                SoftwareUpdateLogic.get().sendStartSoftwareUpdate();
                showInstalling();
            }
            else
                Toast.makeText(getActivity(), R.string.app_info_developer_not_connected, Toast.LENGTH_LONG ).show();
        });

        // Pull to refresh belongs to the error layout and repeats the query that failed.
        RefreshLayout refreshLayout = view.findViewById(R.id.software_update_fragment_update_error_refresh_layout);

        MaterialHeader header = new MaterialHeader(view.getContext());
        header.setShowBezierWave(false);
        refreshLayout.setRefreshHeader(header);
        //disable load more
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setOnRefreshListener((RefreshLayout refreshlayout) -> {
            // A refresh that fires after the fragment has left its activity does nothing.
            if(getActivity() == null)
                return;

            manageSoftwareUpdate();
            // The spinner is stopped at once, not when the answer comes back; the result appears
            // later through the listener.
            refreshlayout.finishRefresh();
        });

        changelogList = view.findViewById(R.id.software_update_fragment_version_changelog_rc);
        changelogList.setLayoutManager(new LinearLayoutManager(getActivity()));
        changelogList.hasFixedSize();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While an install is under way the screen shows it without asking the backend; otherwise
        // every resume queries again.
        if(SoftwareUpdateLogic.get().isInstalling())
        {
            showInstalling();
        }
        else {
            manageSoftwareUpdate();
        }
    }

    /**
     * Shows the busy header and a disabled button while the fresh query runs. The query's answer
     * then sets the final state, including the outline icon.
     */
    @Override
    public void onSoftwareUpdateAvailable() {
        updateHeaderIcon(true);
        installButton.setEnabled(false);
        showUpdateLayout();
        manageSoftwareUpdate();
    }

    @Override
    public void onSoftwareUpdateInstalling() {
        showInstalling();
    }

    @Override
    public void onSoftwareUpdatedSuccessful() {
        // Uses the info cached by the last successful query. If none is cached, showUpToDate shows
        // not available.
        showUpToDate(SoftwareUpdateLogic.get().getInstanceSoftware());
    }
}
