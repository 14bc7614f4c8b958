/*
 * Declares a URI-keyed store of CacheItem entries. It offers lookups by URI, the paths of the
 * cached and temporary files, and setters that change one field of an entry at a time.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * An audio cache: entries keyed by a track's URI, each with its file, status and progress.
 */
public interface CacheStore {

    /**
     * The entry of a URI, or an empty one when it has none.
     */
    CacheItem getItem(String fromUri);

    /**
     * Tells whether the URI has its own entry, unlike getItem, which also answers for unknown
     * URIs.
     */
    boolean containsItem(String fromUri);

    /**
     * A file in the cache directory for the URI.
     */
    String generateFileName(String fromUri);

    String getCacheDirectory();

    String getFilePath(String fromUri);

    /**
     * Where a download of the URI goes until it is complete.
     */
    String getTempPath(String fromUri);

    /**
     * True when the entry's download completed.
     */
    boolean isCached(String fromUri);

    CacheStatus getStatus(String fromUri);

    void setProgress(String fromUri, int progress);

    /**
     * Changes progress and status in one call rather than two.
     */
    void setProgressAndStatus(String fromUri, int progress, CacheStatus status);

    void setStatus(String fromUri, CacheStatus status);

    void setFilePath(String fromUri, String filePath);

    void setCompleted(String fromUri, boolean completed);

    /**
     * Pins or unpins the entry; a pinned entry is one the user wants kept.
     */
    void togglePin(String fromUri);

    void setCacheMode(String fromUri, int cacheMode);

    /**
     * The listener told of status changes, or null for none.
     */
    void setListener(CacheListener listener);
}
