package com.obtetix.do3aa.khatm.alquran;

import android.os.AsyncTask;

/** SKELETON: to be written. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public FileDeleteTask(DeleteCallback callback) {
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return false;
    }
}
