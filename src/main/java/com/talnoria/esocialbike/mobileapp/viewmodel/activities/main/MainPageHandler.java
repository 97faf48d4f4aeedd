/*
 * Keeps a MainPageActivity reference but hands every message to the base Handler, so messages sent
 * here trigger no work.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.os.Handler;
import android.os.Message;

import org.jetbrains.annotations.NotNull;

class MainPageHandler extends Handler {

	private final MainPageActivity activity;

	MainPageHandler(MainPageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(@NotNull Message msg) {
		super.handleMessage(msg);
	}
}
