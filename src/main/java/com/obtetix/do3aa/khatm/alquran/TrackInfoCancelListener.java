/*
 * Closes the info dialog on Back, doing the same as TrackInfoOkListener.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.DialogInterface;

// ----------------------------------------------------------------------
// TrackInfoCancelListener
// ----------------------------------------------------------------------

/**
 * Closes the track-info dialog when it is cancelled (Back), as OK does.
 */
public class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio56332 activity;

	public TrackInfoCancelListener(Audio56332 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cleared first so onPrepareDialog stops filling the dialog; removeDialog then drops it so
		// it is not restored later.
		activity.showingTrackInfo = false;
		activity.removeDialog(Audio56332.DIALOG_TRACK_INFO);
	}
}
