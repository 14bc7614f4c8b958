/*
 * Base class for the info fetches. Subclasses read in doInBackground and return a String array or
 * null; onPostExecute hands the result to the listener on the main thread. readTags serves
 * subclasses that read media tags.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

// ----------------------------------------------------------------------
// TrackInfoTask
// ----------------------------------------------------------------------

/**
 * Reads a track's info in the background and hands it to its listener on the main thread: null
 * when it can't. A cancelled task hands nothing over.
 */
public abstract class TrackInfoTask<P> extends AsyncTask<P, Void, String[]> {

	final TrackInfoListener listener;

	TrackInfoTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(String[] info) {
		// Not reached for a cancelled task, since AsyncTask calls onCancelled instead.
		listener.onTrackInfo(info);
	}

	/**
	 * The tags of the retriever's data source: title, artist, album and year, each null when the
	 * track lacks it. Releases the retriever.
	 */
	static String[] readTags(MediaMetadataRetriever retriever) {
		try {
			// The order title, artist, album, year matches the indexes that TrackInfoListener.fill
			// reads.
			return new String[] { retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) };
		} finally {
			try {
				// In finally, so the retriever is released even when extraction throws; that
				// exception still propagates.
				retriever.release();
			} catch (IOException e) {
				// Nothing left to free
			}
		}
	}
}
