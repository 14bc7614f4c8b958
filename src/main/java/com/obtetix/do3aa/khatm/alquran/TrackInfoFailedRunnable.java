package com.obtetix.do3aa.khatm.alquran;

/** SKELETON: to be written. */
public class TrackInfoFailedRunnable implements Runnable {
	public TrackInfoFailedRunnable(Audio56332 activity, AudioItem item) {
	}

	@Override
	public void run() {
	}
}
