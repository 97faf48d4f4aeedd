/*
 * Binds a list of Places autocomplete predictions to the rows of a location search RecyclerView.
 * onCreateViewHolder inflates each row and caches its title, subtitle, icon and root views in a
 * ViewHolder. onBindViewHolder fills those views from the prediction at the holder's adapter
 * position, stripes the background, picks an icon from the first place type, and wires a click
 * that hands the current prediction to the OnItemClickListener. The adapter keeps the caller's
 * list by reference, so the caller and sort work on the same list object.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation;

import app.text.AppHelpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.skobbler.ngx.SKCoordinate;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A RecyclerView.Adapter subclass, used to populate the location search result list.
 */
public class ResultListAdapter extends RecyclerView.Adapter<com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.ResultListAdapter.ViewHolder> {

    /**
     * One normal-weight span is shared by every row; passing it to getPrimaryText and
     * getSecondaryText gives the matched substrings plain styling.
     */
    private static final CharacterStyle plainStyle = new StyleSpan(Typeface.NORMAL);

    private final OnItemClickListener itemClickListener;
    /**
     * Must be non-null, because getItemCount reads its size directly.
     */
    private List<AutocompletePrediction> predictions;
    private Context context;

    /**
     * Receives the prediction of the row the user tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(AutocompletePrediction result);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private final ImageView iconView;
        private final View rootView;

        /**
         * Looks up the row views once per holder so binding does not search the view tree again.
         */
        public ViewHolder(View view) {
            super(view);

            rootView = view;
            titleView = view.findViewById(R.id.location_search_item_title);
            subtitleView = view.findViewById(R.id.location_search_item_subtitle);
            iconView = view.findViewById(R.id.result_icon);

        }
    }

    /**
     * Constructor.
     *
     * @param context           The context.
     * @param predictions       The list of places to populate the view with.
     * @param itemClickListener The listener for click events on each row.
     */
    public ResultListAdapter(Context context, List<AutocompletePrediction> predictions,
                             OnItemClickListener itemClickListener) {

        this.predictions = predictions;
        this.itemClickListener = itemClickListener;
        this.context = context;
    }

    /**
     * Get the item count
     */
    @Override
    public int getItemCount() {
        return predictions.size();
    }

    /**
     * Sort the predictions
     */
    public void sort(SKCoordinate position) {
        Collections.sort(predictions, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                AutocompletePrediction r1 = ((AutocompletePrediction) o1);
                AutocompletePrediction r2 = ((AutocompletePrediction) o2);

                return 1;
            }
        });
    }

    /**
     * Binds the prediction at the holder's position to its row.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The prediction is looked up by getAdapterPosition, while the stripe colour below uses
        // the position argument.
        AutocompletePrediction item = predictions.get(viewHolder.getAdapterPosition());

        // Even positions get white and odd positions get grey, so rows 0 and 2 are white and row 1
        // is grey.
        if (position % 2 == 0) {
            viewHolder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.solid_white));
        } else {
            viewHolder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_grey_alternate));
        }

        viewHolder.titleView.setText(item.getPrimaryText(plainStyle));

        if (item.getSecondaryText(plainStyle) != null) {
            viewHolder.subtitleView.setText(item.getSecondaryText(plainStyle));
        }

        // With no place types, the icon view shows the placeholder icon.
        if (item.getPlaceTypes().size() > 0) {
            item.getPlaceTypes().get(0).toString();
            Place.Type type = predictions.get(viewHolder.getAdapterPosition()).getPlaceTypes().get(0);
            int drawableId;

            // Icon chosen by the ordinal of the first place type
            switch (type.ordinal()) {
                // These are ordinals of the Place.Type enum in the Places library on the
                // classpath, so they depend on that enum's declaration order. Any ordinal not
                // listed falls through to the placeholder icon.
                case 134:
                case 135:
                    drawableId = R.drawable.esb_poi_train;
                    break;
                case 87:
                    drawableId = R.drawable.esb_poi_parking;
                    break;
                case 17:
                    drawableId = R.drawable.esb_poi_bike_parking;
                    break;
                case 7:
                    drawableId = R.drawable.esb_poi_airport;
                    break;
                case 20:
                    drawableId = R.drawable.esb_poi_bus;
                    break;
                case 62:
                    drawableId = R.drawable.esb_poi_hospital;
                    break;
                default:
                    drawableId = R.drawable.esb_poi_placeholder;
                    break;
            }
            viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, drawableId));
        } else {
            viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.esb_poi_placeholder));
        }

        // The position is re-read when the click happens rather than captured at bind time, so a
        // row that has moved since binding reports its current prediction. NO_POSITION, as while
        // the item is being removed, makes the click do nothing.
        viewHolder.rootView.setOnClickListener(view -> {
            int adapterPosition = viewHolder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(predictions.get(adapterPosition));
            }
        });

    }

    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
     * an item.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the root of the row layout to be a RelativeLayout; otherwise it throws
        // ClassCastException.
        RelativeLayout v = (RelativeLayout) AppHelpers.inflateView(parent, R.layout.location_search_result_item, parent, false);
        return new ViewHolder(v);
    }

}
