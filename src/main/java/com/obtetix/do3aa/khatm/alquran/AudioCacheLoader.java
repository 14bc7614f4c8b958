/*
 * Each start request queues one load on a single worker thread. The worker reads the file into an
 * AudioCacheMap, sends it back in a broadcast and then stops the service for that request.
 * onDestroy sets the destroyed flag and shuts the worker down; queued loads still run but only
 * report CANCELLED. Every broadcast echoes the FILENAME extra so a receiver can match a result to
 * its request.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started service that reads the audio cache map AudioCacheSaver wrote to FILENAME in the app's
 * files folder, off the main thread, one load at a time. It broadcasts LOADED with the map as
 * AUDIO_CACHE, or ERROR, with FILENAME; a load not yet read when the service is destroyed is
 * broadcast CANCELLED.
 */
public class AudioCacheLoader extends Service {
    private static final String BROADCAST = "com.obtetix.do3aa.khatm.alquran.AudioCacheLoader.broadcast.";
    private static final String EXTRA = "com.obtetix.do3aa.khatm.alquran.extra.";

    /**
     * Runs the loads in order, each ending with stopSelf(startId), so the service stops once the
     * last one is done.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Written on the main thread in onDestroy and read on the worker, hence volatile.
     */
    private volatile boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String fileName = intent.getStringExtra(EXTRA + "FILENAME");
        worker.execute(() -> {
            load(fileName);
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        worker.shutdown();
    }

    /**
     * A file never saved loads as an empty map, so the cache is kept from then on.
     */
    private void load(String fileName) {
        // The flag is checked once, before reading, so a load already past this point finishes and
        // broadcasts its result.
        if (destroyed) {
            sendBroadcast(broadcast("CANCELLED", fileName));
            return;
        }
        File file = new File(getFilesDir(), fileName);
        AudioCacheMap map = new AudioCacheMap();
        // A file that exists but cannot be parsed ends as ERROR, unlike a missing file.
        if (file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                map = AudioCacheMap.readFrom(in);
            } catch (IOException | IllegalArgumentException e) {
                sendBroadcast(broadcast("ERROR", fileName));
                return;
            }
        }
        Intent intent = broadcast("LOADED", fileName);
        // The map travels as a Parcelable extra, in the toBytes form.
        intent.putExtra(EXTRA + "AUDIO_CACHE", map);
        sendBroadcast(intent);
    }

    private static Intent broadcast(String name, String fileName) {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA + "FILENAME", fileName);
        return intent;
    }
}
