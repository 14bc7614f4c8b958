/*
 * One blink step on the timer's handler: it finds the current-time view lazily, flips its
 * visibility and reposts itself after interval until running is cleared.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.view.View;
import android.widget.TextView;

// ----------------------------------------------------------------------
// TimeBlinkRunnable
// ----------------------------------------------------------------------

/**
 * Blinks the screen's current time: each run shows or hides it, then runs again after the
 * timeBlinkTimer's interval while that timer is running.
 */
public class TimeBlinkRunnable implements Runnable {

	final Audio56332 activity;

	public TimeBlinkRunnable(Audio56332 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RepeatingTimer timer = activity.timeBlinkTimer;
		// Checked first, so clearing running or dropping the timer stops the chain at the next
		// run.
		if ((timer == null) || !timer.running) {
			return;
		}
		if (activity.currentTimeView == null) {
			// Cached on the screen after the first lookup. If the view is not found, the runnable
			// still keeps reposting.
			activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
		}
		TextView view = activity.currentTimeView;
		if (view != null) {
			view.setVisibility((view.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);
		}
		timer.handler.postDelayed(this, timer.interval);
	}
}
