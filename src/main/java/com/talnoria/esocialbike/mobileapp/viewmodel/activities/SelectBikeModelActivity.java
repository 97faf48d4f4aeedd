package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeModelData;
import com.talnoria.esocialbike.mobileapp.model.dto.BrandData;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.SelectBikeModelFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.text.AppHelpers;

/**
 * Lets the user pick a bike model from EXTRA_MODELS (a list of BikeModelData, optionally with the
 * brands in EXTRA_BRANDS) and returns the pick in EXTRA_SELECTED_ITEM: the list position when
 * brands are shown, the model name otherwise. The result code is the "requestCode" extra when
 * the caller gives one, else RESULT_OK. A model picked for a bike (extra "bikeId") is first saved
 * on the server.
 */
public class SelectBikeModelActivity extends SingleFragmentActivity implements SelectBikeModelFragment.OnClickListener {

    public static final String EXTRA_MODELS = "EXTRA_MODELS";
    public static final String EXTRA_BRANDS = "EXTRA_BRANDS";
    public static final String EXTRA_SELECTED_ITEM = "EXTRA_SELECTED_ITEM";

    @Override
    protected Fragment createFragment(int index) {
        ArrayList<BikeModelData> models = toArrayList(getIntent().getSerializableExtra(EXTRA_MODELS));
        Serializable brands = getIntent().getSerializableExtra(EXTRA_BRANDS);
        if (brands != null) {
            return SelectBikeModelFragment.newInstance(models, SelectBikeModelActivity.<BrandData>toArrayList(brands), this);
        }
        return SelectBikeModelFragment.newInstance(models, this);
    }

    @Override
    protected String getFragmentTag(int index) {
        return SelectBikeModelFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.select_bike_model_title));
        putFragmentContainerUnderToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    @Override
    public void onClick(int itemPosition) {
        Intent result = new Intent();
        result.putExtra(EXTRA_SELECTED_ITEM, itemPosition);
        finishWithResult(result);
    }

    @Override
    public void onClick(String modelName) {
        Intent result = new Intent();
        result.putExtra(EXTRA_SELECTED_ITEM, modelName);
        String bikeId = getIntent().getStringExtra("bikeId");
        if (bikeId == null) {
            finishWithResult(result);
            return;
        }
        // Picked for a bike of the user: the new model is saved on the server first.
        BikeListLogic.get().changeModel(AppHelpers.getCurrentUserId(), bikeId, modelName, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String tag, String response) {
                finishWithResult(result);
            }

            @Override
            public void onResponseParsed(String tag, Object response) {
            }

            @Override
            public void onResponseError(String tag, int error) {
                Toast.makeText(SelectBikeModelActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void finishWithResult(Intent result) {
        setResult(getIntent().getIntExtra("requestCode", RESULT_OK), result);
        finish();
    }

    /**
     * The lists arrive as whatever List the caller serialized; the fragment wants ArrayLists.
     */
    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> toArrayList(Serializable list) {
        return list != null ? new ArrayList<>((List<T>) list) : new ArrayList<>();
    }
}
