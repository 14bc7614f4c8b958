package com.obtetix.do3aa.khatm.alquran;

import android.content.DialogInterface;

/** SKELETON: to be written. */
public class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	public TrackInfoCancelListener(Audio56332 activity) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
