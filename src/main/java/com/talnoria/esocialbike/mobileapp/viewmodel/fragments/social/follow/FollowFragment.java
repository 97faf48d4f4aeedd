/*
 * Shows follower or following search results in a RecyclerView inside a SmartRefreshLayout, and
 * sends scroll-position and load-more events to a host that must implement
 * SocialSearchResultFragment.OnListFragmentInteractionListener. newInstance stores the column
 * count and two flags as arguments. onCreate reads the column count, and getAdapter reads the
 * flags. onCreateView builds mAdapter, so filter and updateSearchResultList only work once the
 * view exists. The protected fields and hooks (getAdapter, onRefresh, onLoadMore, the enable
 * flags) let a subclass change the adapter and the refresh behaviour.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.follow;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.MySocialSearchResultRecyclerViewAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Fragment class for following management.
 */
public class FollowFragment extends Fragment
{
	public static final String TAG = FollowFragment.class.getSimpleName();
	public static final String ARG_COLUMN_COUNT = "column-count";
	public static final String ARG_IS_FOLLOWING = "is-following";
	public static final String ARG_IS_LOGGED_USER = "is-logged-user";

	protected List<SocialSearchResultItem> mDataset;
	protected MySocialSearchResultRecyclerViewAdapter mAdapter;
	/**
	 * Both flags are read only in onCreateView, so a change made after the view is built does not
	 * reach the existing refresh layout.
	 */
	protected boolean enableRefresh = false;
	protected boolean enableLoadMore = true;

	// Customize parameters
	private int columnCount = 1;
	/**
	 * Set in onAttach and cleared in onDetach; the null checks in the scroll listener and
	 * onLoadMore depend on this lifecycle.
	 */
	private SocialSearchResultFragment.OnListFragmentInteractionListener listener;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FollowFragment()
	{
	}

	@SuppressWarnings("unused")
	public static FollowFragment newInstance(int columnCount, boolean isFollowing, boolean isLoggedUser)
	{
		FollowFragment fragment = new FollowFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_COLUMN_COUNT, columnCount);
		args.putBoolean(ARG_IS_FOLLOWING, isFollowing);
		args.putBoolean(ARG_IS_LOGGED_USER, isLoggedUser);
		fragment.setArguments(args);
		return fragment;
	}

	public void filter(CharSequence filterText)
	{
		// Passes the text to the adapter's Filter; mAdapter is null until onCreateView has run.
		mAdapter.getFilter().filter(filterText);
	}

	@NonNull
	protected MySocialSearchResultRecyclerViewAdapter getAdapter(Context ctx)
	{
		// Unlike onCreate, this does not check getArguments() for null, so the fragment needs an
		// arguments Bundle such as the one newInstance sets; a missing flag in that Bundle reads
		// as false.
		return new MySocialSearchResultRecyclerViewAdapter(getActivity(), ctx, listener, this.getArguments().getBoolean(ARG_IS_FOLLOWING), this.getArguments().getBoolean(ARG_IS_LOGGED_USER));
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A host that does not implement the listener fails fast here rather than later, when the
		// list first tries to call back.
		if (context instanceof SocialSearchResultFragment.OnListFragmentInteractionListener)
		{
			listener = (SocialSearchResultFragment.OnListFragmentInteractionListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			// Bundle.getInt returns 0 for a missing key; onCreateView treats 0 the same as 1 and
			// uses the sticky-header manager.
			columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
		}

		// A fresh empty list on each onCreate, so results from an earlier instance are not kept.
		this.mDataset = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_socialfollow_list, container, false);

		// Set the adapter
		Context context = view.getContext();
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
		// For example, 0 or 1 gives a single sticky-header column and 3 gives a three-column grid;
		// the scroll listener below reacts only in the sticky-header case.
		if (columnCount <= 1)
		{
			recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
		}
		else
		{
			recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
		}

		mAdapter = getAdapter(context);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(mAdapter);

		RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				if (listener != null)
				{
					if (recyclerView.getLayoutManager() instanceof StickyHeaderLayoutManager)
					{
						StickyHeaderLayoutManager layoutManager = (StickyHeaderLayoutManager) recyclerView.getLayoutManager();
						// The result can be null when no item is laid out, and that case is
						// skipped.
						RecyclerView.ViewHolder viewHolder = layoutManager.getFirstVisibleItemViewHolder(true);
						if (viewHolder != null)
						{
							int firstVisibleItemPosition = recyclerView.getLayoutManager().getPosition(viewHolder.itemView);

							// The host's refresh layout is enabled only near the top: first
							// visible positions 0, 1 and 2 enable it, and position 3 or later
							// disables it.
							listener.enableRefreshLayout(firstVisibleItemPosition <= 2);
						}
					}
				}
			}
		};
		recyclerView.addOnScrollListener(scrollListener);

		SmartRefreshLayout refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
		MaterialHeader header = new MaterialHeader(view.getContext());
		header.setShowBezierWave(false);
		refreshLayout.setRefreshHeader(header);
		refreshLayout.setEnableLoadmore(enableLoadMore);
		refreshLayout.setEnableRefresh(enableRefresh);
		refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener()
		{
			@Override
			public void onLoadmore(@NonNull RefreshLayout refreshLayout)
			{
				FollowFragment.this.onLoadMore();
				// The loading indicator is closed 500 ms after onLoadMore returns, whether or not
				// the host has delivered new items by then.
				refreshLayout.finishLoadmore(500);
			}

			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout)
			{
				FollowFragment.this.onRefresh();
				refreshLayout.finishRefresh(500);
			}
		});
		// The header is drawn over the list instead of pushing the list content down while
		// pulling.
		refreshLayout.setEnableHeaderTranslationContent(false);

		return view;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Drops the reference to the host so that callbacks stop once the fragment is detached.
		listener = null;
	}

	/**
	 * Empty hook; with enableRefresh false by default, it only runs if a subclass turns refresh
	 * on.
	 */
	protected void onRefresh()
	{
	}

	protected void onLoadMore()
	{
		if (listener != null)
		{
			// Hands loading to the host; the fragment itself fetches nothing and waits for
			// updateSearchResultList.
			listener.onLoadMore(0);
		}
	}

	/**
	 * With removeDupes false the results are appended; with true they replace the list. For
	 * example, 10 stored items plus 5 new ones give 15 or 5. A null resultList leaves everything
	 * unchanged.
	 */
	public void updateSearchResultList(List<SocialSearchResultItem> resultList, CharSequence filterText, boolean removeDupes)
	{
		if (mDataset != null && resultList != null)
		{
			if (removeDupes)
			{
				this.mDataset.clear();
			}
			this.mDataset.addAll(resultList);
			this.mAdapter.setResultList(mDataset);

			// The current search text is reapplied to the new data; null or empty text leaves the
			// adapter showing the full list it was just given.
			if (filterText != null && filterText.length() != 0)
			{
				this.filter(filterText);
			}
		}
	}

	/**
	 * Deprecated overload for the Activity-based attach path; the platform onAttach(Context)
	 * forwards to it when the host is an Activity, so the check can run twice, each time assigning
	 * the same listener.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (activity instanceof SocialSearchResultFragment.OnListFragmentInteractionListener)
		{
			listener = (SocialSearchResultFragment.OnListFragmentInteractionListener) activity;
		}
		else
		{
			throw new RuntimeException(activity.toString() + " must implement OnListFragmentInteractionListener");
		}
	}
}
