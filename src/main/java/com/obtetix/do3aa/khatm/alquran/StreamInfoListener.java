package com.obtetix.do3aa.khatm.alquran;

/** SKELETON: to be written. */
public class StreamInfoListener extends TrackInfoListener {
	public StreamInfoListener(Audio56332 activity, AudioItem item) {
		super(activity, item);
	}
}
