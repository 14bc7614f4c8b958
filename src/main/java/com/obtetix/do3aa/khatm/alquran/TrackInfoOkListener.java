/*
 * Closes the info dialog on OK: showingTrackInfo is cleared and the managed dialog removed, the
 * same two steps TrackInfoCancelListener takes on Back.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.DialogInterface;

// ----------------------------------------------------------------------
// TrackInfoOkListener
// ----------------------------------------------------------------------

/**
 * Closes the track-info dialog on OK, so that it is not shown again after a rotation.
 */
public class TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Audio56332 activity;

	public TrackInfoOkListener(Audio56332 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
		activity.removeDialog(Audio56332.DIALOG_TRACK_INFO);
	}
}
