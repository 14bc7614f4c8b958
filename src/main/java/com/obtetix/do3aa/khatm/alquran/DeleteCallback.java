package com.obtetix.do3aa.khatm.alquran;

/** SKELETON: to be written. */
public class DeleteCallback {
    public DeleteCallback(AudioCacheService service, String key, String filePath) {
    }
}
