/*
 * Turns the user's drags of the seek bar into seeks on the screen's audio service and keeps the
 * shown current time in step.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.widget.SeekBar;

// ----------------------------------------------------------------------
// SeekBarListener
// ----------------------------------------------------------------------

/**
 * Seeks the player when the user drags the seek bar.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio56332 activity;

	public SeekBarListener(Audio56332 activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser filters out SeekProgressRunnable's own setProgress calls, which would otherwise
		// seek to where playback already is. With no bound service, a drag only moves the bar.
		if (fromUser && (activity.audioService != null)) {
			activity.audioService.seekTo(progress);
			activity.setCurrentTimeText(TimeFormat.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Seeks happen as the progress changes
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks happen as the progress changes
	}
}
