package com.obtetix.do3aa.khatm.alquran;

/** SKELETON: to be written. */
public class StreamInfoTask extends TrackInfoTask<String> {
	public StreamInfoTask(StreamInfoListener listener) {
		super(listener);
	}

	@Override
	protected String[] doInBackground(String... params) {
		return null;
	}
}
