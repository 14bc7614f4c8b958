/*
 * Reads a track's tags with MediaMetadataRetriever on the task's background thread and hands them
 * to readTags, yielding null when the source can't be read.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.media.MediaMetadataRetriever;
import android.webkit.URLUtil;

import java.util.HashMap;

// ----------------------------------------------------------------------
// FileInfoTask
// ----------------------------------------------------------------------

/**
 * Reads the title, artist, album and year of a track from its file path or its URL.
 */
public class FileInfoTask extends TrackInfoTask<String> {

	public FileInfoTask(TrackInfoListener listener) {
		super(listener);
	}

	@Override
	protected String[] doInBackground(String... params) {
		String uri = params[0];
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// isNetworkUrl is true for http and https URLs, which take the header-map form of
			// setDataSource; anything else is opened as a local path.
			if (URLUtil.isNetworkUrl(uri)) {
				retriever.setDataSource(uri, new HashMap<String, String>());
			} else {
				retriever.setDataSource(uri);
			}
			return readTags(retriever);
		} catch (RuntimeException e) {
			// Missing, unreachable or not a media file the framework can read
			return null;
		}
	}
}
