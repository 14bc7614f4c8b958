package com.obtetix.do3aa.khatm.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors downloader progress into the cache entries and rebroadcasts it as AudioCache events.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI");
            // Uris with no entry in the current cache are dropped. This covers downloads started
            // before a different cache was loaded.
            if (fromUri == null || fromUri.length() <= 0 || !service.cache.containsItem(fromUri)) {
                return;
            }
            String toPath = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.TO_PATH");
            service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
            service.broadcastDownloading(fromUri, toPath);
        }
        if ("com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0 || !service.cache.containsItem(fromUri)) {
                return;
            }
            String toPath = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.TO_PATH");
            // Marking the entry completed is what isCached relies on to skip the download next
            // time.
            service.cache.setCompleted(fromUri, true);
            service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
            boolean autoplay = intent.getBooleanExtra("com.obtetix.do3aa.khatm.alquran.extra.AUTOPLAY", false);
            service.broadcastDownloaded(fromUri, toPath, autoplay);
        } else if ("com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0 || !service.cache.containsItem(fromUri)) {
                return;
            }
            service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
        } else if ("com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0 || !service.cache.containsItem(fromUri)) {
                return;
            }
            service.cache.setStatus(fromUri, CacheStatus.ERROR);
            String errorMessage = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.ERROR_MESSAGE");
            // With a message, the message goes into the FILE extra. Without one, the generic error
            // with an empty FILE is sent.
            if (errorMessage != null && errorMessage.length() > 0) {
                service.broadcastFileError(errorMessage);
            } else {
                service.broadcastError();
            }
        }
    }
}
