/*
 * Keeps an audio cache table (an AudioCacheMap held in cache) inside an Android service and
 * exposes it through the CacheStore interface. The slow work goes to other services started by
 * intent: FileDownloader fetches files, AudioCacheSaver writes the table to a named file, and
 * AudioCacheLoader reads one back. Their results come back as broadcasts, caught by three nested
 * receivers registered in onCreate, which update the table and send AudioCache broadcasts to the
 * rest of the app. The fields savingFileName, loadingFileName and pendingLoadFileName are shared
 * by the service and these receivers and drive a save-then-load sequence: switching to another
 * cache file first saves the current one, and the saver receiver starts the waiting load once that
 * save ends. onDestroy unregisters the receivers, asks for a final save and drops the table.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Each CacheStore method delegates to cache. When cache is null, as it is after onDestroy, getters
 * return an empty item, false, an empty string or CacheStatus.NONE, and setters do nothing.
 */
public class AudioCacheService extends Service implements CacheStore {

    /**
     * Name of the file the current table came from. It is set only when the loader receiver
     * accepts a LOADED reply and stays empty until then, so requestLoad and onDestroy treat an
     * empty value as nothing to save.
     */
    String cacheFileName = "";
    /**
     * Holds what setListener stores; the table itself keeps the listener set in onCreate or by the
     * loader receiver.
     */
    CacheListener listener;
    /**
     * Replaced in onCreate if null or the shared EMPTY instance, swapped for the parcelled table
     * by the loader receiver, and set to null by onDestroy.
     */
    CacheStore cache = new AudioCacheMap();
    private final Handler handler = new Handler();
    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * File to load once the save in progress ends; an empty string means no load is waiting.
     */
    String pendingLoadFileName = "";

    /**
     * savingFileName names the save in flight and acts as a guard, so a second save of the same
     * file is dropped until the saver replies; onCreate and onDestroy reset both fields.
     */
    boolean saving;
    String savingFileName;
    /**
     * Starts AudioCacheSaver with the whole table attached to the intent as a parcelable extra.
     * Does nothing for a null or empty name, a missing table, or a name that is already being
     * saved.
     */
    private void saveCache(String fileName) {
        if (fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(savingFileName)) {
            return;
        }

        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.AUDIO_CACHE", (AudioCacheMap)cache);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME", fileName);
        // The saver's reply must carry this same FILENAME, or the saver receiver ignores it.
        saving= true;
        savingFileName = fileName;
        startService(intent);
    }

    /**
     * Same pattern as the saving pair, matched by the loader receiver against the FILENAME in
     * AudioCacheLoader's reply.
     */
    boolean loading;
    String loadingFileName;
    /**
     * Asks AudioCacheLoader to read the named file. The new table replaces cache only when a
     * LOADED reply naming loadingFileName arrives, and a repeated request for a file that is
     * already loading is dropped.
     */
    final void loadCache(String fileName) {
        if (fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(loadingFileName)) {
            return;
        }

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME", fileName);
        loading = true;
        loadingFileName = fileName;
        startService(intent);
        // Starting this load satisfies a waiting request for the same file, so it is cleared to
        // keep the saver receiver from starting it again.
        if (fileName.equals(pendingLoadFileName)) {
            pendingLoadFileName = "";
        }
    }

    /**
     * Switches the service to another cache file. Example: with cacheFileName "a.dat",
     * requestLoad("b.dat") records b.dat as pending and saves a.dat. When the saver reports SAVED,
     * CANCELLED or ERROR for a.dat, its receiver calls loadCache("b.dat"). With no file loaded
     * yet, the load starts at once.
     */
    public final void requestLoad(String fileName) {
        if (fileName == null || fileName.length() <= 0) {
            return;
        }

        if (cacheFileName == null || cacheFileName.length() ==0) {
            loadCache(fileName);
        } else {
            if (!fileName.equals(cacheFileName)) {
                // the current cache is saved first; the saver receiver then loads the pending file
                pendingLoadFileName = fileName;
                // If a.dat is already being saved, saveCache returns early, but the pending name
                // set just above is still picked up when that earlier save ends.
                saveCache(cacheFileName);
            } else {
                // Already on this file, so any load left waiting by an earlier request is
                // cancelled.
                pendingLoadFileName = "";
            }
        }
    }

    @Override
    public final CacheItem getItem(String fileName) {
        return cache != null ? cache.getItem(fileName) : CacheItem.empty();
    }

    @Override
    public final boolean containsItem(String fileName) {
        return cache != null ? cache.containsItem(fileName) : false;
    }

    @Override
    public final String generateFileName(String fromUri) {
        return cache != null ? cache.generateFileName(fromUri) : "";
    }

    @Override
    public final String getCacheDirectory() {
        return cache != null ? cache.getCacheDirectory() : "";
    }

    @Override
    public final String getFilePath(String fromUri) {
        return cache != null ? cache.getFilePath(fromUri) : "";
    }

    @Override
    public final String getTempPath(String fromUri) {
        return cache != null ? cache.getTempPath(fromUri) : "";
    }

    @Override
    public final boolean isCached(String fromUri) {
        return cache != null ? cache.isCached(fromUri) : false;
    }

    @Override
    public final CacheStatus getStatus(String fromUri) {
        return cache != null ? cache.getStatus(fromUri) : CacheStatus.NONE;
    }

    @Override
    public final void setProgress(String fromUri, int progress) { if (cache!= null) { cache.setProgress(fromUri, progress); }}

    @Override
    public final void setProgressAndStatus(String fromUri, int progress, CacheStatus status) { if (cache != null) { cache.setProgressAndStatus(fromUri, progress, status); }}

    @Override
    public final void setStatus(String fromUri, CacheStatus status) { if (cache != null) { cache.setStatus(fromUri, status); }}

    @Override
    public final void setFilePath(String fromUri, String filePath) { if (cache != null) { cache.setFilePath(fromUri, filePath); }}

    @Override
    public final void setCompleted(String fromUri, boolean completed) { if (cache != null) { cache.setCompleted(fromUri, completed); }}

    @Override
    public final void togglePin(String fromUri) { if (cache != null) { cache.togglePin(fromUri); }}

    @Override
    public final void setCacheMode(String fromUri, int cacheMode) { if (cache != null) { cache.setCacheMode(fromUri, cacheMode); }}

    /**
     * Only stores the listener on the service; it is not passed on to the table.
     */
    @Override
    public final void setListener(CacheListener listener) { this.listener = listener; }

    /**
     * Returns true when the file is already on disk (after an ALREADY_IN_CACHE broadcast) or when
     * a FileDownloader job has been started. Returns false for a null or empty URI, a missing
     * table, or no network. The finished download is reported later through
     * FileDownloaderReceiver.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoPlay) {
        if (cache == null || fromUri == null || fromUri.length() <= 0 ) { return false; }

        // A cached file is reused only if the table marks it cached and the file still exists; an
        // entry whose file was removed falls through to a new download unless the network is down.
        if (overwrite == false && cache.isCached(fromUri)) {
            String filePath = cache.getFilePath(fromUri);
            File file = new File(filePath);
            if (file.exists()) {
                // The status becomes READY and the broadcast carries the path and autoPlay at
                // once, with no download step.
                cache.setStatus(fromUri, CacheStatus.READY);
                Intent intent = new Intent();
                intent.setAction("com.obtetix.do3aa.khatm.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI", fromUri);
                intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.TO_PATH", filePath);
                intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.AUTOPLAY", autoPlay);
                sendBroadcast(intent);
                return true;
            }
        }

        // Checked after the cache lookup, so files already on disk are served without a network.
        if (NetworkChecker.isAvailable() == false) { return false; }

        // QUEUED is one of the two states cancelDownload acts on, until FileDownloaderReceiver
        // moves the item to DOWNLOADING.
        cache.setStatus(fromUri, CacheStatus.QUEUED);
        // Creates the cache folder and any parents; if the folder already exists, mkdirs just
        // returns false, and the result is not checked.
        File directory = new File(cache.getCacheDirectory());
        directory.mkdirs();
        // The generated path is stored on the item and then read back with getFilePath, so the
        // downloader receives the path the table keeps for this URI.
        String filePath = cache.generateFileName(fromUri);
        cache.setFilePath(fromUri, filePath);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI", fromUri);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.TO_PATH", cache.getFilePath(fromUri));
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.AUTOPLAY", autoPlay);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.OVERWRITE", overwrite);
        ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
        unacceptableMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.obtetix.do3aa.khatm.alquran.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
        startService(intent);
        return true;
    }

    /**
     * Sends CANCEL to FileDownloader only while the item is QUEUED or DOWNLOADING; in any other
     * state nothing happens. The status turns CANCELLED only when the downloader's CANCELLED
     * broadcast reaches FileDownloaderReceiver.
     */
    public final void cancelDownload(String key) {
        if (cache == null || key == null || key.length() <= 0) { return; }

        CacheStatus status = cache.getStatus(key);
        if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
            Intent intent = new Intent("com.obtetix.do3aa.khatm.alquran.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
            intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI", key);
            startService(intent);
        }
    }

    /**
     * Returns false only for an empty key, a missing table or an item that is not cached.
     * Otherwise it returns true, even when the stored path is empty and nothing was removed.
     */
    public final boolean deleteCachedFile(String key) {
        if (cache == null || key == null || key.length() <= 0 || cache.isCached(key) == false) {
            return false;
        }

        final String filePath = cache.getFilePath(key);
        if (filePath == null || filePath.length() <= 0) {
            return true;
        }
        File file = new File(filePath);
        // The file is already gone, so only the table changes (not completed, READY) and no
        // background task runs.
        if (!file.exists()) {
            cache.setCompleted(key, false);
            cache.setStatus(key, CacheStatus.READY);
            return true;
        }
        // An existing file is deleted in FileDeleteTask; DeleteCallback gets the service, key and
        // path for the follow-up work.
        FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, key, filePath));
        task.execute(filePath);
        return true;
    }

    /**
     * The status is sent as its enum name, which CacheStatus.valueOf can turn back into the
     * constant.
     */
    final void broadcastStatusChange(String key, CacheStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.obtetix.do3aa.khatm.alquran.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.STATUS", status.name());
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FILE", key);
        sendBroadcast(intent);
    }

    /**
     * All three error broadcasts share the ERROR action and differ only in extras: this one sends
     * a message and key, broadcastError sends an empty FILE, and broadcastFileError sends the
     * given value as FILE with no message.
     */
    final void broadcastErrorMessage(String key, String error) {
        Intent intent = new Intent();
        intent.setAction("com.obtetix.do3aa.khatm.alquran.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.ERROR_MESSAGE", error);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FILE", key);
        sendBroadcast(intent);
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.obtetix.do3aa.khatm.alquran.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastFileError(String path) {
        Intent intent = new Intent();
        intent.setAction("com.obtetix.do3aa.khatm.alquran.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FILE", path);
        sendBroadcast(intent);
    }

    /**
     * Repeats the downloader's DOWNLOADING event under AudioCache's own action name.
     */
    final void broadcastDownloading(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction("com.obtetix.do3aa.khatm.alquran.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI", fromUri);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Carries autoPlay through from the original download request, so the receiver can decide
     * whether to start playback.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {

        Intent intent = new Intent();
        intent.setAction("com.obtetix.do3aa.khatm.alquran.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI", fromUri);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.TO_PATH", toPath);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    /**
     * Announces under AudioCache's action that the file at toPath was removed for this URI.
     */
    final void broadcastDeleted(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction("com.obtetix.do3aa.khatm.alquran.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI", fromUri);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.obtetix.do3aa.khatm.alquran.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.obtetix.do3aa.khatm.alquran.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * Used for cancelled saves and cancelled loads alike, so the file name is the only clue to
     * which one it was.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.obtetix.do3aa.khatm.alquran.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * From Android 13 (TIRAMISU) a receiver registered at runtime can be marked
     * RECEIVER_NOT_EXPORTED, limiting it to broadcasts from within the app. Older releases lack
     * the flag and use the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Each bind returns a new LocalBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    /**
     * Returning true asks the system to call onRebind when a client binds again after all clients
     * have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Gives the table a ServiceCacheListener and hands NetworkChecker the context that download
     * later uses through isAvailable. Each receiver is created and registered only if its field is
     * null, and registering the saver and loader receivers also clears the saving and loading
     * state.
     */
    @Override
    public void onCreate() {
        // A null table or the shared EMPTY instance is replaced, so the listener below is never
        // set on the shared instance.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new ServiceCacheListener(this));
        NetworkChecker.setContext(this);
        if (downloaderReceiver == null) {
            // Each filter also lists CATEGORY_DEFAULT; an intent matches a filter only if every
            // category it carries is listed there.
            IntentFilter filter = new IntentFilter("com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            registerAppReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.obtetix.do3aa.khatm.alquran.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.obtetix.do3aa.khatm.alquran.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.obtetix.do3aa.khatm.alquran.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            registerAppReceiver(saverReceiver, filter);
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.obtetix.do3aa.khatm.alquran.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.obtetix.do3aa.khatm.alquran.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.obtetix.do3aa.khatm.alquran.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            registerAppReceiver(loaderReceiver, filter);
            loading = false;
            loadingFileName = "";
        }
    }

    /**
     * The receivers are unregistered first, so the final save's reply is not handled by this
     * service. Clearing savingFileName beforehand means saveCache's duplicate guard cannot skip
     * that save, although an empty cacheFileName (no file ever loaded) still means no save.
     * Afterwards the table loses its listener and cache becomes null, so every CacheStore method
     * falls back to its empty result.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        saveCache(cacheFileName);
        if (cache != null) {
            cache.setListener(null);
        }
        cache = null;
    }

    /**
     * Dispatches on the intent action, and START and SET_ITEM do nothing. SAVE_CACHE and
     * LOAD_CACHE use the default file name when FILENAME is missing or empty. LOAD_CACHE calls
     * loadCache directly, so unlike requestLoad it does not save the current file first. DOWNLOAD
     * defaults both flags to false, and DELETE relies on deleteCachedFile's own guard.
     * START_NOT_STICKY means the system does not recreate the service to redeliver these commands
     * after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.obtetix.do3aa.khatm.alquran.AudioCache.action.START")) {
        } else if (action.equals("com.obtetix.do3aa.khatm.alquran.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
            if (fileName == null || fileName.length() == 0)  {
                fileName = "com.obtetix.do3aa.khatm.alquran_cache.dat";
            }
            saveCache(fileName);
        } else if (action.equals("com.obtetix.do3aa.khatm.alquran.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
            if (fileName == null || fileName.length() == 0)  {
                fileName = "com.obtetix.do3aa.khatm.alquran_cache.dat";
            }
            loadCache(fileName);
        } else if (action.equals("com.obtetix.do3aa.khatm.alquran.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.obtetix.do3aa.khatm.alquran.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.obtetix.do3aa.khatm.alquran.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.obtetix.do3aa.khatm.alquran.extra.AUTOPLAY", false);
            download(fromUri, overwrite, autoplay);
        } else if (action.equals("com.obtetix.do3aa.khatm.alquran.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI");
            deleteCachedFile(fromUri);
        }
        return START_NOT_STICKY;
    }

    /**
     * Turns FileDownloader replies into table updates and AudioCache broadcasts. Each branch
     * ignores URIs the table does not hold, so a reply for an entry lost when a reload swapped the
     * table changes nothing. It uses service.cache directly, and onDestroy unregisters it before
     * cache is set to null.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI");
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
                // setCompleted comes first, so the item is already marked complete when its status
                // reads DOWNLOADED.
                service.cache.setCompleted(fromUri, true);
                service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.obtetix.do3aa.khatm.alquran.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromUri, toPath, autoplay);
            } else if ("com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !service.cache.containsItem(fromUri)) {
                    return;
                }
                // A cancelled download only updates the table; no AudioCache broadcast follows.
                service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
            } else if ("com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !service.cache.containsItem(fromUri)) {
                    return;
                }
                // When the downloader sent an error message, that text goes out through
                // broadcastFileError; otherwise broadcastError sends ERROR with an empty FILE.
                service.cache.setStatus(fromUri, CacheStatus.ERROR);
                String errorMessage = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    service.broadcastFileError(errorMessage);
                } else {
                    service.broadcastError();
                }
            }
        }
    }

    /**
     * All three outcomes end a save the same way: they clear the saving state and start any
     * waiting load, so a cancelled or failed save still lets requestLoad finish switching files. A
     * reply whose FILENAME differs from savingFileName is ignored.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.obtetix.do3aa.khatm.alquran.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    // loadCache already clears pendingLoadFileName when it starts a load. The
                    // assignment after it also clears the name when loadCache returned early, for
                    // example because b.dat was already loading.
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            } else if ("com.obtetix.do3aa.khatm.alquran.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            } else if ("com.obtetix.do3aa.khatm.alquran.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Only a LOADED reply that matches loadingFileName swaps the table: the service adopts the
     * parcelled table and its file name, so later saves go to that file. CANCELLED and ERROR leave
     * the old table and cacheFileName in place.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.obtetix.do3aa.khatm.alquran.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    service.cacheFileName = fileName;
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.obtetix.do3aa.khatm.alquran.extra.AUDIO_CACHE");
                    // Clears a waiting request for the file that has just arrived, so a later save
                    // reply does not load it again.
                    if (fileName.equals(service.pendingLoadFileName)) {
                        service.pendingLoadFileName = "";
                    }
                    // The new table gets a LoadCallback built from this receiver, not the
                    // ServiceCacheListener that onCreate set on the old table.
                    service.cache.setListener(new LoadCallback(this));
                    service.broadcastLoaded(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.obtetix.do3aa.khatm.alquran.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    service.broadcastCancelled(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.obtetix.do3aa.khatm.alquran.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }
}
