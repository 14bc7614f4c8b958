/*
 * Read back from preferences by PodcastPreferences.getStreamType; STREAM when unset.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * How remote tracks are played: streamed, or downloaded into the cache first.
 */
public enum StreamType {
	STREAM, DOWNLOAD
}
