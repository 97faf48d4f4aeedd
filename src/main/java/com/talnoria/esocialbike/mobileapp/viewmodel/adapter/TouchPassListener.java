package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.view.MotionEvent;
import android.view.View;

// do nothing with the event, that is to say, let it pass
public final class TouchPassListener implements View.OnTouchListener {
	/**
	 * Stateless, so one shared instance serves every view.
	 */
	public static final TouchPassListener INSTANCE;

	/**
	 * Returning false leaves the event to the view's own onTouchEvent and click handling.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	private TouchPassListener() {
	}

	static {
		TouchPassListener instance = new TouchPassListener();
		INSTANCE = instance;
	}
}
