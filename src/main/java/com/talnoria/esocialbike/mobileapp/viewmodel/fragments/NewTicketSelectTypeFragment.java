/*
 * Shows a fixed list of five ticket categories, each an icon and a title, and reports the position
 * of the tapped row to the host activity. onAttach requires the host to implement
 * OnCategorySelectedListener, and onCreateView builds a fresh adapter and wires the list's clicks
 * to that listener. Only an index leaves this fragment, so the host must map positions to
 * categories in the same order in which the rows are added.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxSelectTypeArrayAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxSelectTypeItem;

/**
 * Fragment that allows the user to select the category of the ticket in order to lead the
 * user in the process of reporting an issue
 */
public class NewTicketSelectTypeFragment extends Fragment {

    public static final String TAG = NewTicketSelectTypeFragment.class.getSimpleName();
    private OnCategorySelectedListener listener;
    private InboxSelectTypeArrayAdapter adapter;


    public NewTicketSelectTypeFragment() {
    }


    public static NewTicketSelectTypeFragment newInstance(int sectionNumber) {
        NewTicketSelectTypeFragment fragment = new NewTicketSelectTypeFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new adapter on each call rather than adding to the old one, so re-creating the
     * view never duplicates rows. It needs an attached activity, since it uses getActivity and
     * getString.
     */
    public void addElementToAdapter() {

        adapter = new InboxSelectTypeArrayAdapter(getActivity());

        // Row order defines the index sent to the host: 0 poor battery life, 1 battery failure, 2
        // low battery power, 3 high battery temperature, 4 other.
        InboxSelectTypeItem rowItem = new InboxSelectTypeItem(R.drawable.esb_rep_poor, getString(R.string.inbox_poor_battery_life_title));
        adapter.add(rowItem);


        rowItem = new InboxSelectTypeItem(R.drawable.esb_rep_failure, getString(R.string.inbox_battery_failure_title));
        adapter.add(rowItem);

        rowItem = new InboxSelectTypeItem(R.drawable.esb_rep_low, getString(R.string.inbox_low_battery_power_title));
        adapter.add(rowItem);

        rowItem = new InboxSelectTypeItem(R.drawable.esb_rep_high, getString(R.string.inbox_high_battery_temperature_title));
        adapter.add(rowItem);

        rowItem = new InboxSelectTypeItem(R.drawable.esb_rep_others, getString(R.string.inbox_other_title));
        adapter.add(rowItem);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time, with a message naming the host, if the host lacks the
            // interface.
            listener = (OnCategorySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCategorySelectedListener");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox_new_ticket_select_type, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.inbox_new_ticket_list);
        // Must run before setAdapter, which would otherwise get null on the first view or the
        // previous adapter on later ones.
        addElementToAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (listener != null) {
                    // Only the position is forwarded, not the item; tapping the last row, for
                    // example, sends 4.
                    listener.onCategorySelected(position);
                }

            }
        });

        return rootView;

    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(int index);
    }
}
