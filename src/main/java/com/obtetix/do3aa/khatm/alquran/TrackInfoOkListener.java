package com.obtetix.do3aa.khatm.alquran;

import android.content.DialogInterface;

/** SKELETON: to be written. */
public class TrackInfoOkListener implements DialogInterface.OnClickListener {
	public TrackInfoOkListener(Audio56332 activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
