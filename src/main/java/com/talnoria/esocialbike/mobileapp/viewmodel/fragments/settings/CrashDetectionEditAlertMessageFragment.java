/*
 * Lets the user edit the crash alert message in a text field whose starting text and length limit
 * come from the signed-in user's crash settings. onAttach requires the host activity to implement
 * the listener and onDetach drops it. onCreateView sets a length filter when a limit is known,
 * keeps a character counter in step with the text, and fills the field only on a fresh start. The
 * confirm menu item passes the trimmed text to the listener, so saving is left to the host.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.CrashParam;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

/**
 * Edits the text sent to the emergency contacts when a crash is detected. It starts from the
 * user's custom message (or the default one), limited to the length the server allows; the
 * confirm item hands the text to the host, which saves it.
 */
public class CrashDetectionEditAlertMessageFragment extends Fragment {

    public static final String TAG = CrashDetectionEditAlertMessageFragment.class.getSimpleName();

    /**
     * Implemented by the host to save the edited message.
     */
    public interface CrashDetectionEditMessageListener {
        /**
         * Called with the trimmed text each time confirm is tapped. The fragment itself stores
         * nothing.
         */
        void onMessageChange(String message);
    }

    /**
     * Set in onAttach and cleared in onDetach, which is why the confirm handler checks it for
     * null.
     */
    private CrashDetectionEditMessageListener listener;
    private EditText messageText;

    public static CrashDetectionEditAlertMessageFragment newInstance() {
        CrashDetectionEditAlertMessageFragment fragment = new CrashDetectionEditAlertMessageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Uses the Activity overload of onAttach. A host without the listener fails here with a
     * RuntimeException, not later on the first confirm.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CrashDetectionEditMessageListener) {
            listener = (CrashDetectionEditMessageListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement CrashDetectionEditMessageListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the confirm item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crash_edit_alert_message, container, false);
        messageText = view.findViewById(R.id.crash_alert_message_text);
        final TextView counter = view.findViewById(R.id.crash_alert_message_counter);

        User user = UserSingleton.get().getUser();
        CrashParam crash = user != null && user.getEsbParam() != null ? user.getEsbParam().getCrash() : null;

        // A limit of 0 means none was sent. In that case no filter is set and the counter shows
        // only the length.
        final int maxLength = getMaxLength(crash);
        if (maxLength > 0) {
            messageText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, with a limit of 200 and 12 characters this shows "12/200". Without
                // a limit it shows just "12".
                counter.setText(maxLength > 0 ? s.length() + "/" + maxLength : String.valueOf(s.length()));
            }
        });

        // After recreation the saved state is non-null, so the stored message does not overwrite
        // the text the field restores.
        if (savedInstanceState == null && crash != null) {
            // An empty custom message counts as none, so the base message is used instead.
            String message = crash.getCustomCrashMsg() != null && !crash.getCustomCrashMsg().isEmpty()
                    ? crash.getCustomCrashMsg() : crash.getBaseCrashMsg();
            messageText.setText(message != null ? message : "");
        }
        return view;
    }

    /**
     * The server's limit for the message, or 0 when it has not sent one (the getter unboxes a
     * missing value).
     */
    private static int getMaxLength(CrashParam crash) {
        try {
            return crash != null ? crash.getMaxLimitCrashMsg() : 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.confirm_button, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            if (listener != null) {
                // The text is trimmed, so a message of only spaces is handed over as an empty
                // string.
                listener.onMessageChange(messageText.getText().toString().trim());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
