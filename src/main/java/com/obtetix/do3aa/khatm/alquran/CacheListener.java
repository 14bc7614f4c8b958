/*
 * Callback for a cache entry's status change, keyed by the track URI.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * Told when an entry of an audio cache changes its status.
 */
public interface CacheListener {

    void onStatusChanged(String fromUri, CacheStatus status);
}
