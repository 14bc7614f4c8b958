package com.obtetix.do3aa.khatm.alquran;

import android.content.res.AssetFileDescriptor;

/** SKELETON: to be written. */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {
	public AssetInfoTask(TrackInfoListener listener) {
		super(listener);
	}

	@Override
	protected String[] doInBackground(AssetFileDescriptor... params) {
		return null;
	}
}
