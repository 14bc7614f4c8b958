/*
 * Reuses TrackInfoListener's flow (pending fetch cleared, progress dialog closed, info dialog
 * shown) and overrides only fill, to map StreamInfoTask's three header values.
 */
package com.obtetix.do3aa.khatm.alquran;

// ----------------------------------------------------------------------
// StreamInfoListener
// ----------------------------------------------------------------------

/**
 * Takes a live stream's station info to the screen, as TrackInfoListener does a track's tags.
 */
public class StreamInfoListener extends TrackInfoListener {

	public StreamInfoListener(Audio56332 activity, AudioItem item) {
		super(activity, item);
	}

	/**
	 * Puts the station's name, genre and description into the screen's fields: the name, with
	 * the genre in parentheses, is the station (shoutcast) text; the item's own description stands
	 * in for a missing one. The title is the item's; a stream has no artist, album or year.
	 */
	@Override
	void fill(String[] info) {
		// info holds the name, genre and description in that order, as StreamInfoTask returns
		// them; a null name becomes "".
		String station = either(info[0], "");
		if ((info[1] != null) && (info[1].length() > 0)) {
			// Name "R" with genre "G" gives "R (G)"; with no name the result is just "G".
			station = (station.length() > 0) ? station + " (" + info[1] + ")" : info[1];
		}
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = null;
		activity.trackInfoAlbum = null;
		activity.trackInfoYear = null;
		activity.trackInfoShoutcast = station;
		activity.trackInfoDescription = either(info[2], item.getDescription());
	}
}
