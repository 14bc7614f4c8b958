package com.obtetix.do3aa.khatm.alquran;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started service that writes the audio cache map given as AUDIO_CACHE to FILENAME in the app's
 * files folder, off the main thread, one save at a time. It broadcasts SAVED, or ERROR, with
 * FILENAME; a save not yet written when the service is destroyed is broadcast CANCELLED.
 */
public class AudioCacheSaver extends Service {
    private static final String BROADCAST = "com.obtetix.do3aa.khatm.alquran.AudioCacheSaver.broadcast.";
    private static final String EXTRA = "com.obtetix.do3aa.khatm.alquran.extra.";

    /**
     * Runs the saves in order, each ending with stopSelf(startId), so the service stops once the
     * last one is done.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String fileName = intent.getStringExtra(EXTRA + "FILENAME");
        // The map is taken as it is now, on the main thread where it changes.
        final byte[] bytes = ((AudioCacheMap) intent.getParcelableExtra(EXTRA + "AUDIO_CACHE")).toBytes();
        worker.execute(() -> {
            save(fileName, bytes);
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        worker.shutdown();
    }

    private void save(String fileName, byte[] bytes) {
        if (destroyed) {
            sendBroadcast(broadcast("CANCELLED", fileName));
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(getFilesDir(), fileName))) {
            out.write(bytes);
        } catch (IOException e) {
            sendBroadcast(broadcast("ERROR", fileName));
            return;
        }
        sendBroadcast(broadcast("SAVED", fileName));
    }

    private static Intent broadcast(String name, String fileName) {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA + "FILENAME", fileName);
        return intent;
    }
}
