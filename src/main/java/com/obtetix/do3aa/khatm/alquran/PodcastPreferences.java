/*
 * Static reads of the default shared preferences. No instance is ever made, since the constructor
 * is private.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.Context;
import android.preference.PreferenceManager;

// ----------------------------------------------------------------------
// PodcastPreferences
// ----------------------------------------------------------------------

/**
 * The user's playback settings, kept in the default shared preferences.
 */
public final class PodcastPreferences {

	/**
	 * A package-visible key, so writers in this package can use the same key the getter reads.
	 */
	static final String PREF_STREAM_TYPE = "streamType";

	private PodcastPreferences() {
	}

	/**
	 * The stored stream type, STREAM when none is stored.
	 */
	public static StreamType getStreamType(Context context) {
		// The stored string is an enum name() mapped back with valueOf; when nothing is stored,
		// STREAM.name() is the default.
		return StreamType.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_STREAM_TYPE,
				StreamType.STREAM.name()));
	}
}
