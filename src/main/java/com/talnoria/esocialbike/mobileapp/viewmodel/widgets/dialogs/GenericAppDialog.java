package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialogs: a DialogFragment that holds the listener it reports to. The listener
 * lives only in this field, so a dialog rebuilt by the system has none until AppDialog takes the
 * host activity.
 *
 * @param <Listener> the callback interface of the dialog
 */
public class GenericAppDialog<Listener> extends DialogFragment {

    private Listener listener;
    /**
     * True from show() until the dialog is dismissed, including the time before the show
     * transaction runs.
     */
    private boolean showing;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * True by default: a host that does not implement the listener is accepted and the dialog
     * works without callbacks. Dialogs that need a listener return false.
     */
    protected boolean isListenerOptional() {
        return true;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        showing = false;
        super.onDismiss(dialog);
    }
}
