/*
 * Builds a ServiceCacheListener from the service that an AudioCacheLoaderReceiver holds.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * The listener of a map that AudioCacheLoader loaded: its status changes become the service's
 * STATUS_CHANGE broadcasts, as with the map the service started with.
 */
public class LoadCallback extends ServiceCacheListener {

    /**
     * Only the receiver's service is kept.
     */
    public LoadCallback(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
