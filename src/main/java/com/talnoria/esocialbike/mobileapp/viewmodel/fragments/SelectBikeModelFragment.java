/*
 * Shows a list of bike models in a RecyclerView and reports the user's choice to a click listener.
 * A factory method packs the model list, and optionally a brand list, into the fragment arguments.
 * onCreateView reads them back and picks the adapter. With both lists, the listener gets the
 * tapped position. With models only, it gets that row's model name. The listener is either passed
 * to a factory or taken from the host in onAttach, which replaces the factory one when the host
 * implements the interface.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeModelData;
import com.talnoria.esocialbike.mobileapp.model.dto.BrandData;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SelectBikeModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectBikeModelFragment extends Fragment {
    public static final String TAG = SelectBikeModelFragment.class.getSimpleName();

    private final static String ARG_MODELS = "ARG_MODELS";
    private final static String ARG_BRANDS = "ARG_BRANDS";

    /**
     * Callback for a chosen row; which overload fires depends on the arguments, as decided in
     * onCreateView.
     */
    public interface OnClickListener {
        void onClick(int itemPosition);
        void onClick(final String modelName);
    }
    private OnClickListener listener;

    public SelectBikeModelFragment(){
    }

    /**
     * Creates the fragment with no arguments, so onCreateView builds no adapter and the list stays
     * empty.
     */
    public static SelectBikeModelFragment newInstance(){
        return new SelectBikeModelFragment();
    }

    /**
     * Stores only the model list, which makes the fragment report model names rather than
     * positions.
     */
    public static SelectBikeModelFragment newInstance(final ArrayList<BikeModelData> modelList, final OnClickListener clickListener) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODELS, modelList);

        SelectBikeModelFragment fragment = new SelectBikeModelFragment();
        fragment.listener = clickListener;
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Storing both lists makes the fragment report the tapped position instead of a name.
     */
    public static SelectBikeModelFragment newInstance(final ArrayList<BikeModelData> modelsList, final ArrayList<BrandData> brandsList, final OnClickListener clickListener){
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODELS, modelsList);
        args.putSerializable(ARG_BRANDS, brandsList);

        SelectBikeModelFragment fragment = new SelectBikeModelFragment();
        fragment.listener = clickListener;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnClickListener) {
            listener = (OnClickListener)context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnClickListener) {
            listener = (OnClickListener)activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_bike_model, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.models);
        SelectBikeModelAdapter adapter = null;
        // Both keys present wins over models only, so a caller that passes brands always gets
        // positions back.
        if(getArguments() != null && getArguments().containsKey(ARG_MODELS) && getArguments().containsKey(ARG_BRANDS)) {
            adapter = new SelectBikeModelAdapter(view.getContext(), (List<BikeModelData>) getArguments().get(ARG_MODELS), (List<BrandData>) getArguments().get(ARG_BRANDS),
                    position -> {
                        if(listener != null)
                            listener.onClick(position);
                    });
        } else if(getArguments() != null && getArguments().containsKey(ARG_MODELS)){
            adapter = new SelectBikeModelAdapter(
                    view.getContext(),
                    (List<BikeModelData>) getArguments().get(ARG_MODELS),
                    position -> {
                        // Taps with no listener set are ignored.
                        if(listener != null)
                            listener.onClick(((List<BikeModelData>) getArguments().get(ARG_MODELS)).get(position).getModelName());
                    });
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // adapter is null here when no arguments or no model list were given, which leaves the
        // RecyclerView blank.
        recyclerView.setAdapter(adapter);
        return view;
    }
}
