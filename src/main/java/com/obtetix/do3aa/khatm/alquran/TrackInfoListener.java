/*
 * Main-thread end of a track-info fetch: onTrackInfo clears the screen's pending task and item,
 * then either runs the failure path or fills the fields and opens the info dialog. Subclasses
 * change only fill, to map other kinds of info.
 */
package com.obtetix.do3aa.khatm.alquran;

// ----------------------------------------------------------------------
// TrackInfoListener
// ----------------------------------------------------------------------

/**
 * Takes a track-info task's result to the screen: the info goes into the screen's trackInfo
 * fields, the progress dialog closes and the info dialog shows.
 */
public class TrackInfoListener {

	final Audio56332 activity;
	final AudioItem item;

	public TrackInfoListener(Audio56332 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Ends the screen's fetch with the task's result; null says the info could not be read.
	 */
	public void onTrackInfo(String[] info) {
		// Cleared on both outcomes, so the progress dialog's cancel listener finds no finished
		// task left to cancel.
		activity.pendingTask = null;
		activity.pendingInfoItem = null;
		if (info == null) {
			new TrackInfoFailedRunnable(activity, item).run();
			return;
		}
		fill(info);
		// A new result always opens scrolled to the top; ScrollRestoreRunnable reads this value.
		activity.trackInfoScrollY = 0;
		activity.removeDialog(Audio56332.DIALOG_TRACK_INFO_PROGRESS);
		// onPrepareDialog fills the info dialog only while this is set
		activity.showingTrackInfo = true;
		activity.showDialog(Audio56332.DIALOG_TRACK_INFO);
	}

	/**
	 * Puts a track's tags (title, artist, album, year) into the screen's fields. The item's own
	 * title stands in for a missing title tag; the description is the item's.
	 */
	void fill(String[] info) {
		// An empty title tag counts as missing: "" gives the item's title.
		activity.trackInfoTitle = either(info[0], item.getTitle());
		activity.trackInfoArtist = info[1];
		activity.trackInfoAlbum = info[2];
		activity.trackInfoYear = info[3];
		activity.trackInfoShoutcast = null;
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * The first text unless it is null or empty, else the second.
	 */
	static String either(String text, String otherText) {
		return ((text != null) && (text.length() > 0)) ? text : otherText;
	}
}
