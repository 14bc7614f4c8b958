package com.obtetix.do3aa.khatm.alquran;

/** SKELETON: to be written. */
public class FileInfoTask extends TrackInfoTask<String> {
	public FileInfoTask(TrackInfoListener listener) {
		super(listener);
	}

	@Override
	protected String[] doInBackground(String... params) {
		return null;
	}
}
