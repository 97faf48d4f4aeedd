/*
 * Gives one stateless touch listener through INSTANCE, with a private constructor; returning true
 * marks each event handled, so views behind the overlay get none.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch on the overlay
public final class OverlayTouchListener implements View.OnTouchListener {
    public static final OverlayTouchListener INSTANCE = new OverlayTouchListener();

    private OverlayTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
