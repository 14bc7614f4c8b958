/*
 * Restores a scroll offset. run reads the screen's trackInfoScrollY when it runs, not when it is
 * created, so a posted instance applies the latest saved value.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.widget.ScrollView;

// ----------------------------------------------------------------------
// ScrollRestoreRunnable
// ----------------------------------------------------------------------

/**
 * Scrolls the track-info dialog back to the screen's saved offset, once the dialog is laid out.
 */
public class ScrollRestoreRunnable implements Runnable {

	final Audio56332 activity;
	final ScrollView scroller;

	public ScrollRestoreRunnable(Audio56332 activity, ScrollView scroller) {
		this.activity = activity;
		this.scroller = scroller;
	}

	@Override
	public void run() {
		// Only the vertical offset moves; x is pinned to 0.
		scroller.scrollTo(0, activity.trackInfoScrollY);
	}
}
