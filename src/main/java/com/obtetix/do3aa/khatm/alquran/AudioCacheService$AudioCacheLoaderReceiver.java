package com.obtetix.do3aa.khatm.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from the cache loader, but only for the file currently being loaded.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.obtetix.do3aa.khatm.alquran.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String string = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
            // Results for any other file name are ignored, so a late reply from an earlier load
            // cannot replace the current cache.
            if (string != null && string.equals(service.loadingFileName)) {
                service.cacheFileName = string;
                // The whole map is replaced by the delivered one, and cacheFileName is set to
                // match it.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.obtetix.do3aa.khatm.alquran.extra.AUDIO_CACHE");
                if (string.equals(service.pendingLoadFileName)) {
                    service.pendingLoadFileName = "";
                }
                // The listener is attached to the new map object.
                service.cache.setListener(new LoadCallback(this));
                service.broadcastLoaded(string);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.obtetix.do3aa.khatm.alquran.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String string = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
            if (string != null && string.equals(service.loadingFileName)) {
                service.broadcastCancelled(string);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.obtetix.do3aa.khatm.alquran.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String string = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
            if (string != null && string.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
