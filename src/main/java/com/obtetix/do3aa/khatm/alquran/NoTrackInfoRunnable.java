/*
 * Runnable that removes the track-info progress dialog of an Audio56332.
 */
package com.obtetix.do3aa.khatm.alquran;

// ----------------------------------------------------------------------
// NoTrackInfoRunnable
// ----------------------------------------------------------------------

/**
 * Closes a progress dialog that has no track to fetch the info of.
 */
public class NoTrackInfoRunnable implements Runnable {

	final Audio56332 activity;

	public NoTrackInfoRunnable(Audio56332 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// removeDialog also drops the managed dialog, so the next showDialog builds a fresh one.
		activity.removeDialog(Audio56332.DIALOG_TRACK_INFO_PROGRESS);
	}
}
