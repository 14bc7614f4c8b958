/*
 * A self-reposting tick that copies the service's playback position onto the seek bar and the time
 * text, once a second.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.widget.SeekBar;

// ----------------------------------------------------------------------
// SeekProgressRunnable
// ----------------------------------------------------------------------

/**
 * Moves the seek bar and the current time with playback, once a second while the service plays
 * the screen's playlist.
 */
public class SeekProgressRunnable implements Runnable {

	final Audio56332 activity;

	public SeekProgressRunnable(Audio56332 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SeekBar seekBar = activity.seekBar;
		// Any failed check ends the chain without reposting, so a pause, an unbound service or
		// another playlist stops updates until something posts this runnable again.
		if ((seekBar == null) || (activity.audioService == null) || !activity.audioService.isPlaying()
				|| !activity.isPlayingPlaylist()) {
			return;
		}
		int position = activity.audioService.getPosition();
		seekBar.setProgress(position);
		activity.setCurrentTimeText(TimeFormat.format(position));
		// One chain at a time, however often updateSeekBar posted it
		seekBar.removeCallbacks(this);
		// Posted on the seek bar itself, so removeCallbacks on that same view finds any earlier
		// copy still queued.
		seekBar.postDelayed(this, 1000);
	}
}
