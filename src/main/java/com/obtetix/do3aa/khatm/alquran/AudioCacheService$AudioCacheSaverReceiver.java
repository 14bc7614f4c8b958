package com.obtetix.do3aa.khatm.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes a cache save. Whether it was saved, cancelled or failed, the save state is cleared and
 * any load queued by requestLoad is started.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.obtetix.do3aa.khatm.alquran.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String string = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
            // Only the save currently tracked is handled; replies for other names are ignored.
            if (string != null && string.equals(service.savingFileName)) {
                service.broadcastSaved(string);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        } else if ("com.obtetix.do3aa.khatm.alquran.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String string = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
            if (string != null && string.equals(service.savingFileName)) {
                service.broadcastCancelled(string);
                service.saving = false;
                service.savingFileName = "";
                // The pending load also runs after a cancelled save, so switching files does not
                // wait on a successful save.
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        } else if ("com.obtetix.do3aa.khatm.alquran.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String string = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
            if (string != null && string.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                    // A failed save still lets the pending load go ahead.
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        }
    }
}
