/*
 * Turns a WarrantyEntity into title, icon and text rows and shows them in a vertical RecyclerView;
 * the host pushes data in through notifyWarrantyInfo. onCreateView creates the adapter over the
 * shared rows list and shows the progress bar until the first data arrives. Each
 * notifyWarrantyInfo call clears that list and rebuilds it in a fixed order: install date,
 * warranty end date, open ticket count, then one row per measured parameter. It then refreshes the
 * adapter and hides the progress bar. The end-date row is left out when the settings report brand
 * ZEG.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.warrantyinfo;

import app.text.AppHelpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.UnitHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.WarrantyInfoListAdapter;
import com.talnoria.esocialbike.mobileapp.model.entities.WarrantyEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.WarrantyParameter;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.WarrantyUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.WarrantyActivity;

import java.util.Date;
import java.util.ArrayList;

/**
 * Fragment that shows the warranty information rows of a bike.
 */
public class WarrantyInfoFragment extends Fragment implements WarrantyActivity.OnWarrantyInfoUpdateListener {

    public static String TAG = WarrantyInfoFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * The adapter keeps this same list, so it must be changed in place (clear/add) and never
     * reassigned, or the adapter would keep showing the old rows.
     */
    private ArrayList<SingleRowWarrantyInfo> rows = new ArrayList<SingleRowWarrantyInfo>();
    private WarrantyInfoListAdapter adapter;
    private LinearLayoutManager layoutManager;

    public WarrantyInfoFragment() {
    }

    /**
     * Create and return a new instance of this fragment.
     */
    public static WarrantyInfoFragment newInstance(Bundle arguments) {
        WarrantyInfoFragment fragment = new WarrantyInfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void notifyWarrantyInfo(WarrantyEntity warranty) {
        // getString needs an attached fragment, so calls that arrive while the fragment is not
        // added are dropped without rebuilding.
        if (this.isAdded()) {

            rows.clear();
            // This row is titled with the purchase-date string but its text comes from the battery
            // install date.
            SingleRowWarrantyInfo batteryInstallDate = new SingleRowWarrantyInfo();
            batteryInstallDate.setTitle(getString(R.string.warranty_info_purchase_date));
            batteryInstallDate.setImageIcon(R.drawable.esb_warr_purchase);

            //Add a special check for no battery status
            if (warranty.getBatteryInstallDate() != null && warranty.getBatteryInstallDate().equals(getString(R.string.not_available) )) {
                batteryInstallDate.setBody(warranty.getBatteryInstallDate());
            } else {
                // Any other value is parsed as a server date; if the parse gives null, the
                // localized "not available" text is shown instead.
                Date installDate = FormatUtils.parseServerDate(warranty.getBatteryInstallDate());
                batteryInstallDate.setBody(installDate != null ? FormatUtils.formatDate(installDate, getActivity()) : getString(R.string.not_available));
            }

            rows.add(batteryInstallDate);

            // With the ZEG brand setting there are only two fixed rows before the parameter rows.
            if (!ApplicationSingleton.getApplication().getSettings().isBrandZEG()) {
                SingleRowWarrantyInfo warrantyExpDate = new SingleRowWarrantyInfo();
                warrantyExpDate.setTitle(getString(R.string.warranty_info_expiring_date));
                warrantyExpDate.setImageIcon(R.drawable.esb_warr_expiring);
                // Same rule as the install date: a value already equal to "not available" is shown
                // unchanged, anything else is parsed and formatted.
                if (warranty.getWarrantyEndDate() != null && warranty.getWarrantyEndDate().equals(getString(R.string.not_available) )) {
                    warrantyExpDate.setBody(warranty.getWarrantyEndDate());
                } else {
                    Date endDate = FormatUtils.parseServerDate(warranty.getWarrantyEndDate());
                    warrantyExpDate.setBody(endDate != null ? FormatUtils.formatDate(endDate, getActivity()) : getString(R.string.not_available));
                }
                rows.add(warrantyExpDate);
            }

            SingleRowWarrantyInfo ticketOpen = new SingleRowWarrantyInfo();
            ticketOpen.setTitle(getString(R.string.warranty_info_ticket_open));
            ticketOpen.setImageIcon(R.drawable.esb_warr_tickets);

            // -1 marks an unknown count and shows "not available"; 0 and positive counts are shown
            // as digits.
            if(warranty.getTicketsCount() != -1) {
                ticketOpen.setBody(Integer.toString(warranty.getTicketsCount()));
            }
            else {
                ticketOpen.setBody(getString(R.string.not_available) );
            }
            rows.add(ticketOpen);

            // A null or empty array adds no parameter rows, and parameters without a measured
            // value are skipped.
            if (warranty.getWarrantyParams() != null && warranty.getWarrantyParams().length != 0) {
                for (WarrantyParameter param : warranty.getWarrantyParams()) {
                    if (param.getMeasuredValue() != null) {
                        SingleRowWarrantyInfo customParam = new SingleRowWarrantyInfo();
                        // Both the title resource and the icon are looked up from the parameter
                        // name through WarrantyUtils.
                        customParam.setTitle(getString(WarrantyUtils.getInstance().getLocalizedWarrantyParamName(param.getName())));
                        customParam.setImageIcon(WarrantyUtils.getInstance().getWarrantyParamImg(param.getName()));
                        
                        // Only a Celsius unit ("°C" or "C", any case) matches. With non-metric
                        // units it becomes "°F" or "F", and both values are converted.
                        if (param.getUnit().trim().toLowerCase().matches("°?c")) {
                            //handling conversion from Celsius scale to Fahrenheit
                            if (!AppHelpers.isMetricUnits()) {
                                // The unit is trimmed and lowercased before the replacement, so "
                                // °C " gives "°F" and "C" gives "F".
                                String unitSymbol = param.getUnit().trim().toLowerCase().replace("c","F");
                                customParam.setBody(UnitHelper.fromCelsiusToFahrenheit(param.getMeasuredValue()) + " " + unitSymbol + "/" 
                                    + UnitHelper.fromCelsiusToFahrenheit(param.getAllowedValue()) + " " + unitSymbol);
                            }
                            else {
                                // In metric mode the unit is printed as received, untrimmed and in
                                // its original case.
                                customParam.setBody(param.getMeasuredValue() + " " + param.getUnit() + "/" + param.getAllowedValue() + " " + param.getUnit());
                            }
                        }
                        else {
                            // Non-Celsius units are printed unchanged as "measured unit/allowed
                            // unit"; for example, values printing as 12 and 15 with unit "V" give
                            // "12 V/15 V".
                            customParam.setBody(param.getMeasuredValue() + " " + param.getUnit() + "/" + param.getAllowedValue() + " " + param.getUnit());
                        }

                        rows.add(customParam);
                    }
                }
            }

            // The whole list is rebuilt on each call, so the adapter is told that all of its data
            // changed rather than given item-level updates.
            adapter.notifyDataSetChanged();
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_warranty_info, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.warranty_info_list);
        // The adapter is created over the still-empty rows list before any data arrives;
        // notifyWarrantyInfo fills that list later.
        adapter = new WarrantyInfoListAdapter(getActivity(), rows);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The spinner stays visible until the first notifyWarrantyInfo call hides it.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        setupRecyclerView(recyclerView);

        return rootView;
    }

    public void setupRecyclerView(RecyclerView recyclerView) {
        // Uses the adapter field, so it must run after the adapter is created in onCreateView.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    //Class that contains relevant info to display from the warranty info
    public class SingleRowWarrantyInfo {
        /**
         * title holds localized text, imageIcon a drawable resource id and body the display text;
         * an inner class, so each row is tied to a fragment instance.
         */
        private String title;
        private int imageIcon;
        private String body;

        public String getBody() {
            return body;
        }

        public int getImageIcon() {
            return imageIcon;
        }

        public String getTitle() {
            return title;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setImageIcon(int imageIcon) {
            this.imageIcon = imageIcon;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
