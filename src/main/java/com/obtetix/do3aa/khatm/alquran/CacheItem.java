/*
 * Holds one audio-cache entry and turns it into bytes and back. writeTo and readFrom use the same
 * fixed field order on a DataOutput and DataInput stream, so a field added to one must be added at
 * the same place in the other.
 */
package com.obtetix.do3aa.khatm.alquran;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One entry of the audio cache: the file a track's URI is downloaded to, how far the download got,
 * and what the user chose for it.
 */
public class CacheItem {
    private String filePath = "";
    private CacheStatus status = CacheStatus.NONE;
    private int progress;
    /**
     * True once the whole file is in place at filePath.
     */
    private boolean completed;
    /**
     * A pinned entry is one the user wants kept.
     */
    private boolean pinned;
    private int cacheMode;

    /**
     * A new entry with no file, status NONE and nothing chosen.
     */
    public static CacheItem empty() {
        // Each call returns a new object, so changing one empty entry never touches another.
        return new CacheItem();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public CacheStatus getStatus() {
        return status;
    }

    public void setStatus(CacheStatus status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    /**
     * Writes the fields in the order readFrom reads them.
     */
    void writeTo(DataOutput out) throws IOException {
        // writeUTF writes a length-prefixed modified UTF-8 string and throws
        // UTFDataFormatException when the encoding exceeds 65535 bytes.
        out.writeUTF(filePath);
        // Status is stored by constant name, not ordinal, so reordering CacheStatus keeps saved
        // entries readable while renaming a constant makes readFrom fail.
        out.writeUTF(status.name());
        out.writeInt(progress);
        out.writeBoolean(completed);
        out.writeBoolean(pinned);
        out.writeInt(cacheMode);
    }

    /**
     * @throws IllegalArgumentException for a status name CacheStatus does not have
     */
    static CacheItem readFrom(DataInput in) throws IOException {
        CacheItem item = new CacheItem();
        // Fields are filled directly, bypassing the setters, in exactly writeTo's order.
        item.filePath = in.readUTF();
        item.status = CacheStatus.valueOf(in.readUTF());
        item.progress = in.readInt();
        item.completed = in.readBoolean();
        item.pinned = in.readBoolean();
        item.cacheMode = in.readInt();
        return item;
    }
}
