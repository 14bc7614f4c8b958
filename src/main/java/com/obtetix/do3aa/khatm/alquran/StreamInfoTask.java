/*
 * Background step of the stream-info fetch: it opens one HTTP connection to the URL, reads three
 * headers and disconnects. TrackInfoTask's onPostExecute then hands the array, or null, to the
 * listener.
 */
package com.obtetix.do3aa.khatm.alquran;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// ----------------------------------------------------------------------
// StreamInfoTask
// ----------------------------------------------------------------------

/**
 * Asks a live stream's URL for its station info (the Icy-MetaData request header) and reads the
 * station's name, genre and description from the icy-name, icy-genre and icy-description response
 * headers, each null when the station does not send it. The stream itself is not read.
 */
public class StreamInfoTask extends TrackInfoTask<String> {

	public StreamInfoTask(StreamInfoListener listener) {
		super(listener);
	}

	@Override
	protected String[] doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			// Only the first parameter is read.
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setRequestProperty("Icy-MetaData", "1");
			connection.connect();
			return new String[] { connection.getHeaderField("icy-name"), connection.getHeaderField("icy-genre"),
					connection.getHeaderField("icy-description") };
		} catch (IOException e) {
			// Any network failure becomes null, which the listener turns into the failure toast.
			return null;
		} finally {
			if (connection != null) {
				// In finally, so the connection is dropped whether or not the headers were read.
				connection.disconnect();
			}
		}
	}
}
