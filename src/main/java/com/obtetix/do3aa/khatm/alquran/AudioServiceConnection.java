/*
 * Binds Audio56332 to its AudioService: when the connection comes up it stores the service on the
 * screen, hands over the screen's playlist, and refreshes the mode indicators, the seek bar and
 * the paused-time blink. When the connection drops it clears the reference again.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ----------------------------------------------------------------------
// AudioServiceConnection
// ----------------------------------------------------------------------

/**
 * Audio56332's connection to AudioService: on connecting it hands the service the screen's
 * playlist when the service plays it, then brings the seek bar, the mode indicators and the title
 * up to date.
 */
public class AudioServiceConnection implements ServiceConnection {

	final Audio56332 activity;

	public AudioServiceConnection(Audio56332 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast through LocalBinder holds only because the service runs in the same process and
		// its binder returns the service itself.
		AudioService service = (AudioService) ((LocalBinder) binder).getService();
		activity.audioService = service;
		activity.serviceBound = true;
		if (activity.playlist != null) {
			activity.syncWithService(activity.playlist);
		}
		activity.updateModeIndicators();
		activity.updateSeekBar();
		if (activity.isPlayingPlaylist() && (service.getState() == PlayerState.Paused)) {
			activity.startTimeBlink();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.audioService = null;
		activity.serviceBound = false;
	}
}
