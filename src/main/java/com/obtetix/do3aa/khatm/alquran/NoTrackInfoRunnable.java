package com.obtetix.do3aa.khatm.alquran;

/** SKELETON: to be written. */
public class NoTrackInfoRunnable implements Runnable {
	public NoTrackInfoRunnable(Audio56332 activity) {
	}

	@Override
	public void run() {
	}
}
