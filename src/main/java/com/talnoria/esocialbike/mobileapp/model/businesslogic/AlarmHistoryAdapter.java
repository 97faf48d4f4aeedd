/*
 * Shows alarm-route history rows in a RecyclerView with alternating backgrounds and a date and
 * duration per row. A tap opens the route detail screen with the route id. add and remove change
 * the list in place and notify the exact position so the widget can animate.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.AlarmRouteDetailActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security.SecurityHistoryFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AlarmHistoryAdapter extends RecyclerView.Adapter<AlarmHistoryAdapter.AlarmHistoryViewHolder> {

	/**
	 * Intent extra key under which the tapped row's alarm route id is passed to the detail
	 * activity.
	 */
	public final static String ALARM_ROUTE_ID = "ALARM_ROUTE_ID";
	private final Context context;
	private List<SecurityHistoryFragment.AlarmRouteHistoryRow> rows;

	public AlarmHistoryAdapter(Context context, List<SecurityHistoryFragment.AlarmRouteHistoryRow> data) {
		this.context = context;
		// A null list becomes an empty one, so getItemCount and add work without a null check.
		if (data != null)
			this.rows = data;
		else
			this.rows = new ArrayList<SecurityHistoryFragment.AlarmRouteHistoryRow>();
	}

	/**
	 * The list is passed in by the caller and is not copied, so rows added here also change the
	 * caller's list.
	 */
	public void add(final SecurityHistoryFragment.AlarmRouteHistoryRow value, int position) {
		// -1 appends the row at the end
		if (position == -1)
			position = getItemCount();

		// Rows at and after the position shift down by one. For example, with three rows, add(row,
		// -1) inserts at index 3.
		rows.add(position, value);
		notifyItemInserted(position);
	}

	@Override
	public int getItemCount() {
		return rows.size();
	}

	public void remove(final int position) {
		// Only a position below the count is removed; higher ones are ignored.
		if (position < getItemCount()) {
			rows.remove(position);
			notifyItemRemoved(position);
		}
	}

	@Override
	public void onBindViewHolder(final AlarmHistoryViewHolder holder, final int position) {

		// Both branches set a colour because recycled views keep their last background. Even
		// positions are white and odd positions use the box colour.
		if (position % 2 == 0) {
			holder.view.setBackgroundColor(holder.view.getResources().getColor(R.color.solid_white));
		} else {
			holder.view.setBackgroundColor(holder.view.getResources().getColor(R.color.alarm_route_box_color));
		}

		String date;
		if (rows.get(position).getDate() == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("MMMM d HH:mm");
			date = sdf.toPattern();
		} else {
			date = rows.get(position).getDate();
		}
		holder.date.setText(date);
		holder.duration.setText(rows.get(position).getDuration());
		holder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens AlarmRouteDetailActivity, passing the route id under ALARM_ROUTE_ID.
				Intent i = new Intent(context, AlarmRouteDetailActivity.class);
				i.putExtra(ALARM_ROUTE_ID, rows.get(position).getAlarmRouteId());
				context.startActivity(i);
			}
		});

	}

	@Override
	public AlarmHistoryViewHolder onCreateViewHolder(ViewGroup parent,
	                                                 int viewType) {
		// Passing parent with false applies its layout params, but RecyclerView attaches the view
		// itself.
		View view = LayoutInflater.from(context).inflate(R.layout.alarm_history_item, parent, false);

		return new AlarmHistoryViewHolder(view);
	}


	public static class AlarmHistoryViewHolder extends RecyclerView.ViewHolder {

		public final View view;
		public final TextView date;
		public final TextView duration;


		public AlarmHistoryViewHolder(View view) {
			super(view);
			this.view = view;
			date = (TextView) view.findViewById(R.id.date);
			duration = (TextView) view.findViewById(R.id.duration_value);
		}
	}
}
