/*
 * The statuses a cache entry can have; CacheItem saves them by name.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * Status of one entry of the audio cache.
 */
public enum CacheStatus {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR
}
