/*
 * Handles Back on the progress dialog: it cancels and forgets the pending task, clears the pending
 * item and drops the dialog.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.DialogInterface;

// ----------------------------------------------------------------------
// TrackInfoProgressCancelListener
// ----------------------------------------------------------------------

/**
 * Gives up a track-info fetch when its progress dialog is cancelled: the running task is
 * cancelled, so no info dialog follows, and the fetch is forgotten.
 */
public class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

	final Audio56332 activity;

	public TrackInfoProgressCancelListener(Audio56332 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The null check covers a cancel that arrives after onTrackInfo has already cleared
		// pendingTask.
		if (activity.pendingTask != null) {
			// A cancelled AsyncTask never calls onPostExecute, so onTrackInfo does not run for it.
			activity.pendingTask.cancel(true);
			activity.pendingTask = null;
		}
		activity.pendingInfoItem = null;
		activity.removeDialog(Audio56332.DIALOG_TRACK_INFO_PROGRESS);
	}
}
