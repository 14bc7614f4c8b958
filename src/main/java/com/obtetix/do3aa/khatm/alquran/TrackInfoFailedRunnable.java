/*
 * The failure ending of a track-info fetch, run directly by TrackInfoListener when the task
 * returns null.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.widget.Toast;

// ----------------------------------------------------------------------
// TrackInfoFailedRunnable
// ----------------------------------------------------------------------

/**
 * Ends a track-info fetch whose info could not be read: closes the progress dialog and says so.
 */
public class TrackInfoFailedRunnable implements Runnable {

	final Audio56332 activity;

	/**
	 * @param item the track whose info could not be read; the message does not name it
	 */
	public TrackInfoFailedRunnable(Audio56332 activity, AudioItem item) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Only the progress dialog is removed. The info fields and showingTrackInfo are left as
		// they were, so no info dialog appears.
		activity.removeDialog(Audio56332.DIALOG_TRACK_INFO_PROGRESS);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
