/*
 * Collects the free-text comment of a new ticket and hands it, with the ticket type, to the host
 * activity. newInstance puts a type and a text in the arguments, and onCreateView shows the text
 * as a header. It also pre-fills the input with that text, places the cursor at the end and
 * requests the soft keyboard. Choosing the send action in the options menu passes the stored type
 * and the current input to the OnSendTicketListener that onAttach takes from the host.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * Fragment where the user writes the comment of a new ticket and sends it to the parent activity
 */
public class NewTicketCommentFragment extends Fragment {


    public static final String TAG = NewTicketCommentFragment.class.getSimpleName();

    private EditText ticketInput;

    private OnSendTicketListener listener;

    public NewTicketCommentFragment() {
    }


    /**
     * Both values go into the argument bundle so they survive re-creation of the fragment; the
     * keys must match the ones read in onCreateView and onOptionsItemSelected.
     */
    public static NewTicketCommentFragment newInstance(String type, String text) {

        NewTicketCommentFragment fragment = new NewTicketCommentFragment();
        Bundle args = new Bundle();
        args.putString("TICKET_TYPE", type);
        args.putString("TICKET_TEXT", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming that host, instead of failing later when sending.
            listener = (OnSendTicketListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSendTicketListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the send button would not
        // appear.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.send_button, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox_new_ticket_comment, container, false);

        TextView textType = (TextView) rootView.findViewById(R.id.header);
        ticketInput = (EditText) rootView.findViewById(R.id.newTicketText);

        // Without arguments the header and the input keep whatever the layout defines.
        if (getArguments() != null) {
            textType.setText(getArguments().getString("TICKET_TEXT", ""));
            //Add the selected option to the input to guide the user
            String appendedSelection = String.format("%s ", getArguments().getString("TICKET_TEXT", ""));
            // The trailing space lets the user type straight after the prefix: for a text "Low
            // power" the input becomes "Low power " and the cursor goes to index 10.
            ticketInput.setText(appendedSelection);
            //Set the cursor to the end of the text
            Selection.setSelection(ticketInput.getText(), appendedSelection.length());
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.showSoftInput(ticketInput, 0);
        // Also asks the window to keep the soft keyboard shown whenever it receives input focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return rootView;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_send:

                //Send data to parent activity
                if (listener != null) {
                    // The type defaults to an empty string, and the text still contains the
                    // pre-filled prefix unless the user removed it. The item is reported as
                    // handled whether or not a listener is set.
                    listener.onSendTicket(getArguments().getString("TICKET_TYPE", ""), ticketInput.getText().toString());
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    public interface OnSendTicketListener {
        void onSendTicket(String type, String text);
    }
}
