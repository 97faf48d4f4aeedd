/*
 * Lists a user's saved routes grouped under month headers and lets the owner open or delete them.
 * Route lists are requested from RouteDetailLogic with this fragment as the response listener.
 * onResponseParsed keeps them in routeEntities, buildRows rebuilds the rows list the adapter
 * shows, and the adapter is notified. A tap by the route owner runs permissions, map
 * initialization, a details request and then opens RouteDetailActivity. A long click asks for
 * confirmation and deletes, after which onResponseSuccess lowers the user's route count, tells the
 * host activity and reloads the list.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteHeaderRow;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteItemRow;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.routes.RouteRow;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.RouteDetailActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteSectionedAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.lib.ui.CircularProgressBar;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.recyclerview.RecyclerViewEmptySupport;
import com.karumi.dexter.Dexter;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitializationListener;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the response listener for every RouteDetailLogic request it makes and as the click
 * listener for the adapter's rows.
 */
public class RoutesFragment extends Fragment implements VolleyResponseListener, RouteSectionedAdapter
        .RouteListItemClickListener {

    public static final String TAG = RoutesFragment.class.getSimpleName();

    /**
     * Package-private so RoutePermissionListener can hide it; it is shown before requests and
     * hidden when a response or an error arrives.
     */
    CircularProgressBar progressBar;


    private OnFragmentInteractionListener listener;

    private RecyclerViewEmptySupport routesList;
    private RouteSectionedAdapter adapter;
    private ImageView serverErrorImage;
    private RefreshLayout refreshLayout;


    /**
     * Holds the last non-empty route list received; it stays null until the first such list
     * arrives.
     */
    private List<RouteEntity> routeEntities;
    /**
     * The same list instance is handed to the adapter in onCreateView, so buildRows clears and
     * refills it in place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<RouteRow> rows = new ArrayList<>();

    /**
     * Sorts the routes, collects one key per distinct month in first-seen order, then emits each
     * key as a header row followed by every route of that month. Each route is checked against
     * each header, so the work grows with routes times months. Example: two routes of one month
     * and one route of a later month give header, item, item, header, item.
     */
    private List<RouteRow> buildRows(List<RouteEntity> routes) {

        //Do nothing if routes are null
        if (routes == null) {
            // A null input leaves the current rows untouched, so the list keeps showing what it
            // had.
            return rows;
        }

        // Sorts the caller's list in place, which here is routeEntities itself; header order
        // follows this sort because the set below keeps insertion order.
        Collections.sort(routes);

        //Remove all previous rows and build it again
        rows.clear();

        // Duplicate months are dropped while the order of first appearance is kept.
        HashSet<String> headers = new LinkedHashSet<>();

        for (RouteEntity route : routes) {

            Calendar date = Calendar.getInstance(Locale.getDefault());
            date.set(Calendar.YEAR, route.getSaveYear());
            // Day 1 keeps a current day such as 31 from rolling a shorter month over into the next
            // one when the fields are resolved. getSaveMonth is used as a Calendar month, which
            // counts from 0.
            date.set(Calendar.DAY_OF_MONTH, 1);
            date.set(Calendar.MONTH, route.getSaveMonth());

            // The same month in different years yields different keys, so each gets its own
            // header.
            headers.add(formatMonthKey(date));
        }

        for (String header : headers) {

            RouteHeaderRow headerRow = new RouteHeaderRow();
            headerRow.setTitle(header);
            rows.add(headerRow);

            //Save position of the header
            int headerPos = rows.indexOf(headerRow);

            // Every route is scanned again for each header, with its key rebuilt exactly as above
            // so the comparison matches.
            for (RouteEntity route : routes) {

                Calendar date = Calendar.getInstance(Locale.getDefault());
                date.set(Calendar.YEAR, route.getSaveYear());
                date.set(Calendar.DAY_OF_MONTH, 1);
                date.set(Calendar.MONTH, route.getSaveMonth());

                //Search route entity by key
                if (formatMonthKey(date).equals(header)) {
                    RouteItemRow itemRow = new RouteItemRow();
                    itemRow.setRouteEntity(route);

                    // Parity of the distance from the header picks the colour: the first item is
                    // added when size minus headerPos is 1, giving NORMAL, the second gets 2,
                    // giving ALTERNATE, and the pattern restarts under every header.
                    if ((rows.size() - headerPos) % 2 == 0) {

                        itemRow.setItemColor(RouteItemRow.RowColor.ALTERNATE);
                    } else {
                        itemRow.setItemColor(RouteItemRow.RowColor.NORMAL);

                    }
                    rows.add(itemRow);
                }
            }
        }

        return rows;
    }

    @NonNull
    private String formatMonthKey(Calendar date) {
        // The key is the localized month name, a '#', then the year, so header text depends on the
        // device's default locale.
        return date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + "#" + date.get(Calendar.YEAR);
    }

    /**
     * Null when the fragment has no arguments or no id was stored; onClick then ignores taps.
     */
    final String getRouteUserId() {

        return getArguments() != null ? getArguments().getString(ARG_ROUTE_USER_ID) : null;
    }


    /**
     * Request for new routes and returns true if the network is available
     *
     * @return True if the network is available and the request was created
     */
    private boolean fetchRoutes() {

        //Check the network before doing the request
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {

            //Retrieve data from server
            RouteDetailLogic.getRouteList(getRouteUserId(), this, true);

            //Return true to indicate the network is available
            return true;
        }

        //Return false to indicate the network is not available
        return false;

    }


    private static final String ARG_ROUTE_USER_ID = "ARG_ROUTE_USER_ID";

    /**
     * The id is stored in the arguments so it survives re-creation; getRouteUserId reads it back.
     */
    public static RoutesFragment newInstance(String routeUserId) {
        RoutesFragment fragment = new RoutesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ROUTE_USER_ID, routeUserId);
        fragment.setArguments(args);
        return fragment;
    }

    public RoutesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match what the started activity returns; any other result leaves the
        // list as it is.
        if (resultCode == 2795 && requestCode == 355) {

            //The routes changed, refresh them
            fetchRoutes();

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host lacking the interface fails at attach time with a message naming it.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(int routeId) {

        // Only the owner of the shown routes can open details; taps on another user's list do
        // nothing. UserSingleton must hold a user here.
        if (getRouteUserId() != null && getRouteUserId().equals(UserSingleton.get().getUser().getUserId())) {

            // Shown here and hidden either by RoutePermissionListener on refusal or by
            // onResponseParsed or onResponseError after the details request.
            progressBar.setVisibility(View.VISIBLE);
            //Request the needed permissions before loading the route details
            Dexter.withActivity(getActivity())
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    .withListener(new RoutePermissionListener(RoutesFragment.this, routeId))
                    .onSameThread()
                    .check();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_routes, container, false);

        progressBar = (CircularProgressBar) v.findViewById(R.id.loading_progress);

        routesList = v.findViewById(R.id.routesList);

        //Set layout of the RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);

        routesList.setLayoutManager(linearLayoutManager);
        routesList.setHasFixedSize(true);

        View emptyView = v.findViewById(R.id.empty_list);
        routesList.setEmptyView(emptyView);
        // The adapter wraps the rows field itself, so buildRows followed by notifyDataSetChanged
        // updates the display.
        adapter = new RouteSectionedAdapter(getActivity(), rows, this, getRouteUserId());
        routesList.setAdapter(adapter);
        serverErrorImage = v.findViewById(R.id.server_error);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(v.getContext()).setShowBezierWave(false));
        // Only pull-to-refresh is used; load-more is turned off.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // Returns early when the fragment is detached, skipping both the request and the
                // toast.
                if (getActivity() == null) {
                    return;
                }

                if (!fetchRoutes()) {

                    Toast.makeText(getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
                }

                // The spinner stops right away; the list itself changes later, when
                // onResponseParsed runs.
                refreshLayout.finishRefresh();
            }
        });

        // onResume calls fetchRoutes as well, so the first display sends two list requests.
        if (!fetchRoutes()) {
            //No network: show the server error image instead of the list
            routesList.setVisibility(View.GONE);
            serverErrorImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later responses do not call into a host the fragment has left.
        listener = null;
    }

    @Override
    public void onLongClick(final RouteEntity routeEntity) {

        // Cancel does nothing; OK shows the progress bar and requests the deletion, whose result
        // comes back through onResponseSuccess or onResponseError.
        OkCancelDialog dialog = OkCancelDialog.newInstance(
                new OkCancelDialog.OkCancelDialogListener() {
                    @Override
                    public void onOkPressed(OkCancelDialog dialog) {

                        progressBar.setVisibility(View.VISIBLE);
                        RouteDetailLogic.deleteRoute(routeEntity.getId(), RoutesFragment.this);
                    }

                    @Override
                    public void onCancelPressed(OkCancelDialog dialog) {

                    }
                },
                R.string.routes_delete_dialog_message,
                getString(R.string.routes_delete_dialog_title));

        // Requires the host to be a BaseActivity, because the dialog uses its support fragment
        // manager.
        dialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), OkCancelDialog.TAG);

    }


    @Override
    public void onResponseError(String endpoint, int error) {

        // The progress bar is hidden before the activity check, so it goes away even when no toast
        // can be shown.
        progressBar.setVisibility(View.GONE);

        if (getActivity() != null) {
            // Status 500 and any code not listed show the server error message; only 503 shows the
            // no-network message.
            switch (error) {
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    Toast.makeText(getActivity(), getActivity().getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                    break;
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    Toast.makeText(getActivity(), getActivity().getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getActivity(), getActivity().getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onResponseParsed(String endpoint, Object data) {

        if (getActivity() != null) {

            progressBar.setVisibility(View.GONE);

            // Details responses are recognized by their endpoint; every other parsed response is
            // treated as a route list.
            if (endpoint.equals(RouteDetailLogic.getRouteDetailEndpoint())) {

                final RouteEntityV2 routeDetail = (RouteEntityV2) data;

                final HashMap<String, Serializable> extras = new HashMap<>();
                // The detail entity travels to RouteDetailActivity as an extra under this key.
                extras.put("EXTRA_ROUTE_ENTITY", routeDetail);

                //Initialise map before starting RouteDetail Activity
                if (!SKMaps.getInstance().isSKMapsInitialized()) {

                    // Both callbacks open the activity, so it starts whether the library
                    // initializes now or was already initialized.
                    SKMaps.getInstance().initializeSKMaps(ApplicationSingleton.getApplication(), new SKMapsInitializationListener() {
                        @Override
                        public void onLibraryInitialized(boolean success) {
                            //Start RouteDetailActivity
                            UserInterfaceHelper.openActivityForResult(getActivity(), RouteDetailActivity.class, extras);
                        }

                        @Override
                        public void onLibraryAlreadyInitialized() {
                            //Start RouteDetailActivity
                            UserInterfaceHelper.openActivityForResult(getActivity(), RouteDetailActivity.class, extras);
                        }
                    });


                } else {
                    //Start RouteDetailActivity
                    UserInterfaceHelper.openActivityForResult(getActivity(), RouteDetailActivity.class, extras);
                }

            } else {
                List<RouteEntity> routeList = (List<RouteEntity>) data;

                // An empty response keeps routeEntities as it was. After a delete, which clears
                // that list, the rows become empty; if nothing was loaded yet, the previous rows
                // stay. The visibility of the list is not changed here.
                if (routeList.isEmpty()) {
                    //Sort the routes and build the rows
                    buildRows(routeEntities);
                    adapter.notifyDataSetChanged();

                } else {

                    //Keep the received routes
                    if (routeEntities != null) {

                        // An existing list is cleared and refilled; the received list is kept as
                        // is only the first time, and buildRows then sorts whichever list is held.
                        routeEntities.clear();
                        routeEntities.addAll(routeList);
                    } else {

                        routeEntities = routeList;
                    }

                    //Sort the routes and build the rows
                    buildRows(routeEntities);
                    adapter.notifyDataSetChanged();
                    // A non-empty result also undoes the no-network state set in onCreateView.
                    routesList.setVisibility(View.VISIBLE);
                    serverErrorImage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResponseSuccess(String endpoint, String data) {

        progressBar.setVisibility(View.GONE);

        //If the action was a deletion, then update list
        if (endpoint.equals(ApplicationSingleton.getApplication().getPath("routesRemove"))) {
            // A null route count skips the whole update, including the host notification and the
            // reload.
            if (UserSingleton.get().getUser().getRoutes() != null) {
                UserSingleton.get().getUser().setRoutes(UserSingleton.get().getUser().getRoutes() - 1);

                //Request the Activity to refresh the routes
                if (listener != null) {
                    listener.onRoutesChanged();
                }

                //Refresh routes
                if (routeEntities != null) {
                    // Clearing first means that a reload returning an empty list empties the rows,
                    // instead of still showing the deleted route.
                    routeEntities.clear();
                }

                //Refresh routes
                RouteDetailLogic.getRouteList(getRouteUserId(), this, true);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the list each time the fragment resumes, for example after an activity started
        // from here closes.
        fetchRoutes();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same host check as the Context overload, for callers that attach through an Activity.
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Implemented by the host activity to react when a route has been deleted.
     */
    public interface OnFragmentInteractionListener {
        void onRoutesChanged();
    }


}
