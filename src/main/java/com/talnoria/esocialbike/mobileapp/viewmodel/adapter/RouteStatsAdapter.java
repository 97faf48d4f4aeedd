/*
 * Fills a RecyclerView with one row per RouteKmStats entry, showing cadence, elevation gain and
 * loss, a formatted pace, and a bar that compares the row's pace with the largest pace in the
 * list. The constructor scans the whole list once to find that largest pace, and every bind
 * divides by it. Units and the pace template are read from UserSingleton and AppHelpers at bind
 * time, so a settings change shows up as rows are rebound. Rows alternate background colours by
 * position.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.response.routes.RouteKmStats;

import java.util.List;

public class RouteStatsAdapter extends RecyclerView.Adapter<RouteStatsAdapter.RouteViewHolder> {

	private final List<RouteKmStats> routeStats;
	private final Context context;
	/**
	 * Largest getPace() in the list, fixed at construction, so entries changed or added later do
	 * not move it.
	 */
	private final float maxPace;


	public RouteStatsAdapter(Context context, List<RouteKmStats> routeStats) {

		this.context = context;
		this.routeStats = routeStats;

		// Seeding with the first entry means the list must be non-empty, because get(0) throws on
		// an empty list.
		float maxPace = routeStats.get(0).getPace();
		for (RouteKmStats routeKmStats : routeStats) {
			float pace = routeKmStats.getPace();
			if (maxPace < pace) {
				maxPace = pace;
			}
		}
		this.maxPace = maxPace;

	}


	@Override
	public int getItemCount() {
		return this.routeStats.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RouteViewHolder holder, int position) {

		String distanceText;
		String paceText;

		// String.format uses the default locale, so the two-decimal cadence may show a comma as
		// its decimal separator.
		holder.cadenceText.setText(String.format("%1.2f", this.routeStats.get(position).getCadence())
				.concat(" ").concat(this.context.getString(R.string.label_rpm)));

		// Bar value is the row's pace as a percentage of maxPace. A pace of 4.0 with a maxPace of
		// 5.0 gives round(80.0) = 80, and the row with the largest pace gets 100.
		holder.paceProgressBar.setProgress(Math.round((this.routeStats.get(position).getPace()
				/ this.maxPace) * 100));

		// With no user loaded, the row falls through to the feet label and the scaled row number.
		if ((UserSingleton.get().getUser() != null) && AppHelpers.isMetricUnits())  {
			distanceText = AppHelpers.newStringBuilderFromString(" ")
					.append(this.context.getString(R.string.route_distance_meters)).toString();
			holder.kmText.setText(String.valueOf((position + 1)));
		} else {
			distanceText = AppHelpers.newStringBuilderFromString(" ")
					.append(this.context.getString(R.string.route_distance_feet)).toString();
			// Row number is multiplied by 0.6213711922 before rounding. Position 2 gives 3 ×
			// 0.6213711922 ≈ 1.864, which is passed to DistanceHelper.round with 2.
			holder.kmText.setText(String.valueOf(
					DistanceHelper.round(((position + 1) * 0.6213711922), 2)));
		}

		holder.elevationGainText.setText((String.format("%1.0f", this.routeStats.get(position)
				.getElevationGain()) + distanceText));
		holder.elevationLossText.setText((String.format("%1.0f", this.routeStats.get(position)
				.getElevationLoss()) + distanceText));

		if (this.routeStats.get(position).getPace() > 0) {
			// Pace is split into whole minutes and the seconds of the fraction, truncated. A pace
			// of 5.75 gives 5 and 45, formatted as "05:45".
			Integer minutes = (int) routeStats.get(position).getPace();
			Integer seconds = (int)
					((routeStats.get(position).getPace() - minutes) * 60);

			String time = String.format("%02d:%02d", minutes, seconds);

			// A distance unit of 1 selects the avg_pace_km template, with the time as its
			// argument. Any other value appends the navigation_minutes label after a space.
			if (UserSingleton.get().getDistanceUnit() == 1) {
				paceText = this.context.getString(R.string.avg_pace_km, time);
			} else {
				paceText = AppHelpers.newStringBuilderTwo(time, " ")
						.append(this.context.getString(R.string.navigation_minutes)).toString();
			}
		} else {
			// A pace of zero or less shows the not_available text instead of a time.
			paceText = this.context.getString(R.string.not_available);
		}

		holder.valueText.setText(paceText);

		// Odd positions get solid_white. Even positions, including the first row, get
		// color_silver_row_odd.
		if (position % 2 == 1) {
			holder.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.solid_white));
		} else {
			holder.itemView.setBackgroundColor(ContextCompat.getColor(this.context,
					R.color.color_silver_row_odd));
		}

	}

	@NonNull
	@Override
	public RouteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.route_stats_item, parent,
				false);
		return new RouteViewHolder(view);
	}

	class RouteViewHolder extends RecyclerView.ViewHolder {

		ProgressBar paceProgressBar;
		TextView valueText;
		TextView kmText;
		TextView cadenceText;
		TextView elevationGainText;
		TextView elevationLossText;

		public RouteViewHolder(View view) {
			super(view);

			this.paceProgressBar = itemView.findViewById(R.id.pace_progress_bar);
			this.cadenceText = itemView.findViewById(R.id.route_stats_cadence);
			this.elevationGainText = itemView.findViewById(R.id.route_stats_elevationgain);
			this.elevationLossText = itemView.findViewById(R.id.route_stats_elevationloss);
			this.valueText = itemView.findViewById(R.id.route_stats_value);
			this.kmText = itemView.findViewById(R.id.route_stats_km);

		}
	}
}
