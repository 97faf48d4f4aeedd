/*
 * A shared, stateless listener, created once in the static block; attaching it blocks a view's own
 * touch handling.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that consumes every touch event.
 */
public final class TouchConsumeListener implements View.OnTouchListener {
	public static final TouchConsumeListener INSTANCE;

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Returning true skips the view's onTouchEvent, so its clicks and scrolls do not fire.
		return true;
	}

	private TouchConsumeListener() {
	}

	static {
		TouchConsumeListener instance = new TouchConsumeListener();
		INSTANCE = instance;
	}
}
