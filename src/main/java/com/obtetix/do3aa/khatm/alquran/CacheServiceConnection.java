/*
 * Binds Audio56332 to AudioCacheService, storing the service on the screen and setting bound while
 * the connection lasts.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ----------------------------------------------------------------------
// CacheServiceConnection
// ----------------------------------------------------------------------

/**
 * Audio56332's connection to AudioCacheService: sets the screen's audioCacheService and bound.
 */
public class CacheServiceConnection implements ServiceConnection {

	final Audio56332 activity;

	public CacheServiceConnection(Audio56332 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast through LocalBinder works only for a service in the same process whose binder
		// returns the service itself.
		activity.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getService();
		activity.bound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Android calls this when the connection is lost, not on unbind.
		activity.audioCacheService = null;
		activity.bound = false;
	}
}
