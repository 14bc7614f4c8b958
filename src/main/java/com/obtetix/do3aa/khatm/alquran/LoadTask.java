package com.obtetix.do3aa.khatm.alquran;

import android.os.AsyncTask;

// ----------------------------------------------------------------------
// LoadTask
// ----------------------------------------------------------------------

/**
 * The type of Audio56332's loadTask, which onStop cancels. Nothing in the app creates one.
 */
public abstract class LoadTask extends AsyncTask<Void, Void, Playlist> {
}
