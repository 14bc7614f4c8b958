/*
 * AsyncTask that deletes one file in the background and passes the result to a DeleteCallback.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the path it is executed with off the main thread, and tells its
 * DeleteCallback the outcome on the main thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used. File.delete also returns false when the file is already
        // gone, and that case is reported as a failure.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (deleted) {
            callback.onDeleted();
        } else {
            callback.onDeleteFailed();
        }
    }
}
