/*
 * Shows how long ago a stored epoch-millisecond time was, as seconds, minutes, hours or days up to
 * a week and as a dd/MM/yy date beyond that, and keeps that text current. A TimeUpdater runnable
 * posted on the view's Handler rewrites the text and reposts itself with a delay that grows with
 * the age of the time. Attaching or becoming visible starts it, and detaching or hiding removes
 * it. The time survives configuration changes through SavedState, and setReferenceTime is how a
 * caller supplies it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.customtextview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

@SuppressLint("AppCompatCustomView")
public class RelativeTimeTextView  extends TextView {

	/**
	 * Milliseconds since the epoch; -1 means no time is set, and then the text is left untouched.
	 */
	private long referenceTime;
	public static final int MINUTE_THRESHOLD		= 60;
	public static final int HOUR_THRESHOLD			= MINUTE_THRESHOLD * 60;
	public static final int DAY_THRESHOLD			= HOUR_THRESHOLD * 24;
	public static final int WEEK_THRESHOLD			= DAY_THRESHOLD * 7;
	private Handler handler = new Handler();
	private TimeUpdater updater;
	private boolean running = false;

	public RelativeTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RelativeTimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	static void refreshText(RelativeTimeTextView v) {
		if (v.referenceTime != -1) {
			v.setText(timeFromMessageRegTime(v.referenceTime));
		}
	}

	private void init() {
		String dateStr = null;
		try {
			// dateStr is null, so Long.valueOf throws NumberFormatException and the view always
			// starts with referenceTime -1.
			referenceTime = Long.valueOf(dateStr);
		} catch (NumberFormatException ex) {
			referenceTime = -1;
		}
		updater = new TimeUpdater(this.referenceTime);
	}

	private void startUpdates() {
		handler.post(updater);
		running = true;
	}

	private void stopUpdates() {
		if (running) {
			handler.removeCallbacks(updater);
			running = false;
		}
	}

	public static String timeFromMessageRegTime(long messageRegTime) {
		long currentTime 	= System.currentTimeMillis();
		long deltaTime		= currentTime - messageRegTime; //miliseconds
		deltaTime			= deltaTime / 1000; //seconds
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

		// A reference time in the future gives a negative delta and falls through to the date
		// branch.
		if (deltaTime >= 0) {
			// Each band divides down with integer division: 90 s gives 90/60 = 1, so 1 m; 7200 s
			// gives 2 h; 172800 s gives 2 d. Exactly 60 s still shows 60 s, and 3600 s shows 60 m.
			if (deltaTime <= MINUTE_THRESHOLD) {
				return deltaTime + " s";
			} else if ((deltaTime > MINUTE_THRESHOLD) && (deltaTime <= HOUR_THRESHOLD)) {
				return (deltaTime / MINUTE_THRESHOLD) + " m";
			} else if ((deltaTime > HOUR_THRESHOLD) && (deltaTime <= DAY_THRESHOLD)) {
				return (deltaTime / HOUR_THRESHOLD) + " h";
			} else if ((deltaTime > DAY_THRESHOLD) && (deltaTime <= WEEK_THRESHOLD)) {
				return ((int)deltaTime / DAY_THRESHOLD) + " d";
			} else {
				// Anything older than seven days, that is over 604800 s, shows the calendar date
				// instead.
				return sdf.format(messageRegTime);
			}
		} else {
			return sdf.format(messageRegTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startUpdates();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopUpdates();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState ss = (SavedState) state;

		referenceTime = ss.referenceTime;
		super.onRestoreInstanceState(ss.getSuperState());
		// Each TimeUpdater keeps its own copy of the reference time, so the updater is replaced.
		// The old one is removed before the new one is posted, and the new one is started only if
		// updates were running.
		boolean wasRunning = running;
		stopUpdates();
		updater = new TimeUpdater(referenceTime);
		if (wasRunning)
			startUpdates();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.referenceTime = referenceTime;
		return ss;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.GONE || visibility == View.INVISIBLE)
		{
			stopUpdates();
		}
		else
		{
			startUpdates();
		}
	}

	private class TimeUpdater implements Runnable {
		private long referenceTime;

		TimeUpdater(long referenceTime) {
			this.referenceTime = referenceTime;
		}

		public void run() {
			// abs makes future and past times age the same way. The delay matches the largest unit
			// exceeded: a time two hours away is refreshed hourly, and one ten minutes away every
			// minute.
			long difference = Math.abs(System.currentTimeMillis() - referenceTime);
			long delay = 3600000;

			if (difference > DateUtils.YEAR_IN_MILLIS) {
				delay = DateUtils.YEAR_IN_MILLIS;
			} else if (difference > DateUtils.WEEK_IN_MILLIS) {
				delay = DateUtils.WEEK_IN_MILLIS;
			} else if (difference > DateUtils.DAY_IN_MILLIS) {
				delay = DateUtils.DAY_IN_MILLIS;
			} else if (difference > DateUtils.HOUR_IN_MILLIS) {
				delay = DateUtils.HOUR_IN_MILLIS;
			} else {
				delay = DateUtils.MINUTE_IN_MILLIS;
			}

			refreshText(RelativeTimeTextView.this);
			// Reposts itself, so the loop lasts until removeCallbacks runs in stopUpdates.
			handler.postDelayed(this, delay);
		}
	}

	public static class SavedState extends BaseSavedState {
		private long referenceTime;

		public SavedState(Parcelable in) {
			super(in);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// The long is written after the super state and read back in the same order by the
			// Parcel constructor; the two must stay in step.
			out.writeLong(referenceTime);
		}

		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		SavedState(Parcel in) {
			super(in);
			referenceTime = in.readLong();
		}
	}

	public void setReferenceTime(long referenceTime) {
		this.referenceTime = referenceTime;
		stopUpdates();
		// A new updater carries the new time. Updates restart here whether or not the view is
		// attached or visible, and the text is also set at once instead of waiting for the first
		// post.
		updater = new TimeUpdater(this.referenceTime);
		startUpdates();
		if (this.referenceTime != -1)
			setText(timeFromMessageRegTime(this.referenceTime));
	}
}
