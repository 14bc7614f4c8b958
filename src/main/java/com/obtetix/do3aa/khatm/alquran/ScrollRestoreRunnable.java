package com.obtetix.do3aa.khatm.alquran;

import android.widget.ScrollView;

/** SKELETON: to be written. */
public class ScrollRestoreRunnable implements Runnable {
	public ScrollRestoreRunnable(Audio56332 activity, ScrollView scroller) {
	}

	@Override
	public void run() {
	}
}
