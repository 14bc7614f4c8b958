package com.obtetix.do3aa.khatm.alquran;

import android.content.DialogInterface;

/** SKELETON: to be written. */
public class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	public TrackInfoProgressCancelListener(Audio56332 activity) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
