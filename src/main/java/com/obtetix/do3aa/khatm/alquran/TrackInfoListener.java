package com.obtetix.do3aa.khatm.alquran;

/** SKELETON: to be written. */
public class TrackInfoListener {
	final Audio56332 activity;
	final AudioItem item;

	public TrackInfoListener(Audio56332 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
}
