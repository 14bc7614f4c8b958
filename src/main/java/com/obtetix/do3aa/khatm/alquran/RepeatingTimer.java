/*
 * Shared state for a self-reposting runnable: one Handler, the runnable, a running flag and the
 * interval.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.os.Handler;

// ----------------------------------------------------------------------
// RepeatingTimer
// ----------------------------------------------------------------------

/**
 * A runnable run every interval on the main thread while running is set. Its owner posts the
 * runnable and sets running; the runnable posts itself again while running stays set.
 */
public class RepeatingTimer {

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the timer, and that
	 * thread needs a looper.
	 */
	final Handler handler = new Handler();
	final Runnable runnable;
	/**
	 * Clearing this ends the chain at the next run, because the runnable checks it before posting
	 * itself again.
	 */
	boolean running;
	/**
	 * Milliseconds between two runs.
	 */
	long interval = 500;

	public RepeatingTimer(Runnable runnable) {
		this.runnable = runnable;
	}
}
