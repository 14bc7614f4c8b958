package com.obtetix.do3aa.khatm.alquran;

import android.os.AsyncTask;

/** SKELETON: to be written. Reads a track's info in the background; null when it can't. */
public abstract class TrackInfoTask<P> extends AsyncTask<P, Void, String[]> {
    final TrackInfoListener listener;

    TrackInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }
}
