/*
 * Static hooks that a screen calls from its own life-cycle methods. Each one writes a single debug
 * log line, tagged ActivityTracker, that names the screen's class and the event, so the log shows
 * the order in which screens move through their states. No state is kept between calls.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Activity;
import android.util.Log;

// ----------------------------------------------------------------------
// ActivityTracker
// ----------------------------------------------------------------------

/**
 * Logs the life cycle of the app's screens.
 */
public final class ActivityTracker {

	private static final String TAG = "ActivityTracker";

	private ActivityTracker() {
	}

	public static void onCreate(Activity activity) {
		log(activity, "created");
	}

	public static void onStart(Activity activity) {
		log(activity, "started");
	}

	/**
	 * This hook is given no screen, so its line names no class, only the event.
	 */
	public static void onRestart() {
		Log.d(TAG, "restarted");
	}

	public static void onResume(Activity activity) {
		log(activity, "resumed");
	}

	public static void onPause(Activity activity) {
		log(activity, "paused");
	}

	public static void onStop(Activity activity) {
		log(activity, "stopped");
	}

	public static void onDestroy(Activity activity) {
		log(activity, "destroyed");
	}

	public static void onBackPressed(Activity activity) {
		log(activity, "left with Back");
	}

	private static void log(Activity activity, String event) {
		Log.d(TAG, activity.getClass().getSimpleName() + " " + event);
	}
}
