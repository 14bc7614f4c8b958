/*
 * Receives broadcasts from the playback service and mirrors them onto the activity's controls. A
 * broadcast changes nothing unless the activity reports that the bound service is playing the
 * activity's own playlist. The action string then picks a branch: state changes drive the
 * play/pause buttons, the blinking time and the seek bar; position changes move the seek bar and
 * the time text; text changes and errors rewrite the track title. The receiver reads and writes
 * the activity's package-visible fields and methods directly.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// ----------------------------------------------------------------------
// Audio56332$AudioServiceReceiver
// ----------------------------------------------------------------------

public class Audio56332$AudioServiceReceiver extends BroadcastReceiver {
	
	// ------------------------------------------------------------------
	// Member variables
	// ------------------------------------------------------------------
	
	final Audio56332 activity;
	
	// ------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------
	
	/**
	 * Constructor.
	 * 
	 * @param activity the activity to update
	 */
	public Audio56332$AudioServiceReceiver(Audio56332 activity) {
		// onStart builds one receiver per registration and onStop unregisters it, so this
		// reference lasts only between those two calls.
		this.activity = activity;
	}
	
	// ------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is false when no service is bound or when the service holds another
		// playlist, so every action below is dropped in those cases.
		if (activity.isPlayingPlaylist()) {
			if ("com.obtetix.do3aa.khatm.alquran.broadcast.STATE_CHANGED".equals(action)) {
				String audioState = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.STATE");
				// PlayerState.valueOf throws if the extra is missing or is not the exact name of a
				// constant, so the sender must pass an enum name.
				switch (PlayerState.valueOf(audioState)) {
					case Preparing: {
						// Preparing marks a new track: show its title, switch to the pause button,
						// stop any blinking and reset the bar and the time text to zero.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					}
					case Playing: {
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					}
					case Paused: {
						// Blink the time until playback resumes
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
						break;
					}
					case Stopped: {
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							// Clear the status text unless it's the "No track" message
							activity.setTrackTitle("");
						}
						break;
					}
					default: {
						// Unsupported state, just ignore it
						break;
					}
				}
				// The list is redrawn after every state change, including unhandled ones; the cast
				// assumes the adapter is a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.obtetix.do3aa.khatm.alquran.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The extra is on the same scale as the bar's maximum, which updateSeekBar
					// takes from the service's duration; a missing extra reads as 0 and shows
					// "0:00".
					int position = intent.getIntExtra("com.obtetix.do3aa.khatm.alquran.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormat.format(position));
				}
			}
			else if ("com.obtetix.do3aa.khatm.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.NOW_PLAYING_TEXT");
				// Use the "no track" string when there is no text
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					// A non-empty text that arrives while the service is stopped is blanked unless
					// the title is unset or still shows the no-track string.
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						// While stopped, blank the text unless "No track" is showing
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
							// Keep the new text
						} else {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			}
			else if ("com.obtetix.do3aa.khatm.alquran.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update for a track change
			}
			else if ("com.obtetix.do3aa.khatm.alquran.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title as it is.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
