/*
 * Starts AudioCacheService's LOAD_CACHE action once per process, guarded by a static flag.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Activity;
import android.content.Intent;

// ----------------------------------------------------------------------
// StartupTasks
// ----------------------------------------------------------------------

/**
 * What the app does once a process, when its first screen is created: it has AudioCacheService
 * load the saved audio cache.
 */
public final class StartupTasks {

	/**
	 * Static, so it resets only with a new process. It is set before startService, so a start that
	 * fails is not tried again.
	 */
	private static boolean done;

	private StartupTasks() {
	}

	/**
	 * synchronized keeps two screens created at the same time from both passing the check.
	 */
	public static synchronized void run(Activity activity) {
		if (!done) {
			done = true;
			activity.startService(new Intent("com.obtetix.do3aa.khatm.alquran.AudioCache.action.LOAD_CACHE", null,
					activity, AudioCacheService.class));
		}
	}
}
