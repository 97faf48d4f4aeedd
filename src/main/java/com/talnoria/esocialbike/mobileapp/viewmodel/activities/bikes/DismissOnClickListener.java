package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.content.DialogInterface;

/** A simple dialog click listener that just dismisses the dialog. */
public final class DismissOnClickListener implements DialogInterface.OnClickListener {

    /**
     * Stateless, so one shared instance serves every dialog. The private constructor keeps it the
     * only one.
     */
    public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

    private DismissOnClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
