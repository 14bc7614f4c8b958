package com.obtetix.do3aa.khatm.alquran;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** SKELETON: to be written. */
public class FileDownloader extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
