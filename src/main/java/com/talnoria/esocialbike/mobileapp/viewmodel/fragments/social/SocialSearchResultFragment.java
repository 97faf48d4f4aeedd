/*
 * Shows social search results in a pull-to-refresh list whose fetching is left to the host
 * activity, which must implement OnListFragmentInteractionListener or attaching throws. Pulling
 * down clears the held items and calls onRefreshList, and pulling up calls onLoadMore with the
 * number of items held. The host then sends results through updateSearchResultList, which appends
 * them, hands the list to the adapter and closes any open indicator. The column count from
 * newInstance picks a sticky-header list or a grid.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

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
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class SocialSearchResultFragment extends Fragment {

    private RefreshLayout refreshLayout;

    /**
     * Stays 1 when no arguments are set; read in onCreate and used in onCreateView.
     */
    private int columnCount = 1;
    private List<SocialSearchResultItem> items;
    private OnListFragmentInteractionListener listener;
    private MySocialSearchResultRecyclerViewAdapter adapter;

    public SocialSearchResultFragment() {
    }

    public static SocialSearchResultFragment newInstance(int columnCount) {
        SocialSearchResultFragment fragment = new SocialSearchResultFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException, because every refresh and load-more request goes
        // through this listener.
        if (context instanceof OnListFragmentInteractionListener) {
            this.listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
        this.items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_socialsearchresult_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        Context context = view.getContext();
        // Only one column uses StickyHeaderLayoutManager; the scroll listener below acts only on
        // that manager, so in grid mode refresh is never turned off by scrolling.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        this.adapter = new MySocialSearchResultRecyclerViewAdapter(getActivity(), context, this.listener, true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The number of items held works as the offset for the next page: with 15 results,
                // onLoadMore(15) is called.
                if (listener != null) listener.onLoadMore(items.size());
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (listener != null) {
                    // Items are cleared only when a listener exists; the list on screen keeps its
                    // results until updateSearchResultList passes the adapter the new list.
                    items.clear();
                    listener.onRefreshList();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (refreshLayout != null && recyclerView.getLayoutManager() instanceof StickyHeaderLayoutManager) {
                    StickyHeaderLayoutManager layoutManager = (StickyHeaderLayoutManager) recyclerView.getLayoutManager();
                    RecyclerView.ViewHolder viewHolder = layoutManager.getFirstVisibleItemViewHolder(true);
                    if (viewHolder != null) {
                        int firstVisibleItem = recyclerView.getLayoutManager().getPosition(viewHolder.itemView);
                        // Pull-to-refresh stays possible only while one of the first three
                        // positions (0 to 2) is the first visible item.
                        refreshLayout.setEnableRefresh(firstVisibleItem <= 2);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later refresh or load-more gestures do not call a detached host; both
        // callbacks check for null.
        this.listener = null;
    }


    /**
     * Needs both onCreate and onCreateView to have run: items is null before onCreate, and adapter
     * and refreshLayout are set only in onCreateView.
     */
    public void updateSearchResultList(List<SocialSearchResultItem> data, boolean isRefreshed) {
        if (items != null) {
            if (isRefreshed) items.clear();
            items.addAll(data);
            adapter.setResultList(items);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            // Load-more is closed on each delivery, whether or not a load-more was pending.
            if (!refreshLayout.isLoadmoreFinished()) {
                refreshLayout.finishLoadmore();
            }
        }
    }


    /**
     * Contract the host activity implements to fetch results, handle item taps and control the
     * refresh layout.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Object item);

        void onLoadMore(int loadedCount);
        void onRefreshList();

        void enableRefreshLayout(boolean enable);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        // Same check as onAttach(Context), for older platforms that call only this overload.
        if (activity instanceof OnListFragmentInteractionListener) {
            this.listener = (OnListFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }
}
