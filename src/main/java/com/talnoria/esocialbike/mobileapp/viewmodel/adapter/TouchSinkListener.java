/*
 * A shared, stateless touch listener, created once in the static block, that returns true so the
 * view's own onTouchEvent, clicks and scrolls never run.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.view.MotionEvent;
import android.view.View;

public final class TouchSinkListener implements View.OnTouchListener {
	public static final TouchSinkListener INSTANCE;

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return true;
	}

	private TouchSinkListener() {
	}

	static {
		TouchSinkListener instance = new TouchSinkListener();
		INSTANCE = instance;
	}
}
