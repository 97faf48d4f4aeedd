/*
 * Shows a user's alarm route history as a list grouped into per-year sections, with
 * pull-to-refresh. The history is requested in onCreate and again on each online refresh. The
 * reply arrives in onResponseSuccess, which parses the JSON into entities, rebuilds the section
 * list and the flat row list, and pushes the new sections into the sectioned adapter. The sections
 * and historyRows lists outlive the view, so onCreateView reuses whatever an earlier response
 * filled in. Both response callbacks end a running refresh and show or hide the server error
 * image.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security;

import app.text.AppHelpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.AlarmHistoryAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.AlarmHistorySectionedRVAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.AlarmRouteHistoryEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.TracksEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.recyclerview.RecyclerViewEmptySupport;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SecurityHistoryFragment extends Fragment implements VolleyResponseListener {

	public static final String TAG = SecurityHistoryFragment.class.getSimpleName();

	/**
	 * Last parsed response; each entity contributes one section, plus one row per track.
	 */
	private AlarmRouteHistoryEntity[] alarmRouteHistory;
	private RecyclerViewEmptySupport alarmRoutesList;
	private ImageView serverErrorImage;
	private RefreshLayout refreshLayout;

	private AlarmHistorySectionedRVAdapter sectionedAdapter;
	private AlarmHistoryAdapter historyAdapter;
	/**
	 * Section start positions index into historyRows, so the two lists are rebuilt together in one
	 * pass.
	 */
	private List<AlarmHistorySectionedRVAdapter.Section> sections;
	private List<AlarmRouteHistoryRow> historyRows;

	public static SecurityHistoryFragment newInstance(Bundle args) {
		SecurityHistoryFragment fragment = new SecurityHistoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Requested before the view exists; the reply handler only acts on replies tagged
		// alarmRoutesHistory.
		SecurityLogic.getInstance().getAlarmRouteHistory(this, false);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_security_history, container, false);
		alarmRoutesList = (RecyclerViewEmptySupport)rootView.findViewById(R.id.alarmRoutes);
		alarmRoutesList.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		alarmRoutesList.setLayoutManager(layoutManager);

		serverErrorImage = (ImageView)rootView.findViewById(R.id.server_error);

		View alarmHistoryEmptyView = rootView.findViewById(R.id.empty_list);
		alarmRoutesList.setEmptyView(alarmHistoryEmptyView);

		// Created only once per fragment instance, so a recreated view rebinds to rows and
		// sections from an earlier response instead of starting empty.
		if (historyRows == null) {
			historyRows = new ArrayList<>();
		}
		if (sections == null) {
			sections = new ArrayList<>();
		}

		// historyRows is passed here and later cleared and refilled in place, never replaced, so
		// it stays the instance this adapter was built with.
		historyAdapter = new AlarmHistoryAdapter(getActivity(), historyRows);

		// On the first view the sections list is empty, so the adapter starts with no headers until
		// the first response arrives.
		AlarmHistorySectionedRVAdapter.Section[] dummy = new AlarmHistorySectionedRVAdapter.Section[sections.size()];
		sectionedAdapter = new AlarmHistorySectionedRVAdapter(getActivity(), R.layout.section_recycler_view, R.id.section_text, historyAdapter);
		sectionedAdapter.setSections(sections.toArray(dummy));
		alarmRoutesList.setAdapter(sectionedAdapter);

		refreshLayout = (RefreshLayout)rootView.findViewById(R.id.refreshLayout);
		refreshLayout.setRefreshHeader(new MaterialHeader(rootView.getContext()).setShowBezierWave(false));
		refreshLayout.setEnableLoadmore(false);
		refreshLayout.setEnableHeaderTranslationContent(false);
		// When online, a new request is sent and one of the response callbacks ends the spinner.
		// When offline, no request goes out, so the spinner is stopped here after the toast.
		refreshLayout.setOnRefreshListener(refreshlayout -> {

			if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {

				SecurityLogic.getInstance().getAlarmRouteHistory(this, true);
			}
			else {
				Toast toast = Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT);
				toast.show();

				if (refreshLayout.isRefreshing()) {
					refreshLayout.finishRefresh();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResponseSuccess(String tag, String response) {

		// Replies with other tags skip the rebuild but still end the refresh and hide the error
		// image below.
		if (tag.equals("alarmRoutesHistory")) {
			if (!response.isEmpty()) {
				alarmRouteHistory = AppHelpers.fromJsonString(response, AlarmRouteHistoryEntity[].class);
			}
			else {
				// An empty body yields an empty array, so the loop below adds nothing and the
				// cleared lists leave no sections and no rows.
				alarmRouteHistory = new AlarmRouteHistoryEntity[0];
			}
			//reset temporary containers
			if (sections != null) {
				sections.clear();
			}

			if (historyRows != null) {
				historyRows.clear();
			}
			// Running count of rows added so far; each section starts where the previous entity's
			// tracks end. Example: entities with 3 and 2 tracks give sections at 0 and 3, and five
			// rows.
			int sectionStart = 0;
			for (AlarmRouteHistoryEntity alarmRouteEntity : alarmRouteHistory) {
				sections.add(new AlarmHistorySectionedRVAdapter.Section(sectionStart, alarmRouteEntity.getYear()));
				sectionStart += alarmRouteEntity.getTracks().length;
				// Copied into an ArrayList because sorting the list from Arrays.asList directly
				// would reorder the entity's own tracks array.
				ArrayList<TracksEntity> tracks = new ArrayList<>(Arrays.asList(alarmRouteEntity.getTracks()));

				Collections.sort(tracks, new TrackEntityComparator());

				for (TracksEntity track : tracks) {
					AlarmRouteHistoryRow history = new AlarmRouteHistoryRow();
					history.setDate(track.getLastPositionTimestamp());
					history.setDuration(track.getDuration());
					history.setAlarmRouteId(track.getId());
					historyRows.add(history);
				}
			}
			// A correctly sized array lets toArray fill and return it directly.
			AlarmHistorySectionedRVAdapter.Section[] dummy = new AlarmHistorySectionedRVAdapter.Section[sections.size()];
			sectionedAdapter.setSections(sections.toArray(dummy));

			sectionedAdapter.notifyDataSetChanged();
		}

		if (refreshLayout.isRefreshing()) {
			refreshLayout.finishRefresh();
		}
		serverErrorImage.setVisibility(View.GONE);
	}

	@Override
	public void onResponseError(String tag, int error) {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.finishRefresh();
		}
		// Shown on any failed request, whatever its tag; the next success hides it again.
		serverErrorImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponseParsed(String tag, Object entitiesResponse) {
		//do nothing
	}

	/**
	 * One list row per track, holding the track's last position timestamp as the row date, its
	 * duration and its id.
	 */
	public class AlarmRouteHistoryRow {

		private String date;
		private String duration;
		private int alarmRouteId;

		public int getAlarmRouteId() {

			return alarmRouteId;
		}

		public String getDate() {

			return date;
		}

		public String getDuration() {

			return duration;
		}

		public void setAlarmRouteId(int alarmRouteId) {
			this.alarmRouteId = alarmRouteId;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}
	}

	// Sorts tracks by descending id
	public class TrackEntityComparator implements Comparator<TracksEntity> {

		@Override
		public int compare(TracksEntity lhs, TracksEntity rhs) {

			// The difference is positive when rhs has the larger id, which puts higher ids first.
			return rhs.getId() - lhs.getId();
		}
	}
}
