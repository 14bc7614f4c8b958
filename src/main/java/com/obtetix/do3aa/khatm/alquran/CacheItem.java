package com.obtetix.do3aa.khatm.alquran;

/** SKELETON: to be written. */
public class CacheItem {
    public static CacheItem empty() {
        return new CacheItem();
    }
}
