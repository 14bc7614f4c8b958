/*
 * Keeps one CacheItem per track URI, in insertion order, and implements CacheStore on top of that.
 * Readers such as getItem, isCached and getStatus never add entries and fall back to an empty
 * item. Every setter goes through entry, which creates the item on first use, and only setStatus
 * notifies the listener. toBytes and readFrom define the one binary form shared by the saver, the
 * loader and parcelling, so any change to it must keep all three in step.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.os.BadParcelableException;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The audio cache as a map from a track's URI to its CacheItem, with the files in a folder on
 * external storage. A setter on a URI with no entry adds one. It is kept in a file by
 * AudioCacheSaver and AudioCacheLoader, and passed between services as a Parcelable, both in the
 * form toBytes gives.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

    /**
     * A map with no entries, standing for no cache; AudioCacheService replaces it with a new map
     * of its own.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Parcelling uses the same byte form as the cache file, so a parcelled map and a saved map are
     * read by the same code.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            try {
                return readFrom(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
            } catch (IOException | IllegalArgumentException e) {
                // A malformed payload is rethrown as BadParcelableException, the framework's
                // unchecked error for a bad parcel.
                throw new BadParcelableException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    /**
     * A LinkedHashMap keeps insertion order, so toBytes writes entries in the order they were
     * first added and readFrom rebuilds that order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<>();
    /**
     * Null until setListener is called; toBytes does not write it, so a map from readFrom or a
     * parcel has no listener.
     */
    private CacheListener listener;

    /**
     * Where a download to filePath goes until it is complete; the one place this rule is kept.
     */
    static String tempPath(String filePath) {
        // Example: "a/b.mp3" gives "a/b.mp3.part".
        return filePath + ".part";
    }

    @Override
    public CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        // The fallback item is not put in the map; setters use entry instead, which does store it.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public boolean containsItem(String fromUri) {
        // Unlike getItem, this tells an absent entry apart from an empty one.
        return items.containsKey(fromUri);
    }

    /**
     * The same URI always gives the same file: a name made from the whole URI, with the
     * extension of its file name.
     */
    @Override
    public String generateFileName(String fromUri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fromUri);
        // nameUUIDFromBytes is a name-based UUID, so equal URIs give equal names. A URI whose
        // extension MimeTypeMap cannot find gives the bare UUID; otherwise, for example, a URI
        // ending in sura1.mp3 gives the UUID plus ".mp3".
        String name = UUID.nameUUIDFromBytes(fromUri.getBytes(StandardCharsets.UTF_8)).toString();
        return new File(getCacheDirectory(), extension.length() > 0 ? name + "." + extension : name).getPath();
    }

    @Override
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.obtetix.do3aa.khatm.alquran/cache").getPath();
    }

    /**
     * The entry's file, or "" when it has none.
     */
    @Override
    public String getFilePath(String fromUri) {
        return getItem(fromUri).getFilePath();
    }

    /**
     * "" when the entry has no file.
     */
    @Override
    public String getTempPath(String fromUri) {
        String filePath = getFilePath(fromUri);
        // tempPath is applied to the entry's stored path, the same rule that downloads follow.
        return filePath.length() > 0 ? tempPath(filePath) : "";
    }

    @Override
    public boolean isCached(String fromUri) {
        return getItem(fromUri).isCompleted();
    }

    @Override
    public CacheStatus getStatus(String fromUri) {
        return getItem(fromUri).getStatus();
    }

    @Override
    public void setProgress(String fromUri, int progress) {
        // Creates the entry if needed; the listener is not told.
        entry(fromUri).setProgress(progress);
    }

    @Override
    public void setProgressAndStatus(String fromUri, int progress, CacheStatus status) {
        entry(fromUri).setProgress(progress);
        // The progress is stored before the status, so a listener called from setStatus already
        // finds the new progress on the item.
        setStatus(fromUri, status);
    }

    /**
     * The listener is told only when the status really changes.
     */
    @Override
    public void setStatus(String fromUri, CacheStatus status) {
        CacheItem item = entry(fromUri);
        if (item.getStatus() != status) {
            item.setStatus(status);
            if (listener != null) {
                listener.onStatusChanged(fromUri, status);
            }
        }
    }

    @Override
    public void setFilePath(String fromUri, String filePath) {
        entry(fromUri).setFilePath(filePath);
    }

    @Override
    public void setCompleted(String fromUri, boolean completed) {
        entry(fromUri).setCompleted(completed);
    }

    @Override
    public void togglePin(String fromUri) {
        CacheItem item = entry(fromUri);
        // Flips the flag, so two calls leave the pin as it was.
        item.setPinned(!item.isPinned());
    }

    @Override
    public void setCacheMode(String fromUri, int cacheMode) {
        entry(fromUri).setCacheMode(cacheMode);
    }

    /**
     * The listener belongs to this object only: it is neither saved nor parcelled.
     */
    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * The entries: their count, then each URI followed by its item.
     */
    byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // The count comes first so readFrom knows how many pairs follow. writeUTF prefixes
            // each URI with a two-byte length, which limits a URI to 65535 encoded bytes.
            out.writeInt(items.size());
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                out.writeUTF(entry.getKey());
                entry.getValue().writeTo(out);
            }
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads a map in the form toBytes gives.
     *
     * @throws IllegalArgumentException for an unknown status name
     */
    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A count of zero or less reads no entries and gives an empty map; a truncated stream
        // throws EOFException from the reads.
        for (int count = in.readInt(); count > 0; count--) {
            String fromUri = in.readUTF();
            // A URI that repeats in the stream overwrites its earlier entry.
            map.items.put(fromUri, CacheItem.readFrom(in));
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written as one byte array, which createByteArray in CREATOR reads back.
        out.writeByteArray(toBytes());
    }

    private CacheItem entry(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            // The new item is stored before it is returned, so the caller's change lands in the
            // map.
            item = CacheItem.empty();
            items.put(fromUri, item);
        }
        return item;
    }
}
