/*
 * Base for the app's dialogs that uses the host activity as the listener when none was supplied
 * before attaching.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Activity;

/**
 * Generic DialogFragment implementation
 * It automatically cast the activity to a listener
 */
public class AppDialog<Listener> extends GenericAppDialog<Listener> {

    //--------------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------------
    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Only fills an empty slot, so a listener given through newInstance wins over the
            // activity.
            if (getListener() == null) {
                setListener((Listener) activity);
            }
        } catch (ClassCastException e) {
            // A caught ClassCastException is rethrown naming the activity class unless
            // isListenerOptional returns true.
            if (!isListenerOptional()) {
                throw new ClassCastException(activity.getClass().getName() + " must implement listener");
            }
        }
    }
}
