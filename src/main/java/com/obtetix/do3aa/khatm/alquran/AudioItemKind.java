/*
 * Decides how AudioService opens a track and whether it may be cached.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * Where a track comes from. The names are the values of the Audio56332_track_types array.
 */
public enum AudioItemKind {
	ASSET, FILE, URL, LIVE_STREAM;

	public boolean isLiveStream() {
		return this == LIVE_STREAM;
	}
}
