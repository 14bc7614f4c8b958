/*
 * Bridges the CacheListener callback to the service: each status change goes straight to
 * broadcastStatusChange with the same URI and status.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * Turns the status changes of AudioCacheService's map into its STATUS_CHANGE broadcasts.
 */
public class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    public ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String fromUri, CacheStatus status) {
        service.broadcastStatusChange(fromUri, status);
    }
}
