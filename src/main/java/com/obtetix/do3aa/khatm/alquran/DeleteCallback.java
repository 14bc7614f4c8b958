/*
 * Holds the service, cache key and file path of one delete, so that FileDeleteTask can report the
 * outcome back on the main thread.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * Ends a delete AudioCacheService started for one cache entry: after a delete the entry is reset
 * to not completed and READY and DELETED is broadcast; a failed delete broadcasts an error message.
 */
public class DeleteCallback {
    private final AudioCacheService service;
    private final String key;
    private final String filePath;

    public DeleteCallback(AudioCacheService service, String key, String filePath) {
        this.service = service;
        this.key = key;
        this.filePath = filePath;
    }

    void onDeleted() {
        // The entry is reset before the broadcast, so receivers that read it on DELETED see it no
        // longer completed.
        service.setCompleted(key, false);
        service.setStatus(key, CacheStatus.READY);
        service.broadcastDeleted(key, filePath);
    }

    void onDeleteFailed() {
        service.broadcastErrorMessage(key, "Could not delete " + filePath);
    }
}
