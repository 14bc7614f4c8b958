/*
 * Queues every start on one worker thread, so downloads and cancels run strictly in arrival order
 * and stopSelf(startId) ends the service after the last one. A CANCEL marks its URI at once, and
 * the running download polls that mark between reads. The mark is cleared by a task queued behind
 * the downloads it applies to. Results go out as broadcasts whose action is the prefix plus a
 * status name, each carrying FROM_URI.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started service that downloads FROM_URI over HTTP to TO_PATH, one download at a time in the
 * order started. The data goes to the temp path first and is moved to TO_PATH once complete, so
 * a file at TO_PATH is always whole. It broadcasts DOWNLOADING when the answer is accepted, then
 * DOWNLOADED, CANCELLED, or ERROR with ERROR_MESSAGE. The CANCEL action stops the download of its
 * FROM_URI, running or waiting.
 */
public class FileDownloader extends Service {
    /**
     * Any other action, or none, starts a download.
     */
    private static final String ACTION_CANCEL = "com.obtetix.do3aa.khatm.alquran.FileDownloader.action.CANCEL";
    /**
     * A status name is appended, giving for example BROADCAST + "DOWNLOADED".
     */
    private static final String BROADCAST = "com.obtetix.do3aa.khatm.alquran.FileDownloader.broadcast.";
    /**
     * Prefix of every extra key, both those read from starts and those put on broadcasts.
     */
    private static final String EXTRA = "com.obtetix.do3aa.khatm.alquran.extra.";

    /**
     * Runs every start in order, each ending with stopSelf(startId), so the service stops once the
     * last one is done.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * URIs a CANCEL named; a mark is cleared once the downloads started before the CANCEL are done.
     */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    /**
     * Downloads still running or waiting when the service is destroyed end as CANCELLED.
     */
    private volatile boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // Set on the calling thread, so a download already running on the worker sees it at
            // its next read.
            cancelled.add(fromUri);
            worker.execute(() -> {
                cancelled.remove(fromUri);
                // A download of the same URI started after this CANCEL runs after this task and so
                // is not affected.
                stopSelf(startId);
            });
        } else {
            worker.execute(() -> {
                download(intent);
                // stopSelf(startId) stops the service only if no later start has arrived.
                stopSelf(startId);
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // shutdown still runs the queued tasks; with destroyed set, each of them ends at once as
        // CANCELLED.
        worker.shutdown();
    }

    private boolean isCancelled(String fromUri) {
        return destroyed || cancelled.contains(fromUri);
    }

    /**
     * Without OVERWRITE an existing file at TO_PATH is kept and reported DOWNLOADED.
     */
    private void download(Intent intent) {
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        boolean autoPlay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
        File file = new File(toPath);
        // A download cancelled while it was waiting ends here without opening a connection.
        if (isCancelled(fromUri)) {
            sendBroadcast(broadcast("CANCELLED", fromUri));
            return;
        }
        if (!intent.getBooleanExtra(EXTRA + "OVERWRITE", false) && file.exists()) {
            sendDownloaded(fromUri, toPath, autoPlay);
            return;
        }
        File temp = new File(AudioCacheMap.tempPath(toPath));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String acceptHeader = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            // Only 200 is accepted; any other code, such as 404, becomes an ERROR with the code
            // and message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            // The MIME type is compared without its parameters, such as "; charset=".
            String contentType = connection.getContentType();
            // For example, a header of "audio/MPEG; foo=1" is compared as "audio/mpeg", so the
            // list entries must be lower case and have no parameters.
            String mimeType = (contentType != null) ? contentType.split(";")[0].trim().toLowerCase(Locale.US) : "";
            List<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (unacceptable != null && unacceptable.contains(mimeType)) {
                throw new IOException("Unacceptable content type " + contentType);
            }
            // Sent only after the status and type pass, so an ERROR without a prior DOWNLOADING
            // means no data was read.
            Intent downloading = broadcast("DOWNLOADING", fromUri);
            downloading.putExtra(EXTRA + "TO_PATH", toPath);
            sendBroadcast(downloading);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                // Stops at the end of the stream, when read returns -1, or after a cancel seen
                // between 8192-byte reads.
                for (int count = in.read(buffer); count >= 0 && !isCancelled(fromUri); count = in.read(buffer)) {
                    out.write(buffer, 0, count);
                }
            }
            // Checked again because the loop also ends on a cancel; the partial temp file is
            // removed and TO_PATH is left untouched.
            if (isCancelled(fromUri)) {
                temp.delete();
                sendBroadcast(broadcast("CANCELLED", fromUri));
                return;
            }
            // renameTo reports failure by returning false, so the failure is turned into an
            // IOException to take the ERROR path.
            if (!temp.renameTo(file)) {
                throw new IOException("Could not move " + temp + " to " + file);
            }
        } catch (IOException e) {
            // The message is e.toString(): the exception class followed by its message.
            temp.delete();
            Intent error = broadcast("ERROR", fromUri);
            error.putExtra(EXTRA + "ERROR_MESSAGE", e.toString());
            sendBroadcast(error);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        sendDownloaded(fromUri, toPath, autoPlay);
    }

    private void sendDownloaded(String fromUri, String toPath, boolean autoPlay) {
        Intent intent = broadcast("DOWNLOADED", fromUri);
        intent.putExtra(EXTRA + "TO_PATH", toPath);
        intent.putExtra(EXTRA + "AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    private static Intent broadcast(String name, String fromUri) {
        Intent intent = new Intent(BROADCAST + name);
        // Intent filter matching requires every category of a broadcast to be in the filter, so
        // receivers must list CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA + "FROM_URI", fromUri);
        return intent;
    }
}
