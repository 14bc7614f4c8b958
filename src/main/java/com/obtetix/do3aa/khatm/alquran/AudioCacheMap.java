package com.obtetix.do3aa.khatm.alquran;

import android.os.Parcel;
import android.os.Parcelable;

/** SKELETON: to be written. */
public class AudioCacheMap implements CacheStore, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = null;
    public CacheItem getItem(String fromUri) { return CacheItem.empty(); }
    public boolean containsItem(String fromUri) { return false; }
    public String generateFileName(String fromUri) { return ""; }
    public String getCacheDirectory() { return ""; }
    public String getFilePath(String fromUri) { return ""; }
    public String getTempPath(String fromUri) { return ""; }
    public boolean isCached(String fromUri) { return false; }
    public CacheStatus getStatus(String fromUri) { return CacheStatus.NONE; }
    public void setProgress(String fromUri, int progress) { }
    public void setProgressAndStatus(String fromUri, int progress, CacheStatus status) { }
    public void setStatus(String fromUri, CacheStatus status) { }
    public void setFilePath(String fromUri, String filePath) { }
    public void setCompleted(String fromUri, boolean completed) { }
    public void togglePin(String fromUri) { }
    public void setCacheMode(String fromUri, int cacheMode) { }
    public void setListener(CacheListener listener) { }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel out, int flags) { }
}
