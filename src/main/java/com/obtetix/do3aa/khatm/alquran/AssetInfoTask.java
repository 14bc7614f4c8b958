/*
 * Runs as a TrackInfoTask background step. MediaMetadataRetriever is pointed at the slice of the
 * package file that the asset's descriptor marks out, from its start offset for its length, and
 * the superclass's readTags turns that into the string array the step returns. A null result means
 * the framework could not read the tags. The descriptor is closed on every path, whether the read
 * succeeded or failed.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

// ----------------------------------------------------------------------
// AssetInfoTask
// ----------------------------------------------------------------------

/**
 * Reads the title, artist, album and year of a bundled track from its asset's descriptor, which
 * it closes.
 */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {

	public AssetInfoTask(TrackInfoListener listener) {
		super(listener);
	}

	@Override
	protected String[] doInBackground(AssetFileDescriptor... params) {
		AssetFileDescriptor fd = params[0];
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// The offset and length are needed because an asset shares one file with the rest of
			// the package.
			retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			return readTags(retriever);
		} catch (RuntimeException e) {
			// Not a media file the framework can read
			return null;
		} finally {
			try {
				fd.close();
			} catch (IOException e) {
				// Already closed
			}
		}
	}
}
